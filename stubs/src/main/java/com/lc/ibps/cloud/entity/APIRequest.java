// Stand-in for the platform's query request: parameters, page and sorts.
package com.lc.ibps.cloud.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class APIRequest {
	private List<Parameter> parameters = new ArrayList<>();
	private RequestPage requestPage;
	private List<Sort> sorts = new ArrayList<>();

	public void addParameters(String key, Object value) {
		Parameter parameter = new Parameter();
		parameter.setKey(key);
		parameter.setValue(value);
		parameters.add(parameter);
	}

	public void clear() {
		parameters.clear();
		sorts.clear();
	}

	@Data
	public static class Parameter {
		private String key;
		private Object value;
	}

	@Data
	public static class RequestPage {
		private int pageNo = 1;
		private int limit = 10;
	}

	@Data
	public static class Sort {
		private String field;
		private String order;
	}
}
