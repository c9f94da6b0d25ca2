// Stand-in for the form service's BO definitions (see FormProvider).
package com.lc.ibps.form.api;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.cloud.entity.APIResult;

public interface IBoDefService {
	APIResult<BoDefPo> getByFormKey(String formKey);

	/** The BO definition's JSON: code, version, pk, fk, subBoDefs. */
	APIResult<String> manage(String defId);
}
