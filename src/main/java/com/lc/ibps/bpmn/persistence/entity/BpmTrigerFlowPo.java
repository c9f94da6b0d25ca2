package com.lc.ibps.bpmn.persistence.entity;

import lombok.Data;

/** A flow that an action on a node starts: ext:trigger. */
@Data
public class BpmTrigerFlowPo {
	/**
	 * There is no createTime field, so create sets only the id.
	 */
	private String id;
	private String defId;
	private String nodeId;
	private String action;
	private String trigerFlowKey;
}
