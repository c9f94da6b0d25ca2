/*
 * Converts a list of identities into id and name maps, one map per identity, in the same order.
 */
package com.lc.ibps.bpmn.api.identity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

@Service
public class BpmIdentityExtractService {
	/** Each user as a map of id and name. */
	public List<Map<String, String>> extractUser(List<BpmIdentity> identities) {
		// Map.of rejects null values, so a null id throws; a null name becomes the text "null"
		// through String.valueOf.
		return identities.stream().map(i -> Map.of("id", i.getId(), "name", String.valueOf(i.getName()))).collect(Collectors.toList());
	}
}
