/*
 * Declares the read and preview endpoints for process instances under /bpm/inst. They cover a
 * paged query and lookup, the data needed to open a start form, form data by definition or
 * instance, approval history cut several ways, the flow diagram and its XML, and lookups by
 * definition key plus business key. startOutgoing is the only endpoint here that returns no data.
 * These paths share their prefix with the instance-changing endpoints, so they must not clash.
 */
package com.lc.ibps.bpmn.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.model.FlowHistoryVo;
import com.lc.ibps.bpmn.vo.PreStartVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/inst")
@ResponseBody
public interface IBpmInstService {
	@PostMapping("/query")
	APIResult<APIPageList<BpmInstPo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<BpmInstPo> get(String id);

	@GetMapping("/toStart")
	APIResult<Map<String, Object>> toStart(String defId, String defKey, String proInstId);

	@GetMapping("/getFormData")
	APIResult<Map<String, Object>> getFormData(String defId, String proInstId, boolean copy);

	@GetMapping("/instFormInfo")
	APIResult<Map<String, Object>> instFormInfo(String instId);

	@PostMapping("/flowHistory")
	APIResult<List<IBpmTaskApproval>> flowHistory(FlowHistoryVo flowHistoryVo);

	/**
	 * The batch value selects the records of one sign task, the same shape
	 * BpmApprovalService.findSignApprovalHis returns.
	 */
	@GetMapping("/flowHistorySign")
	APIResult<List<IBpmTaskApproval>> flowHistorySign(String batch);

	/**
	 * The nested lists match BpmApprovalService.findCallSubApprovalHis, which yields one list of
	 * records per sub-instance started by the node.
	 */
	@GetMapping("/flowHistoryCallSub")
	APIResult<List<List<IBpmTaskApproval>>> flowHistoryCallSub(String procInstanceId, String nodeId);

	@GetMapping("/flowImage")
	APIResult<Map<String, Object>> flowImage(String id, String defKey, String bizKey);

	@GetMapping("/flowImageXml")
	APIResult<Map<String, Object>> flowImageXml(String instId, String defId, String defKey, String bizKey, String taskId, boolean ignoreInstIdNull);

	@PostMapping("/startOutgoing")
	APIResult<Void> startOutgoing(PreStartVo preStartVo);

	@GetMapping("/getByDefKeyBizKey")
	APIResult<IBpmProcInst> getByDefKeyBizKey(String defKey, String bizKey);

	@GetMapping("/getActionStatus")
	APIResult<String> getActionStatus(String bizKey);
}
