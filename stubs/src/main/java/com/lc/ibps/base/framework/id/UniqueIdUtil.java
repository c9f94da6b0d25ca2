// Stand-in for the platform's id generator.
package com.lc.ibps.base.framework.id;

import cn.hutool.core.util.IdUtil;

public class UniqueIdUtil {
	public static String getId() {
		return IdUtil.getSnowflakeNextIdStr();
	}
}
