/*
 * Builds a map from node key to status and colour, for drawing an instance's diagram, from the
 * instance's approval rows.
 */
package com.lc.ibps.bpmn.api.service;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.api.model.image.FlowImageStyle;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.utils.FlowStatusColorUtil;

@Service
public class BpmProcStatusService {
	@Resource
	private BpmApprovalService bpmApprovalService;

	/** Each node's latest status in the instance, with its colour. */
	public Map<String, FlowImageStyle> getProcInstStatus(String instId) {
		Map<String, FlowImageStyle> styles = new HashMap<>();
		for (BpmApprovePo approval : bpmApprovalService.find("PROC_INST_ID_ = ?", instId)) {
			// A later row for the same node key replaces an earlier one, so the status kept is
			// that of the last row find returns.
			styles.put(approval.getTaskKey(), new FlowImageStyle(approval.getStatus(), FlowStatusColorUtil.getColor(approval.getStatus())));
		}
		return styles;
	}
}
