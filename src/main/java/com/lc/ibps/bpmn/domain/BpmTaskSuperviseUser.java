/*
 * JDBC access to BPM_TASK_SUPERVISE_USER rows as BpmTaskSuperviseUserPo through GenericJdbc.
 */
package com.lc.ibps.bpmn.domain;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

@Service
public class BpmTaskSuperviseUser extends GenericJdbc<BpmTaskSuperviseUserPo> {
	public BpmTaskSuperviseUser() {
		super(BpmTaskSuperviseUserPo.class, "BPM_TASK_SUPERVISE_USER");
	}
}
