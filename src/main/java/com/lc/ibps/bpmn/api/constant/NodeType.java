/*
 * Classifies definition nodes; a gateway kind is recognised by the GATEWAY suffix of its name.
 */
package com.lc.ibps.bpmn.api.constant;

public enum NodeType {
	START, END, USERTASK, SIGNTASK, EXCLUSIVEGATEWAY, PARALLELGATEWAY, INCLUSIVEGATEWAY, CALLACTIVITY, OTHER;

	public boolean isGateway() {
		return name().endsWith("GATEWAY");
	}
}
