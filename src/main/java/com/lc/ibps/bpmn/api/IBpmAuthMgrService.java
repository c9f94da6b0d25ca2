/*
 * Declares the write endpoints for authorization entries under /bpm/auth. They save one entry or
 * remove several at once, given an array of ids.
 */
package com.lc.ibps.bpmn.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/auth")
@ResponseBody
public interface IBpmAuthMgrService {
	@PostMapping("/save")
	APIResult<Void> save(BpmAuthPo po);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);
}
