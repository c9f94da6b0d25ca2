/*
 * A fixed, unmodifiable list of four process statuses, each with a label and color. getColor
 * returns the color of the first entry whose status equals the argument, such as #2E8B57 for
 * "agree", and null for an unknown or null status.
 */
package com.lc.ibps.bpmn.utils;

import java.util.List;

import com.lc.ibps.bpmn.api.model.image.BpmProcessStatusColor;

public class FlowStatusColorUtil {
	private static final List<BpmProcessStatusColor> COLORS = List.of(new BpmProcessStatusColor("start", "发起", "#1E90FF"),
			new BpmProcessStatusColor("pending", "待审批", "#FF8C00"), new BpmProcessStatusColor("agree", "同意", "#2E8B57"),
			new BpmProcessStatusColor("skip", "跳过", "#A9A9A9"));

	public static List<BpmProcessStatusColor> getProcessStatusColorList() {
		return COLORS;
	}

	public static String getColor(String status) {
		return COLORS.stream().filter(c -> c.getStatus().equals(status)).map(BpmProcessStatusColor::getColor).findFirst().orElse(null);
	}
}
