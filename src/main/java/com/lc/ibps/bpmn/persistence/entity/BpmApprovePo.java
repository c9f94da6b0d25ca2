/*
 * Row shape of both BPM_APPROVE and BPM_APPROVE_HIS as read by GenericJdbc. Each field maps to its
 * upper snake case column ending in "_", such as procInstId to PROC_INST_ID_.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;

import lombok.Data;

@Data
public class BpmApprovePo implements IBpmTaskApproval {
	private String id;
	private String procDefId;
	private String procInstId;
	private String taskId;
	private String taskKey;
	private String taskName;
	private String status;
	private String opinion;
	private String auditor;
	private String auditorName;
	private String qualfieds;
	private String batch;
	private Date createTime;
	private Date completeTime;
	/** Set by BpmApprovalService.setAuditorInfo. */
	private String qualfiedNames;
}
