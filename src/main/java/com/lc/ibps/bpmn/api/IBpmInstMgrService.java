/*
 * Declares the endpoints that change process instances under /bpm/inst. They save and remove
 * instances, save drafts, and start instances from a generic request, from a list of business
 * records, or from one edited record. Every operation except save and remove has an Async twin at
 * its own path.
 */
package com.lc.ibps.bpmn.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.vo.BusDataStartVo;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/inst")
@ResponseBody
public interface IBpmInstMgrService {
	@PostMapping("/save")
	APIResult<Void> save(BpmInstPo bpmInstPo);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);

	@PostMapping("/saveDraft")
	APIResult<Void> saveDraft(APIRequest request);

	@PostMapping("/saveDraftAsync")
	APIResult<Void> saveDraftAsync(APIRequest request);

	@PostMapping("/start")
	APIResult<Void> start(APIRequest request);

	@PostMapping("/startAsync")
	APIResult<Void> startAsync(APIRequest request);

	/**
	 * Takes the ids of the selected records together with a form key and a definition key, and
	 * returns a String in the result.
	 */
	@PostMapping("/startFlowFromList")
	APIResult<String> startFlowFromList(String[] ids, String formKey, String defKey);

	@PostMapping("/startFlowFromListAsync")
	APIResult<String> startFlowFromListAsync(String[] ids, String formKey, String defKey);

	@PostMapping("/startFlowFromEdit")
	APIResult<String> startFlowFromEdit(BusDataStartVo busDataStartVo);

	@PostMapping("/startFlowFromEditAsync")
	APIResult<String> startFlowFromEditAsync(BusDataStartVo busDataStartVo);
}
