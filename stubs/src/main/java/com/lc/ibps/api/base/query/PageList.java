// Stand-in for the platform's paged list: one page of rows that knows its page figures.
package com.lc.ibps.api.base.query;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class PageList<T> extends ArrayList<T> {
	@Getter
	private final PageResult pageResult;

	public PageList(List<T> rows, PageResult pageResult) {
		super(rows);
		this.pageResult = pageResult;
	}
}
