/*
 * A BaseException subtype that carries only a message, so callers can catch this case on its own.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

public class HandlingTaskException extends BaseException {
	public HandlingTaskException(String message) {
		super(message);
	}
}
