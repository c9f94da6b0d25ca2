/*
 * Declares the write endpoints for authorization definitions under /bpm/authDef. They save one
 * definition or remove several at once, given an array of ids.
 */
package com.lc.ibps.bpmn.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/authDef")
@ResponseBody
public interface IBpmAuthDefMgrService {
	@PostMapping("/save")
	APIResult<Void> save(BpmAuthDefPo po);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);
}
