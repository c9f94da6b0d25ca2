/*
 * Request fields: a primary key, the data, and a flow key.
 */
package com.lc.ibps.bpmn.vo;

import lombok.Data;

@Data
public class BusDataStartVo {
	private String pk;
	private String data;
	private String flowKey;
}
