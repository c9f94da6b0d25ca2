/*
 * A plain value that pairs a button's name with its alias.
 */
package com.lc.ibps.bpmn.api.model.node;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Button {
	private String name;
	private String alias;
}
