/*
 * Declares full create, read and delete endpoints for task supervision entries under
 * /bpm/taskSupervise. They cover a paged query from a generic request, a lookup by id, saving one
 * entry and removing several by an id array, each result wrapped in APIResult.
 */
package com.lc.ibps.bpmn.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/taskSupervise")
@ResponseBody
public interface IBpmTaskSuperviseService {
	@PostMapping("/query")
	APIResult<APIPageList<BpmTaskSupervisePo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<BpmTaskSupervisePo> get(String id);

	@PostMapping("/save")
	APIResult<Void> save(BpmTaskSupervisePo po);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);
}
