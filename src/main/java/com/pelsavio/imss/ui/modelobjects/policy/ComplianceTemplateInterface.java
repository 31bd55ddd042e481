package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Where the compliance templates come from: the five built-in ones (codes 0..4, named from
 * imss6Policy as Rule names them) and the templates installed beside them, kept in
 * tb_compliance_template.
 */
public class ComplianceTemplateInterface extends BaseObject {
	/**
	 * The array position is the template code, so reordering changes which code maps to which
	 * name.
	 */
	private static final String[] BUILT_IN = { "GLBA", "HIPAA", "PCI.DSS", "SB.l386", "US.PII" };

	/** The built-in templates, then the installed ones by display name. */
	public static ArrayList<ComplianceTemplate> getComplianceTemplates() throws SQLException {
		ArrayList<ComplianceTemplate> list = new ArrayList<ComplianceTemplate>();
		for (int i = 0; i < BUILT_IN.length; i++) {
			// The code is stored as text such as "0"; the display name is looked up as
			// compliance.templateName.<entry>.
			list.add(new ComplianceTemplate(Integer.toString(i), policyRB.getMessage("compliance.templateName." + BUILT_IN[i])));
		}
		// An SQLException reaches the caller, and the built-in entries already added are lost with
		// it.
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getComplianceTemplates"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				list.add(new ComplianceTemplate(rs.getString("global_name"), rs.getString("display_name")));
			}
		}
		return list;
	}
}
