/*
 * Loads keyword lists into Keyword objects and counts how many rules use each. getKeyword and
 * getKeywordList map rows through read. getUseNum fetches every rule through RuleDAO.getRuleList,
 * drops virus rules and rules that fail to parse, then counts, for each keyword id, the remaining
 * rules that reference it. Each method returns 1 on success and 2 on failure.
 */
package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/** Reads the keyword lists (tb_keyword). Results: 1 success, 2 failure. */
public class KeywordDAO extends BaseObject {

	/**
	 * Shared by both readers; setContent turns a null content column into an empty string.
	 */
	private static Keyword read(ResultSet rs) throws SQLException {
		Keyword k = new Keyword();
		k.setId(rs.getInt("id"));
		k.setName(rs.getString("name"));
		k.setMatchMethod(rs.getInt("match_method"));
		k.setTotalScore(rs.getInt("total_score"));
		k.setContent(rs.getString("content"));
		return k;
	}

	/** Puts keyword list id into key[0]; 2 when there is none. */
	public static int getKeyword(int id, Keyword[] key) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getKeyword"))) {
			st.setInt(1, id);
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next()) {
					// A missing id leaves key[0] untouched and returns the same code as an SQL
					// error.
					return 2;
				}
				key[0] = read(rs);
				return 1;
			}
		} catch (SQLException e) {
			debugLog.error("getKeyword " + id + " failed: " + e.getMessage());
			return 2;
		}
	}

	/** Fills list with every keyword list, by name. */
	public static int getKeywordList(ArrayList list) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getKeywordList"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				list.add(read(rs));
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getKeywordList failed: " + e.getMessage());
			return 2;
		}
	}

	/** Sets on each Keyword of list how many stored (non-virus) rules use it. */
	public static int getUseNum(ArrayList list) {
		ArrayList rules = new ArrayList();
		// If the rules can't be read, no use counts change.
		if (RuleDAO.getRuleList(rules, null) != 1) {
			return 2;
		}
		for (int i = 0; i < rules.size(); i++) {
			Rule r = (Rule) rules.get(i);
			if (r.isVirusRule() || !r.parseValue()) {
				// Nulling the slot rather than removing it keeps the indices stable in this loop;
				// the counting loop below skips nulls.
				rules.set(i, null);
			}
		}
		for (int k = 0; k < list.size(); k++) {
			Keyword kw = (Keyword) list.get(k);
			int n = 0;
			for (int i = 0; i < rules.size(); i++) {
				Rule r = (Rule) rules.get(i);
				if (r != null && r.isUsedKeyword(kw.getId())) {
					n++;
				}
			}
			kw.setUseNum(n);
		}
		return 1;
	}
}
