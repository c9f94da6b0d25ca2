/*
 * Declares approval endpoints under /bpm/taskSpec that move a task on to a destination node
 * described by the posted value object. One endpoint is synchronous and the other is its Async
 * twin.
 */
package com.lc.ibps.bpmn.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.bpmn.vo.BpmAgreeToDestNodeVo;
import com.lc.ibps.cloud.entity.APIResult;

@RequestMapping("/bpm/taskSpec")
@ResponseBody
public interface IBpmTaskServiceSpec {
	@PostMapping("/agreeToDestNodeByData")
	APIResult<Void> agreeToDestNodeByData(BpmAgreeToDestNodeVo agreeVo);

	@PostMapping("/agreeToDestNodeByDataAsync")
	APIResult<Void> agreeToDestNodeByDataAsync(BpmAgreeToDestNodeVo agreeVo);
}
