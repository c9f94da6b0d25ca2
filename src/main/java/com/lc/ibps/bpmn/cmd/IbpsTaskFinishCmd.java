/*
 * Holds one action on an instance: its ids, the acting user, the business data and two variable
 * maps.
 */
package com.lc.ibps.bpmn.cmd;

import java.util.HashMap;
import java.util.Map;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;

import lombok.Data;

@Data
public class IbpsTaskFinishCmd implements ActionCmd {
	private String instId;
	private String taskId;
	private String actionName;
	private String curUser;
	private String busData;
	/**
	 * Copied into the engine variables when an instance starts.
	 */
	private Map<String, Object> variables = new HashMap<>();
	/**
	 * In-memory values that are not sent to the engine, such as the form under form_ and the
	 * chosen node users.
	 */
	private Map<String, Object> transitVars = new HashMap<>();

	public void addVariable(String key, Object value) {
		variables.put(key, value);
	}

	public Object getVariable(String key) {
		return variables.get(key);
	}

	public void addTransitVars(String key, Object value) {
		transitVars.put(key, value);
	}
}
