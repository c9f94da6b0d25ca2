// Stand-in for the platform's signature check: a call to a @Signature method needs header X-Signature, the lower-case
// hex HMAC-SHA256 (key: setting bpm.signature.secret) of header X-Timestamp followed by the request URI; else 403.
package com.lc.ibps.base.framework.request.signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;

import cn.hutool.core.util.HexUtil;

@Configuration
public class SignatureInterceptor implements HandlerInterceptor, WebMvcConfigurer {
	@Value("${bpm.signature.secret:}")
	private String secret;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(this);
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		if (!(handler instanceof HandlerMethod) || !((HandlerMethod) handler).hasMethodAnnotation(Signature.class)) {
			return true;
		}
		String timestamp = request.getHeader("X-Timestamp");
		String signature = request.getHeader("X-Signature");
		if (StringUtil.isNotEmpty(secret) && timestamp != null && signature != null) {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String expected = HexUtil.encodeHexStr(mac.doFinal((timestamp + request.getRequestURI()).getBytes(StandardCharsets.UTF_8)));
			if (MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
				return true;
			}
		}
		response.sendError(HttpServletResponse.SC_FORBIDDEN, "签名校验失败");
		return false;
	}
}
