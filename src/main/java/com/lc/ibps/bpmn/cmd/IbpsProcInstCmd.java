/*
 * A start command. It extends the task finish command, so it also carries variables and transit
 * variables and passes instanceof checks for IbpsTaskFinishCmd; the constructor sets the START
 * action name.
 */
package com.lc.ibps.bpmn.cmd;

import java.util.Map;

import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.bpmn.api.constant.ActionType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** The start of an instance: the first action on it. */
@Data
@EqualsAndHashCode(callSuper = true)
public class IbpsProcInstCmd extends IbpsTaskFinishCmd {
	/**
	 * BpmProcInstService looks up the definition by procDefId when it is set, else by flowKey.
	 */
	private String procDefId;
	private String flowKey;
	private String businessKey;
	private String destination;
	private String jumpType;
	private String nodeUsers;
	private String dataMode;
	private String optIp;
	private String tenantId;
	private String curUserName;
	private int version;
	private ServletRequestAttributes servletRequestAttributes;
	private Map<String, String> MDC;

	public IbpsProcInstCmd() {
		setActionName(ActionType.START.getKey());
	}
}
