/*
 * Exposes list, fetch-by-id, save and delete operations for task supervision settings. Reads go
 * straight to BpmTaskSuperviseRepository, while save and delete are delegated to the
 * BpmTaskSupervise domain object. Each operation catches any exception and reports it on the
 * returned APIResult under the ERROR_BPMN_TASK state code instead of throwing it.
 */
package com.lc.ibps.bpmn.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.bpmn.api.IBpmTaskSuperviseService;
import com.lc.ibps.bpmn.domain.BpmTaskSupervise;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;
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
 * 描述：任务督办设置服务提供类
 * </pre>
 */
@Api(tags = "任务督办设置管理", value = "任务督办设置数据")
@Service
public class BpmTaskSuperviseProvider extends GenericProvider implements IBpmTaskSuperviseService{
	/**
	 * Read side, used by query and get.
	 */
	@Resource
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository;
	/**
	 * Write side: save and delete go through this domain object rather than the repository.
	 */
	@Resource
	private BpmTaskSupervise bpmTaskSupervise;


	@ApiOperation(value = "任务督办设置列表(分页条件查询)数据", notes = "任务督办设置列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<BpmTaskSupervisePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<BpmTaskSupervisePo>> result = new APIResult<APIPageList<BpmTaskSupervisePo>>();
		// Errors from building the filter or running the query are caught and turned into an
		// ERROR_BPMN_TASK result, the same mapping every method here uses.
		try {
			// The filter comes from the request through the inherited getQueryFilter, and
			// getAPIPageList then wraps the returned rows as the page payload.
			QueryFilter queryFilter = getQueryFilter(request);
			List<BpmTaskSupervisePo> data = bpmTaskSuperviseRepository.query(queryFilter);
			APIPageList<BpmTaskSupervisePo> apiPageData = getAPIPageList(data);
			result.setData(apiPageData);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}
	
	
	@ApiOperation(value = "根据id查询任务督办设置", notes = "根据id查询任务督办设置")
	@Override
	public APIResult<BpmTaskSupervisePo> get(@ApiParam(name = "id", value = "查询id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<BpmTaskSupervisePo> result = new APIResult<BpmTaskSupervisePo>();
		try {
			// No existence check is made here; whatever the repository returns is set as the data.
			BpmTaskSupervisePo bpmTaskSupervisePo = bpmTaskSuperviseRepository.get(id);
			result.setData(bpmTaskSupervisePo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}
	

	@ApiOperation(value = "保存", notes = "保存任务督办设置信息", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Override
	public APIResult<Void> save(@ApiParam(name = "bpmTaskSupervisePo", value = "任务督办设置对象", required = true) @RequestBody(required = true) BpmTaskSupervisePo bpmTaskSupervisePo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The debug call invokes toString eagerly, so a null body raises an exception inside
			// the try and is reported as an ERROR_BPMN_TASK result before save is reached.
			logger.debug(" com.lc.ibps.supervise.provider.BpmTaskSuperviseProvider.save()--->bpmTaskSupervisePo: {}", bpmTaskSupervisePo.toString());
			bpmTaskSupervise.save(bpmTaskSupervisePo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmTaskSuperviseProvider.save"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}
	

	@ApiOperation(value = "删除", notes = "删除任务督办设置", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Override
	public APIResult<Void> remove(@ApiParam(name = "ids", value = "任务督办设置ID数组", required = true) @RequestParam(name = "ids", required = true) String[] ids) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// All ids go to the domain object in one call; the success message is set only if that
			// call returns without throwing.
			bpmTaskSupervise.deleteByIds(ids);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmTaskSuperviseProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN_TASK.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN_TASK.getCode()), e);
		}
		return result;
	}
	
}
