/*
 * Exposes an instance's id, its business key and its BPMN instance id.
 */
package com.lc.ibps.bpmn.api.model.inst;

public interface IBpmProcInst {
	String getId();

	String getBizKey();

	String getBpmnInstId();
}
