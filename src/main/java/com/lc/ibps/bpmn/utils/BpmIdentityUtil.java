/*
 * Turns a JSON list of node users into a map from node id to executors.
 */
package com.lc.ibps.bpmn.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import lombok.Data;

public class BpmIdentityUtil {
	/** The users per node of JSON [{"nodeId":"…","executors":[{"id":"…","name":"…","type":"…"}]}]. */
	public static Map<String, List<BpmIdentity>> getBpmIdentity(String nodeUsers) {
		Map<String, List<BpmIdentity>> users = new HashMap<>();
		// Input that StringUtil.isBlank accepts returns an empty map instead of being parsed.
		if (StringUtil.isBlank(nodeUsers)) {
			return users;
		}
		try {
			// A node id listed twice keeps only its last executors, because put replaces the
			// earlier entry.
			new ObjectMapper().readValue(nodeUsers, new TypeReference<List<NodeUsers>>() {}).forEach(n -> users.put(n.getNodeId(), n.getExecutors()));
		} catch (JsonProcessingException e) {
			// Malformed JSON surfaces as a BaseException carrying only the parser's message.
			throw new BaseException(e.getMessage());
		}
		return users;
	}

	@Data
	static class NodeUsers {
		private String nodeId;
		private List<BpmIdentity> executors;
	}
}
