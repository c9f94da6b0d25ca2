/*
 * Declares an action command that is identified by the instance it acts on.
 */
package com.lc.ibps.bpmn.api.cmd;

public interface ActionCmd {
	String getInstId();
}
