/*
 * Request fields: a data id, a target node id, and data.
 */
package com.lc.ibps.bpmn.vo;

import lombok.Data;

@Data
public class BpmAgreeToDestNodeVo {
	private String dataId;
	private String nodeId;
	private String data;
}
