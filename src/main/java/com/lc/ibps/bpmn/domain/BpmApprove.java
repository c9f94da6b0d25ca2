/*
 * JDBC access to approval rows in BPM_APPROVE; updateHis writes a row to the history table
 * BPM_APPROVE_HIS instead.
 */
package com.lc.ibps.bpmn.domain;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

@Service
public class BpmApprove extends GenericJdbc<BpmApprovePo> {
	/** The status of an approval whose task is open. */
	public static final String PENDING = "pending";

	public BpmApprove() {
		super(BpmApprovePo.class, "BPM_APPROVE");
	}

	public void updateHis(BpmApprovePo po) {
		update(po, "BPM_APPROVE_HIS");
	}
}
