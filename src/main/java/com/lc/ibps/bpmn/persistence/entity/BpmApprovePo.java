package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

import lombok.Data;

@Data
public class BpmApprovePo {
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
}
