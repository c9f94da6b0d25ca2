package com.lc.ibps.bpmn.domain;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

@Service
public class BpmApprove extends GenericJdbc<BpmApprovePo> {
	public BpmApprove() {
		super(BpmApprovePo.class, "BPM_APPROVE");
	}

	public void updateHis(BpmApprovePo po) {
		update(po, "BPM_APPROVE_HIS");
	}
}
