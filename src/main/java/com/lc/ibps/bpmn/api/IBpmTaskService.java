/*
 * Declares task operations without any web mapping of their own: batch approval in a synchronous
 * and an asynchronous form, and a paged task query.
 */
package com.lc.ibps.bpmn.api;

import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.vo.BpmActionAgreeBatchVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

public interface IBpmTaskService {
	APIResult<Void> agreeBatch(BpmActionAgreeBatchVo agreeVo);

	APIResult<Void> agreeBatchAsync(BpmActionAgreeBatchVo agreeVo);

	/** The tasks offered to the user of parameter "userId". */
	APIResult<APIPageList<BpmTaskPo>> queryByUserId(APIRequest request);
}
