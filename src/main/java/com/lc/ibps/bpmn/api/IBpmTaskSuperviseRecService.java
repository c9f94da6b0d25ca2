/*
 * Declares full create, read and delete endpoints for task supervision records under
 * /bpm/taskSuperviseRec. They cover a paged query from a generic request, a lookup by id, saving
 * one record and removing several by an id array, each result wrapped in APIResult.
 */
package com.lc.ibps.bpmn.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/taskSuperviseRec")
@ResponseBody
public interface IBpmTaskSuperviseRecService {
	@PostMapping("/query")
	APIResult<APIPageList<BpmTaskSuperviseRecPo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<BpmTaskSuperviseRecPo> get(String id);

	@PostMapping("/save")
	APIResult<Void> save(BpmTaskSuperviseRecPo po);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);
}
