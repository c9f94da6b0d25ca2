/*
 * Declares full create, read and delete endpoints for supervision user entries under
 * /bpm/taskSuperviseUser. They cover a paged query from a generic request, a lookup by id, saving
 * one entry and removing several by an id array, each result wrapped in APIResult.
 */
package com.lc.ibps.bpmn.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/taskSuperviseUser")
@ResponseBody
public interface IBpmTaskSuperviseUserService {
	@PostMapping("/query")
	APIResult<APIPageList<BpmTaskSuperviseUserPo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<BpmTaskSuperviseUserPo> get(String id);

	@PostMapping("/save")
	APIResult<Void> save(BpmTaskSuperviseUserPo po);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);
}
