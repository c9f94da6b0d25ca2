/*
 * Serves read access to approval history records, plus a maintenance routine that rewrites the
 * stored qualfieds JSON text. query and get read through the injected history repository and wrap
 * the result in an APIResult, turning any exception into an ERROR_BPMN result. updateOldData looks
 * up the domain bean and the current-record repository from the container at call time. It walks
 * every history row and then every current row, rewriting each non-empty qualfieds value.
 */
package com.lc.ibps.bpmn.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.bpmn.api.IBpmApproveHisService;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;

import net.sf.json.JSONArray;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <pre>
 * 描述：流程审批历史表 提供实现类
 * </pre>
 * 
 */
@Api(tags = "流程审批", value = "流程审批历史控制类")
@Service
public class BpmApproveHisProvider extends GenericProvider implements IBpmApproveHisService {
	/**
	 * Used for every read in this class, including the full scan of history rows in updateOldData.
	 */
	@Resource
	private BpmApproveHisRepository bpmApproveHisRepository;
	
	@ApiOperation(value = "【流程审批历史】列表", notes = "【流程审批历史】列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<BpmApprovePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true)
			@RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<BpmApprovePo>> result = new APIResult<APIPageList<BpmApprovePo>>();
		
		try {
			// The inherited helper builds the filter, including any paging, from the request, and
			// the same base class wraps the repository's list into a page list.
			QueryFilter queryFilter = getQueryFilter(request);
			List<BpmApprovePo> bpmApproveHisList = bpmApproveHisRepository.query(queryFilter);
			APIPageList<BpmApprovePo> apiPageList = getAPIPageList(bpmApproveHisList);
			result.setData(apiPageList);
			
		} catch (Exception e) {
			// Errors are not rethrown: the caller gets the ERROR_BPMN code with the message whose
			// key is "state." followed by that code, and the data stays unset.
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		
		return result;
	}

	@ApiOperation(value = "【流程审批历史】明细页面", notes = "根据id查询对象信息")
	@Override
	public APIResult<BpmApprovePo> get(@ApiParam(name = "id", value = "查询id", required = true)
			@RequestParam(name = "id", required = true) String id) {
		APIResult<BpmApprovePo> result = new APIResult<BpmApprovePo>();
		
		try {
			BpmApprovePo bpmApproveHis = bpmApproveHisRepository.get(id);
			result.setData(bpmApproveHis);
			
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state." + StateEnum.ERROR_BPMN.getCode()), e);
		}
		
		return result;
	}
	

	
    @ApiOperation(value = "格式化旧数据", notes = "格式化旧数据")
    @RequestMapping(value = "/updateOldData", method = RequestMethod.GET)
    public APIResult<Void> updateOldData() {
        APIResult<Void> result = new APIResult<Void>();
        
        List<BpmApprovePo> hisList = bpmApproveHisRepository.findAllHis();
        
        BpmApprove bpmApprove = AppUtil.getBean(BpmApprove.class);
        
        for(BpmApprovePo bpmApprovePo : hisList){
        	// Rows with an empty qualfieds value are skipped, so JSONArray.fromObject never
        	// receives them.
        	if(BeanUtils.isEmpty(bpmApprovePo.getQualfieds())){
        		continue;
        	}
        	logger.debug(bpmApprovePo.getQualfieds());
        	// Parsing and then re-serializing normalizes the stored text; for example [ {"a": 1} ]
        	// is written back as [{"a":1}]. Text that cannot be parsed makes fromObject throw,
        	// which stops the run.
        	JSONArray array = JSONArray.fromObject(bpmApprovePo.getQualfieds());
        	bpmApprovePo.setQualfieds(array.toString());
        	// History rows are written through updateHis, while the second loop writes current
        	// rows through update on the same domain bean.
        	bpmApprove.updateHis(bpmApprovePo);
        }
        
        // The current-record repository is fetched from the container here rather than injected as
        // a field.
        BpmApproveRepository bpmApproveRepository = AppUtil.getBean(BpmApproveRepository.class);
        List<BpmApprovePo> list =bpmApproveRepository.findAll();
        for(BpmApprovePo bpmApprovePo : list){
        	if(BeanUtils.isEmpty(bpmApprovePo.getQualfieds())){
        		continue;
        	}
        	logger.debug(bpmApprovePo.getQualfieds());
        	JSONArray array = JSONArray.fromObject(bpmApprovePo.getQualfieds());
        	bpmApprovePo.setQualfieds(array.toString());
        	bpmApprove.update(bpmApprovePo);
        }
        
        return result;
    }
}
