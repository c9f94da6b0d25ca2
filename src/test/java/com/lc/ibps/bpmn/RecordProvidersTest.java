/*
 * Checks the generic record endpoints. It covers approval history queries with filters, sorting
 * and paging, the rewrite of old qualifier text in both approval tables, the save, query, get,
 * update and remove cycle shared by four providers, authorizations listed with their definitions,
 * and request signing. Rows are inserted through JDBC, and queries go through one JSON page
 * template filled with parameters, page number, page size and a descending sort field.
 */
package com.lc.ibps.bpmn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

import com.fasterxml.jackson.databind.JsonNode;

class RecordProvidersTest extends ApiTest {
	/**
	 * Format arguments in order: the parameter objects, pageNo, limit, and the field sorted DESC.
	 */
	private static final String PAGE = "{\"parameters\":[%s],\"requestPage\":{\"pageNo\":%d,\"limit\":%d},\"sorts\":[{\"field\":\"%s\",\"order\":\"DESC\"}]}";

	/**
	 * Rows of a table all share the instance id inst- followed by the table name.
	 */
	private void approval(String table, String id, String taskName, String qualfieds) {
		jdbc.update("INSERT INTO " + table + " (ID_, PROC_INST_ID_, TASK_NAME_, QUALFIEDS_) VALUES (?,?,?,?)", id, "inst-" + table, taskName, qualfieds);
	}

	@Test
	void approvalHistoryIsFilteredSortedPagedAndReadById() throws Exception {
		approval("BPM_APPROVE_HIS", "ah1", "测评一", null);
		approval("BPM_APPROVE_HIS", "ah2", "测评二", null);
		approval("BPM_APPROVE_HIS", "ah3", "总评", null);
		// The LIKE filter matches ah1 and ah2. Sorted by ID_ descending with one row per page,
		// page 1 holds ah2 and page 2 holds ah1, giving totalPages 2.
		JsonNode page = post("/bpm/approveHis/query", String.format(PAGE, "{\"key\":\"Q^TASK_NAME_^SL\",\"value\":\"测评\"}", 2, 1, "ID_")).path("data");
		assertEquals("ah1", page.at("/dataResult/0/id").asText());
		assertEquals(2, page.at("/pageResult/totalCount").asInt());
		assertEquals(2, page.at("/pageResult/totalPages").asInt());
		// The second key's column part X;DROP fails the plain-name check in QueryFilter.column and
		// is dropped, so only ID_ = ah3 applies.
		page = post("/bpm/approveHis/query", String.format(PAGE, "{\"key\":\"Q^ID_^S\",\"value\":\"ah3\"},{\"key\":\"Q^X;DROP^S\",\"value\":\"1\"}", 1, 10, "ID_")).path("data");
		assertEquals(1, page.at("/pageResult/totalCount").asInt());
		assertEquals("总评", get("/bpm/approveHis/get", "id", "ah3").at("/data/taskName").asText());
	}

	@Test
	void updateOldDataRewritesQualifiersOfBothTablesAndStopsAtBadText() throws Exception {
		// Qualifiers with unquoted keys and single quotes in both tables are rewritten by
		// updateOldData into strict JSON, with the Chinese name kept as is.
		approval("BPM_APPROVE_HIS", "q1", "a", "[{id:'u1'}]");
		approval("BPM_APPROVE", "q2", "a", "[{id:'u2',name:'李四'}]");
		get("/bpm/approveHis/updateOldData");
		String sql = "SELECT QUALFIEDS_ FROM %s WHERE ID_ = ?";
		assertEquals("[{\"id\":\"u1\"}]", jdbc.queryForObject(String.format(sql, "BPM_APPROVE_HIS"), String.class, "q1"));
		assertEquals("[{\"id\":\"u2\",\"name\":\"李四\"}]", jdbc.queryForObject(String.format(sql, "BPM_APPROVE"), String.class, "q2"));

		// Text that is not JSON makes the call fail, and q4 in BPM_APPROVE is left unrewritten.
		// The bad row is deleted in finally, so later runs of updateOldData do not fail on it.
		approval("BPM_APPROVE_HIS", "q3", "a", "not json");
		approval("BPM_APPROVE", "q4", "a", "[{id:'u3'}]");
		try {
			assertThrows(Exception.class, () -> get("/bpm/approveHis/updateOldData"));
			assertEquals("[{id:'u3'}]", jdbc.queryForObject(String.format(sql, "BPM_APPROVE"), String.class, "q4"));
		} finally {
			jdbc.update("DELETE FROM BPM_APPROVE_HIS WHERE ID_ = 'q3'");
		}
	}

	@ParameterizedTest
	@CsvSource({ "authDef,defName", "taskSupervise,content", "taskSuperviseRec,content", "taskSuperviseUser,userName" })
	void recordsAreSavedListedReadUpdatedAndRemoved(String provider, String field) throws Exception {
		String base = "/bpm/" + provider;
		assertEquals(200, post(base + "/save", Map.of(field, provider + "-1")).path("state").asInt());
		post(base + "/save", Map.of(field, provider + "-2"));
		// The filter key is built from the camel-case field: an underscore goes before each
		// capital and all is upper-cased. For example, userName becomes Q^USER_NAME_^S and content
		// becomes Q^CONTENT_^S.
		JsonNode page = post(base + "/query", String.format(PAGE, "{\"key\":\"Q^" + field.replaceAll("([A-Z])", "_$1").toUpperCase() + "_^S\",\"value\":\"" + provider + "-2\"}", 1, 1, "CREATE_TIME_")).path("data");
		assertEquals(1, page.at("/pageResult/totalCount").asInt());
		String id = page.at("/dataResult/0/id").asText();
		// Saving with an id updates that record instead of adding another.
		assertEquals(200, post(base + "/save", Map.of("id", id, field, provider + "-3")).path("state").asInt());
		assertEquals(provider + "-3", get(base + "/get", "id", id).at("/data/" + field).asText());
		assertEquals(200, post(base + "/remove", null, "ids", id).path("state").asInt());
		// A removed record reads back with JSON null data.
		assertTrue(get(base + "/get", "id", id).path("data").isNull());
	}

	@Test
	void authorizationsAreListedWithTheirDefinitions() throws Exception {
		post("/bpm/auth/save", Map.of("name", "财务分管"));
		String id = jdbc.queryForObject("SELECT ID_ FROM BPM_AUTH WHERE NAME_ = '财务分管'", String.class);
		post("/bpm/authDef/save", Map.of("authId", id, "defKey", "leave"));
		post("/bpm/authDef/save", Map.of("authId", id, "defKey", "expense"));
		JsonNode auth = post("/bpm/auth/query", String.format(PAGE, "{\"key\":\"Q^ID_^S\",\"value\":\"" + id + "\"}", 1, 10, "NAME_")).at("/data/dataResult/0");
		// The two authDef rows saved with this authId come back nested in the authorization's
		// authDefList.
		assertEquals(2, auth.path("authDefList").size());
		assertEquals("财务分管", get("/bpm/auth/get", "id", id).at("/data/name").asText());
		post("/bpm/auth/remove", null, "ids", id);
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM BPM_AUTH WHERE ID_ = ?", Integer.class, id));
	}

	@Test
	void signedCallsNeedTheRightSignature() throws Exception {
		String uri = "/bpm/authDef/save";
		// A request without signature headers is forbidden.
		mvc.perform(request(HttpMethod.POST, uri).contentType(MediaType.APPLICATION_JSON).content("{}")).andExpect(status().isForbidden());
		// The signature covers the timestamp followed by the URI: signing 2 while sending
		// timestamp 1 is forbidden, and signing 1 passes.
		mvc.perform(request(HttpMethod.POST, uri).contentType(MediaType.APPLICATION_JSON).content("{}").header("X-Timestamp", "1").header("X-Signature", sign("2" + uri)))
				.andExpect(status().isForbidden());
		mvc.perform(request(HttpMethod.POST, uri).contentType(MediaType.APPLICATION_JSON).content("{}").header("X-Timestamp", "1").header("X-Signature", sign("1" + uri)))
				.andExpect(status().isOk());
	}
}
