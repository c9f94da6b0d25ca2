// Stand-in for the platform's user: users come from settings bpm.users.<id>=<full name>, super users from bpm.super-users.
package com.lc.ibps.api.base.model;

import java.util.Arrays;

import com.lc.ibps.base.core.util.AppUtil;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class User {
	private String userId;
	private String fullname;
	private boolean isSuper;

	/** The user of that id, or null when the settings name none. */
	public static User of(String userId) {
		String fullname = userId == null ? null : AppUtil.getProperty("bpm.users." + userId);
		if (fullname == null) {
			return null;
		}
		String supers = AppUtil.getProperty("bpm.super-users", String.class, "");
		return new User(userId, fullname, Arrays.asList(supers.split("\\s*,\\s*")).contains(userId));
	}
}
