/*
 * Exposes supervision authorizations for listing, lookup, saving and batch deletion. Listing is
 * the involved path. It runs the filtered query with the repository's skip-internal and for-update
 * modes switched on, then switches them off. It then calls buildInternal on the returned rows with
 * build-internal mode on, and each mode is cleared in a finally block. Lookup reads the repository
 * directly, save and remove delegate to the injected domain bean, and every method turns
 * exceptions into an ERROR_BPMN result.
 */
package com.lc.ibps.bpmn.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.bpmn.api.IBpmAuthMgrService;
import com.lc.ibps.bpmn.api.IBpmAuthService;
import com.lc.ibps.bpmn.domain.BpmAuth;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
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
 * 描述：分管授权 提供实现类
 * </pre>
 * 
 */
@Api(tags = "流程分管授权", value = "流程分管授权控制类")
@Service
public class BpmAuthProvider extends GenericProvider implements IBpmAuthService,IBpmAuthMgrService {
	/**
	 * Read side; query sets its mode flags before calls and clears them afterwards.
	 */
	@Resource
	private BpmAuthRepository bpmAuthRepository;
	/**
	 * Write side, used by save and remove.
	 */
	@Resource
	private BpmAuth bpmAuth;
	
	@ApiOperation(value = "【流程分管授权】列表", notes = "【流程分管授权】列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<BpmAuthPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true)
			@RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<BpmAuthPo>> result = new APIResult<APIPageList<BpmAuthPo>>();
		
		try {
			QueryFilter queryFilter = getQueryFilter(request);
			
			// Both modes are active only for the query call below: skip-internal is set first,
			// then for-update, then the query runs, then the modes are cleared in reverse order.
			bpmAuthRepository.setSkipInternal();
			bpmAuthRepository.setForUpdate();
			List<BpmAuthPo> bpmAuthList;
			try {
				bpmAuthList = bpmAuthRepository.query(queryFilter);
			} finally {
				bpmAuthRepository.removeForUpdate();
				bpmAuthRepository.removeSkipInternal();
			}
			
			// buildInternal runs as a separate step, after the query modes are off, on the list
			// that was just loaded.
			bpmAuthRepository.setBuildInternal();
			try {
				bpmAuthRepository.buildInternal(bpmAuthList);
			} finally {
				bpmAuthRepository.removeBuildInternal();
			}
			
			// The page list is built from the rows after buildInternal has processed them.
			APIPageList<BpmAuthPo> apiPageList = getAPIPageList(bpmAuthList);
			result.setData(apiPageList);
			
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		
		return result;
	}

	@ApiOperation(value = "【流程分管授权】明细页面", notes = "根据id查询对象信息")
	@Override
	public APIResult<BpmAuthPo> get(@ApiParam(name = "id", value = "查询id", required = true)
			@RequestParam(name = "id", required = true) String id) {
		APIResult<BpmAuthPo> result = new APIResult<BpmAuthPo>();
		
		try {
			// This local variable shadows the bpmAuth field, so here it is the fetched record. get
			// does not apply the mode flags or the buildInternal step that query uses.
			BpmAuthPo bpmAuth = bpmAuthRepository.get(id);
			result.setData(bpmAuth);
			
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		
		return result;
	}
	
	
	@ApiOperation(value = "保存信息", notes = "保存【流程分管授权】信息", extensions = {
			@Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> save(@ApiParam(name = "bpmAgentDefPo", value = "保存的数据", required = true)
			@RequestBody(required = true) BpmAuthPo bpmAuthPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
		 // The domain bean does the persisting, and the success message below is set only if it
		 // returns normally.
		 bpmAuth.save(bpmAuthPo);
		 result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmAuthProvider.save"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "批量删除", notes = "批量删除【流程分管授权】记录", extensions = {
			@Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Signature
	@Override
	public APIResult<Void> remove(@ApiParam(name = "ids", value = "查询id数组", required = true)
			@RequestParam(name = "ids", required = true) String[] ids) {
		APIResult<Void> result = new APIResult<Void>();
		
		try {
			// The id array goes to the domain bean in one call; any exception skips the success
			// message and produces the ERROR_BPMN result instead.
			bpmAuth.deleteByIds(ids);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmAuthProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		
		return result;
	}

	
}
