// Stand-in for the platform's log helpers.
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

public class LogUtil {
	public static Map<String, String> getMDC() {
		return MDC.getCopyOfContextMap();
	}
}
