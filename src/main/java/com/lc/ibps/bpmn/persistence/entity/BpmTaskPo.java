package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

import com.lc.ibps.bpmn.api.model.task.IBpmTask;

import lombok.Data;

/** An open engine task (same id), offered to the users in candidates (comma separated). */
@Data
public class BpmTaskPo implements IBpmTask {
	private String id;
	private String name;
	private String procInstId;
	private String procDefId;
	private String nodeId;
	private String candidates;
	private Date createTime;

	/**
	 * Wraps both sides in commas so only whole ids match: "u1" is offered "u1,u2" but not "u10".
	 */
	public boolean isOfferedTo(String userId) {
		return ("," + candidates + ",").contains("," + userId + ",");
	}
}
