/*
 * A user, by id and name, attached to a supervision through superviseId.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

import lombok.Data;

@Data
public class BpmTaskSuperviseUserPo {
	private String id;
	private String superviseId;
	private String userId;
	private String userName;
	private Date createTime;
}
