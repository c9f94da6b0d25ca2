// Stand-in for the platform's form service: form definitions are files <key>.form.json in bpm.define-dir
// ({"key","name","fields":[…],"rights":{"<nodeId>":{"<field>":"r"}},"bo":{"code","version","pk","fk","subBoDefs":[…]}});
// business data records are rows (id, code, version, JSON data) of its table FORM_BO_DATA.
package com.lc.ibps.form.provider;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.form.vo.FormPermissionVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;
import com.lc.ibps.form.api.IBoInstanceService;
import com.lc.ibps.form.api.IFormRightsMgrService;

@Service
@SuppressWarnings("unchecked")
public class FormProvider implements IBoDefService, IBoInstanceService, IFormRightsMgrService {
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Value("${bpm.define-dir:./definitions}")
	private String defineDir;

	@PostConstruct
	public void createTable() {
		jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS FORM_BO_DATA (ID_ VARCHAR(64) PRIMARY KEY, CODE_ VARCHAR(64), VERSION_ INT, DATA_ CLOB)");
	}

	@Override
	public APIResult<BoDefPo> getByFormKey(String formKey) {
		return call(() -> boDef((Map<String, Object>) form(formKey).get("bo")));
	}

	@Override
	public APIResult<String> manage(String defId) {
		return call(() -> JacksonUtil.toJsonString(bo(defId)));
	}

	@Override
	public APIResult<DataObjectModel> getDataObject(String saveType, String id, String code, Integer version) {
		return call(() -> {
			List<String> data = jdbcTemplate.queryForList("SELECT DATA_ FROM FORM_BO_DATA WHERE ID_ = ? AND CODE_ = ?", String.class, id, code);
			if (data.isEmpty()) {
				throw new BaseException("业务数据【" + id + "】不存在");
			}
			return model(code, data.get(0));
		});
	}

	@Override
	public APIResult<DataObjectModel> createDataObject(DataObjectVo vo) {
		return call(() -> model(vo.getBoCode(), vo.getData()));
	}

	@Override
	public APIResult<Void> save(String code, Integer version, String id, String data) {
		return call(() -> {
			jdbcTemplate.update("MERGE INTO FORM_BO_DATA (ID_, CODE_, VERSION_, DATA_) KEY (ID_) VALUES (?, ?, ?, ?)", id, code, version, data);
			return null;
		});
	}

	@Override
	public APIResult<String> getPermission2(FormPermissionVo vo) {
		return call(() -> {
			Map<String, Object> form = form(vo.getFormKey());
			Map<String, Object> rights = (Map<String, Object>) ((Map<String, Object>) form.getOrDefault("rights", Map.of()))
					.getOrDefault(String.valueOf(vo.getRightsMap().get("nodeId")), Map.of());
			Map<String, Object> permissions = new LinkedHashMap<>();
			((List<String>) form.get("fields")).forEach(field -> permissions.put(field, rights.getOrDefault(field, "e")));
			return JacksonUtil.toJsonString(permissions);
		});
	}

	private Map<String, Object> form(String key) throws Exception {
		File file = new File(defineDir, key + ".form.json");
		if (!file.isFile()) {
			throw new BaseException("表单【" + key + "】不存在");
		}
		return JacksonUtil.toMap(Files.readString(file.toPath()));
	}

	/** The BO definition of that code, from the form that holds it. */
	private Map<String, Object> bo(String code) throws Exception {
		File[] files = new File(defineDir).listFiles((dir, name) -> name.endsWith(".form.json"));
		for (File file : files == null ? new File[0] : files) {
			Map<String, Object> bo = (Map<String, Object>) form(file.getName().replace(".form.json", "")).get("bo");
			if (bo != null && bo.get("code").equals(code)) {
				return bo;
			}
		}
		throw new BaseException("业务对象【" + code + "】不存在");
	}

	private static BoDefPo boDef(Map<String, Object> bo) {
		BoDefPo boDef = new BoDefPo();
		boDef.setId((String) bo.get("code"));
		boDef.setCode((String) bo.get("code"));
		boDef.setVersion((Integer) bo.get("version"));
		return boDef;
	}

	private DataObjectModel model(String code, String data) throws Exception {
		DataObjectModel model = new DataObjectModel();
		model.setBoDef(boDef(bo(code)));
		model.setDefId(code);
		model.setData(data);
		return model;
	}

	private static <T> APIResult<T> call(Callable<T> work) {
		APIResult<T> result = new APIResult<T>();
		try {
			result.setData(work.call());
		} catch (Exception e) {
			result.setState(StateEnum.ERROR.getCode());
			result.setCause(e.getMessage());
		}
		return result;
	}
}
