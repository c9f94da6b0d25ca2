/*
 * Generic access to BpmApprovePo rows in BPM_APPROVE; all of its behaviour comes from GenericJdbc.
 */
package com.lc.ibps.bpmn.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

@Repository
public class BpmApproveRepository extends GenericJdbc<BpmApprovePo> {
	public BpmApproveRepository() {
		super(BpmApprovePo.class, "BPM_APPROVE");
	}
}
