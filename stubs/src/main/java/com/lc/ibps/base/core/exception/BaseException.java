// Stand-in for the platform's base exception.
package com.lc.ibps.base.core.exception;

public class BaseException extends RuntimeException {
	public BaseException(String message) {
		super(message);
	}
}
