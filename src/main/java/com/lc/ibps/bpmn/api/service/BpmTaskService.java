package com.lc.ibps.bpmn.api.service;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/** Named apart from "bpmTaskService": BpmTaskSpecProvider's field of that name wants an IBpmTaskService. */
@Service("bpmTaskQueryService")
public class BpmTaskService {
	@Resource
	private BpmTaskRepository bpmTaskRepository;

	/**
	 * Tasks are deleted on completion, so only open tasks are found here.
	 */
	public IBpmTask getByTaskId(String taskId) {
		return bpmTaskRepository.get(taskId);
	}
}
