/*
 * Gathers what a process form page needs: the global form of a definition's model and, for an
 * instance, its business data, field permissions from the form rights service and the buttons of
 * the user's current node. instFormInfoByInstId resolves the instance through inst, which falls
 * back to the history table, so ended instances are served as well. Both the definition model and
 * the form come from BpmDefineService. setFormOptions puts the same form into a command's transit
 * variables, and getFormInstData adds the instance's storage keys to a caller's attribute map.
 */
package com.lc.ibps.bpmn.api.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.lc.ibps.api.form.vo.FormPermissionVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.form.IFormModel;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.model.define.BpmProcDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmButtonUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IFormRightsMgrService;

/** The forms of definitions and instances. */
@Service
public class BpmFormService {
	@Resource
	private BpmDefineService bpmDefineService;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private BpmBoService bpmBoService;
	@Resource
	private IFormRightsMgrService formRightsMgrService;

	/** Hands the definition's form to the command. */
	public void setFormOptions(IbpsProcInstCmd cmd, String defId) {
		// Stored under the transit key form_, which travels with the command in memory;
		// startProcInst sends only the command's variables map to the engine.
		cmd.addTransitVars("form_", getByDefId(defId, null));
	}

	/** The definition's global form (ext:form). */
	public IFormModel getByDefId(String defId, String proInstId) {
		return bpmDefineService.model(defId).getBpmProcExtendDefine().getGlobalForm();
	}

	/**
	 * A running or ended instance's form: its form model, business data, and the permissions and buttons of the node of the
	 * user's open task there (none when the user holds no task).
	 */
	public Map<String, Object> instFormInfoByInstId(String instId, String userId) {
		BpmInstPo inst = inst(instId);
		BpmProcDefine model = bpmDefineService.model(inst.getProcDefId());
		IFormModel form = getByDefId(inst.getProcDefId(), instId);
		// The first task of the instance offered to the user wins. With none, task and nodeId stay
		// null, the rights map carries a null nodeId and the button list is empty.
		BpmTaskPo task = bpmTaskRepository.findByInstId(instId).stream().filter(t -> t.isOfferedTo(userId))
				.findFirst().orElse(null);
		String nodeId = task == null ? null : task.getNodeId();
		Map<String, Object> map = new HashMap<>();
		// Only inner forms get the model, the business data and the permissions; any other type
		// returns just its type value under formModelType.
		if (FormCategory.INNER.equals(form.getType())) {
			map.put("formModel", form);
			DataObjectModel data = bpmBoService.getDataObjectModelByInst(inst);
			map.put("boData", data == null ? null : data.getData());
			Map<String, String> rights = new HashMap<>();
			rights.put("flowKey", model.getProcDefineKey());
			rights.put("nodeId", nodeId);
			APIResult<String> permissions = formRightsMgrService.getPermission2(new FormPermissionVo(form.getFormSource(), userId, form.getKey(), rights));
			// A failed permission call aborts the whole request with the service's cause instead
			// of returning a form without permissions.
			if (permissions.isFailed()) {
				throw new BaseException(permissions.getCause());
			}
			map.put("permissions", permissions.getData());
		} else {
			map.put("formModelType", form.getType().value());
		}
		// The node is looked up only when a task exists, since nodeId is null otherwise.
		map.put("buttons", task == null ? new ArrayList<>() : BpmButtonUtil.getButtons(model.getNodes().get(nodeId)));
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("instId", instId);
		attributes.put("defId", inst.getProcDefId());
		attributes.put("taskId", task == null ? null : task.getId());
		attributes.put("nodeId", nodeId);
		map.put("attributes", attributes);
		return map;
	}

	/** Adds what the instance's form data is kept under: its business key and data mode. */
	public void getFormInstData(String taskId, String instId, String userId, String formData, Map<String, Object> attributes) {
		BpmInstPo inst = inst(instId);
		attributes.put("bizKey", inst.getBizKey());
		attributes.put("dataMode", inst.getDataMode());
	}

	/** The live or ended instance. */
	private BpmInstPo inst(String instId) {
		BpmInstPo inst = bpmInstRepository.get(instId);
		// The live table is read first, then history, so an instance moved to BPM_INST_HIS by
		// BpmProcInstService.ended is still found.
		inst = inst == null ? bpmInstRepository.getHistoryById(instId) : inst;
		if (inst == null) {
			throw new BaseException(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.inst.notexist", new Object[] { instId }));
		}
		return inst;
	}
}
