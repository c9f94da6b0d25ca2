package com.lc.ibps.bpmn.core.model.var;

import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;

import lombok.Data;

/** A variable definition: ext:var. */
@Data
public class BpmVariableDefine implements IBpmVariableDefine {
	private String key;
	private String dataType;
	private Object defaultVal;

	/** The text as a value of the data type: number, boolean or, otherwise, string. */
	public static Object getValue(String dataType, String value) {
		if ("number".equals(dataType)) {
			// A dot makes a Double: "3.5" gives 3.5, and "3" gives Long 3. Non-numeric text
			// throws.
			return value.contains(".") ? (Object) Double.valueOf(value) : Long.valueOf(value);
		}
		// Any text but "true", in any case, gives false.
		return "boolean".equals(dataType) ? Boolean.valueOf(value) : value;
	}
}
