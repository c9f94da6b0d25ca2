// Stand-in for the platform's step timer: times the steps of a run and logs them at the level given at its start.
package com.lc.ibps.base.core.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.util.StopWatch;

public class StopWatchUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(StopWatchUtil.class);
	private static final Map<String, StopWatch> WATCHES = new ConcurrentHashMap<>();
	private static final Map<String, Level> LEVELS = new ConcurrentHashMap<>();

	public static void initAndStartLocal(String id, Level level, String step, String task) {
		StopWatch watch = new StopWatch(step);
		WATCHES.put(id, watch);
		LEVELS.put(id, level);
		watch.start(task);
	}

	public static void stopAndStartNewLocal(String id, String step, String task) {
		StopWatch watch = WATCHES.get(id);
		watch.stop();
		watch.start(task);
	}

	public static void stopAndPrintLocal(String id, String step) {
		StopWatch watch = WATCHES.remove(id);
		Level level = LEVELS.remove(id);
		if (watch.isRunning()) {
			watch.stop();
		}
		String text = watch.prettyPrint();
		switch (level) {
		case ERROR: LOGGER.error(text); break;
		case WARN: LOGGER.warn(text); break;
		case INFO: LOGGER.info(text); break;
		case DEBUG: LOGGER.debug(text); break;
		default: LOGGER.trace(text);
		}
	}
}
