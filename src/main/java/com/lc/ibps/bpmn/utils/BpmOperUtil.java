/*
 * Writes one BPM_OPER_LOG row through the application's JdbcTemplate bean, with a fresh id, the
 * enum constant's name as type, and the current time.
 */
package com.lc.ibps.bpmn.utils;

import java.util.Date;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;

public class BpmOperUtil {
	/** Writes an operation-log row. */
	public static void saveInstLog(BpmOperTypeEnum type, String userId, String content, String instId) {
		AppUtil.getBean(JdbcTemplate.class).update("INSERT INTO BPM_OPER_LOG (ID_, TYPE_, USER_ID_, CONTENT_, INST_ID_, CREATE_TIME_) VALUES (?, ?, ?, ?, ?, ?)",
				UniqueIdUtil.getId(), type.name(), userId, content, instId, new Date());
	}
}
