/*
 * Drives instances through the Activiti engine and keeps the application's own tables in step with
 * it. startProcInst writes the BPM_INST row and a start approval, then starts the engine instance
 * with the row's id as a variable. The engine's events, received through onEvent during the engine
 * call, create BPM_TASK rows and pending approvals, give sub-instances their own rows and, on
 * completion, move the instance and its approvals to the history tables. complete closes a task's
 * approvals and completes it in the engine, which fires the same events for the next nodes. The
 * row id carried in INST_ID ties each engine event back to its row.
 */
package com.lc.ibps.bpmn.api.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.delegate.event.ActivitiEntityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.delegate.event.ActivitiEventType;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.task.IdentityLink;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.TaskExecutor;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.ConvertUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.define.BpmNodeDefine;
import com.lc.ibps.bpmn.model.define.BpmProcDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/**
 * Starts instances and completes their tasks in the engine, and mirrors what the engine does: tasks into the task table,
 * approval records, sub-instances of call activities, and ended instances into the history tables.
 */
@Service
public class BpmProcInstService implements ActivitiEventListener {
	/** Engine variables: the own instance id, and the users chosen per node at start (JSON). */
	public static final String INST_ID = "bpm_inst_id_";
	/**
	 * Also the transit key under which a command holds the chosen users as BpmIdentity lists by
	 * node id; startProcInst turns them into JSON of id lists for the engine.
	 */
	public static final String NODE_USERS = "bpm_node_users_";
	private static final Logger LOGGER = LoggerFactory.getLogger(BpmProcInstService.class);

	@Resource
	private ProcessEngine processEngine;
	@Resource
	private BpmDefineService bpmDefineService;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private BpmInst bpmInst;
	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private BpmApprove bpmApprove;
	@Resource
	private BpmBoService bpmBoService;
	@Resource
	private TaskExecutor applicationTaskExecutor;
	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * Registers for exactly these four types; onEvent treats every event that is not one of the
	 * first three as a process completion.
	 */
	@PostConstruct
	public void listen() {
		processEngine.getRuntimeService().addEventListener(this, ActivitiEventType.PROCESS_STARTED, ActivitiEventType.TASK_CREATED,
				ActivitiEventType.TASK_COMPLETED, ActivitiEventType.PROCESS_COMPLETED);
	}

	public IBpmProcInst startProcInst(IbpsProcInstCmd cmd) {
		BpmDefinePo def = define(cmd);
		BpmInstPo inst = saveInst(cmd, def, ProcInstStatus.STATUS_RUNNING);
		BpmProcDefine model = bpmDefineService.model(def.getId());
		BpmNodeDefine start = model.getStartEvent();
		// The start approval has the current user as auditor, so approval stamps its complete time
		// at once.
		approval(inst.getId(), def.getId(), null, start.getNodeId(), start.getName(), ActionType.START.getKey(), cmd.getCurUser(), null, null);
		Map<String, Object> variables = new HashMap<>(cmd.getVariables());
		// This must be set before the engine start, because taskCreated reads it from the
		// execution while the first tasks are created inside startProcessInstanceById.
		variables.put(INST_ID, inst.getId());
		@SuppressWarnings("unchecked")
		Map<String, List<BpmIdentity>> nodeUsers = (Map<String, List<BpmIdentity>>) cmd.getTransitVars().get(NODE_USERS);
		if (nodeUsers != null) {
			// Only ids survive: {n1: [u1, u2]} as BpmIdentity lists becomes the JSON
			// {"n1":["u1","u2"]}, which taskCreated reads back.
			variables.put(NODE_USERS, JacksonUtil.toJsonString(nodeUsers.entrySet().stream().collect(
					Collectors.toMap(Map.Entry::getKey, e -> e.getValue().stream().map(BpmIdentity::getId).collect(Collectors.toList())))));
		}
		// The engine records the authenticated user as the starter. The finally block clears it so
		// it does not carry over to later work on this thread.
		processEngine.getIdentityService().setAuthenticatedUserId(cmd.getCurUser());
		try {
			inst.setBpmnInstId(processEngine.getRuntimeService().startProcessInstanceById(def.getBpmnDefId(), inst.getBizKey(), variables).getId());
		} finally {
			processEngine.getIdentityService().setAuthenticatedUserId(null);
		}
		// The engine id is known only after the start returns, so the row saved earlier is updated
		// directly.
		jdbcTemplate.update("UPDATE BPM_INST SET BPMN_INST_ID_ = ? WHERE ID_ = ?", inst.getBpmnInstId(), inst.getId());
		BpmDefineAttributes attributes = model.getBpmProcExtendDefine().getExtendAttributes();
		if (attributes != null && attributes.isSkipFirstNode()) {
			List<IBpmNodeDefine> firstNodes = bpmDefineService.findStartNode(def.getId());
			// By now the tasks of the first nodes are in BPM_TASK, written by taskCreated during
			// the start; each is completed with the SKIP status as the starting user.
			bpmTaskRepository.findByInstId(inst.getId()).stream().filter(task -> firstNodes.stream().anyMatch(n -> n.getNodeId().equals(task.getNodeId())))
					.forEach(task -> complete(task, cmd.getCurUser(), ActionType.SKIP.getKey()));
		}
		BpmnContextUtil.setActionCmd(cmd);
		return inst;
	}

	public void startProcInstAsync(IbpsProcInstCmd cmd) {
		async(() -> startProcInst(cmd));
	}

	/** A draft: the instance row and its business data, without an engine instance. */
	public IBpmProcInst saveDraft(IbpsProcInstCmd cmd) {
		return saveInst(cmd, define(cmd), ProcInstStatus.STATUS_DRAFT);
	}

	public void saveDraftAsync(IbpsProcInstCmd cmd) {
		async(() -> saveDraft(cmd));
	}

	/**
	 * Runs the work on the application task executor. A RuntimeException is only logged, so
	 * callers of the async variants get neither a result nor an error.
	 */
	public void async(Runnable work) {
		applicationTaskExecutor.execute(() -> {
			try {
				work.run();
			} catch (RuntimeException e) {
				LOGGER.error(e.getMessage(), e);
			}
		});
	}

	/** Records the task's approval as done by the user with that status, and completes it in the engine. */
	public void complete(BpmTaskPo task, String userId, String status) {
		// Every approval row of the task is closed with the same status, auditor and time.
		for (BpmApprovePo approval : bpmApprove.find("TASK_ID_ = ?", task.getId())) {
			approval.setStatus(status);
			approval.setAuditor(userId);
			approval.setCompleteTime(new Date());
			bpmApprove.update(approval);
		}
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setInstId(task.getProcInstId());
		cmd.setTaskId(task.getId());
		cmd.setActionName(status);
		cmd.setCurUser(userId);
		BpmnContextUtil.setActionCmd(cmd);
		// Completing fires TASK_COMPLETED, which deletes the BPM_TASK row, and may fire
		// TASK_CREATED or PROCESS_COMPLETED for what follows, all within this call.
		processEngine.getTaskService().complete(task.getId());
	}

	private BpmDefinePo define(IbpsProcInstCmd cmd) {
		// A definition id wins over the flow key when both are set.
		return (BpmDefinePo) (StringUtil.isNotEmpty(cmd.getProcDefId()) ? bpmDefineService.getBpmDefinitionByDefId(cmd.getProcDefId())
				: bpmDefineService.getBpmDefinitionByDefKey(cmd.getFlowKey()));
	}

	/** Saves the instance row, reusing the draft that the command names, and the business data when it is to be saved. */
	private BpmInstPo saveInst(IbpsProcInstCmd cmd, BpmDefinePo def, ProcInstStatus status) {
		// A command naming an existing row reuses it and keeps its creator and tenant; otherwise a
		// new row takes them from the command.
		BpmInstPo inst = StringUtil.isNotEmpty(cmd.getInstId()) ? bpmInstRepository.get(cmd.getInstId()) : null;
		if (inst == null) {
			inst = new BpmInstPo();
			inst.setCreateBy(cmd.getCurUser());
			inst.setTenantId(cmd.getTenantId());
		}
		inst.setProcDefId(def.getId());
		inst.setProcDefKey(def.getDefKey());
		inst.setSubject(def.getName());
		inst.setBizKey(cmd.getBusinessKey());
		inst.setDataMode(cmd.getDataMode());
		inst.setStatus(status.getKey());
		bpmInst.save(inst);
		// The id is written back so later steps and the caller see the row's id.
		cmd.setInstId(inst.getId());
		// Business data is saved only when the variable isSaveBusinessData_ converts to true and
		// busData is non-empty.
		if (Boolean.TRUE.equals(ConvertUtil.convertValueIfNecessary(cmd.getVariable("isSaveBusinessData_"), Boolean.class))
				&& StringUtil.isNotEmpty(cmd.getBusData())) {
			bpmBoService.save(def.getId(), inst.getBizKey(), cmd.getBusData());
		}
		return inst;
	}

	/**
	 * Creates one approval row. A non-null auditor marks it done at creation, with complete time
	 * equal to create time, while task approvals pass null and stay open.
	 */
	private void approval(String instId, String defId, String taskId, String nodeId, String name, String status, String auditor, String qualfieds,
			String batch) {
		BpmApprovePo approval = new BpmApprovePo();
		approval.setProcInstId(instId);
		approval.setProcDefId(defId);
		approval.setTaskId(taskId);
		approval.setTaskKey(nodeId);
		approval.setTaskName(name);
		approval.setStatus(status);
		approval.setAuditor(auditor);
		approval.setQualfieds(qualfieds);
		approval.setBatch(batch);
		approval.setCreateTime(new Date());
		approval.setCompleteTime(auditor == null ? null : approval.getCreateTime());
		bpmApprove.create(approval);
	}

	@Override
	public void onEvent(ActivitiEvent event) {
		Object entity = ((ActivitiEntityEvent) event).getEntity();
		if (event.getType() == ActivitiEventType.TASK_CREATED) {
			taskCreated((TaskEntity) entity);
		} else if (event.getType() == ActivitiEventType.TASK_COMPLETED) {
			// A completed task's row leaves the live task table at once.
			bpmTaskRepository.deleteByIds(((TaskEntity) entity).getId());
		} else if (event.getType() == ActivitiEventType.PROCESS_STARTED) {
			subInstanceStarted((ExecutionEntity) entity);
		} else {
			ended((ExecutionEntity) entity);
		}
	}

	/** The task for the users chosen for its node at start, else its assignee and candidate users. */
	@SuppressWarnings("unchecked")
	private void taskCreated(TaskEntity task) {
		ExecutionEntity execution = task.getExecution();
		String instId = (String) execution.getVariable(INST_ID);
		BpmDefinePo def = bpmDefineService.getByBpmnDefId(task.getProcessDefinitionId());
		String nodeId = task.getTaskDefinitionKey();
		// Users chosen at start take precedence; their JSON holds id lists, as written by
		// startProcInst.
		Map<String, Object> nodeUsers = JacksonUtil.toMap((String) execution.getVariable(NODE_USERS));
		// The fallback is the assignee, then candidate user ids, with nulls from group links
		// dropped and duplicates removed, so assignee a with candidates a and b gives [a, b].
		List<String> users = nodeUsers.containsKey(nodeId) ? (List<String>) nodeUsers.get(nodeId)
				: Stream.concat(Stream.ofNullable(task.getAssignee()), task.getCandidates().stream().map(IdentityLink::getUserId))
						.filter(Objects::nonNull).distinct().collect(Collectors.toList());
		BpmTaskPo po = new BpmTaskPo();
		po.setId(task.getId());
		po.setName(task.getName());
		po.setProcInstId(instId);
		po.setProcDefId(def.getId());
		po.setNodeId(nodeId);
		// Stored comma-joined, for example u1,u2.
		po.setCandidates(String.join(",", users));
		bpmTaskRepository.create(po);
		// Sign-task approvals get the execution's parent id as their batch, so approvals created
		// under one parent share it; other nodes get none.
		boolean sign = bpmDefineService.model(def.getId()).getNodes().get(nodeId).getType() == NodeType.SIGNTASK;
		// The qualified users are stored as JSON such as [{"id":"u1"},{"id":"u2"}].
		approval(instId, def.getId(), task.getId(), nodeId, task.getName(), BpmApprove.PENDING, null,
				JacksonUtil.toJsonString(users.stream().map(id -> Map.of("id", id)).collect(Collectors.toList())), sign ? execution.getParentId() : null);
	}

	/** A call activity's sub-instance gets its own row, keeping its parent instance and the calling node. */
	private void subInstanceStarted(ExecutionEntity execution) {
		ExecutionEntity caller = execution.getSuperExecution();
		// A process start without a calling execution is a top-level start, whose row
		// startProcInst already wrote.
		if (caller == null) {
			return;
		}
		// The parent row is found through the caller's INST_ID variable; the business key, creator
		// and tenant are inherited from it.
		BpmInstPo parent = bpmInstRepository.get((String) caller.getVariable(INST_ID));
		BpmDefinePo def = bpmDefineService.getByBpmnDefId(execution.getProcessDefinitionId());
		BpmInstPo inst = new BpmInstPo();
		inst.setProcDefId(def.getId());
		inst.setProcDefKey(def.getDefKey());
		inst.setSubject(def.getName());
		inst.setBizKey(parent.getBizKey());
		inst.setStatus(ProcInstStatus.STATUS_RUNNING.getKey());
		inst.setBpmnInstId(execution.getId());
		inst.setCreateBy(parent.getCreateBy());
		inst.setTenantId(parent.getTenantId());
		inst.setParentInstId(parent.getId());
		inst.setParentNodeId(caller.getActivityId());
		bpmInst.create(inst);
		// Points this sub-instance's INST_ID at its own row, so its tasks and its completion map
		// to it rather than to the parent.
		execution.setVariable(INST_ID, inst.getId());
	}

	/** Moves the ended instance and its approvals to the history tables. */
	private void ended(ExecutionEntity execution) {
		String instId = (String) execution.getVariable(INST_ID);
		// Status and end time are set before the copy so the history row carries them.
		jdbcTemplate.update("UPDATE BPM_INST SET STATUS_ = ?, END_TIME_ = ?, BPMN_INST_ID_ = ? WHERE ID_ = ?", ProcInstStatus.STATUS_END.getKey(),
				new Date(), execution.getId(), instId);
		for (String[] table : new String[][] { { "BPM_INST", "ID_" }, { "BPM_APPROVE", "PROC_INST_ID_" } }) {
			// Each table is copied and then deleted. The table and column names come only from the
			// fixed array above.
			jdbcTemplate.update("INSERT INTO " + table[0] + "_HIS SELECT * FROM " + table[0] + " WHERE " + table[1] + " = ?", instId);
			jdbcTemplate.update("DELETE FROM " + table[0] + " WHERE " + table[1] + " = ?", instId);
		}
	}

	@Override
	public boolean isFailOnException() {
		return true;
	}
}
