// Stand-in for the platform's answer states: only the states this service uses.
package com.lc.ibps.api.base.constants;

public enum StateEnum {
	SUCCESS(200), WARN(300), ERROR(500), ERROR_BPMN(6000), ERROR_BPMN_TASK(6100), ERROR_BPMN_LOCKED_TASK(6101),
	ERROR_BPMN_SUSPEND_TASK(6102), ERROR_BPMN_PERMISSION_TASK(6103), ERROR_BPMN_NO_TASK(6104), ERROR_BPMN_HANDLING_TASK(6105);

	private final int code;

	StateEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
