// Stand-in for the platform's page figures.
package com.lc.ibps.api.base.query;

import lombok.Data;

@Data
public class PageResult {
	private int page;
	private int limit;
	private int totalCount;
	private int totalPages;
}
