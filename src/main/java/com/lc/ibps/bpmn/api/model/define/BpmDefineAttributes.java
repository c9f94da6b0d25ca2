/*
 * Holds the flags and status that BpmDefineService reads from a process's attributes extension
 * element.
 */
package com.lc.ibps.bpmn.api.model.define;

import lombok.Data;

/** The process's ext:attributes. */
@Data
public class BpmDefineAttributes {
	private boolean firstNodeUserAssign;
	private boolean skipFirstNode;
	private String status;
}
