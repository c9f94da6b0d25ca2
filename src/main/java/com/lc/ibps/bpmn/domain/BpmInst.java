/*
 * JDBC access to instance rows in BPM_INST, plus a removal that also clears each instance's engine
 * instance, tasks and approvals.
 */
package com.lc.ibps.bpmn.domain;

import javax.annotation.Resource;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RuntimeService;
import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

@Service
public class BpmInst extends GenericJdbc<BpmInstPo> {
	@Resource
	private ProcessEngine processEngine;

	public BpmInst() {
		super(BpmInstPo.class, "BPM_INST");
	}

	/** Removes the instances with their engine instances, tasks and approvals. */
	public void removeByIds(String... ids) {
		RuntimeService runtime = processEngine.getRuntimeService();
		for (String id : ids) {
			BpmInstPo inst = get(id);
			// An instance is deleted in the engine, with reason removed, only while the engine
			// still holds it; rows without an engine id and ended instances are skipped there.
			if (inst != null && inst.getBpmnInstId() != null && runtime.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count() > 0) {
				runtime.deleteProcessInstance(inst.getBpmnInstId(), "removed");
			}
			jdbcTemplate.update("DELETE FROM BPM_TASK WHERE PROC_INST_ID_ = ?", id);
			jdbcTemplate.update("DELETE FROM BPM_APPROVE WHERE PROC_INST_ID_ = ?", id);
		}
		// The instance rows go last, after their task and approval rows.
		deleteByIds(ids);
	}
}
