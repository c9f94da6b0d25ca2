package com.lc.ibps.bpmn.api.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** The approval records of instances, live and history. */
@Service
public class BpmApprovalService {
	@Resource
	private BpmApprove bpmApprove;
	@Resource
	private BpmApproveHisRepository bpmApproveHisRepository;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private BpmInstHisRepository bpmInstHisRepository;

	/** The records that meet the condition, in time order. */
	public List<BpmApprovePo> find(String where, Object... args) {
		// Live records come first, then history. The sort below sets the final order, so either
		// source may return rows in any order.
		List<BpmApprovePo> approvals = new ArrayList<>(bpmApprove.find(where, args));
		approvals.addAll(bpmApproveHisRepository.find(where, args));
		// Ties on create time are broken by id, so the order is the same between calls. A null
		// create time throws while sorting.
		approvals.sort(Comparator.comparing(BpmApprovePo::getCreateTime).thenComparing(BpmApprovePo::getId));
		return approvals;
	}

	/** The instance's records without that of a skipped first node. */
	public List<IBpmTaskApproval> findApprovalHisIgnoreFirstSkip(String instId, String userId) {
		// Drops every record whose status is SKIP's key, wherever that record sits. A null status
		// is kept.
		return find("PROC_INST_ID_ = ?", instId).stream().filter(a -> !ActionType.SKIP.getKey().equals(a.getStatus())).collect(Collectors.toList());
	}

	/** The records of one sign (multi-instance) task. */
	public List<IBpmTaskApproval> findSignApprovalHis(String batch) {
		return new ArrayList<>(find("BATCH_ = ?", batch));
	}

	/** The records of each sub-instance that the call activity node of the instance started. */
	public List<List<IBpmTaskApproval>> findCallSubApprovalHis(String instId, String nodeId) {
		// The same where text runs on the live table and the history table. ORDER BY sorts each
		// list separately, so live sub-instances come before history ones.
		String where = "PARENT_INST_ID_ = ? AND PARENT_NODE_ID_ = ? ORDER BY CREATE_TIME_";
		List<BpmInstPo> subs = new ArrayList<>(bpmInstRepository.find(where, instId, nodeId));
		subs.addAll(bpmInstHisRepository.find(where, instId, nodeId));
		return subs.stream().map(sub -> setAuditorInfo(findApprovalHisIgnoreFirstSkip(sub.getId(), null), true)).collect(Collectors.toList());
	}

	/** Sets the auditor's name and, when asked, the names of the users each record was offered to. */
	public List<IBpmTaskApproval> setAuditorInfo(List<IBpmTaskApproval> approvals, boolean qualfiedNames) {
		for (IBpmTaskApproval approval : approvals) {
			// Every entry must be a BpmApprovePo, otherwise this throws ClassCastException.
			BpmApprovePo po = (BpmApprovePo) approval;
			po.setAuditorName(name(po.getAuditor()));
			// Empty or missing qualfieds leave the names field as it was.
			if (qualfiedNames && BeanUtils.isNotEmpty(po.getQualfieds())) {
				List<String> names = new ArrayList<>();
				// Qualfieds is a JSON array of objects that each have an id. Names are joined with
				// commas in array order, and an unknown user adds the text "null".
				JSONArray.fromObject(po.getQualfieds()).forEach(q -> names.add(name(((JSONObject) q).getString("id"))));
				po.setQualfiedNames(String.join(",", names));
			}
		}
		// Changes the records in place and returns the same list.
		return approvals;
	}

	private static String name(String userId) {
		User user = User.of(userId);
		// User.of may give null, and the name is then null.
		return user == null ? null : user.getFullname();
	}
}
