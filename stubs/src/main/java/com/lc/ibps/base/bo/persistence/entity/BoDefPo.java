// Stand-in for the form service's BO definition; its id is its code.
package com.lc.ibps.base.bo.persistence.entity;

import lombok.Data;

@Data
public class BoDefPo {
	private String id;
	private String code;
	private Integer version;
}
