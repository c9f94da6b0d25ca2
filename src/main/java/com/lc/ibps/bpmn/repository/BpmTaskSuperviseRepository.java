/*
 * Generic access to BPM_TASK_SUPERVISE rows; create assigns an id and a creation time when either
 * is missing.
 */
package com.lc.ibps.bpmn.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

@Repository
public class BpmTaskSuperviseRepository extends GenericJdbc<BpmTaskSupervisePo> {
	public BpmTaskSuperviseRepository() {
		super(BpmTaskSupervisePo.class, "BPM_TASK_SUPERVISE");
	}
}
