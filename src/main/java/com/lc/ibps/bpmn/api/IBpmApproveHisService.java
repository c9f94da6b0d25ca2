/*
 * Declares the HTTP read side of approval history under /bpm/approveHis. It offers a paged query
 * driven by a generic API request and a lookup of a single approval record by its id. Each result
 * is wrapped in an APIResult.
 */
package com.lc.ibps.bpmn.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/approveHis")
@ResponseBody
public interface IBpmApproveHisService {
	@PostMapping("/query")
	APIResult<APIPageList<BpmApprovePo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<BpmApprovePo> get(String id);
}
