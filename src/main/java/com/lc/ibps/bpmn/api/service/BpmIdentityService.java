/*
 * Resolves who will handle a node. Choices kept in memory on the instance's action command win;
 * otherwise the user task's own assignee and candidate users become BpmIdentity entries with their
 * full names.
 */
package com.lc.ibps.bpmn.api.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.UserTask;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;

@Service
public class BpmIdentityService {
	@Resource
	private BpmDefineService bpmDefineService;

	/** The node's users: those that the instance's action command kept in memory chose for it, else its assignee and candidate users. */
	@SuppressWarnings("unchecked")
	public List<BpmIdentity> findByDefIdNodeIdData(String startId, String defId, String instId, String nodeId, boolean runtimePreview, boolean preview) {
		// An IbpsProcInstCmd also passes this check, since it extends IbpsTaskFinishCmd.
		ActionCmd cmd = BpmnContextUtil.getKeptActionCmd(instId);
		Map<String, List<BpmIdentity>> chosen = cmd instanceof IbpsTaskFinishCmd
				? (Map<String, List<BpmIdentity>>) ((IbpsTaskFinishCmd) cmd).getTransitVars().get(BpmProcInstService.NODE_USERS) : null;
		// An entry for the node wins even when its list is empty.
		if (chosen != null && chosen.containsKey(nodeId)) {
			return chosen.get(nodeId);
		}
		List<BpmIdentity> users = new ArrayList<>();
		FlowElement element = bpmDefineService.model(defId).getNodes().get(nodeId).getElement();
		if (element instanceof UserTask) {
			List<String> ids = new ArrayList<>(((UserTask) element).getCandidateUsers());
			if (((UserTask) element).getAssignee() != null) {
				// The assignee goes first: assignee a with candidates b and c gives a, b, c. Nodes
				// that are not user tasks give an empty list.
				ids.add(0, ((UserTask) element).getAssignee());
			}
			ids.forEach(id -> users.add(new BpmIdentity(id, User.of(id) == null ? null : User.of(id).getFullname(), "user")));
		}
		return users;
	}
}
