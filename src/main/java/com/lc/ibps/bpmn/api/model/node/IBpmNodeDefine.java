/*
 * Exposes a definition node: its id and type, the nodes its outgoing flows reach, and the
 * definition that owns it.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.util.List;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;

public interface IBpmNodeDefine {
	String getNodeId();

	NodeType getType();

	List<IBpmNodeDefine> getOutgoingNodeList();

	IBpmProcDefine<?> getBpmProcDefine();
}
