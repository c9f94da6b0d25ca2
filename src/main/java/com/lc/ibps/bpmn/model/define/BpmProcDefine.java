package com.lc.ibps.bpmn.model.define;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;

import lombok.Getter;
import lombok.Setter;

/** A deployed definition's model: its nodes by id, from the engine's BpmnModel. */
@Getter
@Setter
public class BpmProcDefine implements IBpmProcDefine<BpmProcExtendDefine> {
	private String defId;
	private String procDefineKey;
	private BpmProcExtendDefine bpmProcExtendDefine = new BpmProcExtendDefine();
	/**
	 * Keeps the order in which nodes were added, and iteration such as the diagram layout follows
	 * that order.
	 */
	private final Map<String, BpmNodeDefine> nodes = new LinkedHashMap<>();
	private BpmNodeDefine startEvent;
}
