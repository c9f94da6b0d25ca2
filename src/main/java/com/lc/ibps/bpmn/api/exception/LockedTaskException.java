/*
 * A BaseException subtype that carries only a message, so this case can be caught on its own.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

public class LockedTaskException extends BaseException {
	public LockedTaskException(String message) {
		super(message);
	}
}
