/*
 * JDBC access to BPM_TASK_SUPERVISE_REC rows as BpmTaskSuperviseRecPo through GenericJdbc.
 */
package com.lc.ibps.bpmn.domain;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

@Service
public class BpmTaskSuperviseRec extends GenericJdbc<BpmTaskSuperviseRecPo> {
	public BpmTaskSuperviseRec() {
		super(BpmTaskSuperviseRecPo.class, "BPM_TASK_SUPERVISE_REC");
	}
}
