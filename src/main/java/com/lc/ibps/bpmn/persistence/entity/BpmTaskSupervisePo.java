/*
 * A supervision row; records and users of BpmTaskSuperviseRecPo and BpmTaskSuperviseUserPo point
 * to it through superviseId.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

import lombok.Data;

@Data
public class BpmTaskSupervisePo {
	private String id;
	private String procDefKey;
	private String nodeId;
	private String content;
	private String status;
	private String createBy;
	private Date createTime;
}
