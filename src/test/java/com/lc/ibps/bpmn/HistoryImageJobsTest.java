/*
 * Checks the approval history and flow image endpoints against started instances of the leave,
 * multi and sub definitions. History is fetched by instance id, by task id, or by definition key
 * plus business key, and the three lookups must give the same nodes. Sign batches and
 * call-activity sub instances are read through their own endpoints. The image tests compare the
 * layout and node styles as the instance moves from apply to boss, and the outgoing nodes
 * previewed before a start or for an action on a task.
 */
package com.lc.ibps.bpmn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

class HistoryImageJobsTest extends ApiTest {
	private String defId(String key) {
		return jdbc.queryForObject("SELECT ID_ FROM BPM_DEFINE WHERE DEF_KEY_ = ?", String.class, key);
	}

	/**
	 * queryForObject throws unless exactly one task row matches, so this only fits instances
	 * waiting on a single task.
	 */
	private String taskOf(String instId) {
		return jdbc.queryForObject("SELECT ID_ FROM BPM_TASK WHERE PROC_INST_ID_ = ?", String.class, instId);
	}

	@Test
	void approvalHistoryIsFoundByInstanceTaskOrKeys() throws Exception {
		JsonNode started = start("u1", "leave", "data", "{}").path("variables");
		String id = started.path("proInstId").asText();
		JsonNode history = post("/bpm/inst/flowHistory", Map.of("instId", id)).path("data");
		// Entry 0 is the start record and entry 1 the pending task, with the starter as its
		// qualified user.
		assertEquals("start", history.at("/0/status").asText());
		assertEquals("张三", history.at("/0/auditorName").asText());
		assertEquals("pending", history.at("/1/status").asText());
		assertEquals("张三", history.at("/1/qualfiedNames").asText());
		// The task lookup and the defKey plus bizKey lookup must give an identical node tree, not
		// just the same count.
		assertEquals(history, post("/bpm/inst/flowHistory", Map.of("taskId", taskOf(id))).path("data"));
		assertEquals(history, post("/bpm/inst/flowHistory", Map.of("defKey", "leave", "bizKey", started.path("bizKey").asText())).path("data"));
		// Without any of the three keys the call answers state 300 rather than an empty list.
		assertEquals(300, post("/bpm/inst/flowHistory", Map.of("ignoreInstIdNull", true)).path("state").asInt());
	}

	@Test
	void skippedFirstNodeSignBatchAndCalledSubInstances() throws Exception {
		String id = start("u1", "multi", "data", "{}").at("/variables/proInstId").asText();
		// The first node of multi is skipped at start, which leaves exactly one approval row with
		// status skip.
		assertEquals(1, count("BPM_APPROVE WHERE PROC_INST_ID_ = ? AND STATUS_ = 'skip'", id));
		JsonNode history = post("/bpm/inst/flowHistory", Map.of("instId", id)).path("data");
		assertEquals(3, history.size());
		// Entry 1 carries the batch that groups the sign votes; flowHistorySign returns two of
		// them, and the second is offered to u3.
		String batch = history.at("/1/batch").asText();
		JsonNode sign = get("/bpm/inst/flowHistorySign", "batch", batch).path("data");
		assertEquals(2, sign.size());
		assertEquals("[{\"id\":\"u3\"}]", sign.at("/1/qualfieds").asText());
		// The answer is nested arrays, so /0/0 reads the first node of the first group for the
		// call node.
		JsonNode subs = get("/bpm/inst/flowHistoryCallSub", "instId", id, "nodeId", "call").path("data");
		assertEquals(1, subs.size());
		assertEquals("check", subs.at("/0/0/taskKey").asText());
	}

	@Test
	void flowImageShowsTheLayoutAndNodeStylesFollowProgress() throws Exception {
		JsonNode started = start("u1", "leave", "data", "{}", "vars", "{\"days\":5}").path("variables");
		String id = started.path("proInstId").asText();
		JsonNode image = get("/bpm/inst/flowImage", "id", id).path("data");
		assertEquals(470.0, image.at("/bpmDefLayout/width").asDouble());
		assertEquals("USERTASK", image.at("/bpmDefLayout/nodes/1/type").asText());
		assertEquals(4, image.path("statusColorList").size());
		// Reading the image XML writes one operation log row, so the count is taken before the
		// call and compared after it.
		int logs = count("BPM_OPER_LOG WHERE INST_ID_ = ?", id);
		JsonNode xml = get("/bpm/inst/flowImageXml", "instId", id).path("data");
		assertEquals("pending", xml.at("/styleMap/apply/status").asText());
		assertEquals(logs + 1, count("BPM_OPER_LOG WHERE INST_ID_ = ?", id));
		post("/bpm/taskSpec/agreeToDestNodeByData", Map.of("dataId", started.path("bizKey").asText(), "nodeId", "boss"));
		// After the agree to boss the image is fetched by defKey and bizKey, and its style map now
		// shows apply as agree and boss as pending.
		xml = get("/bpm/inst/flowImageXml", "defKey", "leave", "bizKey", started.path("bizKey").asText()).path("data");
		assertEquals("agree", xml.at("/styleMap/apply/status").asText());
		assertEquals("pending", xml.at("/styleMap/boss/status").asText());
		assertEquals("start", xml.at("/styleMap/start/status").asText());
		assertEquals(true, xml.path("xml").asText().contains("<process id=\"leave\""));
	}

	@Test
	void startPreviewPassesThroughGateways() throws Exception {
		JsonNode preview = post("/bpm/inst/startOutgoing", Map.of("defId", defId("leave"), "data", "{}")).path("variables");
		assertEquals("apply", preview.at("/outgoingNodes/0/nodeId").asText());
		assertEquals("u1", preview.at("/outgoingNodesUsersMapObject/apply/0/id").asText());
		preview = post("/bpm/inst/startOutgoing", Map.of("defId", defId("multi"), "data", "{}")).path("variables");
		// nodeSupportSelectPath maps nodes to whether a path may be chosen there: false for sign
		// and call in multi, and true for end in sub.
		assertEquals(Map.of("sign", "false", "call", "false"), JSON.convertValue(preview.path("nodeSupportSelectPath"), Map.class));
		preview = post("/bpm/inst/startOutgoing", Map.of("defId", defId("sub"), "data", "{}")).path("variables");
		assertEquals(Map.of("end", "true"), JSON.convertValue(preview.path("nodeSupportSelectPath"), Map.class));
	}

	@Test
	void actionOnATaskPreviewsTheFlowItTriggers() throws Exception {
		String task = taskOf(start("u1", "leave", "data", "{}").at("/variables/proInstId").asText());
		// With a taskId and actionName the preview looks for the flow that the action triggers:
		// custom with alias remind leads to multi, two matches more than one flow and is refused,
		// and none matches no flow.
		Map<String, String> custom = Map.of("taskId", task, "actionName", "custom", "actionAlias", "remind", "data", "{}");
		assertEquals(defId("multi"), post("/bpm/inst/startOutgoing", custom).at("/variables/defId").asText());
		assertEquals("不支持一个动作触发多个流程", post("/bpm/inst/startOutgoing", Map.of("taskId", task, "actionName", "two")).path("cause").asText());
		assertEquals("没有找到该动作触发的流程", post("/bpm/inst/startOutgoing", Map.of("taskId", task, "actionName", "none")).path("cause").asText());
	}
}
