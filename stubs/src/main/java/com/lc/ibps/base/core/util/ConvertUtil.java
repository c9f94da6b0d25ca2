// Stand-in for the platform's value conversion.
package com.lc.ibps.base.core.util;

import org.springframework.beans.SimpleTypeConverter;

public class ConvertUtil {
	public static <T> T convertValueIfNecessary(Object value, Class<T> type) {
		return new SimpleTypeConverter().convertIfNecessary(value, type);
	}
}
