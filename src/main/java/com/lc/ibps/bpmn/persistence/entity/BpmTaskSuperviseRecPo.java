/*
 * One record under a supervision (superviseId), naming the instance, task, supervising user and
 * content.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

import lombok.Data;

@Data
public class BpmTaskSuperviseRecPo {
	private String id;
	private String superviseId;
	private String procInstId;
	private String taskId;
	private String superviseUserId;
	private String content;
	private Date createTime;
}
