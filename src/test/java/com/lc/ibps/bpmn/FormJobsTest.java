/*
 * Drives the form endpoints of process instances over HTTP: the start page and start form of the
 * leave definition, the form data of a saved draft with and without copy, the form rights an
 * instance shows to the user of its current node, and starting instances from stored or posted
 * business data, both blocking and async. Each test reads answers through JSON paths or counts
 * database rows, and each async call is checked by waiting for the expected row count.
 */
package com.lc.ibps.bpmn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

import com.fasterxml.jackson.databind.JsonNode;

class FormJobsTest extends ApiTest {
	/**
	 * getFormData takes a definition id rather than a key, so the id of the leave definition is
	 * read from BPM_DEFINE.
	 */
	private String defId() {
		return jdbc.queryForObject("SELECT ID_ FROM BPM_DEFINE WHERE DEF_KEY_ = 'leave'", String.class);
	}

	@Test
	void startPageAndStartFormOfADefinition() throws Exception {
		JsonNode page = get("/bpm/inst/toStart", "defKey", "leave").path("data");
		assertEquals("apply", page.path("nodeId").asText());
		assertEquals(true, page.path("firstNodeUserAssign").asBoolean());
		JsonNode form = get("/bpm/inst/getFormData", "defId", defId()).path("data");
		assertEquals("start", form.at("/buttons/0/alias").asText());
		assertEquals("leaveForm", form.at("/formModel/key").asText());
		// A definition with no instance yet answers its business data as the empty JSON object
		// string.
		assertEquals("{}", form.path("boData").asText());
		// Rights come back as a JSON string mapping each field to its right code, and at the start
		// node days and reason share one code.
		assertEquals("{\"days\":\"e\",\"reason\":\"e\"}", form.path("permissions").asText());
		assertEquals("apply", form.at("/attributes/nodeId").asText());
	}

	@Test
	void copiedFormDataLosesTheKeysOfItsMainAndSubRecords() throws Exception {
		// The main record has key d1, and its sub record i1 points back to it through leaveId.
		String data = "{\"id\":\"d1\",\"days\":3,\"items\":[{\"id\":\"i1\",\"leaveId\":\"d1\",\"name\":\"x\"}]}";
		String draft = call("u1", HttpMethod.POST, "/bpm/inst/saveDraft", apiRequest("defKey", "leave", "data", data)).at("/variables/proInstId").asText();
		assertEquals(data, get("/bpm/inst/getFormData", "defId", defId(), "proInstId", draft).at("/data/boData").asText());
		// With copy=true the id fields and the foreign key leaveId are dropped, while days and the
		// sub record's name stay in their order.
		assertEquals("{\"days\":3,\"items\":[{\"name\":\"x\"}]}",
				get("/bpm/inst/getFormData", "defId", defId(), "proInstId", draft, "copy", "true").at("/data/boData").asText());
	}

	@Test
	void instanceFormFollowsTheRightsOfTheUsersNode() throws Exception {
		JsonNode started = start("u1", "leave", "data", "{\"days\":5}", "vars", "{\"days\":5}").path("variables");
		String id = started.path("proInstId").asText();
		JsonNode form = get("/bpm/inst/instFormInfo", "instId", id).path("data");
		assertEquals("{\"days\":5}", form.path("boData").asText());
		assertEquals("{\"days\":\"e\",\"reason\":\"e\"}", form.path("permissions").asText());
		// Agreeing up to boss hands the instance to u2, whose node gives reason a different right
		// than apply did.
		call("u1", HttpMethod.POST, "/bpm/taskSpec/agreeToDestNodeByData", Map.of("dataId", started.path("bizKey").asText(), "nodeId", "boss"));
		form = call("u2", HttpMethod.GET, "/bpm/inst/instFormInfo", null, "instId", id).path("data");
		assertEquals("{\"days\":\"e\",\"reason\":\"r\"}", form.path("permissions").asText());
		assertEquals("agree", form.at("/buttons/0/alias").asText());
		assertEquals(started.path("bizKey").asText(), form.at("/attributes/bizKey").asText());
	}

	@Test
	void storedAndPostedBusinessDataStartOneInstanceEach() throws Exception {
		// Three records are stored: rec2 and rec3 are started by the blocking call and rec4 by the
		// async one, so no record is used by two steps.
		for (String id : new String[] { "rec2", "rec3", "rec4" }) {
			jdbc.update("INSERT INTO FORM_BO_DATA VALUES (?, 'leave', 1, '{\"days\":1}')", id);
		}
		assertEquals(200, post("/bpm/inst/startFlowFromList", null, "ids", "rec2,rec3", "formKey", "leaveForm", "defKey", "leave").path("state").asInt());
		assertEquals(2, count("BPM_INST WHERE BIZ_KEY_ IN ('rec2', 'rec3')"));
		// A record that already started an instance is refused with a cause instead of starting a
		// second one.
		assertEquals("该业务数据已发起过流程",
				post("/bpm/inst/startFlowFromList", null, "ids", "rec2", "formKey", "leaveForm", "defKey", "leave").path("cause").asText());
		// The cause names the unknown form key, and rec9 is never inserted.
		assertEquals("表单【nope】不存在", post("/bpm/inst/startFlowFromList", null, "ids", "rec9", "formKey", "nope", "defKey", "leave").path("cause").asText());
		post("/bpm/inst/startFlowFromListAsync", null, "ids", "rec4", "formKey", "leaveForm", "defKey", "leave");
		// The async start returns before its instance exists, so the count is polled rather than
		// asserted once.
		await(() -> count("BPM_INST WHERE BIZ_KEY_ = 'rec4'") == 1);

		// Without a pk the posted data is stored as a new record, and its generated id comes back
		// as dataId.
		String dataId = post("/bpm/inst/startFlowFromEdit", Map.of("flowKey", "leave", "data", "{\"days\":2}")).at("/variables/dataId").asText();
		assertEquals("{\"days\":2}", jdbc.queryForObject("SELECT DATA_ FROM FORM_BO_DATA WHERE ID_ = ?", String.class, dataId));
		// With pk set, the record keeps pk1 as its id, and posting the same pk a second time is
		// refused.
		Map<String, String> edit = Map.of("flowKey", "leave", "pk", "pk1", "data", "{\"id\":\"pk1\"}");
		assertEquals("pk1", post("/bpm/inst/startFlowFromEdit", edit).at("/variables/dataId").asText());
		assertEquals("该业务数据已发起过流程，不能重复发起", post("/bpm/inst/startFlowFromEdit", edit).path("cause").asText());
		post("/bpm/inst/startFlowFromEditAsync", Map.of("flowKey", "leave", "data", "{\"days\":7}"));
		// The async edit start is found by joining the stored data to the instance whose business
		// key is that record's id.
		await(() -> count("FORM_BO_DATA f JOIN BPM_INST i ON i.BIZ_KEY_ = f.ID_ WHERE f.DATA_ = '{\"days\":7}'") == 1);
	}
}
