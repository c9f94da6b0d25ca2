/*
 * Instance, task, definition and business keys; ignoreInstIdNull is a primitive, so it reads false
 * unless set.
 */
package com.lc.ibps.bpmn.persistence.model;

import lombok.Data;

@Data
public class FlowHistoryVo {
	private String instId;
	private String taskId;
	private String defKey;
	private String bizKey;
	private boolean ignoreInstIdNull;
}
