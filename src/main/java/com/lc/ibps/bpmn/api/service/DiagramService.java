/*
 * Builds a diagram layout for a definition by pairing each node of its model with the shape bounds
 * in the engine's BpmnModel, and sizes the canvas to fit all shapes.
 */
package com.lc.ibps.bpmn.api.service;

import javax.annotation.Resource;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.GraphicInfo;
import org.activiti.engine.ProcessEngine;
import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.api.model.def.BpmDefLayout;
import com.lc.ibps.bpmn.model.define.BpmNodeDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

@Service
public class DiagramService {
	@Resource
	private ProcessEngine processEngine;
	@Resource
	private BpmDefineService bpmDefineService;

	/** The layout of the definition's BPMN diagram. */
	public BpmDefLayout getLayoutByDefId(String defId) {
		BpmnModel bpmn = processEngine.getRepositoryService().getBpmnModel(((BpmDefinePo) bpmDefineService.getBpmDefinitionByDefId(defId)).getBpmnDefId());
		BpmDefLayout layout = new BpmDefLayout();
		layout.setDefId(defId);
		for (BpmNodeDefine node : bpmDefineService.model(defId).getNodes().values()) {
			GraphicInfo bounds = bpmn.getGraphicInfo(node.getNodeId());
			// Nodes without a shape in the diagram are left out.
			if (bounds != null) {
				layout.getNodes().add(new BpmDefLayout.NodeLayout(node.getNodeId(), node.getName(), node.getType(), bounds.getX(), bounds.getY(),
						bounds.getWidth(), bounds.getHeight()));
				// The canvas grows to the shapes' right and bottom edges: a node at x 100 with
				// width 80 needs a width of 180.
				layout.setWidth(Math.max(layout.getWidth(), bounds.getX() + bounds.getWidth()));
				layout.setHeight(Math.max(layout.getHeight(), bounds.getY() + bounds.getHeight()));
			}
		}
		return layout;
	}
}
