/*
 * Declares read access to process definitions by definition id: the typed model, the start event,
 * and the nodes that follow it.
 */
package com.lc.ibps.bpmn.api.define;

import java.util.List;

import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

public interface IBpmDefineReader {
	<T extends IBpmProcExtendDefine> IBpmProcDefine<T> getBpmProcDefine(String defId);

	/** The nodes that follow the start event. */
	List<IBpmNodeDefine> findStartNode(String defId);

	IBpmNodeDefine getStartEvent(String defId);
}
