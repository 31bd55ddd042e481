package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A keyword list of the subject/body/header/attachment-content criteria, stored in tb_keyword:
 * name, match method (0 score, 1 any, 2 all ...), total score and the encoded item list
 * (content). Rules name keyword lists by id (the shared named-object sequence). The items
 * themselves (KeywordItem) and their encoding belong to the keyword screen.
 */
public class Keyword extends BaseObject {
	private int id;
	private String name = "";
	private int matchMethod;
	private int totalScore;
	private String content = "";
	private ArrayList items = new ArrayList();
	private int useNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMatchMethod() {
		return matchMethod;
	}

	public void setMatchMethod(int matchMethod) {
		this.matchMethod = matchMethod;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	/** The encoded item list, as stored. */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content == null ? "" : content;
	}

	public ArrayList getItems() {
		return items;
	}

	/** How many stored rules use this list (set by KeywordDAO.getUseNum). */
	public int getUseNum() {
		return useNum;
	}

	public void setUseNum(int useNum) {
		this.useNum = useNum;
	}

	/** Sort helpers of the keyword list page: type 0 compares names, 1 the match method. */
	public boolean greatThan(Keyword other, int sortType) {
		return compare(other, sortType) > 0;
	}

	public boolean littleThan(Keyword other, int sortType) {
		return compare(other, sortType) < 0;
	}

	private int compare(Keyword other, int sortType) {
		if (sortType == 1) {
			return matchMethod - other.matchMethod;
		}
		return name.compareToIgnoreCase(other.name);
	}

	/** Stores this list as a new one (id set); false on failure or when the name is taken. */
	public boolean insert() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.insertKeyword"))) {
			st.setString(1, name);
			st.setInt(2, matchMethod);
			st.setInt(3, totalScore);
			st.setString(4, content);
			try (ResultSet rs = st.executeQuery()) {
				rs.next();
				id = rs.getInt(1);
			}
			return true;
		} catch (SQLException e) {
			debugLog.error("insert keyword " + name + " failed: " + e.getMessage());
			return false;
		}
	}

	public boolean update() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.updateKeyword"))) {
			st.setString(1, name);
			st.setInt(2, matchMethod);
			st.setInt(3, totalScore);
			st.setString(4, content);
			st.setInt(5, id);
			return st.executeUpdate() == 1;
		} catch (SQLException e) {
			debugLog.error("update keyword " + id + " failed: " + e.getMessage());
			return false;
		}
	}

	public boolean delete() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.deleteKeyword"))) {
			st.setInt(1, id);
			return st.executeUpdate() == 1;
		} catch (SQLException e) {
			debugLog.error("delete keyword " + id + " failed: " + e.getMessage());
			return false;
		}
	}

	/** Stores a copy named "Copy of <name>" (GlobalAccess.getStrCopyOf()); this object is unchanged. */
	public boolean copy() {
		Keyword k = new Keyword();
		k.name = GlobalAccess.getStrCopyOf() + " " + name;
		k.matchMethod = matchMethod;
		k.totalScore = totalScore;
		k.content = content;
		return k.insert();
	}
}
