// Stand-in for the platform's messages: Spring's MessageSource over messages.properties.
package com.lc.ibps.base.core.util;

import java.util.Locale;

import org.springframework.context.MessageSource;

public class I18nUtil {
	public static String getMessage(String key) {
		return getMessage(key, null);
	}

	public static String getMessage(String key, Object[] args) {
		return AppUtil.getBean(MessageSource.class).getMessage(key, args, key, Locale.SIMPLIFIED_CHINESE);
	}
}
