/*
 * Describes a declared process variable: its key, data type and default value.
 */
package com.lc.ibps.bpmn.api.model.define;

public interface IBpmVariableDefine {
	String getKey();

	String getDataType();

	Object getDefaultVal();
}
