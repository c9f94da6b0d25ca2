/*
 * Exposes a form's category, key, source and data.
 */
package com.lc.ibps.bpmn.api.model.form;

public interface IFormModel {
	FormCategory getType();

	String getKey();

	String getFormSource();

	String getFormData();
}
