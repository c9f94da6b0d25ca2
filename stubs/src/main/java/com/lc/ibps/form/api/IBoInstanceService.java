// Stand-in for the form service's business data (see FormProvider).
package com.lc.ibps.form.api;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.cloud.entity.APIResult;

public interface IBoInstanceService {
	APIResult<DataObjectModel> getDataObject(String saveType, String id, String code, Integer version);

	APIResult<DataObjectModel> createDataObject(DataObjectVo vo);

	APIResult<Void> save(String code, Integer version, String id, String data);
}
