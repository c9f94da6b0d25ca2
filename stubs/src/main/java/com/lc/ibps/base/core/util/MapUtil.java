// Stand-in for the platform's map helpers.
package com.lc.ibps.base.core.util;

import java.util.Map;

public class MapUtil {
	public static Object get(Map<?, ?> map, Object key) {
		return map == null ? null : map.get(key);
	}

	public static Object get(Map<?, ?> map, Object key, Object defaultValue, Class<?> type) {
		Object value = get(map, key);
		return value == null ? defaultValue : type == null ? value : ConvertUtil.convertValueIfNecessary(value, type);
	}

	public static String getString(Map<?, ?> map, Object key, String defaultValue) {
		Object value = get(map, key);
		return value == null ? defaultValue : value.toString();
	}
}
