/*
 * Generic access to ended instances in BPM_INST_HIS; BpmInstRepository falls back to it when
 * BPM_INST has no match.
 */
package com.lc.ibps.bpmn.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

@Repository
public class BpmInstHisRepository extends GenericJdbc<BpmInstHisPo> {
	public BpmInstHisRepository() {
		super(BpmInstHisPo.class, "BPM_INST_HIS");
	}
}
