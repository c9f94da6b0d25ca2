package com.lc.ibps.bpmn.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.GenericJdbc;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

@Repository
public class BpmInstRepository extends GenericJdbc<BpmInstPo> {
	@Resource
	private BpmInstHisRepository bpmInstHisRepository;

	public BpmInstRepository() {
		super(BpmInstPo.class, "BPM_INST");
	}

	/** A non-super user sees the instances they started or hold a task or an approval in. */
	public List<BpmInstPo> query(QueryFilter filter, String userId, boolean isSuper) {
		// The task check wraps CANDIDATES_ in commas, as isOfferedTo does, so u1 does not match
		// u10. The three arguments follow the three placeholders in order.
		return isSuper ? query(filter) : query(filter, "(CREATE_BY_ = ? OR EXISTS (SELECT 1 FROM BPM_TASK t WHERE t.PROC_INST_ID_ = BPM_INST.ID_"
				+ " AND ',' || t.CANDIDATES_ || ',' LIKE ?) OR EXISTS (SELECT 1 FROM BPM_APPROVE a WHERE a.PROC_INST_ID_ = BPM_INST.ID_ AND a.AUDITOR_ = ?))",
				userId, "%," + userId + ",%", userId);
	}

	public BpmInstHisPo getHistoryById(String id) {
		return bpmInstHisRepository.get(id);
	}

	/** The newest instance, live or ended, of the business key and, when given, the definition key. */
	public IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey) {
		// ORDER BY is carried inside the where text. find adds nothing after it except FOR UPDATE.
		String where = (StringUtil.isEmpty(defKey) ? "" : "PROC_DEF_KEY_ = ? AND ") + "BIZ_KEY_ = ? ORDER BY CREATE_TIME_ DESC";
		return newest(where, StringUtil.isEmpty(defKey) ? new Object[] { bizKey } : new Object[] { defKey, bizKey });
	}

	/** The newest instance, live or ended, of the business key that no call activity started. */
	public IBpmProcInst getInfoByBizKey(String bizKey) {
		return newest("BIZ_KEY_ = ? AND PARENT_INST_ID_ IS NULL ORDER BY CREATE_TIME_ DESC", bizKey);
	}

	private IBpmProcInst newest(String where, Object... args) {
		List<? extends BpmInstPo> found = find(where, args);
		// History is searched only when no live instance matches, so a live one wins even if an
		// ended one is newer.
		found = found.isEmpty() ? bpmInstHisRepository.find(where, args) : found;
		return found.isEmpty() ? null : found.get(0);
	}

	/** A user may remove only the instances they started: the others are named in "message", the rest are "canDeleteIds". */
	public Map<String, Object> cannotDelete2(QueryFilter filter, String userId, String[] ids) {
		List<String> others = new ArrayList<>();
		List<String> canDeleteIds = new ArrayList<>();
		for (String id : ids) {
			BpmInstPo inst = get(id);
			// An id with no live instance counts as deletable, as does one the user started.
			if (inst != null && !userId.equals(inst.getCreateBy())) {
				others.add(inst.getSubject() + "(" + id + ")");
			} else {
				canDeleteIds.add(id);
			}
		}
		Map<String, Object> result = new HashMap<>();
		// The list prints as "[subject(id), subject(id)]". The message is "" when every id is
		// deletable.
		result.put("message", others.isEmpty() ? "" : "流程实例" + others + "不是您发起的，不能删除");
		result.put("canDeleteIds", String.join(",", canDeleteIds));
		return result;
	}
}
