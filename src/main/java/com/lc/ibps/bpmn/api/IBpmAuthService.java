/*
 * Declares the read endpoints for authorization entries: a paged query and a lookup by id. They
 * sit under the same /bpm/auth prefix as the save and remove endpoints, so paths must not collide.
 */
package com.lc.ibps.bpmn.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/auth")
@ResponseBody
public interface IBpmAuthService {
	@PostMapping("/query")
	APIResult<APIPageList<BpmAuthPo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<BpmAuthPo> get(String id);
}
