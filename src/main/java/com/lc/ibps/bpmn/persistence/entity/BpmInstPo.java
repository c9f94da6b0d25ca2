package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

import lombok.Data;

/**
 * A row of BPM_INST. BpmInstHisPo keeps the same fields in BPM_INST_HIS.
 */
@Data
public class BpmInstPo implements IBpmProcInst {
	private String id;
	private String procDefId;
	private String procDefKey;
	private String subject;
	private String status;
	private String bizKey;
	private String bpmnInstId;
	private String createBy;
	private String tenantId;
	private String dataMode;
	/** A called sub-instance's parent instance and the node that called it. */
	private String parentInstId;
	private String parentNodeId;
	private Date createTime;
	private Date endTime;
	/** Set by BpmInstBuilder. */
	private String curNode;
	private String procDefName;
}
