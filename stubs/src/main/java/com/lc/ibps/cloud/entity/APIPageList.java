// Stand-in for the platform's paged answer: rows and their page figures.
package com.lc.ibps.cloud.entity;

import java.util.List;

import com.lc.ibps.api.base.query.PageResult;

import lombok.Data;

@Data
public class APIPageList<T> {
	private List<T> dataResult;
	private PageResult pageResult;
}
