/*
 * Provides create, read, update and delete over task supervision users, mirroring the supervision
 * record provider. Paged queries and lookups by id read through the repository. Saves and
 * deletions are written through the injected domain object. Each method wraps its outcome in an
 * APIResult, and all exceptions are caught and reported through the ERROR_BPMN_TASK code with a
 * localized message rather than thrown to the caller.
 */
package com.lc.ibps.bpmn.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.bpmn.api.IBpmTaskSuperviseUserService;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseUser;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseUserRepository;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <pre>
 * 描述：任务督办人员管理 服务实现类
 * </pre>
 */
@Api(tags = {"任务督办人员管理"}, value = "任务督办人员数据")
@Service
public class BpmTaskSuperviseUserProvider extends GenericProvider implements IBpmTaskSuperviseUserService {

	// Used only by query and get, and never on the write path.
	@Resource
	private BpmTaskSuperviseUserRepository bpmTaskSuperviseUserRepository;

	// Used only by save and remove, which keeps persistence rules for writes in the domain layer.
	@Resource
	private BpmTaskSuperviseUser bpmTaskSuperviseUser;

	@ApiOperation(value = "任务督办人员列表(分页条件查询)数据", notes = "任务督办人员列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<BpmTaskSuperviseUserPo>> query(
			@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		// Built outside the try so that success and failure both return this one instance.
		APIResult<APIPageList<BpmTaskSuperviseUserPo>> result = new APIResult<APIPageList<BpmTaskSuperviseUserPo>>();
		try {
			// Filter construction and the conversion of the result list into a page are both
			// inherited from GenericProvider, which decides how paging parameters are read and
			// applied.
			QueryFilter queryFilter = getQueryFilter(request);
			List<BpmTaskSuperviseUserPo> data = bpmTaskSuperviseUserRepository.query(queryFilter);
			APIPageList<BpmTaskSuperviseUserPo> apiPageData = getAPIPageList(data);
			result.setData(apiPageData);
		} catch (Exception e) {
			// The key is "state." plus the error code, and the data field is left empty when the
			// query fails.
			this.setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(),
					I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "根据id查询任务督办人员", notes = "根据id查询任务督办人员")
	@Override
	public APIResult<BpmTaskSuperviseUserPo> get(
			@ApiParam(name = "id", value = "查询id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<BpmTaskSuperviseUserPo> result = new APIResult<BpmTaskSuperviseUserPo>();
		try {
			// Whatever the repository returns, including a possible null, becomes the data without
			// a not-found check.
			BpmTaskSuperviseUserPo bpmTaskSuperviseUserPo = bpmTaskSuperviseUserRepository.get(id);
			result.setData(bpmTaskSuperviseUserPo);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(),
					I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "保存", notes = "保存任务督办人员信息", extensions = @Extension(properties={@ExtensionProperty(name="submitCtrl", value="Y")}))
	@Override
	public APIResult<Void> save(
			@ApiParam(name = "bpmTaskSuperviseUserPo", value = "任务督办人员对象", required = true) @RequestBody(required = true) BpmTaskSuperviseUserPo bpmTaskSuperviseUserPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// Calling toString on a null argument throws inside the try, which yields the error
			// result instead of an uncaught exception.
			logger.debug(" com.lc.ibps.supervise.provider.BpmTaskSuperviseUserProvider.save()--->bpmTaskSuperviseUserPo: {}", bpmTaskSuperviseUserPo.toString());
			bpmTaskSuperviseUser.save(bpmTaskSuperviseUserPo);
			// Reached only after the domain save succeeds, so the success message and the error
			// state never appear together.
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmTaskSuperviseUserProvider.save"));
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(),
					I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "删除", notes = "删除任务督办人员", extensions = @Extension(properties={@ExtensionProperty(name="submitCtrl", value="Y")}))
	@Override
	public APIResult<Void> remove(
			@ApiParam(name = "ids", value = "任务督办人员ID数组", required = true) @RequestParam(name = "ids", required = true) String[] ids) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// All ids are handed to the domain object at once, and behaviour for an empty array or
			// missing ids is decided there.
			bpmTaskSuperviseUser.deleteByIds(ids);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmTaskSuperviseUserProvider.remove"));
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(),
					I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}
}
