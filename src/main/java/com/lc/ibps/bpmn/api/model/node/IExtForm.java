/*
 * Exposes the category of an extension form.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.model.form.FormCategory;

public interface IExtForm {
	FormCategory getType();
}
