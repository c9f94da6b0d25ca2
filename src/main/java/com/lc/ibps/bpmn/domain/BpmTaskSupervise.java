/*
 * JDBC access to BPM_TASK_SUPERVISE rows as BpmTaskSupervisePo through GenericJdbc.
 */
package com.lc.ibps.bpmn.domain;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

@Service
public class BpmTaskSupervise extends GenericJdbc<BpmTaskSupervisePo> {
	public BpmTaskSupervise() {
		super(BpmTaskSupervisePo.class, "BPM_TASK_SUPERVISE");
	}
}
