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
	/**
	 * content is never null. It starts as "" and setContent maps null to "", so parseContent can
	 * split it directly.
	 */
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

	/**
	 * Match method order is the int difference, so 2 against 0 gives 2. Any sort type other than 1
	 * compares names ignoring case.
	 */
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
			// The insert statement returns the new id as a result row, which is why executeQuery
			// is used. Column 1 becomes id.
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
			// True only when exactly one row has this id. An unknown id gives false with nothing
			// logged.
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
		// Only the encoded content is copied, not items, so serialize() must run first for item
		// edits to reach the copy. The copy's id comes from insert().
		k.name = GlobalAccess.getStrCopyOf() + " " + name;
		k.matchMethod = matchMethod;
		k.totalScore = totalScore;
		k.content = content;
		return k.insert();
	}

	// == keyword screen: the item list and its encoding ==
	// content holds one line per item: "id;caseSensitive(0|1);weight;expression".

	private String itemsSummary = "";

	/** Encodes the items into content. */
	public void serialize() {
		// Item id 3, case-sensitive, weight 5, expression "a;b" gives the line "3;1;5;a;b". The
		// expression goes last so it may hold ';'.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			KeywordItem item = (KeywordItem) items.get(i);
			sb.append(item.getId()).append(';').append(item.isCaseSensitive() ? '1' : '0').append(';')
					.append(item.getWeight()).append(';').append(item.getExpression()).append('\n');
		}
		content = sb.toString();
	}

	/** Fills the items from content; false (items left as they were) when a line is malformed. */
	public boolean parseContent() {
		ArrayList parsed = new ArrayList();
		String[] lines = content.split("\n");
		for (int i = 0; i < lines.length; i++) {
			// Blank lines are skipped, so an empty content gives an empty item list.
			if (lines[i].length() == 0) {
				continue;
			}
			// Limit 4 keeps every later ';' in f[3], so "3;1;5;a;b" reads back as expression
			// "a;b". Only a case flag of exactly 0 or 1 is accepted.
			String[] f = lines[i].split(";", 4);
			if (f.length < 4 || !(f[1].equals("0") || f[1].equals("1"))) {
				debugLog.error("keyword " + id + ": bad item line '" + lines[i] + "'");
				return false;
			}
			KeywordItem item = new KeywordItem();
			try {
				item.setId(Integer.parseInt(f[0]));
				item.setWeight(Integer.parseInt(f[2]));
			} catch (NumberFormatException e) {
				debugLog.error("keyword " + id + ": bad item line '" + lines[i] + "'");
				return false;
			}
			item.setCaseSensitive(f[1].equals("1"));
			item.setExpression(f[3]);
			parsed.add(item);
		}
		items.clear();
		items.addAll(parsed);
		return true;
	}

	/**
	 * Builds the list page's summary of the expressions (getItemsSummary: the expressions joined by
	 * ", ", cut after 100 characters); false when content can't be parsed.
	 */
	public boolean stringSplit() {
		if (!parseContent()) {
			itemsSummary = "";
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(((KeywordItem) items.get(i)).getExpression());
		}
		// The summary is cut at 100 characters with "..." appended, so a 150-character join shows
		// as 103 characters.
		itemsSummary = sb.length() > 100 ? sb.substring(0, 100) + "..." : sb.toString();
		return true;
	}

	public String getItemsSummary() {
		return itemsSummary;
	}

	/**
	 * Marks the items at the given positions of the item list case-sensitive and the others not
	 * (positions as strings; null entries are skipped).
	 */
	public void setCaseSensitiveItems(String[] positions) {
		// All flags are cleared first, so any item not named ends up case-insensitive.
		// Out-of-range positions are ignored, and non-numeric ones are logged and ignored.
		for (int i = 0; i < items.size(); i++) {
			((KeywordItem) items.get(i)).setCaseSensitive(false);
		}
		for (int i = 0; positions != null && i < positions.length; i++) {
			if (positions[i] == null) {
				continue;
			}
			try {
				int pos = Integer.parseInt(positions[i].trim());
				if (pos >= 0 && pos < items.size()) {
					((KeywordItem) items.get(pos)).setCaseSensitive(true);
				}
			} catch (NumberFormatException e) {
				debugLog.error("keyword " + id + ": bad item position " + positions[i]);
			}
		}
	}

	/** Sets item weights from "itemId,weight" entries; malformed entries are skipped. */
	public void setItemsScore(String[] scores) {
		for (int i = 0; scores != null && i < scores.length; i++) {
			if (scores[i] == null) {
				continue;
			}
			// An entry without a comma fails at f[1] and is caught together with the number
			// errors. Every item with a matching id gets the weight, so "3, 5" sets weight 5 on
			// item 3. Unknown ids change nothing.
			String[] f = scores[i].split(",");
			try {
				int itemId = Integer.parseInt(f[0].trim());
				int weight = Integer.parseInt(f[1].trim());
				for (int j = 0; j < items.size(); j++) {
					if (((KeywordItem) items.get(j)).getId() == itemId) {
						((KeywordItem) items.get(j)).setWeight(weight);
					}
				}
			} catch (RuntimeException e) {
				debugLog.error("keyword " + id + ": bad item score " + scores[i]);
			}
		}
	}
}
