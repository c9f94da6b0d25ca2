/*
 * Exposes the id of the process instance a task belongs to.
 */
package com.lc.ibps.bpmn.api.model.task;

public interface IBpmTask {
	String getProcInstId();
}
