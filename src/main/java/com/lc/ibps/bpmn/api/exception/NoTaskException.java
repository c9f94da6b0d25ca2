/*
 * A BaseException subtype that carries only a message, so callers can catch this case separately.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

public class NoTaskException extends BaseException {
	public NoTaskException(String message) {
		super(message);
	}
}
