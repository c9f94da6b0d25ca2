package com.lc.ibps.bpmn.api.constant;

/** The actions on an instance; an approval record carries the key of the action that ended it. */
public enum ActionType {
	/**
	 * Approval records store these keys as their status. BpmnContextUtil and BpmApprovalService
	 * compare records against SKIP's key.
	 */
	START("start"), AGREE("agree"), SKIP("skip"), CUSTOM("custom");

	private final String key;

	ActionType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
