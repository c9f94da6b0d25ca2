/*
 * Batch agreement body: the task ids as one comma-separated string.
 */
package com.lc.ibps.bpmn.vo;

import lombok.Data;

@Data
public class BpmActionAgreeBatchVo {
	private String taskIds;
}
