package com.lc.ibps.bpmn.api.context;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;

/** Keeps the last action command of each instance across requests. */
public class BpmnContextUtil {
	private static final Cache<String, ActionCmd> COMMANDS = CacheBuilder.newBuilder().maximumSize(10000).build();

	public static void setActionCmd(ActionCmd cmd) {
		COMMANDS.put(cmd.getInstId(), cmd);
	}

	public static ActionCmd getActionCmd(String instId) {
		return COMMANDS.getIfPresent(instId);
	}
}
