// Stand-in for the platform's JSON answer: {state, message, cause, data, variables}.
package com.lc.ibps.cloud.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lc.ibps.api.base.constants.StateEnum;

import lombok.Data;

@Data
public class APIResult<T> {
	private int state = StateEnum.SUCCESS.getCode();
	private String message;
	private String cause;
	private T data;
	private Map<String, Object> variables = new LinkedHashMap<>();

	public void addVariable(String key, Object value) {
		variables.put(key, value);
	}

	@JsonIgnore
	public boolean isSuccess() {
		return state == StateEnum.SUCCESS.getCode();
	}

	@JsonIgnore
	public boolean isFailed() {
		return !isSuccess();
	}
}
