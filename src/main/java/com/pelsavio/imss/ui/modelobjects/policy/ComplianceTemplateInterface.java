package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Where the compliance templates come from: the templates installed beside the five built-in
 * ones (codes 0..4, named from imss6Policy), kept in tb_compliance_template.
 */
public class ComplianceTemplateInterface extends BaseObject {

	/** The installed templates, by display name. */
	public static ArrayList<ComplianceTemplate> getComplianceTemplates() throws SQLException {
		ArrayList<ComplianceTemplate> list = new ArrayList<ComplianceTemplate>();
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
