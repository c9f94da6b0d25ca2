package com.lc.ibps.bpmn.api.model.image;

import lombok.AllArgsConstructor;
import lombok.Data;

/** A node's status in an instance, and its colour. */
@Data
@AllArgsConstructor
public class FlowImageStyle {
	private String status;
	/**
	 * A plain string. Nothing here checks its format.
	 */
	private String color;
}
