/*
 * Advances workflow instances tied to a business data id by approving the current user's pending
 * tasks, but only when the requested node lies one step after an instance's current node. Each
 * public entry point queries matching instances under a for-update flag and uses isBehand to test
 * the target node against the process definition's outgoing nodes. Qualifying instances go to
 * doFlowAgree or doFlowAgreeAsync, which collect task ids through getBpmTaskIds and submit one
 * batch approval per instance. Failures are written as error codes on the returned APIResult
 * instead of being thrown to the caller.
 */
package com.lc.ibps.bpmn.provider;

import cn.hutool.core.lang.Assert;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.IBpmNodeDefService;
import com.lc.ibps.bpmn.api.IBpmTaskService;
import com.lc.ibps.bpmn.api.IBpmTaskServiceSpec;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.exception.HandlingTaskException;
import com.lc.ibps.bpmn.api.exception.LockedTaskException;
import com.lc.ibps.bpmn.api.exception.NoTaskException;
import com.lc.ibps.bpmn.api.exception.SuspendException;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.helper.BpmInstBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.vo.BpmActionAgreeBatchVo;
import com.lc.ibps.bpmn.vo.BpmAgreeToDestNodeVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * <pre>
 * 描述：任务处理 服务提供类
 * </pre>
 */
@Api(tags = "流程任务", value = "流程任务控制类")
@Service
public class BpmTaskSpecProvider extends GenericProvider implements IBpmTaskServiceSpec {
	/**
	 * Supplies the outgoing-node lookup used by isBehand.
	 */
	@Resource
	private IBpmNodeDefService bpmNodeDefService;
	/**
	 * Used both to list the user's tasks on an instance and to submit the batch approval,
	 * synchronously or asynchronously.
	 */
	@Resource
	private IBpmTaskService bpmTaskService;
	/**
	 * Instance lookup; its for-update flag is set before and cleared after the one query it should
	 * apply to.
	 */
	@Resource
	private BpmInstRepository bpmInstRepository;

    /**
	 * 同意至指定节点。
     *
	 * @param agreeVo
	 */
	@ApiOperation(value = "流程动作-同意至指定节点", notes = "流程动作-同意至指定节点", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<Void> agreeToDestNodeByData(@ApiParam(name = "agreeVo", value = "同意至指定节点动作参数对象", required = true) @RequestBody(required = true) BpmAgreeToDestNodeVo agreeVo) {
		APIResult<Void> result = new APIResult<Void>();

		// Every exception below, including the BaseException for missing input and the assertion
		// failure from doFlowAgree, is caught and mapped to a state code; lock, suspension,
		// permission, missing-task and handling errors get their own codes, and anything else
		// falls to ERROR_BPMN_TASK.
		try {
			String realDataId = agreeVo.getDataId();
			String nodeId = agreeVo.getNodeId();
            //数据和节点ID均为空
            if (StringUtil.isBlank(agreeVo.getData()) && StringUtil.isBlank(agreeVo.getNodeId())) {
                // Only the case where both data and node id are blank is rejected; a request with
                // either one present goes on to the query.
                throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmTaskSpecProvider.error.data"));
            }

            // Starts from the filter built from the current request by the inherited
            // getQueryFilter, then narrows it to instances whose business key equals the data id.
            QueryFilter queryFilter = getQueryFilter();
            queryFilter.addFilterWithRealValue("Q^BIZ_KEY_^S", realDataId, realDataId, QueryOP.EQUAL);
            Map<String, Object> params = queryFilter.getParams();
            // The default status restriction is added only when the caller supplied no status
            // filter in either letter case, so an explicit status filter replaces the draft,
            // running and suspended default.
            if (!params.containsKey("STATUS_") && !params.containsKey("status_")) {
                queryFilter.addFilterWithRealValue("STATUS_", new String[]{ProcInstStatus.STATUS_DRAFT.getKey(), ProcInstStatus.STATUS_RUNNING.getKey(), ProcInstStatus.STATUS_SUSPEND.getKey()}, new String[]{ProcInstStatus.STATUS_DRAFT.getKey(), ProcInstStatus.STATUS_RUNNING.getKey(), ProcInstStatus.STATUS_SUSPEND.getKey()}, QueryOP.IN);
            }

			User curUser = ContextUtil.getCurrentUser();
            // The finally block clears the flag even if the query fails, so it does not carry over
            // to later queries on the same repository.
            bpmInstRepository.setForUpdate();
            List<BpmInstPo> bpmInstList;
            try {
                // A null current user would fail here, and that exception is reported through the
                // generic catch.
                bpmInstList = this.bpmInstRepository.query(queryFilter, curUser.getUserId(), curUser.isSuper());
            } finally {
                bpmInstRepository.removeForUpdate();
            }
            // build runs before the loop, which reads each instance's current node and process
            // definition id.
            BpmInstBuilder.build(bpmInstList);
			if (BeanUtils.isNotEmpty(bpmInstList)){
			    for (BpmInstPo instance : bpmInstList){
                    //判断目标节点是否为当前节点的后续节点
                    if (isBehand(instance, nodeId) && !instance.getCurNode().equals(nodeId)){
                        // Instances are approved one at a time, so a failure on one stops the
                        // loop: instances earlier in the list stay approved and later ones are not
                        // attempted.
                        doFlowAgree(instance.getId());
                    }
                }
			}
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmTaskSpecProvider.agreeToDestNodeByData"));
		} catch (LockedTaskException e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_LOCKED_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_LOCKED_TASK.getCode()), e);
		} catch (SuspendException e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_SUSPEND_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_SUSPEND_TASK.getCode()), e);
		} catch (PermissionException e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_PERMISSION_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_PERMISSION_TASK.getCode()), e);
		} catch (NoTaskException e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_NO_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_NO_TASK.getCode()), e);
		} catch (HandlingTaskException e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_HANDLING_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_HANDLING_TASK.getCode()), e);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}

	/**
	 * 异步同意至指定节点。
     *
	 * @param agreeVo
	 */
	@ApiOperation(value = "流程动作-异步同意至指定节点", notes = "流程动作-异步同意至指定节点", hidden = true, extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<Void> agreeToDestNodeByDataAsync(@ApiParam(name = "agreeVo", value = "同意至指定节点动作参数对象", required = true) @RequestBody(required = true) BpmAgreeToDestNodeVo agreeVo) {
		APIResult<Void> apiResult = new APIResult<Void>();
		// Same selection as agreeToDestNodeByData, but approval goes through the asynchronous
		// batch call, and every exception, including lock and suspension errors, is reported under
		// the single ERROR_BPMN_TASK code.
		try {
			String realDataId = agreeVo.getDataId();
			String nodeId = agreeVo.getNodeId();
            //数据和节点ID均为空
            if (StringUtil.isBlank(agreeVo.getData()) && StringUtil.isBlank(agreeVo.getNodeId())) {
                throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmTaskSpecProvider.error.data"));
            }
            QueryFilter queryFilter = getQueryFilter();
            queryFilter.addFilterWithRealValue("Q^BIZ_KEY_^S", realDataId, realDataId, QueryOP.EQUAL);
            Map<String, Object> params = queryFilter.getParams();
            if (!params.containsKey("STATUS_") && !params.containsKey("status_")) {
                queryFilter.addFilterWithRealValue("STATUS_", new String[]{ProcInstStatus.STATUS_DRAFT.getKey(), ProcInstStatus.STATUS_RUNNING.getKey(), ProcInstStatus.STATUS_SUSPEND.getKey()}, new String[]{ProcInstStatus.STATUS_DRAFT.getKey(), ProcInstStatus.STATUS_RUNNING.getKey(), ProcInstStatus.STATUS_SUSPEND.getKey()}, QueryOP.IN);
            }

			User curUser = ContextUtil.getCurrentUser();
            // Same for-update handling as the synchronous path: the flag is cleared in finally
            // whether or not the query succeeds.
            bpmInstRepository.setForUpdate();
			List<BpmInstPo> bpmInstList;
			try {
				bpmInstList = this.bpmInstRepository.query(queryFilter, curUser.getUserId(), curUser.isSuper());
			} finally {
				bpmInstRepository.removeForUpdate();
			}
            BpmInstBuilder.build(bpmInstList);
			if (BeanUtils.isNotEmpty(bpmInstList)){
			    for (BpmInstPo instance : bpmInstList){
                    if (isBehand(instance, nodeId) && !instance.getCurNode().equals(nodeId)){
                        // doFlowAgreeAsync asserts only on the result returned directly by
                        // agreeBatchAsync.
                        doFlowAgreeAsync(instance.getId());
                    }
                }
			}
			apiResult.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmTaskSpecProvider.agreeToDestNodeByDataAsync"));
		} catch (Exception e) {
			setExceptionResult(apiResult, StateEnum.ERROR_BPMN_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return apiResult;
	}

	/**
	 * 判断目标节点是否为当前节点的后续节点
	 * @param nodeId
	 */
	private boolean isBehand(BpmInstPo instance, String nodeId){
		// Looks one level deep: it checks only the current node's outgoing nodes from the process
		// definition. A failed lookup is rethrown as BaseException with the service cause so the
		// caller's catch reports it, and an empty list gives false.
		String curNode = instance.getCurNode();
        APIResult<List<IBpmNodeDefine>> outgoingNodesResult = bpmNodeDefService.getOutgoingNodes(instance.getProcDefId(), curNode);
        if (outgoingNodesResult.isFailed()){
            throw new BaseException(outgoingNodesResult.getCause());
        }
        if (BeanUtils.isNotEmpty(outgoingNodesResult.getData())){
            List<IBpmNodeDefine> outgoingNodes = outgoingNodesResult.getData();
            for (IBpmNodeDefine outgoingNode : outgoingNodes){
                // Exact string equality on node ids, so a null nodeId never matches.
                if (outgoingNode.getNodeId().equals(nodeId)){
                    return true;
                }
            }
        }
        return false;
	}

	/**
	 * 流程同意
	 * @param procInstId
	 * @return
	 */
	private String doFlowAgree(String procInstId){
		// Collects all of the current user's task ids on this instance as one comma-joined string
		// (tasks t1 and t2 give "t1,t2") and submits them as a single batch approval.
		String taskIds = getBpmTaskIds(procInstId, ContextUtil.getCurrentUserId());
		BpmActionAgreeBatchVo agreeVo = new BpmActionAgreeBatchVo();
		agreeVo.setTaskIds(taskIds);
		APIResult<Void> result = this.bpmTaskService.agreeBatch(agreeVo);
		// Hutool's Assert.isTrue throws IllegalArgumentException carrying the service cause when
		// the batch fails; this stops the caller's loop and ends in its generic catch.
		Assert.isTrue(result.isSuccess(), result.getCause());
		return "";
	}

    /**
     * 异步流程同意
     * @param procInstId
     * @return
     */
    private String doFlowAgreeAsync(String procInstId){
        // Mirrors doFlowAgree but submits through agreeBatchAsync.
        String taskIds = getBpmTaskIds(procInstId, ContextUtil.getCurrentUserId());
        BpmActionAgreeBatchVo agreeVo = new BpmActionAgreeBatchVo();
        agreeVo.setTaskIds(taskIds);
        APIResult<Void> result = this.bpmTaskService.agreeBatchAsync(agreeVo);
        Assert.isTrue(result.isSuccess(), result.getCause());
        return "";
    }

	/**
	 * 根据userId、procInstId得到任务id
	 * @param procInstId  流程实例ID
	 * @param userId  用户ID
	 * @return
	 */
	private String getBpmTaskIds(String procInstId, String userId) {
		// A blank user id falls back to the current user, so callers may pass null or an empty
		// string.
		if (StringUtil.isBlank(userId)) {
            userId = ContextUtil.getCurrentUserId();
        }

		List<String> taskIds = new ArrayList<>();
		APIRequest request = new APIRequest();
		// A null page means the task query is not paged.
		request.setRequestPage(null);
        request.addParameters("userId", userId);
        // Restricts the user's tasks to the given process instance.
        request.addParameters("Q^PROC_INST_ID_^S", procInstId);// 过滤实例ID
        APIResult<APIPageList<BpmTaskPo>> taskResult = this.bpmTaskService.queryByUserId(request);
        // There are three outcomes. Success with data collects each task id in returned order, and
        // a failure throws BaseException with the service cause. Success with no data leaves the
        // list empty, so the joined result is an empty string that is still sent on to the batch
        // approval.
        if (taskResult.isSuccess() && BeanUtils.isNotEmpty(taskResult.getData())){
            List<BpmTaskPo> tasks = taskResult.getData().getDataResult();
            for (BpmTaskPo task : tasks){
                taskIds.add(task.getId());
            }
        } else if (taskResult.isFailed()){
            throw new BaseException(taskResult.getCause());
        }
		return String.join(",", taskIds);
	}
}
