/*
 * Generic access to supervision record rows in BPM_TASK_SUPERVISE_REC, with every query and write
 * inherited from GenericJdbc.
 */
package com.lc.ibps.bpmn.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

@Repository
public class BpmTaskSuperviseRecRepository extends GenericJdbc<BpmTaskSuperviseRecPo> {
	public BpmTaskSuperviseRecRepository() {
		super(BpmTaskSuperviseRecPo.class, "BPM_TASK_SUPERVISE_REC");
	}
}
