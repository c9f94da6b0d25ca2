// Stand-in for the platform's JSON helpers.
package com.lc.ibps.base.core.util;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;

public class JacksonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		if (BeanUtils.isEmpty(json)) {
			return new HashMap<>();
		}
		try {
			return MAPPER.readValue(json, Map.class);
		} catch (JsonProcessingException e) {
			throw new BaseException(e.getMessage());
		}
	}

	public static String toJsonString(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new BaseException(e.getMessage());
		}
	}

	public static boolean isEmpty(Object value) {
		return BeanUtils.isEmpty(value);
	}
}
