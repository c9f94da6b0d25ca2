/*
 * Runs leave and multi instances through starts, agrees and removal over HTTP, and checks the
 * results in the instance, task and approval tables. Instances start with days in both the form
 * data and the variables. Tests then move them by agreeing to a destination node by business key
 * as the user the task is offered to. Refusals are checked by the cause text of the answer and
 * async calls by polling row counts. The last test calls the task service directly, binding a mock
 * request whose X-User-Id header gives the current user.
 */
package com.lc.ibps.bpmn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.bpmn.api.IBpmTaskService;
import com.lc.ibps.bpmn.vo.BpmActionAgreeBatchVo;

class InstanceJobsTest extends ApiTest {
	@Resource
	private IBpmTaskService bpmTaskService;

	/**
	 * Days go into both data and vars, because the stored form keeps them and the gateway reads
	 * the variable: with 5 the apply node leads on to boss, while with 2 agreeing at apply ends
	 * the instance.
	 */
	private JsonNode startLeave(int days) throws Exception {
		return start("u1", "leave", "data", "{\"days\":" + days + "}", "vars", "{\"days\":" + days + "}").path("variables");
	}

	/**
	 * The Q^ID_^S filter names column ID_, so the list holds that one instance when the user may
	 * see it and is empty otherwise.
	 */
	private JsonNode list(String user, String instId) throws Exception {
		return call(user, HttpMethod.POST, "/bpm/inst/query", apiRequest("Q^ID_^S", instId)).at("/data/dataResult");
	}

	/**
	 * Agrees the task of the instance bound to that business key and sends it on to nodeId, acting
	 * as user.
	 */
	private JsonNode agreeTo(String user, String bizKey, String nodeId) throws Exception {
		return call(user, HttpMethod.POST, "/bpm/taskSpec/agreeToDestNodeByData", Map.of("dataId", bizKey, "nodeId", nodeId));
	}

	@Test
	void instanceRunsThroughItsUsersTasksToHistory() throws Exception {
		JsonNode started = startLeave(5);
		String id = started.path("proInstId").asText();
		String bizKey = started.path("bizKey").asText();
		// Starting with data and no dataId stores the data as a new record whose id becomes the
		// business key.
		assertEquals(1, count("FORM_BO_DATA WHERE ID_ = ?", bizKey));
		assertEquals("apply", list("u1", id).at("/0/curNode").asText());
		assertEquals("请假", list("u1", id).at("/0/procDefName").asText());
		// u3 neither started the instance nor holds its task, so its list is empty, while admin
		// still sees the instance.
		assertEquals(0, list("u3", id).size());
		assertEquals(1, list("admin", id).size());

		assertEquals(200, agreeTo("u1", bizKey, "boss").path("state").asInt());
		assertEquals("boss", list("u2", id).at("/0/curNode").asText());
		assertEquals("agree", get("/bpm/inst/getActionStatus", "bizKey", bizKey).path("data").asText());
		assertEquals(id, get("/bpm/inst/getByDefKeyBizKey", "defKey", "leave", "bizKey", bizKey).at("/data/id").asText());

		// The async agree returns at once, so the move into BPM_INST_HIS is awaited before the end
		// status is read.
		call("u2", HttpMethod.POST, "/bpm/taskSpec/agreeToDestNodeByDataAsync", Map.of("dataId", bizKey, "nodeId", "end"));
		await(() -> count("BPM_INST_HIS WHERE ID_ = ?", id) == 1);
		assertEquals("end", get("/bpm/inst/get", "id", id).at("/data/status").asText());
		// Once the instance ends, no approval row is left in BPM_APPROVE and all three sit in
		// BPM_APPROVE_HIS.
		assertEquals(0, count("BPM_APPROVE WHERE PROC_INST_ID_ = ?", id));
		assertEquals(3, count("BPM_APPROVE_HIS WHERE PROC_INST_ID_ = ?", id));
		JsonNode approvals = post("/bpm/approveHis/query", apiRequest("Q^PROC_INST_ID_^S", id)).at("/data/dataResult");
		assertEquals(3, approvals.size());
		assertEquals(id, get("/bpm/approveHis/get", "id", approvals.at("/0/id").asText()).at("/data/procInstId").asText());
	}

	@Test
	void agreeingUpToANodeMovesOnlyTheInstanceItFollowsIn() throws Exception {
		// Both instances share the record shared, and the leave instance gives apply to u2, so u2
		// agreeing by that business key must move only the instance where it holds a task.
		jdbc.update("INSERT INTO FORM_BO_DATA VALUES ('shared', 'leave', 1, '{\"days\":5}')");
		String multi = start("u1", "multi", "dataId", "shared").at("/variables/proInstId").asText();
		String leave = start("u1", "leave", "dataId", "shared", "vars", "{\"days\":5}", "nodeUsers",
				"[{\"nodeId\":\"apply\",\"executors\":[{\"id\":\"u2\"}]}]").at("/variables/proInstId").asText();
		assertEquals(200, agreeTo("u2", "shared", "boss").path("state").asInt());
		assertEquals("boss", list("u2", leave).at("/0/curNode").asText());
		// The multi instance stays where it was, with both of its sign tasks still open.
		assertEquals(2, count("BPM_TASK WHERE PROC_INST_ID_ = ? AND NODE_ID_ = 'sign'", multi));
	}

	@Test
	void actionStatusOfAnInstanceWithoutAKeptCommandIsItsLastCompletedApproval() throws Exception {
		// The instance is inserted by hand with no kept command, so its action status has to come
		// from its approval rows.
		jdbc.update("INSERT INTO BPM_INST (ID_, BIZ_KEY_, STATUS_, CREATE_TIME_) VALUES ('old', 'old-key', 'running', NOW())");
		String sql = "INSERT INTO BPM_APPROVE (ID_, PROC_INST_ID_, STATUS_, CREATE_TIME_, COMPLETE_TIME_) VALUES (?, 'old', ?, ?, ?)";
		// Among completed rows, agree finished last at 10:05, after reject at 10:03 though it was
		// created earlier, and the pending row has no completion time, so the answer is agree.
		jdbc.update(sql, "o1", "start", "2026-01-01 10:00", "2026-01-01 10:00");
		jdbc.update(sql, "o2", "agree", "2026-01-01 10:01", "2026-01-01 10:05");
		jdbc.update(sql, "o3", "reject", "2026-01-01 10:02", "2026-01-01 10:03");
		jdbc.update(sql, "o4", "pending", "2026-01-01 10:06", null);
		assertEquals("agree", get("/bpm/inst/getActionStatus", "bizKey", "old-key").path("data").asText());
	}

	@Test
	void actionStatusOfAFlowWithACallActivityIsItsOwnNotItsSubInstances() throws Exception {
		jdbc.update("INSERT INTO FORM_BO_DATA VALUES ('called', 'leave', 1, '{}')");
		// multi has a call activity, yet the status stays start until u2 agrees, so the approvals
		// of the sub instance do not decide it.
		start("u1", "multi", "dataId", "called");
		assertEquals("start", get("/bpm/inst/getActionStatus", "bizKey", "called").path("data").asText());
		agreeTo("u2", "called", "end");
		assertEquals("agree", get("/bpm/inst/getActionStatus", "bizKey", "called").path("data").asText());
	}

	@Test
	void gatewayFollowsTheStartVariable() throws Exception {
		JsonNode started = startLeave(2);
		agreeTo("u1", started.path("bizKey").asText(), "boss");
		assertEquals(1, count("BPM_INST_HIS WHERE ID_ = ?", started.path("proInstId").asText()));
	}

	@Test
	void usersChosenAtStartReplaceTheNodesUsers() throws Exception {
		// u2 starts the instance but names u3 for apply, so the task's candidates hold only u3.
		String id = start("u2", "leave", "data", "{}", "nodeUsers", "[{\"nodeId\":\"apply\",\"executors\":[{\"id\":\"u3\"}]}]")
				.at("/variables/proInstId").asText();
		assertEquals("u3", jdbc.queryForObject("SELECT CANDIDATES_ FROM BPM_TASK WHERE PROC_INST_ID_ = ?", String.class, id));
		assertEquals(1, list("u3", id).size());
	}

	@Test
	void startsAreRefusedWithTheirMessages() throws Exception {
		assertEquals("流程【已停用流程】已挂起，不能启动", start("u1", "suspended").path("cause").asText());
		assertEquals("流程定义Key【nope】不存在", start("u1", "nope").path("cause").asText());
		// With isSaveBusinessData false the start must name an existing record through dataId.
		assertEquals("缺少业务数据ID【dataId】", start("u1", "leave", "isSaveBusinessData", "false").path("cause").asText());
		jdbc.update("INSERT INTO FORM_BO_DATA VALUES ('rec1', 'leave', 1, '{\"days\":1}')");
		assertEquals(200, start("u1", "leave", "dataId", "rec1").path("state").asInt());
		// A record can be linked to one instance only, so a second start with rec1 is refused.
		assertEquals("业务数据【rec1】已关联流程实例", start("u1", "leave", "dataId", "rec1").path("cause").asText());
	}

	@Test
	void draftIsStartedWithItsRowAndBusinessKey() throws Exception {
		JsonNode draft = call("u1", HttpMethod.POST, "/bpm/inst/saveDraft", apiRequest("defKey", "leave", "data", "{\"days\":4}")).path("variables");
		String id = draft.path("proInstId").asText();
		// A draft row has no engine instance id yet.
		assertNull(jdbc.queryForObject("SELECT BPMN_INST_ID_ FROM BPM_INST WHERE ID_ = ? AND STATUS_ = 'draft'", String.class, id));
		// Starting with the draft's proInstId reuses that row and its business key instead of
		// creating new ones.
		JsonNode started = start("u1", "leave", "proInstId", id, "vars", "{\"days\":4}").path("variables");
		assertEquals(id, started.path("proInstId").asText());
		assertEquals(draft.path("bizKey").asText(), started.path("bizKey").asText());
		assertEquals("running", get("/bpm/inst/get", "id", id).at("/data/status").asText());
		// The row is running now, so starting from it again is refused as not a draft.
		assertTrue(start("u1", "leave", "proInstId", id).path("cause").asText().contains("不是草稿"));

		// The draft count is taken before the async save, so the wait knows which total to expect.
		int drafts = count("BPM_INST WHERE STATUS_ = 'draft'");
		call("u1", HttpMethod.POST, "/bpm/inst/saveDraftAsync", apiRequest("defKey", "leave", "data", "{}"));
		await(() -> count("BPM_INST WHERE STATUS_ = 'draft'") == drafts + 1);
	}

	@Test
	void asyncStartIsSeenOnceItFinishes() throws Exception {
		int running = count("BPM_INST WHERE CREATE_BY_ = 'u2'");
		assertEquals(200, call("u2", HttpMethod.POST, "/bpm/inst/startAsync", apiRequest("defKey", "leave", "data", "{}")).path("state").asInt());
		await(() -> count("BPM_INST WHERE CREATE_BY_ = 'u2'") == running + 1);
	}

	@Test
	void onlyTheStarterRemovesAnInstance() throws Exception {
		assertEquals(200, post("/bpm/inst/save", Map.of("subject", "手工实例", "createBy", "u1", "status", "draft")).path("state").asInt());
		String saved = jdbc.queryForObject("SELECT ID_ FROM BPM_INST WHERE SUBJECT_ = '手工实例'", String.class);
		String running = startLeave(5).path("proInstId").asText();
		// u2 started neither instance: the answer is 300, the cause names the running one, and
		// canDeleteIds is empty.
		JsonNode refused = call("u2", HttpMethod.POST, "/bpm/inst/remove", null, "ids", saved + "," + running);
		assertEquals(300, refused.path("state").asInt());
		assertTrue(refused.path("cause").asText().contains(running));
		assertEquals("", refused.at("/variables/canDeleteIds").asText());
		// A post without a named user removes both ids, and the running instance's tasks go with
		// it, as the summed count of zero shows.
		assertEquals(200, post("/bpm/inst/remove", null, "ids", saved + "," + running).path("state").asInt());
		assertEquals(0, count("BPM_INST WHERE ID_ IN (?, ?)", saved, running) + count("BPM_TASK WHERE PROC_INST_ID_ = ?", running));
	}

	@Test
	void onlyTheUsersATaskIsOfferedToAgreeIt() throws Exception {
		String id = startLeave(5).path("proInstId").asText();
		BpmActionAgreeBatchVo agree = new BpmActionAgreeBatchVo();
		agree.setTaskIds(jdbc.queryForObject("SELECT ID_ FROM BPM_TASK WHERE PROC_INST_ID_ = ?", String.class, id));
		// agreeBatch runs outside a web request here, so a mock request whose X-User-Id is u3 is
		// bound to the thread and reset in finally, so that later tests do not inherit that user.
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("X-User-Id", "u3");
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		try {
			// u3 is not offered the task, which gives 6103, and an unknown task id gives 6104,
			// matching the permission and no-task states of StateEnum.
			assertEquals(6103, bpmTaskService.agreeBatch(agree).getState());
			agree.setTaskIds("no-such-task");
			assertEquals(6104, bpmTaskService.agreeBatch(agree).getState());
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
	}
}
