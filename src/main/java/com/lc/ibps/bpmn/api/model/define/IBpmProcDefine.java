/*
 * Pairs a definition key with its typed extension settings.
 */
package com.lc.ibps.bpmn.api.model.define;

public interface IBpmProcDefine<T extends IBpmProcExtendDefine> {
	String getProcDefineKey();

	T getBpmProcExtendDefine();
}
