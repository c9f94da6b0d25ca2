package com.lc.ibps.bpmn.api.model.node;

import lombok.Data;

/** The process's business object: ext:bo. */
@Data
public class ProcBoDefine {
	private String key;
	/**
	 * Boxed, but BpmDefineService.build always sets it from the version attribute.
	 */
	private Integer version;
	private String saveType;
}
