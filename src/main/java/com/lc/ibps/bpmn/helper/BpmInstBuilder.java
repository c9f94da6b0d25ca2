/*
 * Fills display fields of instance rows for listing: the current node, taken from the open tasks,
 * and the definition's name.
 */
package com.lc.ibps.bpmn.helper;

import java.util.List;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

public class BpmInstBuilder {
	/** Sets each instance's current node (that of its oldest open task) and definition name. */
	public static void build(List<BpmInstPo> list) {
		// The beans are fetched through AppUtil because the method is static. Each instance costs
		// one task query and one definition lookup.
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		BpmDefineService bpmDefineService = AppUtil.getBean(BpmDefineService.class);
		for (BpmInstPo inst : list) {
			List<BpmTaskPo> tasks = bpmTaskRepository.findByInstId(inst.getId());
			// An instance with no open task, as after it ends, gets a null curNode.
			inst.setCurNode(tasks.isEmpty() ? null : tasks.get(0).getNodeId());
			IBpmDefine define = bpmDefineService.getBpmDefinitionByDefId(inst.getProcDefId());
			inst.setProcDefName(define == null ? null : define.getName());
		}
	}
}
