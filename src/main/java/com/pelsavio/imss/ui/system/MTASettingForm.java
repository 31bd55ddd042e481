package com.pelsavio.imss.ui.system;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.FormPropertyConfig;

/**
 * The MTA screens' form (struts-config-mta.xml). MTASettingAction reads a ticked checkbox as a
 * value that is not null and an unticked one as null, and puts Booleans into the same fields;
 * those fields are typed java.lang.Object, whose "initial" value DynaActionForm would make "".
 * Here such a field without an initial value is null until the request gives it a value.
 */
public class MTASettingForm extends DynaActionForm {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// super.reset applies the configured initial values first; the loop then sets only
		// Object-typed fields that have no initial value back to null, so an untouched checkbox
		// reads as unticked.
		super.reset(mapping, request);
		FormPropertyConfig[] props = mapping.getModuleConfig().findFormBeanConfig(mapping.getName()).findFormPropertyConfigs();
		for (int i = 0; i < props.length; i++) {
			if ("java.lang.Object".equals(props[i].getType()) && props[i].getInitial() == null) {
				dynaValues.put(props[i].getName(), null);
			}
		}
	}
}
