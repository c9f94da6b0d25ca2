// Stand-in for the form service's rights request: the form, the user, and flowKey/nodeId in rightsMap.
package com.lc.ibps.api.form.vo;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FormPermissionVo {
	private String formSource;
	private String userId;
	private String formKey;
	private Map<String, String> rightsMap;
}
