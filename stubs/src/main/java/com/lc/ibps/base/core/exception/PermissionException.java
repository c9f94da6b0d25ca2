// Stand-in for the platform's permission exception.
package com.lc.ibps.base.core.exception;

public class PermissionException extends BaseException {
	public PermissionException(String message) {
		super(message);
	}
}
