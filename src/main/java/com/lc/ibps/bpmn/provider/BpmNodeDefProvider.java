/*
 * Answers which nodes follow a node of a definition, wrapped in an APIResult. getOutgoingNodes
 * finds the node in the definition's model and hands its outgoing list to following. An unknown
 * node id gives an empty list. Any exception becomes an ERROR_BPMN result with its localized
 * message.
 */
package com.lc.ibps.bpmn.provider;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.bpmn.api.IBpmNodeDefService;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;

@Service
public class BpmNodeDefProvider extends GenericProvider implements IBpmNodeDefService {
	@Resource
	private BpmDefineService bpmDefineService;

	@Override
	public APIResult<List<IBpmNodeDefine>> getOutgoingNodes(String defId, String nodeId) {
		APIResult<List<IBpmNodeDefine>> result = new APIResult<List<IBpmNodeDefine>>();
		try {
			IBpmNodeDefine node = bpmDefineService.model(defId).getNodes().get(nodeId);
			result.setData(node == null ? new ArrayList<>() : following(node.getOutgoingNodeList()));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}

	/**
	 * Replaces each gateway by the nodes after it, recursively, so only non-gateway nodes remain:
	 * A to a gateway to B and C gives [B, C].
	 */
	private static List<IBpmNodeDefine> following(List<IBpmNodeDefine> nodes) {
		List<IBpmNodeDefine> following = new ArrayList<>();
		for (IBpmNodeDefine node : nodes) {
			following.addAll(node.getType().isGateway() ? following(node.getOutgoingNodeList()) : List.of(node));
		}
		return following;
	}
}
