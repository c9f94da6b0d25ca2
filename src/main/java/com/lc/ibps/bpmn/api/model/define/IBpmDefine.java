/*
 * Exposes the identity of a definition: its id, key, display name and status.
 */
package com.lc.ibps.bpmn.api.model.define;

public interface IBpmDefine {
	String getDefId();

	String getDefKey();

	String getName();

	String getStatus();
}
