/*
 * Generic access to BPM_DEFINE_XML; get with a definition id returns that definition's XML row or
 * null.
 */
package com.lc.ibps.bpmn.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

@Repository
public class BpmDefineXmlRepository extends GenericJdbc<BpmDefineXmlPo> {
	public BpmDefineXmlRepository() {
		super(BpmDefineXmlPo.class, "BPM_DEFINE_XML");
	}
}
