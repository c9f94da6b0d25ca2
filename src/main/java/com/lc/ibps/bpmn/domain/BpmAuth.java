/*
 * JDBC access to BPM_AUTH rows as BpmAuthPo through GenericJdbc.
 */
package com.lc.ibps.bpmn.domain;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

@Service
public class BpmAuth extends GenericJdbc<BpmAuthPo> {
	public BpmAuth() {
		super(BpmAuthPo.class, "BPM_AUTH");
	}
}
