// Stand-in for the platform's sign-in context: the user is named by request header X-User-Id, the tenant by X-Tenant-Id.
package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.exception.BaseException;

public class ContextUtil {
	public static User getCurrentUser() {
		User user = User.of(header("X-User-Id"));
		if (user == null) {
			throw new BaseException("当前用户未登录或不存在");
		}
		return user;
	}

	public static String getCurrentUserId() {
		return getCurrentUser().getUserId();
	}

	public static String getCurrentTenantId() {
		return header("X-Tenant-Id");
	}

	private static String header(String name) {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attributes == null ? null : attributes.getRequest();
		return request == null ? null : request.getHeader(name);
	}
}
