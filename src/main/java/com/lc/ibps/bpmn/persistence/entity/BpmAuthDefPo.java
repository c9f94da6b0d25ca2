/*
 * Row of BPM_AUTH_DEF; BpmAuthRepository links it to its authorization through authId.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

import lombok.Data;

@Data
public class BpmAuthDefPo {
	private String id;
	private String authId;
	private String defKey;
	private String defName;
	private String rights;
	private Date createTime;
}
