package com.lc.ibps.bpmn.api.service;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

/** The business data (BO) of a definition, kept by the form service. */
@Service
public class BpmBoService {
	@Resource
	private BpmDefineService bpmDefineService;
	@Resource
	private IBoInstanceService boInstanceService;

	public void save(String defId, String id, String data) {
		ProcBoDefine bo = bo(defId);
		// A definition without ext:bo has no business data, so save does nothing.
		if (bo != null) {
			// A failed save throws a BaseException carrying the result's cause.
			check(boInstanceService.save(bo.getKey(), bo.getVersion(), id, data));
		}
	}

	/** The instance's stored business data (its business key names it); null when there is none. */
	public DataObjectModel getDataObjectModelByInst(BpmInstPo inst) {
		ProcBoDefine bo = bo(inst.getProcDefId());
		APIResult<DataObjectModel> result = bo == null ? null : boInstanceService.getDataObject(bo.getSaveType(), inst.getBizKey(), bo.getKey(), bo.getVersion());
		// A failed lookup gives null instead of throwing, unlike save and create.
		return result == null || result.isFailed() ? null : result.getData();
	}

	/** A new, empty business data object of the definition's BO. */
	public DataObjectModel getDataObjectModelByDefId(String defId) {
		ProcBoDefine bo = bo(defId);
		// Creates the object from the empty JSON object "{}". A failure throws.
		return bo == null ? null : check(boInstanceService.createDataObject(new DataObjectVo(bo.getKey(), bo.getVersion(), "{}")));
	}

	private ProcBoDefine bo(String defId) {
		// Builds or reuses the cached model. An unknown defId throws from model.
		return bpmDefineService.model(defId).getBpmProcExtendDefine().getBoDefine();
	}

	private static <T> T check(APIResult<T> result) {
		if (result.isFailed()) {
			throw new BaseException(result.getCause());
		}
		return result.getData();
	}
}
