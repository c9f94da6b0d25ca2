// Stand-in for the form service's field rights (see FormProvider).
package com.lc.ibps.form.api;

import com.lc.ibps.api.form.vo.FormPermissionVo;
import com.lc.ibps.cloud.entity.APIResult;

public interface IFormRightsMgrService {
	/** The form's fields as JSON {field: right}: e (edit) unless the node's rights say otherwise. */
	APIResult<String> getPermission2(FormPermissionVo vo);
}
