/*
 * JDBC access to BPM_AUTH_DEF rows as BpmAuthDefPo through GenericJdbc.
 */
package com.lc.ibps.bpmn.domain;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

@Service
public class BpmAuthDef extends GenericJdbc<BpmAuthDefPo> {
	public BpmAuthDef() {
		super(BpmAuthDefPo.class, "BPM_AUTH_DEF");
	}
}
