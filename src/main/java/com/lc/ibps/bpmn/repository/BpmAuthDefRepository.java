/*
 * Generic access to BPM_AUTH_DEF rows; BpmAuthRepository reads them by AUTH_ID_ to fill
 * authorizations.
 */
package com.lc.ibps.bpmn.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

@Repository
public class BpmAuthDefRepository extends GenericJdbc<BpmAuthDefPo> {
	public BpmAuthDefRepository() {
		super(BpmAuthDefPo.class, "BPM_AUTH_DEF");
	}
}
