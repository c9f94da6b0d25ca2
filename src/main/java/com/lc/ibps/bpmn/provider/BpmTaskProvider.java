/*
 * Service endpoints for tasks: batch agreement, run at once or in the background, and a paged list
 * of tasks offered to a given user. Both agree calls hand the comma-separated ids to agree, which
 * checks each task and completes it through BpmProcInstService. agreeBatch maps a missing task to
 * ERROR_BPMN_NO_TASK, a task not offered to the user to ERROR_BPMN_PERMISSION_TASK and any other
 * failure to ERROR_BPMN_TASK.
 */
package com.lc.ibps.bpmn.provider;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.IBpmTaskService;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.exception.NoTaskException;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.vo.BpmActionAgreeBatchVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.cloud.utils.RequestUtil;

import cn.hutool.core.util.StrUtil;

@Service
public class BpmTaskProvider extends GenericProvider implements IBpmTaskService {
	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private BpmProcInstService bpmProcInstService;

	@Override
	public APIResult<Void> agreeBatch(BpmActionAgreeBatchVo agreeVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			agree(agreeVo.getTaskIds(), ContextUtil.getCurrentUserId());
		} catch (Exception e) {
			StateEnum state = e instanceof NoTaskException ? StateEnum.ERROR_BPMN_NO_TASK
					: e instanceof PermissionException ? StateEnum.ERROR_BPMN_PERMISSION_TASK : StateEnum.ERROR_BPMN_TASK;
			setExceptionResult(result, state.getCode(), I18nUtil.getMessage("state." + state.getCode()), e);
		}
		return result;
	}

	@Override
	public APIResult<Void> agreeBatchAsync(BpmActionAgreeBatchVo agreeVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The caller's id is read before the work is handed to async, so the background call
			// completes the tasks as that user.
			String userId = ContextUtil.getCurrentUserId();
			bpmProcInstService.async(() -> agree(agreeVo.getTaskIds(), userId));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}

	@Override
	public APIResult<APIPageList<BpmTaskPo>> queryByUserId(APIRequest request) {
		APIResult<APIPageList<BpmTaskPo>> result = new APIResult<APIPageList<BpmTaskPo>>();
		try {
			// The user comes from the request's userId parameter, not from the current user. A
			// paged filter yields a PageList with the totals.
			result.setData(getAPIPageList(bpmTaskRepository.queryByUserId(getQueryFilter(request), RequestUtil.getString(request, "userId"))));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}

	/** Completes each of the comma separated tasks as the user, who must be one it is offered to. */
	private void agree(String taskIds, String userId) {
		// Ids are trimmed and handled in order, and handling stops at the first failure: for
		// "a,b,c" with b missing, a has already been passed to complete, b throws, and c is never
		// reached.
		for (String taskId : StrUtil.splitTrim(taskIds, ',')) {
			BpmTaskPo task = bpmTaskRepository.get(taskId);
			if (task == null) {
				throw new NoTaskException("任务【" + taskId + "】不存在");
			}
			// The match is against whole comma-separated entries, so u1 is offered "u1,u2" but not
			// "u10".
			if (!task.isOfferedTo(userId)) {
				throw new PermissionException("用户【" + userId + "】无权处理任务【" + task.getName() + "】");
			}
			bpmProcInstService.complete(task, userId, ActionType.AGREE.getKey());
		}
	}
}
