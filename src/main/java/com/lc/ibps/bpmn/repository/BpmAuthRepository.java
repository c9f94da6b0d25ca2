/*
 * Reads BPM_AUTH rows and, on request, attaches each one's definitions. Callers call
 * setBuildInternal on the same thread before reading and removeBuildInternal afterwards; otherwise
 * authDefList is not filled.
 */
package com.lc.ibps.bpmn.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

@Repository
public class BpmAuthRepository extends GenericJdbc<BpmAuthPo> {
	public BpmAuthRepository() {
		super(BpmAuthPo.class, "BPM_AUTH");
	}

	@Resource
	private BpmAuthDefRepository bpmAuthDefRepository;

	/** Sets each authorization's definitions, only while the build flag is set. */
	@Override
	public void buildInternal(List<BpmAuthPo> rows) {
		if (isBuildInternal()) {
			// Runs one BPM_AUTH_DEF query per authorization, so n rows cost n extra queries.
			rows.forEach(auth -> auth.setAuthDefList(bpmAuthDefRepository.find("AUTH_ID_ = ?", auth.getId())));
		}
	}
}
