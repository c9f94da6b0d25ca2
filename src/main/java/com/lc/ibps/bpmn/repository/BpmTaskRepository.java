/*
 * Looks up BPM_TASK rows by candidate user or by instance.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

@Repository
public class BpmTaskRepository extends GenericJdbc<BpmTaskPo> {
	public BpmTaskRepository() {
		super(BpmTaskPo.class, "BPM_TASK");
	}

	public List<BpmTaskPo> queryByUserId(QueryFilter filter, String userId) {
		// Wrapping both sides in commas makes LIKE match whole ids: "%,u1,%" matches ",u1,u2," but
		// not ",u10,".
		return query(filter, "',' || CANDIDATES_ || ',' LIKE ?", "%," + userId + ",%");
	}

	public List<BpmTaskPo> findByInstId(String instId) {
		// Oldest task first, since ORDER BY defaults to ascending.
		return find("PROC_INST_ID_ = ? ORDER BY CREATE_TIME_", instId);
	}
}
