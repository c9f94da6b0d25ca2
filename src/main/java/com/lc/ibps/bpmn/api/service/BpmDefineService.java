/*
 * Turns BPMN files into engine deployments and BPM_DEFINE rows at startup, then serves definition
 * rows and parsed models to the rest of the module. A definition carries two ids: the row id,
 * which model() and most lookups use, and the engine definition id stored in BPMN_DEF_ID_, which
 * links the two and prevents a deployment from being recorded twice. Parsed models are cached per
 * row id for the life of the service. build() fills the extension settings first, then creates the
 * nodes, and links them only after every node exists.
 */
package com.lc.ibps.bpmn.api.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.activiti.bpmn.model.BaseElement;
import org.activiti.bpmn.model.CallActivity;
import org.activiti.bpmn.model.EndEvent;
import org.activiti.bpmn.model.ExclusiveGateway;
import org.activiti.bpmn.model.ExtensionElement;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.FlowNode;
import org.activiti.bpmn.model.InclusiveGateway;
import org.activiti.bpmn.model.ParallelGateway;
import org.activiti.bpmn.model.Process;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.bpmn.model.StartEvent;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.core.model.var.BpmVariableDefine;
import com.lc.ibps.bpmn.model.define.BpmNodeDefine;
import com.lc.ibps.bpmn.model.define.BpmProcDefine;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.model.form.FormModel;
import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;

/**
 * The definitions: deploys every *.bpmn file of bpm.define-dir at start, keeps a row and the XML of each, and reads their
 * models (nodes and ext elements, namespace urn:bpm:ext) from the engine's BpmnModel.
 */
@Service
public class BpmDefineService extends GenericJdbc<BpmDefinePo> implements IBpmDefineReader {
	/**
	 * Only extension elements in this namespace reach the consumer in ext(); elements in any other
	 * namespace are ignored.
	 */
	public static final String EXT = "urn:bpm:ext";
	@Resource
	private ProcessEngine processEngine;
	@Resource
	private BpmDefineXmlRepository bpmDefineXmlRepository;
	@Resource
	private BpmTrigerFlowRepository bpmTrigerFlowRepository;
	/**
	 * The directory scanned once at startup, resolved against the working directory unless it is
	 * absolute.
	 */
	@Value("${bpm.define-dir:./definitions}")
	private String defineDir;
	/**
	 * Built models keyed by row id. Entries are never removed, so a model stays as it was first
	 * built for as long as the service lives.
	 */
	private final Map<String, BpmProcDefine> models = new ConcurrentHashMap<>();

	/**
	 * Binds the generic JDBC base to BpmDefinePo rows in the BPM_DEFINE table.
	 */
	public BpmDefineService() {
		super(BpmDefinePo.class, "BPM_DEFINE");
	}

	/**
	 * Runs once after injection, so the engine and repositories are already set when deploy is
	 * called.
	 */
	@PostConstruct
	public void load() throws IOException {
		// Only names ending in .bpmn are taken. For example, order.bpmn is deployed but
		// order.bpmn.bak is not.
		File[] files = new File(defineDir).listFiles((dir, name) -> name.endsWith(".bpmn"));
		// listFiles returns null when the directory is missing or unreadable, so this guard means
		// no deployments rather than a failure.
		for (File file : files == null ? new File[0] : files) {
			// readString decodes the file as UTF-8; a read error escapes load as an IOException
			// and fails bean creation.
			deploy(file.getName(), Files.readString(file.toPath()));
		}
	}

	/** Deploys the file unless it is unchanged, and records a new definition version with its XML and trigger flows. */
	private void deploy(String name, String xml) {
		RepositoryService repository = processEngine.getRepositoryService();
		// With duplicate filtering, redeploying the same name and unchanged content reuses the
		// previous deployment, so the query below finds the definition that is already recorded.
		Deployment deployment = repository.createDeployment().name(name).addString(name, xml).enableDuplicateFiltering().deploy();
		// singleResult expects exactly one process definition per deployment, and the engine
		// throws if a file yields several.
		ProcessDefinition definition = repository.createProcessDefinitionQuery().deploymentId(deployment.getId()).singleResult();
		// If a row already points at this engine definition, the file was unchanged, so a restart
		// records nothing new.
		if (!find("BPMN_DEF_ID_ = ?", definition.getId()).isEmpty()) {
			return;
		}
		BpmDefinePo po = new BpmDefinePo();
		po.setDefKey(definition.getKey());
		po.setName(definition.getName());
		// The engine counts versions per key. For example, the second changed deployment of key
		// leave gets version 2.
		po.setVersion(definition.getVersion());
		po.setBpmnDefId(definition.getId());
		// This model is built only to read the status and nodes here and is never put in the
		// models cache.
		BpmProcDefine model = build(po);
		BpmDefineAttributes attributes = model.getBpmProcExtendDefine().getExtendAttributes();
		// The status falls back to deploy when there is no attributes element or that element has
		// no status attribute.
		po.setStatus(attributes == null || attributes.getStatus() == null ? "deploy" : attributes.getStatus());
		create(po);
		// Relies on create having assigned the row id, which the XML row and every trigger row use
		// as their key.
		bpmDefineXmlRepository.create(new BpmDefineXmlPo(po.getId(), xml));
		// Each trigger element on a node becomes one trigger-flow row that carries its action and
		// flowKey attributes.
		model.getNodes().values().forEach(node -> ext(node.getElement(), "trigger", e -> {
			BpmTrigerFlowPo triger = new BpmTrigerFlowPo();
			triger.setDefId(po.getId());
			triger.setNodeId(node.getNodeId());
			triger.setAction(e.getAttributeValue(null, "action"));
			triger.setTrigerFlowKey(e.getAttributeValue(null, "flowKey"));
			bpmTrigerFlowRepository.create(triger);
		}));
	}

	public IBpmDefine getBpmDefinitionByDefId(String defId) {
		return get(defId);
	}

	/** The newest version of the key. */
	public IBpmDefine getBpmDefinitionByDefKey(String defKey) {
		// Sorting by VERSION_ descending with LIMIT 1 keeps only the newest row; an unknown key
		// returns null.
		List<BpmDefinePo> found = find("DEF_KEY_ = ? ORDER BY VERSION_ DESC LIMIT 1", defKey);
		return found.isEmpty() ? null : found.get(0);
	}

	public IBpmDefine getBpmDefinitionByDefKey(String defKey, boolean fromCache) {
		return getBpmDefinitionByDefKey(defKey);
	}

	public BpmDefinePo getByBpmnDefId(String bpmnDefId) {
		// A row must exist: an unknown engine id makes get(0) throw IndexOutOfBoundsException.
		return find("BPMN_DEF_ID_ = ?", bpmnDefId).get(0);
	}

	public List<IBpmVariableDefine> getVariableDefs(String defId) {
		// Builds or reuses the cached model; the list holds one entry per var extension element,
		// in document order.
		return model(defId).getBpmProcExtendDefine().getVariableList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBpmProcExtendDefine> IBpmProcDefine<T> getBpmProcDefine(String defId) {
		// The cast is unchecked, so the caller's T must match the model's extension type, or a
		// ClassCastException appears where the caller uses the value.
		return (IBpmProcDefine<T>) model(defId);
	}

	@Override
	public List<IBpmNodeDefine> findStartNode(String defId) {
		// Requires a start event, because build sets one only when the process contains a
		// StartEvent.
		return model(defId).getStartEvent().getOutgoingNodeList();
	}

	@Override
	public IBpmNodeDefine getStartEvent(String defId) {
		return model(defId).getStartEvent();
	}

	public BpmProcDefine model(String defId) {
		// computeIfAbsent runs the build at most once per id, even under concurrent calls. The
		// lambda must not call model() again, because ConcurrentHashMap forbids recursive updates.
		return models.computeIfAbsent(defId, id -> {
			BpmDefinePo po = get(id);
			// An unknown id throws and nothing is cached, so a later call repeats the lookup.
			if (po == null) {
				throw new BaseException("流程定义【" + id + "】不存在");
			}
			return build(po);
		});
	}

	private BpmProcDefine build(BpmDefinePo po) {
		// Only the main process of the BPMN model is read; other processes in the same file are
		// not modelled.
		Process process = processEngine.getRepositoryService().getBpmnModel(po.getBpmnDefId()).getMainProcess();
		BpmProcDefine model = new BpmProcDefine();
		model.setDefId(po.getId());
		model.setProcDefineKey(po.getDefKey());
		BpmProcExtendDefine ext = model.getBpmProcExtendDefine();
		FormModel form = new FormModel();
		// Presetting NONE keeps the global form non-null even when the process has no form
		// element.
		form.setType(FormCategory.NONE);
		ext.setGlobalForm(form);
		// Each form element overwrites the previous one, so with several form elements the last
		// one wins.
		ext(process, "form", e -> {
			form.setType(FormCategory.fromValue(e.getAttributeValue(null, "type")));
			form.setKey(e.getAttributeValue(null, "key"));
		});
		ext(process, "bo", e -> {
			ProcBoDefine bo = new ProcBoDefine();
			bo.setKey(e.getAttributeValue(null, "key"));
			// Integer.valueOf throws NumberFormatException when version is missing or not numeric,
			// which fails the whole build.
			bo.setVersion(Integer.valueOf(e.getAttributeValue(null, "version")));
			bo.setSaveType(e.getAttributeValue(null, "saveType"));
			ext.setBoDefine(bo);
		});
		ext(process, "attributes", e -> {
			BpmDefineAttributes attributes = new BpmDefineAttributes();
			// parseBoolean returns true only for true in any letter case, so a missing attribute
			// reads as false.
			attributes.setFirstNodeUserAssign(Boolean.parseBoolean(e.getAttributeValue(null, "firstNodeUserAssign")));
			attributes.setSkipFirstNode(Boolean.parseBoolean(e.getAttributeValue(null, "skipFirstNode")));
			attributes.setStatus(e.getAttributeValue(null, "status"));
			ext.setExtendAttributes(attributes);
		});
		ext(process, "var", e -> {
			BpmVariableDefine var = new BpmVariableDefine();
			var.setKey(e.getAttributeValue(null, "key"));
			var.setDataType(e.getAttributeValue(null, "dataType"));
			var.setDefaultVal(e.getAttributeValue(null, "defaultVal"));
			ext.getVariableList().add(var);
		});
		// First pass: one node per FlowNode, so sequence flows get no node of their own.
		for (FlowElement element : process.getFlowElements()) {
			if (element instanceof FlowNode) {
				BpmNodeDefine node = new BpmNodeDefine();
				node.setNodeId(element.getId());
				node.setName(element.getName());
				node.setType(type(element));
				node.setElement(element);
				node.setBpmProcDefine(model);
				model.getNodes().put(node.getNodeId(), node);
				// When there are several start events, the first one met in element order becomes
				// the start event.
				if (element instanceof StartEvent && model.getStartEvent() == null) {
					model.setStartEvent(node);
				}
			}
		}
		// Second pass: it runs after every node exists, because a flow may point to a node that
		// appears later in the element list.
		for (BpmNodeDefine node : model.getNodes().values()) {
			for (SequenceFlow flow : ((FlowNode) node.getElement()).getOutgoingFlows()) {
				node.getOutgoingNodeList().add(model.getNodes().get(flow.getTargetRef()));
			}
		}
		return model;
	}

	private static NodeType type(FlowElement element) {
		if (element instanceof UserTask) {
			// A user task with loop characteristics, meaning multi-instance, is classed as a sign
			// task rather than a plain user task.
			return ((UserTask) element).getLoopCharacteristics() == null ? NodeType.USERTASK : NodeType.SIGNTASK;
		}
		// Any other flow node, such as a service task, is classed as OTHER.
		return element instanceof StartEvent ? NodeType.START : element instanceof EndEvent ? NodeType.END
				: element instanceof ExclusiveGateway ? NodeType.EXCLUSIVEGATEWAY : element instanceof ParallelGateway ? NodeType.PARALLELGATEWAY
				: element instanceof InclusiveGateway ? NodeType.INCLUSIVEGATEWAY : element instanceof CallActivity ? NodeType.CALLACTIVITY : NodeType.OTHER;
	}

	/** Hands each ext element of that name to the consumer. */
	public static void ext(BaseElement element, String name, Consumer<ExtensionElement> consumer) {
		// getOrDefault gives an empty list when no extension element has that name, so the
		// consumer is simply not called.
		element.getExtensionElements().getOrDefault(name, Collections.emptyList()).stream().filter(e -> EXT.equals(e.getNamespace())).forEach(consumer);
	}
}
