// Stand-in for the form service's business data object: a record's JSON data and its BO definition.
package com.lc.ibps.base.bo.model;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

import lombok.Data;

@Data
public class DataObjectModel {
	private String defId;
	private BoDefPo boDef;
	private String data;
}
