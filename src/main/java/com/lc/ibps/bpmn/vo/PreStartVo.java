/*
 * Request fields: a definition id, action name and alias, a task id, and data.
 */
package com.lc.ibps.bpmn.vo;

import lombok.Data;

@Data
public class PreStartVo {
	private String defId;
	private String actionName;
	private String actionAlias;
	private String taskId;
	private String data;
}
