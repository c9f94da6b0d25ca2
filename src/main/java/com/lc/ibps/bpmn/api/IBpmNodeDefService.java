package com.lc.ibps.bpmn.api;

import java.util.List;

import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * Unlike most interfaces in this package, this one is not mapped to a request path.
 */
public interface IBpmNodeDefService {
	/** The nodes that follow the node, through gateways. */
	APIResult<List<IBpmNodeDefine>> getOutgoingNodes(String defId, String nodeId);
}
