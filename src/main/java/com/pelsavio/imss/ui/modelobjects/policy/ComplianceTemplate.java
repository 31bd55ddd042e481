package com.pelsavio.imss.ui.modelobjects.policy;

import java.io.Serializable;

/**
 * A compliance template of the compliance criterion: the global name stored in rules and the
 * name shown to the admin.
 */
public class ComplianceTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Built-in templates hold their code 0..4 as decimal text; installed ones hold global_name
	 * from the table.
	 */
	private String globalName;
	private String displayName;

	public ComplianceTemplate(String globalName, String displayName) {
		this.globalName = globalName;
		this.displayName = displayName;
	}

	public String getGlobalName() {
		return globalName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
