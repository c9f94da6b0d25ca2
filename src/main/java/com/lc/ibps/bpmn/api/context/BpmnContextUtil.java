/*
 * Holds instance action commands in a process-wide in-memory cache. On a miss, it rebuilds a
 * command from the newest completed approval record that is not a skip.
 */
package com.lc.ibps.bpmn.api.context;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;

/** Keeps the last action command of each instance across requests; one not kept is rebuilt from the instance's approval records. */
public class BpmnContextUtil {
	/**
	 * Guava evicts entries once there are more than 10,000, so a stored command can disappear and
	 * getActionCmd then falls back to the records.
	 */
	private static final Cache<String, ActionCmd> COMMANDS = CacheBuilder.newBuilder().maximumSize(10000).build();

	public static void setActionCmd(ActionCmd cmd) {
		// A later command for the same instance replaces the earlier one.
		COMMANDS.put(cmd.getInstId(), cmd);
	}

	public static ActionCmd getKeptActionCmd(String instId) {
		return COMMANDS.getIfPresent(instId);
	}

	public static ActionCmd getActionCmd(String instId) {
		ActionCmd kept = getKeptActionCmd(instId);
		if (kept != null) {
			return kept;
		}
		// The reduce keeps the record with the latest completeTime, and on a tie the later record
		// in find's order wins. For example, with 10:00 and 10:05 the 10:05 record is kept. If no
		// record qualifies, the method returns null.
		return AppUtil.getBean(BpmApprovalService.class)
				.find("PROC_INST_ID_ = ? AND COMPLETE_TIME_ IS NOT NULL AND STATUS_ <> ?", instId, ActionType.SKIP.getKey()).stream()
				.reduce((a, b) -> b.getCompleteTime().before(a.getCompleteTime()) ? a : b).map(last -> {
					IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
					cmd.setInstId(instId);
					cmd.setTaskId(last.getTaskId());
					cmd.setActionName(last.getStatus());
					cmd.setCurUser(last.getAuditor());
					return cmd;
				}).orElse(null);
	}
}
