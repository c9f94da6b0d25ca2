/*
 * Holds the extension settings of a definition and exposes its parsed attributes.
 */
package com.lc.ibps.bpmn.api.model.define;

public interface IBpmProcExtendDefine {
	BpmDefineAttributes getExtendAttributes();
}
