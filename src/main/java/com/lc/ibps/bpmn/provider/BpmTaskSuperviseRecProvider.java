/*
 * Exposes CRUD operations on task supervision records as a Spring service described with Swagger
 * annotations. Reads (query, get) go straight to the repository, while writes (save, remove) go
 * through the injected domain object. Every method builds its APIResult before a try block and
 * returns it on every path. Any exception is caught and turned into the ERROR_BPMN_TASK code with
 * a localized message, so callers must check the result state instead of catching errors.
 */
package com.lc.ibps.bpmn.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.bpmn.api.IBpmTaskSuperviseRecService;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseRec;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRecRepository;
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
 * 描述：任务督办记录管理 服务实现类
 * </pre>
 */
@Api(tags = {"任务督办记录管理"}, value = "任务督办记录数据")
@Service
public class BpmTaskSuperviseRecProvider extends GenericProvider implements IBpmTaskSuperviseRecService {

	// Read side only: query and get use this repository, and the write methods never touch it.
	@Resource
	private BpmTaskSuperviseRecRepository bpmTaskSuperviseRecRepository;

	// Write side only: save and remove delegate here rather than to the repository.
	@Resource
	private BpmTaskSuperviseRec bpmTaskSuperviseRec;

	@ApiOperation(value = "任务督办记录列表(分页条件查询)数据", notes = "任务督办记录列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<BpmTaskSuperviseRecPo>> query(
			@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		// Created before the try so the same object carries either the data or the error state
		// when it is returned.
		APIResult<APIPageList<BpmTaskSuperviseRecPo>> result = new APIResult<APIPageList<BpmTaskSuperviseRecPo>>();
		try {
			// Both the filter and the page wrapper below come from inherited GenericProvider
			// helpers, so request parsing and paging rules live there, not here.
			QueryFilter queryFilter = getQueryFilter(request);
			List<BpmTaskSuperviseRecPo> data = bpmTaskSuperviseRecRepository.query(queryFilter);
			APIPageList<BpmTaskSuperviseRecPo> apiPageData = getAPIPageList(data);
			result.setData(apiPageData);
		} catch (Exception e) {
			// The message key is the literal "state." followed by the error code, and data stays
			// unset, so a failed query returns no partial list.
			this.setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(),
					I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "根据id查询任务督办记录", notes = "根据id查询任务督办记录")
	@Override
	public APIResult<BpmTaskSuperviseRecPo> get(
			@ApiParam(name = "id", value = "查询id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<BpmTaskSuperviseRecPo> result = new APIResult<BpmTaskSuperviseRecPo>();
		try {
			// The repository result is passed through unchecked, so an unknown id is not reported
			// as an error by this method.
			BpmTaskSuperviseRecPo bpmTaskSuperviseRecPo = bpmTaskSuperviseRecRepository.get(id);
			result.setData(bpmTaskSuperviseRecPo);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(),
					I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "保存", notes = "保存任务督办记录信息", extensions = @Extension(properties={@ExtensionProperty(name="submitCtrl", value="Y")}))
	@Override
	public APIResult<Void> save(
			@ApiParam(name = "bpmTaskSuperviseRecPo", value = "任务督办记录对象", required = true) @RequestBody(required = true) BpmTaskSuperviseRecPo bpmTaskSuperviseRecPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// A null argument makes toString throw inside the try, so it ends up as the error
			// result instead of propagating.
			logger.debug(" com.lc.ibps.supervise.provider.BpmTaskSuperviseRecProvider.save()--->bpmTaskSuperviseRecPo: {}", bpmTaskSuperviseRecPo.toString());
			bpmTaskSuperviseRec.save(bpmTaskSuperviseRecPo);
			// This runs only after save returns normally, so a failed save never carries the
			// success message.
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmTaskSuperviseRecProvider.save"));
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(),
					I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "删除", notes = "删除任务督办记录", extensions = @Extension(properties={@ExtensionProperty(name="submitCtrl", value="Y")}))
	@Override
	public APIResult<Void> remove(
			@ApiParam(name = "ids", value = "任务督办记录ID数组", required = true) @RequestParam(name = "ids", required = true) String[] ids) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The whole id array goes to the domain object in one call, and any handling of empty
			// or unknown ids happens there.
			bpmTaskSuperviseRec.deleteByIds(ids);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmTaskSuperviseRecProvider.remove"));
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(),
					I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}
}
