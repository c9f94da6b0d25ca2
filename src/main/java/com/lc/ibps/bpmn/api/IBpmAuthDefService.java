/*
 * Declares the read endpoints for authorization definitions: a paged query and a lookup by id.
 * They share the /bpm/authDef prefix with the save and remove endpoints, so every path under that
 * prefix must stay distinct across both interfaces.
 */
package com.lc.ibps.bpmn.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/authDef")
@ResponseBody
public interface IBpmAuthDefService {
	@PostMapping("/query")
	APIResult<APIPageList<BpmAuthDefPo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<BpmAuthDefPo> get(String id);
}
