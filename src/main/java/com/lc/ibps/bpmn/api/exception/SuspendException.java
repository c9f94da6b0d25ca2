/*
 * A BaseException subtype that carries only a message, so this case can be caught separately.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

public class SuspendException extends BaseException {
	public SuspendException(String message) {
		super(message);
	}
}
