/*
 * Holds the diagram geometry of one definition: the overall width and height, plus one NodeLayout
 * per node with its type and bounding box.
 */
package com.lc.ibps.bpmn.api.model.def;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.constant.NodeType;

import lombok.AllArgsConstructor;
import lombok.Data;

/** A definition's diagram: its size and each node's bounds. */
@Data
public class BpmDefLayout {
	private String defId;
	private double width;
	private double height;
	/**
	 * Starts as an empty list rather than null, so callers can add nodes to it directly.
	 */
	private List<NodeLayout> nodes = new ArrayList<>();

	@Data
	@AllArgsConstructor
	public static class NodeLayout {
		private String nodeId;
		private String name;
		private NodeType type;
		private double x;
		private double y;
		private double width;
		private double height;
	}
}
