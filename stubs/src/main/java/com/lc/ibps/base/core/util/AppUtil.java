// Stand-in for the platform's application context access: beans and settings.
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class AppUtil implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}

	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		return context.getEnvironment().getProperty(key, type, defaultValue);
	}
}
