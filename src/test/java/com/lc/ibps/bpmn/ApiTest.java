/*
 * Base class for integration tests that boot the application against an in-memory H2 database and
 * send signed requests through MockMvc. call sets user, timestamp and signature headers, adds
 * parameters and an optional JSON body, then parses the response as JSON. get and post are
 * shortcuts for user u1. start wraps start parameters in an APIRequest body. count and await
 * inspect the database, and await polls until a condition holds.
 */
package com.lc.ibps.bpmn;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import cn.hutool.core.util.HexUtil;

/**
 * DB_CLOSE_DELAY=-1 keeps the in-memory database while the JVM runs, so data survives between
 * connections. The signature secret set here must equal the key used in sign.
 */
@SpringBootTest(properties = { "spring.datasource.url=jdbc:h2:mem:bpm;DB_CLOSE_DELAY=-1", "bpm.define-dir=src/test/resources/definitions",
		"bpm.signature.secret=test-secret" })
@AutoConfigureMockMvc
public abstract class ApiTest {
	protected static final ObjectMapper JSON = new ObjectMapper();
	@Autowired
	protected MockMvc mvc;
	@Autowired
	protected JdbcTemplate jdbc;

	/** Calls the service as that user, signed; params are name, value pairs. */
	protected JsonNode call(String user, HttpMethod method, String uri, Object body, String... params) throws Exception {
		String timestamp = String.valueOf(System.currentTimeMillis());
		// Only the timestamp concatenated with the uri, with no separator, is signed; parameters
		// and body are not part of the signature.
		MockHttpServletRequestBuilder request = request(method, uri).header("X-User-Id", user).header("X-Timestamp", timestamp)
				.header("X-Signature", sign(timestamp + uri));
		// Parameters must come in name, value pairs; an odd count fails at the last name with
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		if (body != null) {
			// A String body is sent as is; any other object is serialized to JSON.
			request.contentType(MediaType.APPLICATION_JSON).content(body instanceof String ? (String) body : JSON.writeValueAsString(body));
		}
		return JSON.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	protected JsonNode get(String uri, String... params) throws Exception {
		return call("u1", HttpMethod.GET, uri, null, params);
	}

	protected JsonNode post(String uri, Object body, String... params) throws Exception {
		return call("u1", HttpMethod.POST, uri, body, params);
	}

	/** An APIRequest body of the parameters, given as key, value pairs. */
	protected static Map<String, Object> apiRequest(String... pairs) {
		List<Map<String, String>> parameters = new ArrayList<>();
		for (int i = 0; i < pairs.length; i += 2) {
			// Each pair becomes {"key": name, "value": value}; Map.of rejects null names or
			// values.
			parameters.add(Map.of("key", pairs[i], "value", pairs[i + 1]));
		}
		return Map.of("parameters", parameters);
	}

	/** Starts the definition as the user; pairs are further start parameters. */
	protected JsonNode start(String user, String defKey, String... pairs) throws Exception {
		// defKey goes first, followed by the extra pairs in their given order.
		List<String> all = new ArrayList<>(List.of("defKey", defKey));
		all.addAll(List.of(pairs));
		return call(user, HttpMethod.POST, "/bpm/inst/start", apiRequest(all.toArray(new String[0])));
	}

	protected int count(String sql, Object... args) {
		// sql is the text after FROM, for example "BPM_TASK WHERE PROC_INST_ID_ = ?" with the
		// instance id as argument.
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + sql, Integer.class, args);
	}

	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks up to 100 times, 100 ms apart, for about ten seconds, then asserts once more so
		// that a condition still false fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static String sign(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		// HMAC-SHA256 over the UTF-8 bytes, returned as lowercase hex.
		mac.init(new SecretKeySpec("test-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return HexUtil.encodeHexStr(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
