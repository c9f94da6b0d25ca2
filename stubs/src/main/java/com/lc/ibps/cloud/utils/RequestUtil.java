// Stand-in for the platform's request helpers: plain parameters of an APIRequest and the caller's address.
package com.lc.ibps.cloud.utils;

import javax.servlet.http.HttpServletRequest;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.entity.APIRequest;

public class RequestUtil {
	public static String getString(APIRequest request, String key) {
		return getString(request, key, null);
	}

	public static String getString(APIRequest request, String key, String defaultValue) {
		for (APIRequest.Parameter parameter : request.getParameters()) {
			Object value = parameter.getValue();
			if (key.equals(parameter.getKey()) && value != null) {
				return value instanceof String ? (String) value : JacksonUtil.toJsonString(value);
			}
		}
		return defaultValue;
	}

	public static int getInt(APIRequest request, String key, int defaultValue) {
		String value = getString(request, key);
		return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
	}

	public static String getIpAddr(HttpServletRequest request) {
		String forwarded = request == null ? null : request.getHeader("X-Forwarded-For");
		return forwarded != null ? forwarded.split(",")[0].trim() : request == null ? null : request.getRemoteAddr();
	}
}
