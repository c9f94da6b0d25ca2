package com.lc.ibps.bpmn.persistence.entity;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * A row of BPM_AUTH. authDefList has no column and is filled separately.
 */
@Data
public class BpmAuthPo {
	private String id;
	private String name;
	private String ownerId;
	private String description;
	private Date createTime;
	/** The authorization's definitions: its internal data, filled by BpmAuthRepository.buildInternal. */
	private List<BpmAuthDefPo> authDefList;
}
