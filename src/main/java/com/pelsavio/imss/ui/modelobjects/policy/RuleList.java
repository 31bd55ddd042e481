package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rule list page's model: the rules that pass the filter (as RuleSummary rows), sorted and
 * cut into pages. Sort types: 0 name, 1 action, 2 order, 3 last modified, 4 status; sorting by
 * the type already in use turns the direction round.
 */
public class RuleList extends BaseObject {

	private RuleFilter filter;
	private ArrayList list = new ArrayList();
	private int pageSize = 15;
	private int pageNum = 1;
	private int sortType = 2;
	private boolean ascending = true;
	private boolean containAllRule = true;
	private boolean vsapiWorking;
	private boolean spsWorking;

	public RuleFilter getFilter() {
		return filter;
	}

	public void setFilter(RuleFilter filter) {
		this.filter = filter;
	}

	/** Every rule that passed the filter, in the current sort. */
	public ArrayList getList() {
		return list;
	}

	/** The rules of the current page. */
	public ArrayList getPageList() {
		// Clamps to 1..total, so an out-of-range page shows the nearest real page. With 20 rules,
		// size 15 and pageNum 9, this shows page 2; pageNum 0 or below shows page 1.
		int page = Math.max(1, Math.min(pageNum, getTotalPage()));
		int from = (page - 1) * pageSize;
		int to = Math.min(list.size(), from + pageSize);
		// from >= to only for an empty list. The copy keeps callers' changes away from the list.
		return from >= to ? new ArrayList() : new ArrayList(list.subList(from, to));
	}

	public int getPageSize() {
		return pageSize;
	}

	/** Sizes below 1 are taken as 1. */
	public void setPageSize(int pageSize) {
		// This also keeps getTotalPage from dividing by zero.
		this.pageSize = pageSize < 1 ? 1 : pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		// The value is not checked here; getPageList clamps it when it reads it.
		this.pageNum = pageNum;
	}

	/** The number of pages; an empty list has one (empty) page. */
	public int getTotalPage() {
		// Rounds up: 31 rules at 15 a page gives (31 + 14) / 15 = 3 pages.
		return list.size() == 0 ? 1 : (list.size() + pageSize - 1) / pageSize;
	}

	public int getTotalCount() {
		return list.size();
	}

	public int getSortType() {
		return sortType;
	}

	public boolean isAscending() {
		return ascending;
	}

	/** Sorts by type, ascending. */
	public void setSortType(int type) {
		sortType = type;
		// Unlike sortBy, the same type again still sorts ascending.
		ascending = true;
		sort();
	}

	/** Sorts by type; when it is the type already in use the direction turns round. */
	public void sortBy(int type) {
		if (type == sortType) {
			ascending = !ascending;
		} else {
			sortType = type;
			ascending = true;
		}
		sort();
	}

	public boolean isContainAllRule() {
		return containAllRule;
	}

	/** True when the list holds every rule (no filter), so the order can be changed from it. */
	public void setContainAllRule(boolean containAllRule) {
		this.containAllRule = containAllRule;
	}

	/** The licence state of the antivirus (vsapi) and anti-spam (sps) products. */
	public void setPRStatus(boolean vsapi, boolean sps) {
		vsapiWorking = vsapi;
		spsWorking = sps;
	}

	public boolean isVsapiWorking() {
		return vsapiWorking;
	}

	public boolean isSpsWorking() {
		return spsWorking;
	}

	/** Re-reads the rules that pass the filter and sorts them by the current sort. */
	public void retrieve(Locale locale) {
		// A null locale keeps the one already set.
		if (locale != null) {
			setLocale(locale);
		}
		if (filter == null) {
			filter = new RuleFilter();
		}
		ArrayList rows = new ArrayList();
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getRuleList"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				if (filter.pass(rs) < 0) {
					continue;
				}
				rows.add(summarize(rs));
			}
		} catch (SQLException e) {
			debugLog.error("retrieve rule list failed: " + e.getMessage());
		}
		// A new list replaces the old one, so lists already handed out by getList keep the old
		// rows.
		list = rows;
		sort();
	}

	private RuleSummary summarize(ResultSet rs) throws SQLException {
		RuleSummary s = new RuleSummary();
		s.setRuleId(rs.getInt("rule_id"));
		s.setRuleName(rs.getString("rule_name"));
		s.setRuleOrder(rs.getInt("rule_order"));
		String by = rs.getString("modify_by");
		s.setModifyBy(by == null ? "" : by);
		Timestamp t = rs.getTimestamp("last_modify_time");
		// A missing time gives a null date (sorted as 0, the oldest) and empty text.
		s.setLastModifiedDate(t == null ? null : new Date(t.getTime()));
		s.setLastModifiedTime(t == null ? "" : t.toString());
		Rule rule = new Rule(localVal);
		rule.setVirusRule(rs.getInt("has_virus_filter") == 1);
		rule.setValue(rs.getString("rule_value"));
		s.setVirusRule(rule.isVirusRule());
		// A value that does not parse still gets a row, with the defaults: disabled, route 0,
		// action 0 and empty summaries.
		if (rule.parseValue()) {
			s.setEnabled(rule.getRuleEnabled());
			s.setRoute(rule.getDirection());
			s.setShownAction(rule.getShownAction());
			s.setHasMultiActions(rule.isHasMultiActions());
			s.setFromSummary(rule.getFromSummary());
			s.setToSummary(rule.getToSummary());
		} else {
			debugLog.error("rule " + s.getRuleId() + " value does not parse");
		}
		return s;
	}

	/** Shows each rule's modification time in the admin's locale. */
	public void formatTime(Locale locale) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
				locale == null ? Locale.getDefault() : locale);
		for (int i = 0; i < list.size(); i++) {
			RuleSummary s = (RuleSummary) list.get(i);
			// Rows without a date keep their empty text.
			if (s.getLastModifiedDate() != null) {
				s.setLastModifiedTime(df.format(s.getLastModifiedDate()));
			}
		}
	}

	/** Built-in rules (order 0 or below) come after the others in order sorting. */
	private static long orderKey(RuleSummary s) {
		// Uses long so that Integer.MAX_VALUE minus a negative order cannot overflow. Order 3
		// gives key 3, order 0 gives MAX_VALUE, and order -2 gives MAX_VALUE + 2, so the lower an
		// order below 1 is, the later it sorts.
		return s.getRuleOrder() > 0 ? s.getRuleOrder() : (long) Integer.MAX_VALUE - s.getRuleOrder();
	}

	private void sort() {
		Comparator<Object> c;
		switch (sortType) {
		case 0:
			c = new Comparator<Object>() {
				public int compare(Object a, Object b) {
					return ((RuleSummary) a).getRuleName().compareToIgnoreCase(((RuleSummary) b).getRuleName());
				}
			};
			break;
		case 1:
			c = new Comparator<Object>() {
				public int compare(Object a, Object b) {
					return Integer.compare(((RuleSummary) a).getShownAction(), ((RuleSummary) b).getShownAction());
				}
			};
			break;
		case 3:
			c = new Comparator<Object>() {
				public int compare(Object a, Object b) {
					Date da = ((RuleSummary) a).getLastModifiedDate();
					Date db = ((RuleSummary) b).getLastModifiedDate();
					long x = da == null ? 0 : da.getTime();
					long y = db == null ? 0 : db.getTime();
					return Long.compare(x, y);
				}
			};
			break;
		case 4:
			c = new Comparator<Object>() {
				public int compare(Object a, Object b) {
					// false sorts before true, so ascending lists disabled rules first.
					return Boolean.compare(((RuleSummary) a).isEnabled(), ((RuleSummary) b).isEnabled());
				}
			};
			break;
		// Type 2 and any unknown type sort by order alone.
		default:
			c = null;
		}
		final Comparator<Object> primary = c;
		Comparator<Object> byOrder = new Comparator<Object>() {
			public int compare(Object a, Object b) {
				// Ties on the chosen key fall back to rule order, so equal rows keep a repeatable
				// sequence.
				int r = primary == null ? 0 : primary.compare(a, b);
				if (r == 0) {
					r = Long.compare(orderKey((RuleSummary) a), orderKey((RuleSummary) b));
				}
				return r;
			}
		};
		List<Object> l = list;
		// Reversing turns the tie-break round too, so descending ties run from last order to
		// first.
		Collections.sort(l, ascending ? byOrder : Collections.reverseOrder(byOrder));
	}
}
