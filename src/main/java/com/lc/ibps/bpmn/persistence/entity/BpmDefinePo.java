/*
 * A process definition row. getDefId returns id, so the row's own id is the definition id that
 * IBpmDefine exposes.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;

import com.lc.ibps.bpmn.api.model.define.IBpmDefine;

import lombok.Data;

@Data
public class BpmDefinePo implements IBpmDefine {
	private String id;
	private String defKey;
	private String name;
	private String status;
	private Integer version;
	private String bpmnDefId;
	private Date createTime;

	@Override
	public String getDefId() {
		return id;
	}
}
