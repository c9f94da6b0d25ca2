package com.lc.ibps.bpmn.utils;

import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.core.model.var.BpmVariableDefine;

public class BpmCmdVariableUtil {
	/** Whether the start stores its business data; yes unless said otherwise. */
	public static void setIsSaveBusinessData(IbpsTaskFinishCmd cmd, Boolean isSaveBusinessData) {
		// Null counts as true.
		cmd.addVariable("isSaveBusinessData_", isSaveBusinessData == null || isSaveBusinessData);
	}

	/** Puts each defined variable into params: the given value, else its default, as a value of its data type. */
	public static Map<String, Object> setGlobalVariable(Map<String, Object> vars, List<IBpmVariableDefine> defines, Map<String, Object> params) {
		for (IBpmVariableDefine define : defines) {
			// A key that is present with a null value stays null and is skipped. The default is
			// not used for it.
			Object value = vars.containsKey(define.getKey()) ? vars.get(define.getKey()) : define.getDefaultVal();
			if (value != null) {
				// Converted from its string form. params is changed in place and also returned.
				params.put(define.getKey(), BpmVariableDefine.getValue(define.getDataType(), value.toString()));
			}
		}
		return params;
	}
}
