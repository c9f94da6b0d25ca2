/*
 * Lombok @Data generates accessors for the extension attributes, the global form, the
 * business-object definition and the variable definitions. variableList starts as an empty
 * ArrayList, so a definition without variables gives an empty list unless a setter replaces it.
 */
package com.lc.ibps.bpmn.model.define;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.model.form.FormModel;

import lombok.Data;

/** What a definition's ext elements set. */
@Data
public class BpmProcExtendDefine implements IBpmProcExtendDefine {
	private BpmDefineAttributes extendAttributes;
	private FormModel globalForm;
	private ProcBoDefine boDefine;
	private List<IBpmVariableDefine> variableList = new ArrayList<>();
}
