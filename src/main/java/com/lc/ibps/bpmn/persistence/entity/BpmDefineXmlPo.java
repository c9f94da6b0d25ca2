package com.lc.ibps.bpmn.persistence.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A definition's XML; its id is the definition's. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BpmDefineXmlPo {
	/**
	 * Set by the caller before the row is created, so create keeps it.
	 */
	private String id;
	private String defXml;
}
