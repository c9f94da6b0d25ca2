/*
 * Generic access to BPM_TASK_SUPERVISE_USER rows, the users attached to each supervision; queries
 * and writes all come from GenericJdbc.
 */
package com.lc.ibps.bpmn.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

@Repository
public class BpmTaskSuperviseUserRepository extends GenericJdbc<BpmTaskSuperviseUserPo> {
	public BpmTaskSuperviseUserRepository() {
		super(BpmTaskSuperviseUserPo.class, "BPM_TASK_SUPERVISE_USER");
	}
}
