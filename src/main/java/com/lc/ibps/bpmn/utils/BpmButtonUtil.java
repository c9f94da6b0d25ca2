/*
 * Builds a node's action buttons from its definition element.
 */
package com.lc.ibps.bpmn.utils;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.model.define.BpmNodeDefine;

public class BpmButtonUtil {
	/** The node's ext:button elements; a start node without any gets start and save-draft. */
	public static List<Button> getButtons(IBpmNodeDefine node) {
		List<Button> buttons = new ArrayList<>();
		// The cast requires a BpmNodeDefine, whose element carries the XML. Each matching element
		// adds a Button from its name and alias attributes, which are read without a namespace.
		BpmDefineService.ext(((BpmNodeDefine) node).getElement(), "button", e -> buttons.add(new Button(e.getAttributeValue(null, "name"),
				e.getAttributeValue(null, "alias"))));
		// Defaults apply only when nothing is defined. A start node with its own buttons keeps
		// just those, and any other node type can return an empty list.
		if (buttons.isEmpty() && node.getType() == NodeType.START) {
			buttons.add(new Button("启动", "start"));
			buttons.add(new Button("保存草稿", "saveDraft"));
		}
		return buttons;
	}
}
