/*
 * A plain identity record of id, name and type, with Lombok-generated accessors and constructors.
 */
package com.lc.ibps.bpmn.api.model.identity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BpmIdentity {
	private String id;
	private String name;
	private String type;
}
