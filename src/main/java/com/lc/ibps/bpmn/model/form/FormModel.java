package com.lc.ibps.bpmn.model.form;

import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.form.IFormModel;
import com.lc.ibps.bpmn.api.model.node.IExtForm;

import lombok.Data;

/** A form: the process's ext:form, and the form model that a page shows. */
@Data
public class FormModel implements IExtForm, IFormModel {
	private FormCategory type;
	private String key;
	/**
	 * Holds "bpm" unless something sets another source.
	 */
	private String formSource = "bpm";
	private String formData;
}
