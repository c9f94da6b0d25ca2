/*
 * Exposes authorization definitions for listing, single lookup, saving and batch deletion. Reads
 * go straight to the injected repository, while save and remove delegate to the injected domain
 * bean. Every method catches exceptions and reports them as an ERROR_BPMN result rather than
 * rethrowing. The two write methods set a localized success message only when the delegated call
 * returns normally.
 */
package com.lc.ibps.bpmn.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.bpmn.api.IBpmAuthDefMgrService;
import com.lc.ibps.bpmn.api.IBpmAuthDefService;
import com.lc.ibps.bpmn.domain.BpmAuthDef;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import com.lc.ibps.bpmn.repository.BpmAuthDefRepository;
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
 * 描述：流程授权定义 提供实现类
 * </pre>
 * 
 */
@Api(tags = "流程授权定义", value = "流程授权定义控制类")
@Service
public class BpmAuthDefProvider extends GenericProvider implements IBpmAuthDefService, IBpmAuthDefMgrService{
	/**
	 * Read side, used only by query and get.
	 */
	@Resource
	private BpmAuthDefRepository bpmAuthDefRepository;
	/**
	 * Write side: save and remove call this bean, not the repository.
	 */
	@Resource
	private BpmAuthDef bpmAuthDef;
	
	@ApiOperation(value = "【流程授权定义】列表", notes = "【流程授权定义】列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<BpmAuthDefPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true)
			@RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<BpmAuthDefPo>> result = new APIResult<APIPageList<BpmAuthDefPo>>();
		
		try {
			// Turning the request into a filter and the list into a page list both happen in
			// GenericProvider helpers.
			QueryFilter queryFilter = getQueryFilter(request);
			List<BpmAuthDefPo> bpmAuthDefList = bpmAuthDefRepository.query(queryFilter);

			APIPageList<BpmAuthDefPo> apiPageList = getAPIPageList(bpmAuthDefList);
			result.setData(apiPageList);
			
		} catch (Exception e) {
			// On failure the data stays unset, and the message comes from the key "state." plus
			// the ERROR_BPMN code.
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		
		return result;
	}

	@ApiOperation(value = "【流程授权定义】明细页面", notes = "根据id查询对象信息")
	@Override
	public APIResult<BpmAuthDefPo> get(@ApiParam(name = "id", value = "查询id", required = true)
			@RequestParam(name = "id", required = true) String id) {
		APIResult<BpmAuthDefPo> result = new APIResult<BpmAuthDefPo>();
		
		try {
			// This local variable shadows the field of the same name, so inside get the name means
			// the fetched record, not the domain bean.
			BpmAuthDefPo bpmAuthDef = bpmAuthDefRepository.get(id);
			result.setData(bpmAuthDef);
			
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		
		return result;
	}
	
	@ApiOperation(value = "保存信息", notes = "保存【流程授权定义】信息", extensions = {
			@Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> save(@ApiParam(name = "bpmAuthDefPo", value = "保存的数据", required = true)
			@RequestBody(required = true) BpmAuthDefPo bpmAuthDefPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
		 // The provider passes the posted object through unchanged and leaves the persistence
		 // logic to the domain bean.
		 bpmAuthDef.save(bpmAuthDefPo);
		 // This is set only after save returns, so a failed save leaves just the error result set
		 // by the catch.
		 result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmAuthDefProvider.save"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "批量删除", notes = "批量删除【流程授权定义】记录", extensions = {
			@Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> remove(@ApiParam(name = "ids", value = "查询id数组", required = true)
			@RequestParam(name = "ids", required = true) String[] ids) {
		APIResult<Void> result = new APIResult<Void>();
		
		try {
			// The whole id array is handed over in one call, and the success message below is set
			// only if that call returns without throwing.
			bpmAuthDef.deleteByIds(ids);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmAuthDefProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		
		return result;
	}
}
