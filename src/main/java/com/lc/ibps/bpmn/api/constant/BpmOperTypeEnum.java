/*
 * Enumerates operation types; its single constant covers the flow image.
 */
package com.lc.ibps.bpmn.api.constant;

public enum BpmOperTypeEnum {
	FLOW_IMAGE
}
