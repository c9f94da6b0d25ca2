/*
 * Pairs a process status with a display name and a colour.
 */
package com.lc.ibps.bpmn.api.model.image;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BpmProcessStatusColor {
	private String status;
	private String name;
	private String color;
}
