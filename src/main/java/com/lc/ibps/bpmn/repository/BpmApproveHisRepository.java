/*
 * Reads and writes approval rows in BPM_APPROVE_HIS, in the same BpmApprovePo shape as
 * BPM_APPROVE. findAllHis returns every row with no filter or order.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

@Repository
public class BpmApproveHisRepository extends GenericJdbc<BpmApprovePo> {
	public BpmApproveHisRepository() {
		super(BpmApprovePo.class, "BPM_APPROVE_HIS");
	}

	public List<BpmApprovePo> findAllHis() {
		return findAll();
	}
}
