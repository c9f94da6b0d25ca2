// Stand-in for the platform's provider base: query filters from requests, paged answers, error answers, a map builder.
package com.lc.ibps.cloud.provider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.api.base.query.PageList;
import com.lc.ibps.api.base.query.PageResult;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

public class GenericProvider {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/** Q^COL^S filters on equality, Q^COL^SL on likeness; other keys are plain parameters. */
	protected QueryFilter getQueryFilter(APIRequest request) {
		QueryFilter filter = getQueryFilter();
		for (APIRequest.Parameter parameter : request.getParameters()) {
			String key = parameter.getKey();
			Object value = parameter.getValue();
			if (key != null && key.startsWith("Q^") && value != null && !"".equals(value)) {
				boolean like = key.endsWith("^SL");
				filter.addFilterWithRealValue(key, value, like ? "%" + value + "%" : value, like ? QueryOP.LIKE : QueryOP.EQUAL);
			}
		}
		request.getSorts().forEach(sort -> filter.addSort(sort.getField(), sort.getOrder()));
		if (request.getRequestPage() != null) {
			PageResult page = new PageResult();
			page.setPage(Math.max(1, request.getRequestPage().getPageNo()));
			page.setLimit(Math.max(1, request.getRequestPage().getLimit()));
			filter.setPage(page);
		}
		return filter;
	}

	protected QueryFilter getQueryFilter() {
		return new QueryFilter();
	}

	protected <T> APIPageList<T> getAPIPageList(List<T> list) {
		APIPageList<T> pageList = new APIPageList<>();
		pageList.setDataResult(list);
		if (list instanceof PageList) {
			pageList.setPageResult(((PageList<T>) list).getPageResult());
		}
		return pageList;
	}

	protected void setExceptionResult(APIResult<?> result, int state, String message, Exception e) {
		result.setState(state);
		result.setMessage(message);
		if (e != null) {
			result.setCause(e.getMessage());
			logger.error(message, e);
		}
	}

	protected HttpServletRequest getRequest() {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		return attributes == null ? null : attributes.getRequest();
	}

	protected MapBuilder b() {
		return new MapBuilder();
	}

	public static class MapBuilder {
		private final Map<String, Object> map = new HashMap<>();

		public MapBuilder a(String key, Object value) {
			map.put(key, value);
			return this;
		}

		public Map<String, Object> p() {
			return map;
		}
	}
}
