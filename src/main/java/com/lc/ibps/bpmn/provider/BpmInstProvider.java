package com.lc.ibps.bpmn.provider;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.form.vo.FormPermissionVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ConvertUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.IBpmInstMgrService;
import com.lc.ibps.bpmn.api.IBpmInstService;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.def.BpmDefLayout;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.form.IFormModel;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.image.BpmProcessStatusColor;
import com.lc.ibps.bpmn.api.model.image.FlowImageStyle;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmProcStatusService;
import com.lc.ibps.bpmn.api.service.BpmTaskService;
import com.lc.ibps.bpmn.api.service.DiagramService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.core.model.var.BpmVariableDefine;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.helper.BpmInstBuilder;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.persistence.model.FlowHistoryVo;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;
import com.lc.ibps.bpmn.utils.BpmButtonUtil;
import com.lc.ibps.bpmn.utils.BpmCmdVariableUtil;
import com.lc.ibps.bpmn.utils.BpmIdentityUtil;
import com.lc.ibps.bpmn.utils.BpmOperUtil;
import com.lc.ibps.bpmn.utils.FlowStatusColorUtil;
import com.lc.ibps.bpmn.vo.BusDataStartVo;
import com.lc.ibps.bpmn.vo.PreStartVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.form.api.IBoDefService;
import com.lc.ibps.form.api.IBoInstanceService;
import com.lc.ibps.form.api.IFormRightsMgrService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.activiti.engine.ActivitiException;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * One Spring bean serves both the instance query/start interface and the instance management
 * interface, so the methods of both contracts share the same injected collaborators.
 */
@Api(tags = "流程实例", value = "流程实例控制类")
@Service
public class BpmInstProvider extends GenericProvider implements IBpmInstService,IBpmInstMgrService {
	/**
	 * 流程实例仓库
	 */
	@Resource
	private BpmInstRepository bpmInstRepository;
	/**
	 * Domain object used for whole-record saves and for deleting instances by id; the read paths
	 * go through bpmInstRepository instead.
	 */
	@Resource
	private BpmInst bpmInst;
	/**
	 * Reads parsed process definitions: start event, first nodes after the start, and the extend
	 * definition that carries the global form, BO definition and extend attributes.
	 */
	@Resource
	private IBpmDefineReader bpmDefineReader;
	
	@Resource
	private BpmDefineService bpmDefineService;
	@Resource
	private BpmFormService bpmFormService;
	@Resource
	private BpmBoService bpmBoService;
	@Autowired
	private IFormRightsMgrService formRightsMgrService;
	@Resource
	private BpmProcInstService bpmProcInstService;
	@Resource
	private BpmTaskService bpmTaskService;
	@Resource
	private BpmApprovalService bpmApprovalService;
	@Resource
	private DiagramService diagramService;
	@Resource
	private BpmInstHisRepository bpmInstHisRepository;
	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private BpmTrigerFlowRepository bpmTrigerFlowRepository;
	@Autowired
	protected IBoInstanceService boInstanceService;
	@Resource
	protected BpmIdentityService bpmIdentityService;
	@Resource
	protected BpmIdentityExtractService bpmIdentityExtractService;
	@Resource
	private BpmDefineXmlRepository bpmDefineXmlRepository;
	/**
	 * Supplies the per-node style map that flowImageXml returns for coloring a running or finished
	 * instance's diagram.
	 */
	@Resource
	private BpmProcStatusService flowStatusService;


    @Override
    @ApiOperation(value = "【流程实例】列表", notes = "【流程实例】列表(分页条件查询)数据")
    public APIResult<APIPageList<BpmInstPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true)APIRequest request) {
        // The page query adds a default status filter and builds instance display fields before
        // paging.
        APIResult<APIPageList<BpmInstPo>> result = new APIResult<APIPageList<BpmInstPo>>();
        try {
        	QueryFilter queryFilter = this.getQueryFilter(request);
        	Map<String, Object> params=queryFilter.getParams();
        	// When the caller sends no status filter under either key case, only draft, running
        	// and suspended instances are listed. Finished instances appear only when STATUS_ or
        	// status_ is passed explicitly.
        	if(!params.containsKey("STATUS_") && !params.containsKey("status_")) 
        		queryFilter.addFilterWithRealValue("STATUS_", new String[] {ProcInstStatus.STATUS_DRAFT.getKey(),ProcInstStatus.STATUS_RUNNING.getKey(),ProcInstStatus.STATUS_SUSPEND.getKey()},new String[] {ProcInstStatus.STATUS_DRAFT.getKey(),ProcInstStatus.STATUS_RUNNING.getKey(),ProcInstStatus.STATUS_SUSPEND.getKey()}, QueryOP.IN);
        	User curUser=ContextUtil.getCurrentUser();
        	// The for-update flag is set just for this query and removed in the finally block, so
        	// it is cleared even when the query throws.
        	bpmInstRepository.setForUpdate();
        	List<BpmInstPo> bpmInstList;
        	try {
        		// Visibility is decided by the repository from the current user's id and
        		// super-user flag; this method applies no further filtering.
        		bpmInstList = bpmInstRepository.query(queryFilter,curUser.getUserId(),curUser.isSuper());
        	} finally {
        		bpmInstRepository.removeForUpdate();
        	}
        	BpmInstBuilder.build(bpmInstList);//设置当前任务和流程定义名称
        	APIPageList<BpmInstPo> apiPageList = this.getAPIPageList(bpmInstList);
            result.setData(apiPageList);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
        }
        return result;
    }

    @ApiOperation(value = "【流程实例】明细页面", notes = "根据id查询对象信息")
    public APIResult<BpmInstPo> get(@ApiParam(name = "id", value = "查询id", required = true) @RequestParam(name = "id", required = true)String id) {
        APIResult<BpmInstPo> result = new APIResult<BpmInstPo>();
        try {
			// Looks in the running-instance table first and falls back to the history table. If
			// neither has the id, the result data is null and no error is raised.
			BpmInstPo bpmInst = bpmInstRepository.get(id);
			if (BeanUtils.isEmpty(bpmInst)) {
				bpmInst = bpmInstRepository.getHistoryById(id);
			}
			result.setData(bpmInst);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
        }
        return result;
    }

    @ApiOperation(value = "保存信息", notes = "保存【流程实例】信息", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
    @Signature
    public APIResult<Void> save(@ApiParam(name = "bpmInstPo", value = "保存的数据", required = true) @RequestBody(required = true)BpmInstPo bpmInstPo) {
        APIResult<Void> result = new APIResult<Void>();
        try {
            // Persists the posted record as-is through the domain object; no status or ownership
            // checks happen here.
            bpmInst.save(bpmInstPo);
            result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.save"));
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
        }
        return result;
    }

    @ApiOperation(value = "保存草稿", notes = "保存草稿", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
    @Signature
    public APIResult<Void> saveDraft(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true)APIRequest request) {
		APIResult<Void> result = new APIResult<Void>();
        try {
        	// The shared start-command builder also validates the definition, the draft status and
        	// the business key, so a draft save fails for the same reasons a start would.
        	IbpsProcInstCmd cmd = getStartCmd(request);
			IBpmProcInst procInst = bpmProcInstService.saveDraft(cmd);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.saveDraft"));
            // Returns the draft's instance id and business key so the client can resubmit the same
            // draft later with proInstId.
            result.addVariable("proInstId", procInst.getId());
            result.addVariable("bizKey", procInst.getBizKey());
		} catch (ActivitiException e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
        return result; 	
    }

    @ApiOperation(value = "保存草稿", notes = "保存草稿", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
    @Signature
    public APIResult<Void> saveDraftAsync(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true)APIRequest request) {
		APIResult<Void> result = new APIResult<Void>();
        try {
        	IbpsProcInstCmd cmd = getStartCmd(request);
			// Copies the servlet request attributes and the logging MDC into the command so the
			// asynchronous save carries the caller's request and log context. Unlike saveDraft, no
			// instance id or business key is returned.
			cmd.setServletRequestAttributes((ServletRequestAttributes) RequestContextHolder.getRequestAttributes());
			cmd.setMDC(LogUtil.getMDC());
			bpmProcInstService.saveDraftAsync(cmd);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.saveDraft"));
		} catch (ActivitiException e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
        return result;
    }
    

	//获取流程启动参数（草稿、流程启动）
	@SuppressWarnings("unchecked")
	private IbpsProcInstCmd getStartCmd(APIRequest request) {
		String defId = RequestUtil.getString(request, "defId");
		String defKey = RequestUtil.getString(request, "defKey");
		IBpmDefine bpmDefine =null;
		//既然defId和defKey都有，优先取defId，同时验证该流程是不是有正确有效
		if(StringUtil.isNotBlank(defId)){
		    bpmDefine = bpmDefineService.getBpmDefinitionByDefId(defId);
            if(BeanUtils.isEmpty(bpmDefine)){
                throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.getStartCmd.id",
                    new Object[]{defId}));
            }
            defKey = bpmDefine.getDefKey();
		}
		// The key lookup runs only when no defId was given, and it fills defId in turn. If both
		// are blank, bpmDefine stays null and nothing is rejected at this point.
		if(bpmDefine==null && StringUtil.isNotBlank(defKey)){
		    bpmDefine =  bpmDefineService.getBpmDefinitionByDefKey(defKey,false);
            if(BeanUtils.isEmpty(bpmDefine)){
                throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.getStartCmd.key",
                    new Object[]{defKey}));
            }
            defId = bpmDefine.getDefId();
		}
		// A definition whose status is "suspend" cannot be started or saved as a draft.
		if(BeanUtils.isNotEmpty(bpmDefine)&&"suspend".equals(bpmDefine.getStatus()))
			throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.getStartCmd.ex.suspend",
			    new Object[]{bpmDefine.getName()}));
		String instId = RequestUtil.getString(request, "proInstId");
		// Version defaults to 0 when the request omits it.
		int version = RequestUtil.getInt(request, "version", 0);

		String jumpType = RequestUtil.getString(request, "jumpType", "common");
		String destination = RequestUtil.getString(request, "destination", "");
		String nodeUsers = RequestUtil.getString(request, "nodeUsers");
		String isSaveBusinessDataStr=RequestUtil.getString(request, "isSaveBusinessData");//是否保存业务数据
		// Kept tri-state: null when the field is absent, otherwise Boolean.valueOf. Any text other
		// than "true" (ignoring case) becomes false.
		Boolean isSaveBusinessData = BeanUtils.isEmpty(isSaveBusinessDataStr)?null:Boolean.valueOf(isSaveBusinessDataStr);
		Map<String, List<BpmIdentity>> specUserMap = BpmIdentityUtil.getBpmIdentity(nodeUsers);
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setProcDefId(defId);
		cmd.setFlowKey(defKey);
		cmd.setDestination(destination);
		cmd.setJumpType(jumpType);
		cmd.setNodeUsers(nodeUsers);
		BpmInstPo bpmInst=null;
		// Only a draft may be resubmitted under an existing instance id; an instance in any other
		// status is rejected. An id that matches no record passes this check and is still set on
		// the command.
		if(StringUtil.isNotEmpty(instId)){
			bpmInst =bpmInstRepository.get(instId);
			if(BeanUtils.isNotEmpty(bpmInst)&&!ProcInstStatus.STATUS_DRAFT.getKey().equals(bpmInst.getStatus()))
				throw new RuntimeException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.getStartCmd.proInstId.exist",
				    new Object[]{instId}));
			cmd.setInstId(instId);
		}
		String busData = RequestUtil.getString(request, "data");
		String busDataId = RequestUtil.getString(request, "dataId");

		//表单及数据
		createCmd(defId, version, specUserMap, cmd, busDataId, busData);
		
		//业务键
		if(BeanUtils.isNotEmpty(bpmInst)&&ProcInstStatus.STATUS_DRAFT.getKey().equals(bpmInst.getStatus()))
			cmd.setBusinessKey(bpmInst.getBizKey());
		else if(StringUtil.isEmpty(busDataId))
			cmd.setBusinessKey(UniqueIdUtil.getId());
		else{
			// Business key order: a resubmitted draft keeps its own bizKey, a request without
			// dataId gets a freshly generated id, and otherwise dataId is used. Here the repeat
			// property defaults to false, so by default a dataId already bound to an instance of
			// the same defKey is refused. For example, a second start with dataId A1 fails while
			// an instance for that defKey and bizKey A1 exists.
			Boolean dataMultipleUse = AppUtil.getProperty("bpm.inst.businessKey.repeat",Boolean.class, false);
			if(!dataMultipleUse){
				//不允许重复关联时才进行验证
				IBpmProcInst bpmInstPo =bpmInstRepository.getByDefKeyBizKey(defKey, busDataId);
				if(BeanUtils.isNotEmpty(bpmInstPo))
					throw new RuntimeException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.getStartCmd.businessKey.exist",
					    new Object[]{busDataId}));
			}
			cmd.setBusinessKey(busDataId);
		}
		String vars = RequestUtil.getString(request, "vars");
		// Start variables come only from the definition's declared variables, filled from the vars
		// JSON.
		cmd.setVariables(getProcStartVars(defId, vars));
		//保存业务数据变量
		BpmCmdVariableUtil.setIsSaveBusinessData(cmd, isSaveBusinessData);
		// The isSaveBusinessData_ variable is written by the line above. When it reads false, a
		// dataId is required, because no business data will be saved to supply a record.
		if (!ConvertUtil.convertValueIfNecessary(cmd.getVariable("isSaveBusinessData_"), Boolean.class) && BeanUtils.isEmpty(busDataId)) {
			throw new BaseException("缺少业务数据ID【dataId】");
		}
		return cmd;
	}
	
	/**
	 * Fills form data and caller context on a start command. Raw data takes precedence; otherwise,
	 * when only a data id is given, the existing record is loaded according to the global form
	 * category. The node users, operator IP, user id, tenant, user name and version are set in
	 * every case.
	 */
	private void createCmd(String defId, int version, Map<String, List<BpmIdentity>> specUserMap, IbpsProcInstCmd cmd, String busDataId, String busData) {
		//如果有业务数据则优先取业务数据
		if(StringUtil.isNotEmpty(busData)){
			setBusData(defId, cmd, busData);
		} else if(StringUtil.isNotEmpty(busDataId)){
			// This branch runs only when no raw data was sent but a data id was, so the stored
			// record must be fetched or referenced.
			IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
			BpmProcExtendDefine bpmProcExtendDefine=bpmProcessDef.getBpmProcExtendDefine();
			// In this branch the data mode is set only inside the four category branches. A
			// category matching none of them leaves the command's data mode unset, and this
			// default is not applied.
			String dataSaveMode="table";
			IExtForm form = bpmProcExtendDefine.getGlobalForm();
			FormCategory formCategory = form.getType();
			// The form_type_ variable is set only in the data-id branch; the raw-data branch does
			// not add it.
			cmd.addVariable("form_type_", formCategory);
			if(FormCategory.INNER.equals(formCategory)){
				//如果是已定义的表单
				ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
				dataSaveMode=boDef.getSaveType();
				// An inner form loads the existing record through the BO instance service, using
				// the definition's save type, BO key and version. A failed result aborts with the
				// remote cause.
				APIResult<DataObjectModel> boResult = boInstanceService.getDataObject(dataSaveMode, busDataId, boDef.getKey(), boDef.getVersion());
				DataObjectModel dataObject = null;
				if (boResult.isSuccess()) {
					dataObject=boResult.getData();
				} else {
					throw new BaseException(boResult.getCause());
				}
				cmd.setDataMode(dataSaveMode);
				// The loaded record's data replaces whatever the request carried, so the started
				// instance sees the stored state of dataId.
				cmd.setBusData(dataObject.getData());
			}else if(FormCategory.URL_LOAD.equals(formCategory)){
				dataSaveMode="pair";
				cmd.setDataMode(dataSaveMode);
			}else if(FormCategory.FRAME.equals(formCategory)){
				dataSaveMode="pk";
				cmd.setDataMode(dataSaveMode);
			}else if(FormCategory.NONE.equals(formCategory)){
				cmd.addVariable("form_type_", FormCategory.NONE);
				//如果未定义使用PK的方式，使用传递过来的数据ID成为主键。
				dataSaveMode="pk";
				cmd.setDataMode(dataSaveMode);
			}
		}
		
		// The transit variable is added only when at least one node has assigned users.
		if(BeanUtils.isNotEmpty(specUserMap) && specUserMap.size() > 0){
			cmd.addTransitVars("bpm_node_users_", specUserMap);
		}
		User curUser = ContextUtil.getCurrentUser();
		//获取操作者的IP
		cmd.setOptIp(RequestUtil.getIpAddr(getRequest()));
		cmd.setCurUser(curUser.getUserId());
		cmd.setTenantId(ContextUtil.getCurrentTenantId());
		cmd.setCurUserName(curUser.getFullname());
		cmd.setVersion(version);
	}

	/**
	 * Stores the raw data string unchanged and takes the data mode from the definition's global
	 * form.
	 */
	private void setBusData(String defId, IbpsProcInstCmd cmd, String busData) {
		String dataSaveMode=this.getDatasaveType(defId, cmd);
		cmd.setDataMode(dataSaveMode);
		cmd.setBusData(busData);
	}

	/**
	 * Maps the global form category to a data mode: inner uses the BO definition's save type,
	 * URL-load uses "pair" and frame uses "pk". Any other category, including NONE, keeps "table",
	 * which differs from createCmd's data-id branch where NONE maps to "pk".
	 */
	private String getDatasaveType(String defId, IbpsProcInstCmd cmd) {
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
		BpmProcExtendDefine bpmProcExtendDefine=bpmProcessDef.getBpmProcExtendDefine();
		String dataSaveMode="table";
		IExtForm form = bpmProcExtendDefine.getGlobalForm();
		FormCategory formCategory = form.getType();
		if(FormCategory.INNER.equals(formCategory)){
			//如果是已定义的表单
			ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
			dataSaveMode=boDef.getSaveType();
			// For inner forms, form options for this definition are also written onto the command
			// as a side effect of resolving the mode.
			bpmFormService.setFormOptions(cmd,defId);
		}else if(FormCategory.URL_LOAD.equals(formCategory)){
			dataSaveMode="pair";
		}else if(FormCategory.FRAME.equals(formCategory)){
			dataSaveMode="pk";
		}
		return dataSaveMode;
	}

	@ApiOperation(value = "批量删除", notes = "批量删除【流程实例】记录", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
    @Signature
    public APIResult<Void> remove(@ApiParam(name = "ids", value = "实例ID数组", required = true) @RequestParam(name = "ids", required = true)String[] ids) {
        // Deletion is checked per user before any record is removed.
        APIResult<Void> result = new APIResult<Void>();
        try {
        	QueryFilter queryFilter = getQueryFilter();
        	User curUser=ContextUtil.getCurrentUser();
        	// The repository reports a message for ids the user may not delete, plus the list of
        	// ids that can be deleted.
        	Map<String,Object> canotDeleteMap=bpmInstRepository.cannotDelete2(queryFilter, curUser.getUserId(), ids);
        	String message=(String) canotDeleteMap.get("message");
        	// For a non-super user with any blocked id, nothing is deleted; the result is a
        	// warning that carries the deletable ids so the client can retry with them. Super
        	// users skip this check and every requested id is removed.
        	if(!curUser.isSuper() && !StringUtil.isEmpty(message)){
        		result.setState(StateEnum.WARN.getCode());
        		result.addVariable("canDeleteIds", canotDeleteMap.get("canDeleteIds"));
                result.setCause(message);
        	}else{
        		bpmInst.removeByIds(ids);
        		result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.remove.success"));
        	}
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
        }
        return result;
    }

	@ApiOperation(value = "流程启动页面", notes = "流程启动页面")
	public APIResult<Map<String, Object>> toStart(@ApiParam(name = "defId", value = "defId", required = false) @RequestParam(name = "defId", required = false) String defId,
			@ApiParam(name = "defKey", value = "defKey", required = true) @RequestParam(name = "defKey", required = true) String defKey,
			@ApiParam(name = "proInstId", value = "proInstId", required = false) @RequestParam(name = "proInstId", required = false) String proInstId){
		// Returns whether the first node's users may be assigned at start and the id of the first
		// node after the start event.
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		try {
			// defId may be omitted; it is then taken from the definition found by defKey. If that
			// lookup finds nothing, defId stays empty and the definition read below decides the
			// outcome.
			if(StringUtil.isEmpty(defId) && StringUtil.isNotEmpty(defKey)) {
				IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(defKey);
				if(BeanUtils.isNotEmpty(bpmDefine)){
					defId = bpmDefine.getDefId();
				}
			}
			IBpmProcDefine<IBpmProcExtendDefine> procDef = bpmDefineReader.getBpmProcDefine(defId);
			BpmDefineAttributes attributes = procDef.getBpmProcExtendDefine().getExtendAttributes();
			Map<String, Object> data = new HashMap<String, Object>();
			// Defaults to true when the definition has no extend attributes, whereas getFormData
			// defaults the same flag to false.
			boolean firstNodeUserAssign = true;
			if(BeanUtils.isNotEmpty(attributes)){
				firstNodeUserAssign = attributes.isFirstNodeUserAssign();
			}
			List<IBpmNodeDefine> nodeDefs = bpmDefineReader.findStartNode(defId);
			data.put("firstNodeUserAssign", firstNodeUserAssign);
			// Only the first entry of the start-node list is reported; an empty list gives "".
			data.put("nodeId", BeanUtils.isNotEmpty(nodeDefs)?nodeDefs.get(0).getNodeId():"");
			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "启动流程实例", notes = "启动流程实例", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
    @Signature
    public APIResult<Void> start(@ApiParam(name = "request", value = "传入请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<Void> result = new APIResult<Void>();
        try {
        	// The full start command is built and validated first, so definition, draft and
        	// business-key errors stop the start before the engine is called.
        	IbpsProcInstCmd cmd = getStartCmd(request);
            IBpmProcInst inst= bpmProcInstService.startProcInst(cmd);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.start"));
            // Returns the instance id, the engine-side instance id and the business key chosen by
            // getStartCmd.
            result.addVariable("proInstId", inst.getId());
            result.addVariable("bpmInstId", inst.getBpmnInstId());
            result.addVariable("bizKey", inst.getBizKey());
        } catch (ActivitiException ex) {
            setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), ex);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
        }
        return result;
    }

	@ApiOperation(value = "异步启动流程实例", notes = "异步启动流程实例",hidden = true, extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<Void> startAsync(@ApiParam(name = "request", value = "传入请求json字符串", required = true) @RequestBody(required = true)APIRequest request) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			IbpsProcInstCmd cmd = getStartCmd(request);
			// As in saveDraftAsync, the request attributes and MDC travel with the command, and
			// only a message is returned because the instance is not available here.
			cmd.setServletRequestAttributes((ServletRequestAttributes) RequestContextHolder.getRequestAttributes());
			cmd.setMDC(LogUtil.getMDC());
			bpmProcInstService.startProcInstAsync(cmd);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.startAsync"));
		} catch (ActivitiException ex) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), ex);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
        return result;
    }

	private Map<String, Object> getProcStartVars(String defId) {
		Map<String, Object> params = new HashMap<String, Object>();

		List<IBpmVariableDefine> list = bpmDefineService.getVariableDefs(defId);

		if(BeanUtils.isEmpty(list)) return params;

		for(IBpmVariableDefine varDef : list){
			params.put(varDef.getKey(), BpmVariableDefine.getValue(varDef.getDataType(), varDef.getDefaultVal().toString()));
		}

		return params;

	}

	//根据流程变量定义，用传入的变量设置启动变量
	private Map<String, Object> getProcStartVars(String defId, String vars) {
		Map<String, Object> params = new HashMap<String, Object>();

		List<IBpmVariableDefine> list = bpmDefineService.getVariableDefs(defId);

		if(BeanUtils.isEmpty(list)) return params;

		return BpmCmdVariableUtil.setGlobalVariable(JacksonUtil.toMap(vars), list, params);
	}

	@Override
	@ApiOperation(value = "发起流程时获取表单和bo", notes = "发起流程时获取表单和bo")
	public APIResult<Map<String, Object>> getFormData(
			@ApiParam(name = "defId", value = "defId", required = true) @RequestParam(name = "defId", required = true) String defId,
			@ApiParam(name = "proInstId", value = "proInstId", required = false) @RequestParam(name = "proInstId", required = false) String proInstId,
			@ApiParam(name = "copy", value ="是否复制新增", required = false) @RequestParam(name = "copy", required = false,defaultValue="false") boolean copy){
		// Gathers what a start or draft form page needs: buttons, form model, BO data, field
		// permissions and start attributes. Each step is timed under one stopwatch id.
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		logger.debug("defId:"+defId+"====proInstId:"+proInstId);
		DataObjectModel dataObject = null;
		IFormModel formModel = null;
		String permissions="";
		String step="inst.getFormData";
		// A fresh id per call keeps this call's timings separate from other requests; the finally
		// block stops and prints them even on failure.
		String stepId=UniqueIdUtil.getId();
		StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, "bpmDefineReader.getStartEvent");
		// isStart is true when no instance id is given, meaning a new start rather than reopening
		// a draft.
		boolean isStart=StringUtil.isEmpty(proInstId);
		try {
			IBpmNodeDefine startNode = bpmDefineReader.getStartEvent(defId);
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "BpmButtonUtil.getButtons");
			List<Button> buttons = BpmButtonUtil.getButtons(startNode);

			StopWatchUtil.stopAndStartNewLocal(stepId, step, "bpmFormService.getByDefId");
			formModel = bpmFormService.getByDefId(defId, proInstId);
			// BO data and permissions are loaded only for inner forms. Other form types return
			// without boData and with an empty permissions string.
			if (BeanUtils.isNotEmpty(formModel) && FormCategory.INNER.equals(formModel.getType())) {
				StopWatchUtil.stopAndStartNewLocal(stepId, step, "bpmDefineReader.findStartNode");
				List<IBpmNodeDefine> firstNode = bpmDefineReader.findStartNode(defId);
				IBpmNodeDefine firstNode0 = BeanUtils.isNotEmpty(firstNode)?firstNode.get(0) : null;
				StopWatchUtil.stopAndStartNewLocal(stepId, step, "getDataObject");
				// Loads the draft instance's data when proInstId is given, otherwise the
				// definition's initial data object.
				dataObject = this.getDataObject(proInstId, defId);
				//权限控制
				Map<String, String> rightsMap = new HashMap<String, String>();
		        // Permissions are looked up for the flow key and the first node after the start;
		        // both are null when the definition has no such node.
		        rightsMap.put("flowKey", BeanUtils.isNotEmpty(firstNode0) ? firstNode0.getBpmProcDefine().getProcDefineKey() : null);
		        rightsMap.put("nodeId", BeanUtils.isNotEmpty(firstNode0) ? firstNode0.getNodeId() : null);
		        StopWatchUtil.stopAndStartNewLocal(stepId, step, "formRightsMgrService.getPermission2");
		        // A failed permission call aborts the whole form load with the remote cause.
		        APIResult<String> permissionsResult = formRightsMgrService.getPermission2(new FormPermissionVo(formModel.getFormSource(),ContextUtil.getCurrentUserId(),formModel.getKey(), rightsMap));
		        if (permissionsResult.isSuccess()) {
		        	permissions = permissionsResult.getData();
		        } else {
		        	throw new BaseException(permissionsResult.getCause());
		        }
			} else if(BeanUtils.isNotEmpty(formModel) && FormCategory.NONE.equals(formModel.getType())) {
				map.put("formModelType", formModel.getType().value());//表单类型为无表单设置。
				// For a "none" form only the type value is returned; formModel is cleared so the
				// client gets no form body.
				formModel = null;
			}
			// Runs for every form type, but has an effect only when copy is true and a data object
			// was loaded.
			dealCopyFormData(dataObject, copy);
			map.put("isStart", isStart);
			map.put("buttons", buttons);
			map.put("formModel", formModel);
			map.put("boData", BeanUtils.isNotEmpty(dataObject) ? dataObject.getData() : null);
			map.put("permissions", permissions);
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "bpmDefineReader.getBpmProcDefine");
			IBpmProcDefine<IBpmProcExtendDefine> procDef = bpmDefineReader.getBpmProcDefine(defId);
			BpmDefineAttributes extAttributes = procDef.getBpmProcExtendDefine().getExtendAttributes();
			// Defaults to false when the definition has no extend attributes, unlike toStart's
			// default of true.
			boolean firstNodeUserAssign = false;
			if(BeanUtils.isNotEmpty(extAttributes)){
				firstNodeUserAssign = extAttributes.isFirstNodeUserAssign();
			}
			
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "bpmDefineReader.findStartNode(defId)");
			List<IBpmNodeDefine> nodeDefs = bpmDefineReader.findStartNode(defId);
			Map<String, Object> attributes = Maps.newHashMap();
			attributes.put("firstNodeUserAssign", firstNodeUserAssign);
			attributes.put("nodeId", BeanUtils.isNotEmpty(nodeDefs)?nodeDefs.get(0).getNodeId():"");
			map.put("attributes", attributes);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		} finally {
			StopWatchUtil.stopAndPrintLocal(stepId, step);
		}
		// The map is attached after the catch, so on error the client receives an error state plus
		// whatever entries were filled before the failure.
		result.setData(map);
		return result;
	}
	
	/**
	 * With an instance id, the instance must exist in the running table, otherwise a not-found
	 * error is thrown, and its stored BO data is returned. Without one, the data object comes from
	 * the definition, as for a new start.
	 */
	private DataObjectModel getDataObject(String proInstId, String defId) {
		DataObjectModel dataObject = null ;
		if(StringUtil.isNotEmpty(proInstId)){
			BpmInstPo inst = bpmInstRepository.get(proInstId);
			if(BeanUtils.isEmpty(inst)){
				throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.inst.notexist", new Object[]{proInstId}));
			}
			dataObject=bpmBoService.getDataObjectModelByInst(inst);
        }else{
        	dataObject=bpmBoService.getDataObjectModelByDefId(defId);        	
        }
		return dataObject;
	}
	
	@SuppressWarnings("unchecked")
	private void dealCopyFormData(DataObjectModel dataObject, boolean copy) {
		try {
			if(!copy){//认定为复制新增
				return;
			}
			if(dataObject == null) return;
			Map<String, Object> data = null;
			
			if(BeanUtils.isNotEmpty(dataObject)) {
				data = JacksonUtil.toMap(dataObject.getData()); // 数据
			}
			Map<String, Object> boDefObject = null;
			
			//请求form获取动态表字段信息
			IBoDefService boDefService = AppUtil.getBean(IBoDefService.class);
			// Fetches the BO definition as JSON by the data object's definition id. Its pk, fk and
			// subBoDefs entries drive the key stripping.
			APIResult<String> boDefPoResult=boDefService.manage(dataObject.getDefId());//这里传defid，是编辑而不是新建
			if (!boDefPoResult.isSuccess()) {
				throw new BaseException(boDefPoResult.getCause());
			}
			if(StringUtil.isNotBlank(boDefPoResult.getData())) {
				boDefObject = JacksonUtil.toMap(boDefPoResult.getData());
			}
			// 处理数据: 存在主键删除
			if(data != null && boDefObject != null) {
				this.dealRemovePKData(data, boDefObject);
				dataObject.setData(JacksonUtil.toJsonString(data));
			}
		} catch (Exception e) {
			// Every failure, including the remote-cause exception above, is rethrown as a
			// BaseException that keeps only the message.
			throw new BaseException(e.getMessage());
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void dealRemovePKData(Map<String, Object> data, Map<String, Object> boDefObject) {
		if(data == null || data.isEmpty()) return;
		if(boDefObject == null || boDefObject.isEmpty()) return;
		// A missing pk or fk name falls back to "", so at most an empty-string key is removed.
		data.remove(MapUtil.getString(boDefObject, "pk", ""));
		data.remove(MapUtil.getString(boDefObject, "fk", ""));
		List<Map> subBoDefs = (List) MapUtil.get(boDefObject, "subBoDefs");
		if(subBoDefs != null && subBoDefs.size() >0) {
			for (int i = 0; i < subBoDefs.size(); i++) {
				Map subBoDefObj = subBoDefs.get(i);
				String code =MapUtil.getString(subBoDefObj, "code", "");
				// A child entry may be a list of rows or a single row map; any other value, or a
				// missing code, is skipped.
				Object subDataObject = MapUtil.get(data, code, null, null);
				if(subDataObject instanceof List) {
					List<Map<String, Object>> subDatas = (List<Map<String, Object>>) MapUtil.get(data, code, null, null); // 数据
					if(!JacksonUtil.isEmpty(subDatas)){
						for (int j = 0; j < subDatas.size(); j++) {
							this.dealRemovePKData(subDatas.get(j), subBoDefObj);
						}
					}
				} else if(subDataObject instanceof Map) {
					this.dealRemovePKData((Map)subDataObject, subBoDefObj);
				}
			}
		}
	}
	
	
	@ApiOperation(value = "流程实例", notes = "流程实例")
	public APIResult<Map<String, Object>> instFormInfo(@ApiParam(name = "instId", value = "instId", required = true) @RequestParam(name = "instId", required = true) String instId){
		// Returns the form information for an existing instance as seen by the current user, with
		// the same stopwatch timing as getFormData.
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		logger.debug("id:"+instId+"====");
		String step="inst.instFormInfo";
		String stepId=UniqueIdUtil.getId();
		StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, "bpmFormService.instFormInfoByInstId");
		try {
			String userId = ContextUtil.getCurrentUserId();
			// The whole response map comes from the form service, replacing the empty map created
			// above.
			map= bpmFormService.instFormInfoByInstId(instId, userId);
			if (BeanUtils.isNotEmpty(map.get("formModel"))) {
				// 独立表单 信息
				StopWatchUtil.stopAndStartNewLocal(stepId, step, "bpmFormService.getFormInstData");
				// Runs only when a form model is present, and passes that model's form data and
				// the attributes entry of the same map along with the instance and user ids.
				bpmFormService.getFormInstData(null, instId, userId, ((IFormModel)map.get("formModel")).getFormData(),(Map<String, Object>) map.get("attributes"));
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}finally{
			StopWatchUtil.stopAndPrintLocal(stepId, step);
		}
		result.setData(map);
		return result;
	}
	
	@ApiOperation(value = "流程审批历史", notes = "流程审批历史")
	public APIResult<List<IBpmTaskApproval>> flowHistory(@ApiParam(name = "flowHistoryVo", value = "flowHistoryVo", required = true) @RequestBody(required = true) FlowHistoryVo flowHistoryVo){
		// Returns the approval history of one instance, resolved from instId, taskId or defKey
		// plus bizKey.
		APIResult<List<IBpmTaskApproval>> result = new APIResult<List<IBpmTaskApproval>>();
		try {
			String instId = flowHistoryVo.getInstId();
			String taskId = flowHistoryVo.getTaskId();
			String defKey = flowHistoryVo.getDefKey();
			String bizKey = flowHistoryVo.getBizKey();

			// The task is consulted only when no instId was sent, and a task id that matches
			// nothing is an error.
			if (StringUtil.isEmpty(instId) && StringUtil.isNotEmpty(taskId)) {
				IBpmTask task = bpmTaskService.getByTaskId(taskId);
				if(BeanUtils.isEmpty(task)){
					throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.flowHistory.task.notexist"));
				}
				instId = task.getProcInstId();
			}
			// A bizKey match overrides any instId sent or resolved from the task. When bizKey
			// finds no instance, the earlier instId is kept.
			if (StringUtil.isNotEmpty(bizKey)) {
				IBpmProcInst po = bpmInstRepository.getByDefKeyBizKey(defKey, bizKey);
				if(BeanUtils.isNotEmpty(po)){
					instId =po.getId();
				}
			}
			// With no instance resolved, the caller chooses between a warning result
			// (ignoreInstIdNull) and an error.
			if(StringUtil.isBlank(instId)){
				if(flowHistoryVo.isIgnoreInstIdNull()){
					setExceptionResult(result, StateEnum.WARN.getCode(), I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.flowHistory"), null);
					return result;
				}else{
					throw new BaseException("instId is null");
				}
			}
			// The current user's id is passed to the history query, and the skipped first node's
			// records are left out.
			List<IBpmTaskApproval> taksApproves = bpmApprovalService.findApprovalHisIgnoreFirstSkip(instId, ContextUtil.getCurrentUserId()); //获得审批历史列表信息
			// Adds auditor details to each approval record; this call passes true, while the
			// countersign history passes false.
			List<IBpmTaskApproval> bpmTaskOpinions = bpmApprovalService.setAuditorInfo(taksApproves,true);
			result.setData(bpmTaskOpinions);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "流程审批历史", notes = "流程审批历史-会签任务")
	public APIResult<List<IBpmTaskApproval>> flowHistorySign(
			@ApiParam(name = "batch", value = "batch", required = true) @RequestParam(name = "batch", required = true) String batch
			){
		APIResult<List<IBpmTaskApproval>> result = new APIResult<List<IBpmTaskApproval>>();
		try {
			//获得审批历史列表信息
			List<IBpmTaskApproval> bpmTaskOpinions = bpmApprovalService.setAuditorInfo(bpmApprovalService.findSignApprovalHis(batch),false);
			result.setData(bpmTaskOpinions);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "流程审批历史", notes = "流程审批历史-外部子流程")
	public APIResult<List<List<IBpmTaskApproval>>> flowHistoryCallSub(
			@ApiParam(name = "instId", value = "instId", required = true) @RequestParam(name = "instId", required = true) String procInstanceId,
			@ApiParam(name = "nodeId", value = "nodeId", required = true) @RequestParam(name = "nodeId", required = true) String nodeId
			){
		APIResult<List<List<IBpmTaskApproval>>> result = new APIResult<List<List<IBpmTaskApproval>>>();
		try {
			//查找外部子流程审批历史列表信息
			List<List<IBpmTaskApproval>> bpmTaskOpinions = bpmApprovalService.findCallSubApprovalHis(procInstanceId, nodeId);
			result.setData(bpmTaskOpinions);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}
	

	@ApiOperation(value = "流程图", notes = "流程图")
	public APIResult<Map<String, Object>> flowImage(
			@ApiParam(name = "id", value = "id", required = false) @RequestParam(name = "id", required = false) String id,
			@ApiParam(name = "defKey", value = "defKey", required = false) @RequestParam(name = "defKey", required = false) String defKey,
			@ApiParam(name = "bizKey", value = "bizKey", required = false) @RequestParam(name = "bizKey", required = false) String bizKey
			){
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		try {
			// When both defKey and bizKey are given and match an instance, that instance's id
			// replaces the id parameter.
			if(StringUtil.isNotEmpty(defKey)&&StringUtil.isNotEmpty(bizKey)){
				IBpmProcInst po = bpmInstRepository.getByDefKeyBizKey(defKey, bizKey);
				if(BeanUtils.isNotEmpty(po)){
					id =po.getId();
				}
			}
			Map<String, Object> flowImageMap = this.getFlowImage(id);
			result.setData(flowImageMap);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}
	
	/**
	 * Collects what a flow diagram needs: the instance record, its definition's layout and the
	 * status color legend. The running table is checked before the history table, and an id found
	 * in neither is an error.
	 */
	private Map<String, Object> getFlowImage(String id){
		Map<String, Object> flowImageMap = Maps.newHashMap();
		BpmInstPo bpmInstPo=null;
		BpmInstHisPo bpmInstHisPo=null;
		BpmDefLayout bpmDefLayout=null;
		// With an empty id, no instance or layout is loaded and the map carries only nulls, the id
		// and the color list.
		if(StringUtil.isNotEmpty(id)){
			bpmInstPo = bpmInstRepository.get(id);
			if(BeanUtils.isEmpty(bpmInstPo)){
				bpmInstHisPo = bpmInstHisRepository.get(id);
				if(BeanUtils.isEmpty(bpmInstHisPo)){
					throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.inst.notexist", new Object[]{id}));
				}
			}
			// Exactly one of the two records is non-null here, so the definition id comes from
			// whichever was found.
			String defId=BeanUtils.isNotEmpty(bpmInstPo)? bpmInstPo.getProcDefId() : bpmInstHisPo.getProcDefId();
			bpmDefLayout = diagramService.getLayoutByDefId(defId);
		}
		List<BpmProcessStatusColor> list = FlowStatusColorUtil.getProcessStatusColorList();
		flowImageMap.put("bpmProcInst", BeanUtils.isNotEmpty(bpmInstPo)?bpmInstPo : bpmInstHisPo);
		flowImageMap.put("instId", id);
		flowImageMap.put("bpmDefLayout", bpmDefLayout);
		flowImageMap.put("statusColorList",list);
		return flowImageMap;
	}

	@ApiOperation(value = "流程图", notes = "流程图")
	public APIResult<Map<String, Object>> flowImageXml(
			@ApiParam(name = "instId", value = "流程实例Id", required = false) @RequestParam(name = "instId", required = false) String instId,
			@ApiParam(name = "defId", value = "流程定义Id", required = false) @RequestParam(name = "defId", required = false) String defId,
			@ApiParam(name = "defKey", value = "流程定义key", required = false) @RequestParam(name = "defKey", required = false) String defKey,
			@ApiParam(name = "bizKey", value = "业务key", required = false) @RequestParam(name = "bizKey", required = false) String bizKey,
			@ApiParam(name = "taskId", value = "任务Id", required = false) @RequestParam(name = "taskId", required = false) String taskId,
			@ApiParam(name = "ignoreInstIdNull", value = "是否忽略实例ID为空", required = false) @RequestParam(name = "ignoreInstIdNull", required = false,defaultValue = "false") boolean ignoreInstIdNull
			){
		// Returns the definition XML plus, when an instance is involved, per-node styles and the
		// status color legend.
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		try {
			Map<String, FlowImageStyle> styleMap = new HashMap<String, FlowImageStyle>();
			List<BpmProcessStatusColor> statusColorList=new ArrayList<BpmProcessStatusColor>();
			
			// Instance resolution runs only when defId is not given. With a defId, styleMap and
			// statusColorList stay empty and only the definition's XML is returned.
			if(StringUtil.isEmpty(defId)){
				// bizKey takes precedence; taskId is consulted only when bizKey is empty. An
				// unmatched bizKey or task leaves the instId parameter as sent.
				if(StringUtil.isNotEmpty(bizKey)){
					IBpmProcInst po = bpmInstRepository.getByDefKeyBizKey(defKey, bizKey);
					if(BeanUtils.isNotEmpty(po)){
						instId =po.getId();
					}
				}else if(BeanUtils.isNotEmpty(taskId)){
					IBpmTask task = bpmTaskService.getByTaskId(taskId);
					if(BeanUtils.isNotEmpty(task)){
						instId =task.getProcInstId();
					}
				}
				if(StringUtil.isBlank(instId)){
					if(ignoreInstIdNull){
						setExceptionResult(result, StateEnum.WARN.getCode(), "没有与流程关联！", null);
						return result;
					}
					throw new BaseException("instId is null");
				}
				BpmInstPo bpmInstPo = bpmInstRepository.get(instId);
				BpmInstHisPo bpmInstHisPo=null;
				// Node styles are read before the existence check, so a missing instance is still
				// reported as not found just below.
				styleMap = flowStatusService.getProcInstStatus(instId);
				statusColorList = FlowStatusColorUtil.getProcessStatusColorList();
				if(BeanUtils.isEmpty(bpmInstPo)){
					bpmInstHisPo = bpmInstHisRepository.get(instId);
					if(BeanUtils.isEmpty(bpmInstHisPo)){
						throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.inst.notexist", new Object[]{instId}));
					}
				}
				defId=BeanUtils.isNotEmpty(bpmInstPo)? bpmInstPo.getProcDefId() : bpmInstHisPo.getProcDefId();
			}
            // A definition with no stored XML yields an empty xml string rather than an error.
            BpmDefineXmlPo po = bpmDefineXmlRepository.get(defId);
            // Before returning, the stored XML has its xns=" attribute prefixes renamed to xmlns="
            // and the two numeric character references removed.
            result.setData(b().a("xml", BeanUtils.isNotEmpty(po)? po.getDefXml().replace("xns=\"", "xmlns=\"").replaceAll("&#10;","").replaceAll("&#13;","") : "")
					.a("styleMap", styleMap)
					.a("statusColorList", statusColorList)
					.p());
			// Records a diagram-view log entry for the current user. On the defId-only path instId
			// may be null.
			BpmOperUtil.saveInstLog(BpmOperTypeEnum.FLOW_IMAGE, ContextUtil.getCurrentUserId(), "", instId);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "流程启动-选择路径、执行人", notes = "流程启动-选择路径、执行人")
	public APIResult<Void> startOutgoing(@ApiParam(name = "preStartVo", value = "请求数据", required = true)
	@RequestBody(required = true) PreStartVo preStartVo
		){
		// Previews a start: it finds the nodes the instance would enter first, marks which may be
		// chosen as a path, and computes their candidate users, without starting anything.
		APIResult<Void> result = new APIResult<Void>();
		try {
			String defId = preStartVo.getDefId();
			// Without a defId, the definition is found through the trigger flows configured on the
			// given task's node, matched by action.
			if(StringUtil.isBlank(defId)){
				String actionName = preStartVo.getActionName();
				String actionAlias = preStartVo.getActionAlias();
				String taskId = preStartVo.getTaskId();
				BpmTaskPo task = bpmTaskRepository.get(taskId);
				String srcDefId = task.getProcDefId();
				String nodeId = task.getNodeId();
				// Trigger flows are read for the task's own definition and node.
				List<BpmTrigerFlowPo> trigerFlows = bpmTrigerFlowRepository.findByDefIdAndNodeId(srcDefId, nodeId);//触发流程只能匹配一个
				if(BeanUtils.isEmpty(trigerFlows)){
					throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.startOutgoing.trigerFlows"));
				}
				// idx counts the trigger flows that resolve to an existing definition. Zero
				// matches is an error and more than one is refused, so exactly one must match. For
				// example, two flows both bound to the same action fail with the not-supported
				// message.
				int idx = 0;
				String defKey = null;
				IBpmDefine define = null;
				for(BpmTrigerFlowPo trigerFlow : trigerFlows){
					// For a custom action the trigger's action is compared with the action alias.
					// A match is counted and the loop moves on, so the same flow is not compared
					// again by action name below.
					if(ActionType.CUSTOM.getKey().equals(actionName) && trigerFlow.getAction().equals(actionAlias)){
						defKey = trigerFlow.getTrigerFlowKey();
						define = bpmDefineService.getBpmDefinitionByDefKey(defKey);
						// A trigger whose target definition no longer exists is logged and skipped
						// rather than failing the preview.
						if(BeanUtils.isEmpty(define)){
							logger.warn(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.startOutgoing.define",
							    new Object[]{defKey}));
							continue;
						}
						defId = define.getDefId();
						idx++;
						continue;
					}
					if(trigerFlow.getAction().equals(actionName)){
						defKey = trigerFlow.getTrigerFlowKey();
						define = bpmDefineService.getBpmDefinitionByDefKey(defKey);
						if(BeanUtils.isEmpty(define)){
							logger.warn(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.startOutgoing.define",
							    new Object[]{defKey}));
							continue;
						}
						defId = define.getDefId();
						idx++;
					}
				}
				if(idx == 0){
					throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.startOutgoing.trigerFlows"));
				}
				if(idx > 1){
					throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.startOutgoing.notSupport"));
				}
			}
			
			List<IBpmNodeDefine> outgoingNodes = new ArrayList<IBpmNodeDefine>();
			IBpmProcDefine<IBpmProcExtendDefine> procDefinition = bpmDefineReader.getBpmProcDefine(defId);
			List<IBpmNodeDefine> firstNodes = bpmDefineReader.findStartNode(defId);
			BpmDefineAttributes attributes = procDefinition.getBpmProcExtendDefine().getExtendAttributes();
			// Defaults to true: unless the definition says otherwise, the preview shows the nodes
			// after the first nodes instead of the first nodes themselves.
			boolean skipFirstNode = true;
			if(BeanUtils.isNotEmpty(attributes)){
				skipFirstNode = attributes.isSkipFirstNode();
			}
			outgoingNodes.addAll(firstNodes);
			if(skipFirstNode){
				outgoingNodes.clear();
				for(IBpmNodeDefine node : firstNodes){
					outgoingNodes.addAll(node.getOutgoingNodeList());
				}
			}
			Map<String, String> nodeSupportSelectPath = new HashMap<String, String>();
			// Flattens gateways into their target nodes and records, per node id, whether the path
			// can be chosen.
			outgoingNodes = this.handlerSelectOutgoingNodes(outgoingNodes, nodeSupportSelectPath, true);
			result.addVariable("defId", defId);
			result.addVariable("nodeSupportSelectPath", nodeSupportSelectPath);
			result.addVariable("outgoingNodes", outgoingNodes);
			// A fresh instance id is generated only so user calculation has an id to work with; no
			// instance is saved here.
			String instId = UniqueIdUtil.getId();
			String busData = preStartVo.getData();
			// Runs before calcUsers, so the preview command with the BO data is already set in
			// BpmnContextUtil when users are calculated.
			setCmd(defId, instId, busData);
			this.calcUsers(ContextUtil.getCurrentUserId(), defId, instId, outgoingNodes, result, "outgoingNodesUsersMap", true, true);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}

	
	/**
	 * Turns the posted data into a BO data object and places a task-finish command carrying it
	 * under bo_inst_ in BpmnContextUtil. A failed create result aborts with the remote cause.
	 */
	private void setCmd(String defId, String instId, String busData){
		Map<String, DataObjectModel> map = new HashMap<String, DataObjectModel>();
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
		BpmProcExtendDefine bpmProcessDefExt = bpmProcessDef.getBpmProcExtendDefine();
		ProcBoDefine boDef = bpmProcessDefExt.getBoDefine();
		String key = boDef.getKey();
		DataObjectModel dataObject = null;
		APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(key, boDef.getVersion(), busData));
		if (dataObjectResult.isSuccess()) {
			dataObject=dataObjectResult.getData();
			if(BeanUtils.isNotEmpty(dataObject)){
				// The map is keyed by the BO definition's code; when the service returns no data
				// object the map stays empty, but the command is still set.
				map.put(dataObject.getBoDef().getCode() , dataObject);
			}
			IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
			cmd.setInstId(instId);
			cmd.setBusData(busData);
			cmd.addTransitVars("bo_inst_", map);
			BpmnContextUtil.setActionCmd(cmd);
		} else {
			throw new BaseException(dataObjectResult.getCause());
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void calcUsers(String startId, String defId, String instId, List<IBpmNodeDefine> nodeList, APIResult<Void> result, String key, boolean runtimePreview, boolean preview){
		if(BeanUtils.isNotEmpty(nodeList)){
			Map<String, List<Map<String, String>>> userListMap = new HashMap<String, List<Map<String, String>>>();
			List<BpmIdentity> userList;
			List<Map<String, String>> userMapList;
			for(IBpmNodeDefine nodeDef : nodeList){//可能会计算出当前节点的多个输出节点
				// Identity lookup receives the starter id, definition, instance id and node id
				// along with the two preview flags given by the caller.
				userList = bpmIdentityService.findByDefIdNodeIdData(startId, defId, instId, nodeDef.getNodeId(), runtimePreview, preview);
				userMapList = bpmIdentityExtractService.extractUser(userList);
				// Entries are keyed by node id, so a node listed twice keeps only the last
				// calculated users.
				userListMap.put(nodeDef.getNodeId(), userMapList);
			}
			result.addVariable(key, JacksonUtil.toJsonString(userListMap));
			result.addVariable(key + "Object", userListMap);
		}
	}

	/**
	 * Recursively replaces gateways with the nodes they lead to and returns the remaining nodes in
	 * order. Nodes reached through an exclusive gateway are marked "true" (path selectable); those
	 * reached through an inclusive or parallel gateway are marked "false". For example, an
	 * exclusive gateway to A and B plus a parallel gateway to C and D gives [A, B, C, D] with A
	 * and B "true" and C and D "false".
	 */
	protected List<IBpmNodeDefine> handlerSelectOutgoingNodes(List<IBpmNodeDefine> outgoingNodes, Map<String, String> nodeSupportSelectPath, boolean support){
		if(BeanUtils.isEmpty(outgoingNodes)) return Collections.emptyList();//幸存节点为空，则返回空
		List<IBpmNodeDefine> returnList = new ArrayList<IBpmNodeDefine>();//也可能有多条路径可以走
		for(IBpmNodeDefine bpmNodeDef : outgoingNodes){
			NodeType nodeType = bpmNodeDef.getType();
			if(NodeType.EXCLUSIVEGATEWAY.equals(nodeType)){
				// The flag comes from the nearest gateway, so a parallel gateway nested after an
				// exclusive gateway marks its targets "false".
				returnList.addAll(handlerSelectOutgoingNodes(bpmNodeDef.getOutgoingNodeList(), nodeSupportSelectPath, true));//排他网关后的节点可以选择路径
				continue;
			}
			if(NodeType.INCLUSIVEGATEWAY.equals(nodeType)||NodeType.PARALLELGATEWAY.equals(nodeType)){
				returnList.addAll(handlerSelectOutgoingNodes(bpmNodeDef.getOutgoingNodeList(), nodeSupportSelectPath, false));
				continue;
			}
			// Callers may pass null for the map to get the flattened list without recording flags.
			if(null != nodeSupportSelectPath){
				nodeSupportSelectPath.put(bpmNodeDef.getNodeId(), Boolean.valueOf(support).toString());
			}
			returnList.add(bpmNodeDef);
		}
		return returnList;
	}
	
	@ApiOperation(value = "根据流程定义key和业务主键获取相关流程实例", notes = "根据流程定义key和业务主键获取相关流程实例")
	public APIResult<IBpmProcInst> getByDefKeyBizKey(
			@ApiParam(name = "defKey", value = "流程定义key", required = false) @RequestParam(name = "defKey", required = false) String defKey,
			@ApiParam(name = "bizKey", value = "业务主键", required = false) @RequestParam(name = "bizKey", required = false) String bizKey
			){
		APIResult<IBpmProcInst> result = new APIResult<IBpmProcInst>();
		try {
			// Either key may be omitted; the lookup result is returned as-is, null included.
			IBpmProcInst po = bpmInstRepository.getByDefKeyBizKey(defKey, bizKey);
			result.setData(po);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}
	
	@ApiOperation(value = "根据业务主键获取审批的处理状态或动作", notes = "根据业务主键获取审批的处理状态或动作")
	public APIResult<String> getActionStatus(
			@ApiParam(name = "bizKey", value = "业务主键", required = true) @RequestParam(name = "bizKey", required = true) String bizKey
			){
		// Reports the action name of the command held in BpmnContextUtil for the instance found by
		// business key.
		APIResult<String> result = new APIResult<String>();
		try {
			String actionName = "";
			IBpmProcInst procInst = bpmInstRepository.getInfoByBizKey(bizKey);
			// An unknown business key gives an empty string rather than an error.
			if(BeanUtils.isEmpty(procInst)){
				result.setData(actionName);
				return result;
			}
			String instId = procInst.getId();
			ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
			// The held command is cast to the task-finish command type to read its action name.
			IbpsTaskFinishCmd taskCmd = (IbpsTaskFinishCmd) cmd;
			actionName = taskCmd.getActionName();
			result.setData(actionName);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "业务数据启动流程（列表页）", notes = "业务数据启动流程（列表页）", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<String> startFlowFromList(
			@ApiParam(name = "ids", value = "业务主键", required = true) @RequestParam(name = "ids", required = true) String[] ids,
			@ApiParam(name = "formKey", value = "表单标识", required = true) @RequestParam(name = "formKey", required = true) String formKey,
			@ApiParam(name = "defKey", value = "流程定义标识", required = true) @RequestParam(name = "defKey", required = true) String defKey
			){
		// Starts one instance per selected record id, loading each record by form key and using it
		// as the business key.
		APIResult<String> result = new APIResult<String>();
		try {
			// Records are always loaded with the "table" save type here, whatever save type the
			// process definition declares.
			String saveType="table";
			DataObjectModel dataObject = null;
			IbpsProcInstCmd cmd=null;
			BoDefPo boDefPo=null;
			if(BeanUtils.isNotEmpty(ids)) {
				IBoDefService boDefService = AppUtil.getBean(IBoDefService.class);
				// The BO definition is resolved once from the form key; its code and version are
				// used for every id.
				APIResult<BoDefPo> boDefPoResult = boDefService.getByFormKey(formKey);
				if (boDefPoResult.isSuccess()) {
					boDefPo = boDefPoResult.getData();
				} else {
					throw new BaseException(boDefPoResult.getCause());
				}
				String code = boDefPo.getCode(); 
				Integer version = boDefPo.getVersion();
				// Ids are processed in order and the first failure ends the loop with an error
				// result, so later ids are not started.
				for(String id : ids) {
					// 验证是否被发起过
					if(isStarted(id, defKey)) throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.exist"));
					APIResult<DataObjectModel> boResult = boInstanceService.getDataObject(saveType, id, code, version);
					if (boResult.isSuccess()) {
						dataObject=boResult.getData();
					} else {
						throw new BaseException(boResult.getCause());
					}
					// The loaded record's data becomes the start data and the record id becomes
					// the business key.
					cmd = getStartCmd(defKey, "", dataObject.getData(), id);
					BpmCmdVariableUtil.setIsSaveBusinessData(cmd, false);//业务数据已存在,不需要再保存一次
					bpmProcInstService.startProcInst(cmd);
				}
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.success"));
			}else{
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.noSelect"));
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "业务数据异步启动流程（列表页）", notes = "业务数据异步启动流程（列表页）", hidden = true,
			extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<String> startFlowFromListAsync(
			@ApiParam(name = "ids", value = "业务主键", required = true) @RequestParam(name = "ids", required = true) String[] ids,
			@ApiParam(name = "formKey", value = "表单标识", required = true) @RequestParam(name = "formKey", required = true) String formKey,
			@ApiParam(name = "defKey", value = "流程定义标识", required = true) @RequestParam(name = "defKey", required = true) String defKey
	){
		// Same flow as startFlowFromList, but each start is handed to the asynchronous service and
		// the success message differs.
		APIResult<String> result = new APIResult<String>();
		try {
			String saveType="table";
			DataObjectModel dataObject = null;
			IbpsProcInstCmd cmd=null;
			BoDefPo boDefPo=null;
			if(BeanUtils.isNotEmpty(ids)) {
				IBoDefService boDefService = AppUtil.getBean(IBoDefService.class);
				APIResult<BoDefPo> boDefPoResult = boDefService.getByFormKey(formKey);
				if (boDefPoResult.isSuccess()) {
					boDefPo = boDefPoResult.getData();
				} else {
					throw new BaseException(boDefPoResult.getCause());
				}
				String code = boDefPo.getCode();
				Integer version = boDefPo.getVersion();
				for(String id : ids) {
					// 验证是否被发起过
					if(isStarted(id, defKey)) throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.exist"));
					APIResult<DataObjectModel> boResult = boInstanceService.getDataObject(saveType, id, code, version);
					if (boResult.isSuccess()) {
						dataObject=boResult.getData();
					} else {
						throw new BaseException(boResult.getCause());
					}
					// Each command is built on this thread, so definition and business-key errors
					// still surface here even though the start itself is asynchronous.
					cmd = getStartCmd(defKey, "", dataObject.getData(), id);
					BpmCmdVariableUtil.setIsSaveBusinessData(cmd, false);//业务数据已存在,不需要再保存一次
					bpmProcInstService.startProcInstAsync(cmd);
				}
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.startFlowSuccess"));
			}else{
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.noSelect"));
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}
	
	/**
	 * True when an instance already exists for this defKey and business id. Blank input gives
	 * false, and a lookup error is treated as started.
	 */
	private Boolean isStarted(String id, String defKey) {
		if(StringUtil.isNotEmpty(id) && StringUtil.isNotEmpty(defKey)) {
			try {
				IBpmProcInst po = bpmInstRepository.getByDefKeyBizKey(defKey, id);
				return !BeanUtils.isEmpty(po);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return true; //如果报错，则返回true,不让重复启动
			}
		}
		return false;
	}
	
	/**
	 * Builds a start command for list and edit pages from defKey and a business id only, with no
	 * draft, version or vars handling. An unknown defKey fails with a RuntimeException.
	 */
	private IbpsProcInstCmd getStartCmd(String defKey, String destination, String busData, String id) {
		IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(defKey,false);
		if(BeanUtils.isEmpty(bpmDefine)){
			throw new RuntimeException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.getStartCmd",
				    new Object[]{defKey}));
		}
		// "[]" is passed as the node-user JSON, so node users are never supplied on these paths.
		String nodeUsers="[]";
		
		Map<String, List<BpmIdentity>> specUserMap = BpmIdentityUtil.getBpmIdentity(nodeUsers);
		
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setFlowKey(defKey);
		cmd.setBusinessKey(id);
		//验证业务数据关联，业务数据可以多次关联
		Boolean dataMultipleUse = AppUtil.getProperty("bpm.inst.businessKey.repeat",Boolean.class, true);
		if(!dataMultipleUse){
			//不允许重复关联时才进行验证
			IBpmProcInst bpmInstPo = bpmInstRepository.getByDefKeyBizKey(defKey, id);
			if(BeanUtils.isNotEmpty(bpmInstPo)) 
				throw new RuntimeException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.getStartCmd.businessKey.exist",
				new Object[]{id}));
		}
		cmd.setDestination(destination);
		cmd.setNodeUsers(nodeUsers);
		// Version 0 is passed, and the id serves as the data id. Non-empty busData takes
		// precedence in createCmd; with empty busData the stored record for the id is loaded
		// instead.
		createCmd(bpmDefine.getDefId(), 0, specUserMap, cmd, id, busData);
		
		// No vars are passed, so start variables depend only on what setGlobalVariable does with
		// the definition's declarations and a null input.
		cmd.setVariables(this.getProcStartVars(bpmDefine.getDefId(), null));
		// Defaults the command to saving business data; callers whose record already exists switch
		// this back to false.
		BpmCmdVariableUtil.setIsSaveBusinessData(cmd, true); //一站式启动流程，保存业务数据
		return cmd;
	}

	@ApiOperation(value = "业务数据启动流程（编辑页）", notes = "业务数据启动流程（编辑页）", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<String> startFlowFromEdit(@ApiParam(name = "busDataStartVo", value = "业务数据请求数据对象", required = true) @RequestBody(required = true) BusDataStartVo busDataStartVo){
		// Starts one instance from an edit page, saving the posted data as part of the start.
		APIResult<String> result = new APIResult<String>();
		String pk = busDataStartVo.getPk();
		String data = busDataStartVo.getData();
		String flowKey = busDataStartVo.getFlowKey();
		IbpsProcInstCmd cmd=null;
		try {
			// 验证是否被发起过
			if(isStarted(pk, flowKey)) throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.startFlowException"));
			// Without a pk, a generated id becomes the business key, and isStarted above returned
			// false for the empty pk. Business data stays set to be saved, so the posted data is
			// stored under that key.
			cmd = getStartCmd(flowKey, "", data, StringUtil.isNotEmpty(pk) ? pk : UniqueIdUtil.getId());
			IBpmProcInst bpmProcInst = bpmProcInstService.startProcInst(cmd);
			// Returns the business key so the client learns the id of the newly saved record.
			result.addVariable("dataId", bpmProcInst.getBizKey());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.success"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}

	@ApiOperation(value = "业务数据异步启动流程（编辑页）", notes = "业务数据异步 启动流程（编辑页）",hidden = true,
			extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<String> startFlowFromEditAsync(@ApiParam(name = "busDataStartVo", value = "业务数据请求数据对象", required = true) @RequestBody(required = true) BusDataStartVo busDataStartVo){
		// Asynchronous edit-page start; returns only a message, because the business key is known
		// only after the start runs.
		APIResult<String> result = new APIResult<String>();
		String pk = busDataStartVo.getPk();
		String data = busDataStartVo.getData();
		String flowKey = busDataStartVo.getFlowKey();
		IbpsProcInstCmd cmd=null;
		try {
			// 验证是否被发起过
			if(isStarted(pk, flowKey)) throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.startFlowException"));
			cmd = getStartCmd(flowKey, "", data, StringUtil.isNotEmpty(pk) ? pk : UniqueIdUtil.getId());
			// Only with an existing pk is saving business data turned off; a new record (no pk) is
			// still saved by the start.
			if(StringUtil.isNotEmpty(pk)) BpmCmdVariableUtil.setIsSaveBusinessData(cmd, false); //业务数据已存在的情况下,不需要再保存一次
			bpmProcInstService.startProcInstAsync(cmd);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.startFlowSuccess"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_BPMN.getCode(), I18nUtil.getMessage("state."+StateEnum.ERROR_BPMN.getCode()), e);
		}
		return result;
	}
}
