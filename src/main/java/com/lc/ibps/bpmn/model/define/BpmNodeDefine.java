/*
 * One node of a definition model, with links to its outgoing nodes, its definition and the
 * engine's flow element.
 */
package com.lc.ibps.bpmn.model.define;

import java.util.ArrayList;
import java.util.List;

import org.activiti.bpmn.model.FlowElement;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BpmNodeDefine implements IBpmNodeDefine {
	private String nodeId;
	private String name;
	private NodeType type;
	/**
	 * Kept out of JSON: the outgoing nodes and the back reference to the definition would
	 * otherwise form cycles, and the engine element is not serialised.
	 */
	@JsonIgnore
	private final List<IBpmNodeDefine> outgoingNodeList = new ArrayList<>();
	@JsonIgnore
	private BpmProcDefine bpmProcDefine;
	@JsonIgnore
	private FlowElement element;
}
