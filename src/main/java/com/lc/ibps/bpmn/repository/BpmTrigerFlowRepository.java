/*
 * Reads BPM_TRIGER_FLOW rows. findByDefIdAndNodeId returns the triggers set on one node of one
 * definition, in no set order, and an empty list when there are none.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

@Repository
public class BpmTrigerFlowRepository extends GenericJdbc<BpmTrigerFlowPo> {
	public BpmTrigerFlowRepository() {
		super(BpmTrigerFlowPo.class, "BPM_TRIGER_FLOW");
	}

	public List<BpmTrigerFlowPo> findByDefIdAndNodeId(String defId, String nodeId) {
		return find("DEF_ID_ = ? AND NODE_ID_ = ?", defId, nodeId);
	}
}
