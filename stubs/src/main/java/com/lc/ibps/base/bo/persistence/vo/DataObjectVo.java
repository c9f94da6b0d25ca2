// Stand-in for the form service's request for a business data object built from given data.
package com.lc.ibps.base.bo.persistence.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DataObjectVo {
	private String boCode;
	private Integer version;
	private String data;
}
