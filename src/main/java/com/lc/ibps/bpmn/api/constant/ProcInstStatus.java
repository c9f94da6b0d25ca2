/*
 * Lists the lifecycle states of an instance, each paired with a lowercase string key that getKey
 * returns.
 */
package com.lc.ibps.bpmn.api.constant;

public enum ProcInstStatus {
	STATUS_DRAFT("draft"), STATUS_RUNNING("running"), STATUS_SUSPEND("suspend"), STATUS_END("end");

	private final String key;

	ProcInstStatus(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
