/*
 * A marker type for approval records; consumers such as BpmApprovalService cast it to the concrete
 * record.
 */
package com.lc.ibps.bpmn.api.model.task;

public interface IBpmTaskApproval {
}
