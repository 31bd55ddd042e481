/*
 * Builds and runs paged searches over policy event log tables that are split by time, and loads
 * the policy events of a single message. getPolicyEventSubmit turns the search values into a where
 * clause. On platform 2 it uses ? placeholders and collects their values in a list, in the same
 * order. On other platforms it writes escaped literals straight into the SQL. getQueryPolEvent
 * then counts matches in each split table in the time range, works out which tables and offsets
 * cover the requested page, and reads those rows into PolicyLogrec objects. Methods return 1 on
 * success and 2 on failure.
 */
package com.pelsavio.imss.ui.modelobjects.logs;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.SplitTableDAO;
import com.pelsavio.imss.ui.modelobjects.common.SplitTableRecordInfo;
import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * All methods are static and keep no state of their own between calls.
 */
public class LogQueryPolDAO extends BaseObject
{
	/**
	 * Maps a sort field index to a quoted column name, using the alias p or l. Any index without a
	 * case, such as 2, 7, 12 to 15 or a negative value, gives "".
	 */
	private static String getSortFieldName(int sortField)
	{
		String retStr = "";
		switch (sortField)
		{
			case 0:
				retStr = "p.\"time_date\"";
				break;
			case 1:
				retStr = "l.\"scanner_name\"";
				break;
			case 3:
				retStr = "p.\"rule_name\"";
				break;
			case 4:
				retStr = "p.\"virus_name\"";
				break;
			case 5:
				retStr = "p.\"virus_type\"";
				break;
			case 6:
				retStr = "p.\"msg_subject\"";
				break;
			case 8:
				retStr = "p.\"attach_name\"";
				break;
			case 9:
				retStr = "p.\"smtp_sender\"";
				break;
			case 10:
				retStr = "p.\"smtp_rcpt\"";
				break;
			case 11:
				retStr = "p.\"msg_size\"";
				break;
			case 16:
				retStr = "p.\"original_msg_id\"";
				break;
			default:
				break;
		}
		
		return retStr;
	}
	
	// Returns the where clause fragment for the given filter type
	private static String getFilterTypeStr(int filterType)
	{
		// Codes 2 to 8 each test one or two flag columns for '1', and code 1 tests for a non-empty
		// rule name. Any other code, such as 0, adds no condition. Each fragment starts with
		// "and", so it can follow the date range directly.
		String strFilterType = "";
		switch (filterType)
		{
			case 1:
			{
				// a non-empty rule name means a rule violation
				strFilterType = " and (p.rule_name<>'') ";
				break;
			}
			case 2:
			{
				strFilterType = " and (p.filter_type_virus ='1') ";
				break;
			}
			case 3:
			{
				strFilterType = " and (p.filter_type_spam ='1' or p.filter_type_phishing='1') ";
				break;
			}
			case 4:
			{
				strFilterType = " and (p.filter_type_attachment ='1') ";
				break;
			}
			case 5:
			{
				strFilterType = " and (p.filter_type_size ='1') ";
				break;
			}
			case 6:
			{
				strFilterType = " and (p.filter_type_content ='1') ";
				break;
			}
			case 7:
			{
				strFilterType = " and (p.filter_type_other ='1') ";
				break;
			}
			case 8:
			{
				strFilterType = "and ( p.filter_type_malformed='1' or p.filter_type_unscanned ='1')";
				break;
			}
			default:
			{
				break;
			}
		}
		
		return strFilterType;
	}
	
	// Builds the recipient filter from addresses separated with ;
	private static String parseReci(String reci)
	{
		// Passes a fresh list, so any placeholder values collected on platform 2 are dropped and
		// only the SQL text comes back.
		return parseReci(reci, new ArrayList<String>());
	}
	
	// Builds the recipient filter from addresses separated with ;
	private static String parseReci(String reci, List<String> qStrs)
	{
		StringBuffer buf = new StringBuffer("");
		
		List rt = Utility.StrSpliteToList(reci, ";");
		
		if ((rt != null) && (rt.size() > 0))
		{
			buf.append(" and (");
			
			for (int i = 0; i < rt.size(); i++)
			{
				String tmp = ((String) rt.get(i)).trim();
				
				if (2 == GlobalAccess.getPlatform())
				{
					if (tmp.length() > 0)
					{
						// A * switches the test to LIKE. escapeLikeClause runs before * is turned
						// into %, so it only sees the user's own characters.
						if (tmp.indexOf("*") >= 0)
						{
							tmp = Utility.escapeLikeClause(tmp, GlobalAccess.getPlatform());
							tmp = tmp.replace('*', '%');
							buf.append(" (upper(p.smtp_rcpt) LIKE upper( ? )) ");
							qStrs.add(tmp);
						}
						else
						{
							buf.append(" (upper(p.smtp_rcpt) = upper( ? )) ");
							qStrs.add(tmp);
						}
						
						// The separator follows every entry except the last, so the group reads "
						// a or b " with no trailing or.
						if (i != (rt.size() - 1))
						{
							buf.append(" or ");
						}
					}
				}
				else
				{
					// support the wildcard "*" as 0 or any number of characters
					if (tmp.indexOf("*") >= 0)
					{
						// On this platform, percent signs go through replacePercentageSign and *
						// becomes %. The Java literal then puts two backslashes before each _ in
						// the SQL text.
						tmp = Utility.replacePercentageSign(tmp);
						tmp = tmp.replace("*", "%"); // support the wildcard "*" as 0 or any number of characters
						tmp = tmp.replace("_", "\\\\_");
						buf.append(" (upper(p.smtp_rcpt) LIKE upper('" + tmp + "')) ");
					}
					else
					{
						buf.append(" (upper(p.smtp_rcpt) = upper('" + tmp + "')) ");
					}
					if (i != (rt.size() - 1))
					{
						buf.append(" or ");
					}
				}
			}
			
			buf.append(" ) ");
		}
		return buf.toString();
	}
	
	// Builds the attachment filter from names separated with ;
	private static String parseAttachment(String atta , List<String> qStrs)
	{
		// Same shape as parseReci but tests p.attach_name. On platform 2 the values go into qStrs
		// in order; elsewhere they are inlined. Empty input from the split gives "".
		StringBuffer buf = new StringBuffer("");
		
		List rt = Utility.StrSpliteToList(atta, ";");
		if ((rt != null) && (rt.size() > 0))
		{
			buf.append(" and (");
			
			for (int i = 0; i < rt.size(); i++)
			{
				String tmp = ((String) rt.get(i)).trim();
				
				if (2 == GlobalAccess.getPlatform())
				{
					if (tmp.length() > 0)
					{
						if (tmp.indexOf("*") >= 0)
						{
							tmp = Utility.escapeLikeClause(tmp, GlobalAccess.getPlatform());
							tmp = tmp.replace('*', '%');
							buf.append(" (upper(p.attach_name) LIKE upper( ? )) ");
							qStrs.add(tmp);
						}
						else
						{
							buf.append(" (upper(p.attach_name) = upper( ? )) ");
							qStrs.add(tmp);
						}
						if (i != (rt.size() - 1))
						{
							buf.append(" or ");
						}
					}
				}
				else
				{
					// support the wildcard "*" as 0 or any number of characters
					if (tmp.indexOf("*") >= 0)
					{
						tmp = Utility.replacePercentageSign(tmp);
						tmp = tmp.replace("_", "\\\\_");
						tmp = tmp.replace("*", "%"); // support the wildcard "*" as 0 or any number of characters
						buf.append(" (upper(p.attach_name) LIKE upper('" + tmp + "')) ");
					}
					else
					{
						buf.append(" (upper(p.attach_name) = upper('" + tmp + "')) ");
					}
					
					if (i != (rt.size() - 1))
					{
						buf.append(" or ");
					}
				}
			}
			
			buf.append(" ) ");
		}
		return buf.toString();
	}
	
	/**
	 * Policy event query submit
	 * 
	 * @param adminId           - admin id
	 * @param filterType        - filter type
	 * @param startTime         - start time
	 * @param endTime           - end time
	 * @param sender            - sender filter string
	 * @param recipient         - recipient filter string
	 * @param subject           - subject filter string
	 * @param attachment        - attachment filter string
	 * @param rule              - rule filter string
	 * @param msgID             - message id filter string
	 * @param pageSize          - page size
	 * @param firstItemNum      - first item number
	 * @param sortField         - sort field
	 * @param orderType         - order type
	 * @param retLongs          - returned record number
	 * @param policyLogrecs     - returned record list
	 * @return 1 on success, 2 on failure
	 */
	public static int getPolicyEventSubmit(int adminId, int filterType, long startTime, long endTime, String sender, String recipient, String subject, String attachment, String rule, String msgID, int pageSize, int firstItemNum, int sortField, int orderType, long[] retLongs, List policyLogrecs)
	{
		debugLog.debug("Enter getSysEventSubmit() in LogQueryPolDAO.");
		
		// extend the end time by 60s
		endTime = endTime + 60 * 1000;
		
		// The clause starts with " where " and the date range, so every later fragment is appended
		// as " and ...". qStrs holds placeholder values in the order their ? marks appear.
		StringBuffer where = new StringBuffer(" where ");
		List<String> qStrs = new ArrayList<String>();
		boolean isOnlyUsePolicy = true;
		
		String strStartTime = Utility.timeToStr(startTime, "");
		String strEndTime = Utility.timeToStr(endTime, "");
		// Times are converted to strings and written inline on every platform. The range includes
		// the start and excludes the end, so with the extra minute an endTime of 10:00:00 admits
		// rows before 10:01:00.
		String dateWhere = " (p.\"time_date\" >= '" + strStartTime + "' and p.\"time_date\" <'" + strEndTime + "') ";
		where.append(dateWhere);
		
		// set filter type
		String filterWhere = getFilterTypeStr(filterType);
		if (filterWhere.length() > 0)
		{
			where.append(filterWhere);
		}
		
		// Each text filter applies only when it is non-blank after trimming. A null argument would
		// throw NullPointerException here, so callers must pass "" for unused fields.
		if (sender.trim().length() > 0)
		{
			isOnlyUsePolicy = false;
			
			// On platform 2 the value is bound as a parameter. The ? is appended to where and its
			// value to qStrs together, so their positions line up.
			if (2 == GlobalAccess.getPlatform())
			{
				String transStr = sender.trim();
				
				// support the wildcard "*" as 0 or any number of characters
				if (transStr.indexOf("*") >= 0)
				{
					transStr = Utility.escapeLikeClause(transStr, GlobalAccess.getPlatform());
					transStr = transStr.replace('*', '%');
					where.append(" and (upper(p.smtp_sender) LIKE upper( ? )) ");
					qStrs.add(transStr);
				}
				else
				{
					where.append(" and (upper(p.smtp_sender) = upper( ? )) ");
					qStrs.add(transStr);
				}
			}
			else
			{
				// On other platforms escapeData runs before trimming, and the result is inlined as
				// a quoted literal. For a wildcard, _ is escaped, percent signs pass through
				// replacePercentageSign, and only then does * become %, so the new % stays a
				// wildcard.
				String transStr = Utility.escapeData(sender).trim();
				
				// support the wildcard "*" as 0 or any number of characters
				if (transStr.indexOf("*") >= 0)
				{
					transStr = transStr.replace("_", "\\\\_");
					transStr = Utility.replacePercentageSign(transStr);
					transStr = transStr.replace('*', '%');
					String whr = " and (upper(p.smtp_sender) LIKE upper('" + transStr + "')) ";
					where.append(whr);
				}
				else
				{
					where.append(" and (upper(p.smtp_sender) = upper('" + transStr + "')) ");
				}
			}
		}
		
		if (recipient.trim().length() > 0)
		{
			isOnlyUsePolicy = false;
			// parseReci does the ; splitting itself. On platforms other than 2 the text is escaped
			// first, because parseReci inlines it.
			String transStr = (2 == GlobalAccess.getPlatform()) ? recipient.trim() : Utility.escapeData(recipient).trim();
			where.append(parseReci(transStr, qStrs));
		}
		
		if (subject.trim().length() > 0)
		{
			isOnlyUsePolicy = false;
			
			if (2 == GlobalAccess.getPlatform())
			{
				String transStr = subject.trim();
				if (transStr.indexOf("*") >= 0)
				{
					transStr = Utility.escapeLikeClause(transStr, GlobalAccess.getPlatform());
					transStr = transStr.replace('*', '%');
					String whr = " and (upper(p.msg_subject) LIKE upper( ? )) ";
					qStrs.add(transStr);
					where.append(whr);
				}
				else
				{
					String whr = " and (upper(p.msg_subject) = upper( ? )) ";
					qStrs.add(transStr);
					where.append(whr);
				}
			}
			else
			{
				String transStr = Utility.escapeData(subject).trim();
				
				if (transStr.indexOf("*") >= 0)
				{
					transStr = transStr.replace("_", "\\\\_");
					transStr = Utility.replacePercentageSign(transStr);
					transStr = transStr.replace('*', '%');
					String whr = " and (upper(p.msg_subject) LIKE upper('" + transStr + "')) ";
					where.append(whr);
				}
				else
				{
					String whr = " and (upper(p.msg_subject) = upper('" + transStr + "')) ";
					where.append(whr);
				}
			}
		}
		
		if (attachment.trim().length() > 0)
		{
			String transStr = attachment.trim();
			// Unlike the other filters, escapeData is applied only on platform 1 and to the
			// untrimmed text; parseAttachment trims each entry afterwards.
			if (1 == GlobalAccess.getPlatform())
			{
				transStr = Utility.escapeData(attachment);
			}
			where.append(parseAttachment(transStr, qStrs));
		}
		
		if (rule.trim().length() > 0)
		{
			// The rule and message id filters use the same two forms as sender and subject, but
			// they leave isOnlyUsePolicy unchanged.
			if (2 == GlobalAccess.getPlatform())
			{
				String transStr = rule.trim();
				if (transStr.indexOf("*") >= 0)
				{
					transStr = Utility.escapeLikeClause(transStr, GlobalAccess.getPlatform());
					transStr = transStr.replace('*', '%');
					String whr = " and (upper(p.rule_name) LIKE upper( ? )) ";
					qStrs.add(transStr);
					where.append(whr);
				}
				else
				{
					String whr = " and (upper(p.rule_name) = upper( ? )) ";
					qStrs.add(transStr);
					where.append(whr);
				}
			}
			else
			{
				String transStr = Utility.escapeData(rule).trim();
				if (transStr.indexOf("*") >= 0)
				{
					transStr = transStr.replace("_", "\\\\_");
					transStr = Utility.replacePercentageSign(transStr);
					transStr = transStr.replace('*', '%');
					String whr = " and (upper(p.rule_name) LIKE upper('" + transStr + "')) ";
					where.append(whr);
				}
				else
				{
					String whr = " and (upper(p.rule_name) = upper('" + transStr + "')) ";
					where.append(whr);
				}
			}
		}
		
		if (msgID.trim().length() > 0)
		{
			if (2 == GlobalAccess.getPlatform())
			{
				String transStr = msgID.trim();
				
				if (transStr.indexOf("*") >= 0)
				{
					transStr = Utility.escapeLikeClause(transStr, GlobalAccess.getPlatform());
					transStr = transStr.replace('*', '%');
					where.append(" and (upper(p.original_msg_id) LIKE upper( ? ))");
					qStrs.add(transStr);
				}
				else
				{
					where.append(" and (upper(p.original_msg_id) = upper( ? ))");
					qStrs.add(transStr);
				}
			}
			else
			{
				String transStr = Utility.escapeData(msgID).trim();
				
				if (transStr.indexOf("*") >= 0)
				{
					transStr = transStr.replace("_", "\\\\_");
					transStr = Utility.replacePercentageSign(transStr);
					transStr = transStr.replace('*', '%');
					String whr = " and (upper(p.original_msg_id) LIKE upper('" + transStr + "'))";
					where.append(whr);
				}
				else
				{
					String whr = " and (upper(p.original_msg_id) = upper('" + transStr + "'))";
					where.append(whr);
				}
			}

		}
		
		// The time bounds passed on are the extended ones, so the split table lookup also covers
		// the extra minute.
		return getQueryPolEvent( startTime,  endTime,  where, true,
				pageSize,  firstItemNum, sortField, orderType,  retLongs, policyLogrecs, qStrs);
	}
	
	
	/**
	 * Runs the where clause in two passes. The first counts matches in each split table to fill
	 * totalItems[0]. The second is a page-bounded select over only the tables holding items
	 * firstItemNum to firstItemNum+pageSize-1 (1-based); pageSize <= 0 means all rows.
	 * policyLogrecs is cleared and refilled only when the total is positive, so with zero matches
	 * it is left as passed and 1 is returned.
	 */
	private static int getQueryPolEvent(long startTime, long endTime,
			StringBuffer where, boolean isOnlyUsePolicy, int pageSize,
			int firstItemNum, int sortField, int orderType, long[] totalItems,
			List policyLogrecs, List<String> qStrs)
	{

		debugLog.debug("Enter getSysEventSubmit() in LogQueryPolDAO.");
		
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		PreparedStatement st;
		ResultSet rset;
		// ret becomes 1 only after both passes finish without an SQLException.
		int ret = 2;
		ArrayList idList = new ArrayList();
		
		// step 1: get the splitted table ids during the time range
		if (SplitTableDAO.getTimeRangeTableId(startTime, endTime, idList, true) != 1)
		{
			// Returns 2 before any connection is opened, leaving totalItems and policyLogrecs
			// untouched.
			debugLog.error("Failed to get splitedTableId list according to time range.");
			return ret;
		}
		
		try
		{
			// step 2: get total item count in each split table
			conn = dataSource.getConnection();
			totalItems[0] = 0;
			
			ArrayList infoList = new ArrayList();
			for (int i = 0; i < idList.size(); i++)
			{
				// Each split table is named tb_policy_event_ followed by its id; for example, id
				// 12 gives tb_policy_event_12. The where clause has no order by yet, which is why
				// ordering is appended only after counting.
				String tableName = "tb_policy_event_" + (Integer) idList.get(i);
				
				// prepare whole sql statement
				String sql = sqlRB.getMessage(isOnlyUsePolicy ? "sql.log.queryPolEvtCountOfOnlyPolicy" : "sql.log.queryPolEvtCount", tableName) + where;
				debugLog.debug("***Query Policy Event Count SQL: " + sql);
				
				if (2 == GlobalAccess.getPlatform())
				{
					// On platform 2 each statement is prefixed with set DATEFORMAT YMD so the
					// inline date literals are read as year-month-day, and the qStrs values are
					// bound to the ? marks in order. Elsewhere the SQL contains no ? and nothing
					// is bound.
					st = conn.prepareStatement("set DATEFORMAT YMD; " + sql);
					
					for (int j = 0; j < qStrs.size(); j++)
					{
						st.setString(j + 1, qStrs.get(j));
					}
				}
				else
				{
					st = conn.prepareStatement(sql);
				}
				
				rset = st.executeQuery();
				
				if (rset.next())
				{
					// Tables with zero matches are left out of infoList, so the page arithmetic
					// below indexes only non-empty tables, in idList order.
					int count = rset.getInt("evtcount");
					totalItems[0] += count;
					
					if (count > 0)
					{
						SplitTableRecordInfo info = new SplitTableRecordInfo((Integer) idList.get(i), tableName, count);
						infoList.add(info);
					}
				}
				
				rset.close();
				st.close();
			}
			
			// step 3: query policy events in each table, related to first item number and page size
			if (totalItems[0] > 0)
			{
				where.append(" order by p.\"time_date\" desc ");
				
				// Platform 2 also sorts by policy_event_id, giving rows with equal time_date a
				// fixed order that matches the columns the top-based paging re-sorts by.
				if (2 == GlobalAccess.getPlatform())
				{
					where.append(" , p.\"policy_event_id\" desc ");
				}
				
				// beginTableOffset is the 0-based number of rows to skip in the begin table, and
				// endTableLimit is the number of rows to take from the end table. sumCount is the
				// number of matches in the tables before i.
				int beginTableIndex = 0;
				int endTableIndex = 0;
				int beginTableOffset = 0;
				int endTableLimit = pageSize;
				int sumCount = 0;
				boolean beginFound = false, endFound = false;
				for(int i = 0; i < infoList.size(); i++)
				{
					SplitTableRecordInfo info = (SplitTableRecordInfo) infoList.get(i);
					int count = info.getRecordNum();
					// With pageSize <= 0 the page is everything. The begin table stays 0 with
					// offset 0, and the end table becomes the last one, with its whole count as
					// the limit.
					if (pageSize <= 0)//All records
					{
						if (!endFound)
						{
							if (i == (infoList.size() - 1))
							{
								endTableLimit = count;
								endTableIndex = i;
							}
						}
						sumCount += count;
						continue;
					}
					
					if (!beginFound)
					{
						// firstItemNum is 1-based. Example: counts 50, 100, 30 with firstItemNum
						// 41 and pageSize 20. Table 0 becomes the begin table with offset 40,
						// leaving 10 rows there, so endTableLimit becomes 20 - 10 = 10.
						if (sumCount + count >= firstItemNum)
						{
							beginFound = true;
							beginTableIndex = i;
							beginTableOffset = firstItemNum - sumCount - 1;
							//Only use offset and pageSize, can not control the case of arriving the end table.
							if (i >= (infoList.size() - 1))
							{
								// When the begin table is the last table, the limit is what
								// remains in it, capped at pageSize. For example, count 50, offset
								// 40 and pageSize 20 give 10.
								endTableLimit = count - beginTableOffset;
								if (endTableLimit > pageSize)
								{
									endTableLimit = pageSize;
								}
							}
							else
							{
								// Otherwise the rows taken from the begin table come off the page.
								// If the page fits inside this table the result is zero or below;
								// for example, count 100, offset 10 and pageSize 20 give -70,
								// which the end check resets to pageSize.
								endTableLimit -= count - beginTableOffset;
							}
						}
					}
					
					if (!endFound)
					{
						// The end table is the first one whose running total reaches the page's
						// last item, or the last table if the matches run out first. In the
						// example, table 1 reaches 150 >= 60, so it becomes the end table with
						// limit 10 and the page covers rows 41 to 60.
						if (sumCount + count >= firstItemNum + pageSize - 1 || i >= (infoList.size() - 1))
						{
							endFound = true;
							endTableIndex = i;
							//If beginTableIndex < endTableIndex, then endTableLimit is calculated, if beginTableIndex = endTableIndex, endTableLimit <= 0, make it = pageSize.
							if (endTableLimit <= 0)
							{
								endTableLimit = pageSize;
							}
						}
						else
						{
							// Tables lying wholly between the begin and end tables are read in
							// full, so their counts come off the remaining limit.
							if (beginFound && beginTableIndex != i)
							{
								endTableLimit -= count;
							}
						}
					}
					sumCount += count;
				}
				
				policyLogrecs.clear();
				
				for(int i = beginTableIndex; i <= endTableIndex; i++)
				{
					SplitTableRecordInfo info = (SplitTableRecordInfo) infoList.get(i);
					
					// prepare page breaking sql statement
					String sq1query = "";
					int firstTop = 0;
					// Platform 1 applies offset on the begin table and limit on the end table.
					// When begin and end are the same table both apply, and tables in between get
					// neither. In the example, table 0 gets offset 40 and table 1 gets limit 10.
					if (1 == GlobalAccess.getPlatform())
					{
						// prepare whole sql statement
						sq1query = sqlRB.getMessage("sql.log.queryPolEvt", info.getTableName()) + where;
						
						if (i == beginTableIndex)
						{
							sq1query += " offset " + beginTableOffset;
						}
						if (i == endTableIndex)
						{
							sq1query += " limit " + endTableLimit;
						}
					}
					else if (2 == GlobalAccess.getPlatform())
					{
						// Platform 2 uses top N instead of an offset. The begin table takes offset
						// plus pageSize rows, capped at its count. A separate end table takes
						// endTableLimit, and a middle table takes all its rows.
						if (i == beginTableIndex)
						{
							firstTop = beginTableOffset;
							firstTop += pageSize;
							
							// Check real count fit to "top X".
							if (firstTop > info.getRecordNum())
							{
								firstTop = info.getRecordNum();
							}
						}
						else if (i == endTableIndex)
						{
							firstTop = endTableLimit;
						}
						else
						{
							firstTop = info.getRecordNum();
						}
						
						// Without a positive top, or when pageSize <= 0, a blank replaces the top
						// clause and the table returns all its matches.
						if (firstTop > 0 && pageSize > 0)
						{
							sq1query = sqlRB.getMessage("sql.log.queryPolEvt", "top " + firstTop, info.getTableName()) + where;
						}
						else
						{
							sq1query = sqlRB.getMessage("sql.log.queryPolEvt", " ", info.getTableName()) + where;						
						}
					}

					// page break
					if (2 == GlobalAccess.getPlatform() && pageSize > 0)
					{
						// take the last rows of the "top X" result in ascending order,
						// then sort again for returning the descending result set
						
						if (i == beginTableIndex)
						{
							int topSize = firstTop - beginTableOffset; // eg. top 200, offset 170, then top size is 30
							// The wanted rows are the last topSize rows of the top result. They
							// are picked by taking the top topSize in ascending order, then sorted
							// back to descending. Example: offset 40, pageSize 20 and count 50
							// give top 50 after capping, so topSize is 10.
							sq1query = "select top " + topSize + " * from (" + sq1query + ") as tb2 order by \"time_date\" asc , \"policy_event_id\" asc ";
							
							// re-order
							sq1query = "select * from (" + sq1query + ") as tb3 order by \"time_date\" desc , \"policy_event_id\" desc ";
						}
					}
					
					debugLog.debug("***Query Policy Event SQL: " + sq1query);
					
					if (2 == GlobalAccess.getPlatform())
					{
						st = conn.prepareStatement("set DATEFORMAT YMD; " + sq1query);
						
						for (int j = 0; j < qStrs.size(); j++)
						{
							st.setString(j + 1, qStrs.get(j));
						}
					}
					else
					{
						st = conn.prepareStatement(sq1query);
					}
					
					rset = st.executeQuery();
					while (rset.next())
					{
						PolicyLogrec slr = new PolicyLogrec();
						slr.setTimeStr(rset.getString("time_date"));
						slr.setTimestamp(Utility.getTimeStampFromStr(rset.getString("time_date"), null));
						slr.setSender(rset.getString("smtp_sender"));
						slr.setRecipient(rset.getString("smtp_rcpt"));
						slr.setSubject(rset.getString("msg_subject"));
						slr.setSize(rset.getFloat("msg_size"));
						slr.setAttachName(rset.getString("attach_name"));
						slr.setVirusType(rset.getString("virus_type"));
						slr.setVirusname(rset.getString("virus_name"));
						slr.setId(rset.getString("msg_id"));
						slr.setOriginalMsgId(rset.getString("original_msg_id"));
						slr.setScanner(rset.getString("scanner_name"));
						slr.setSpamScore(rset.getFloat("spam_score"));
						slr.setSpamCatgStr(rset.getString("spam_category_id"));
						slr.setRuleName(rset.getString("rule_name"));
						
						// build the filter type flags
						StringBuffer reason = new StringBuffer("00000000");
						if (rset.getBoolean("filter_type_virus")) reason.setCharAt(0, '1');
						if (rset.getBoolean("filter_type_spam") || rset.getBoolean("filter_type_phishing")) reason.setCharAt(1, '1');
						if (rset.getBoolean("filter_type_attachment")) reason.setCharAt(3, '1');
						if (rset.getBoolean("filter_type_content")) reason.setCharAt(4, '1');
						if (rset.getBoolean("filter_type_size")) reason.setCharAt(2, '1');
						if (rset.getBoolean("filter_type_other")) reason.setCharAt(5, '1');
						if (rset.getBoolean("filter_type_malformed")) reason.setCharAt(6, '1');
						if (rset.getBoolean("filter_type_unscanned")) reason.setCharAt(7, '1');
						slr.setRuleType(reason.toString());
						
						// build the action flags
						StringBuffer action = new StringBuffer("0000000000000");
						if (rset.getBoolean("act_deleted")) action.setCharAt(0, '1');
						if (rset.getBoolean("act_quarantined")) action.setCharAt(1, '1');
						if (rset.getBoolean("act_delivered")) action.setCharAt(2, '1');
						if (rset.getBoolean("act_archived")) action.setCharAt(3, '1');
						if (rset.getBoolean("act_rcptchanged")) action.setCharAt(4, '1');
						if (rset.getBoolean("act_stamped")) action.setCharAt(5, '1');
						if (rset.getBoolean("act_attachments_deleted")) action.setCharAt(6, '1');
						if (rset.getBoolean("act_subjects_tagged")) action.setCharAt(7, '1');
						if (rset.getBoolean("act_delivery_postponed")) action.setCharAt(8, '1');
						if (rset.getBoolean("act_notifications_sent")) action.setCharAt(9, '1');
						if (rset.getBoolean("act_cleaned")) action.setCharAt(10, '1');
						if (rset.getBoolean("act_bcc")) action.setCharAt(11, '1');
						if (rset.getBoolean("act_handoff")) action.setCharAt(12, '1');
						slr.setAction(action.toString());
						
						policyLogrecs.add(slr);
					}
					
					rset.close();
					st.close();
				}
			}
			
			ret = 1;
		}
		catch (SQLException e)
		{
			// Any SQLException during counting or reading logs its message and returns 2. By then
			// policyLogrecs may already hold part of the page.
			debugLog.error(e.getMessage());
			ret = 2;
		}
		finally
		{
			try
			{
				// The connection is closed whatever happened. A failure to close also makes the
				// result 2, even after a successful read.
				if (conn != null) conn.close();
			}
			catch (SQLException ee)
			{
				debugLog.error(ee.getMessage());
				ret = 2;
			}
		}
		
		return ret;
	}

	/**
	 * Adds to slr (in event id order) the policy events of its message (same msg_id) from the split
	 * tables covering its time span: slr's start and end times when set, otherwise its timestamp
	 * up to now. Each event's size is given in KB.
	 */
	public static int getPolicyEventLog(MsgLogrec slr)
	{
		debugLog.debug("Enter getPolicyEventLog() in LogQueryPolDAO.");
		// Example: with no start time set and timestamp T, the range runs from T to the current
		// time.
		long start = slr.getStartTime() > 0 ? slr.getStartTime() : slr.getTimestamp();
		long end = slr.getEndTime() > 0 ? slr.getEndTime() : System.currentTimeMillis();
		ArrayList idList = new ArrayList();
		if (SplitTableDAO.getTimeRangeTableId(start, end, idList, false) != 1)
		{
			return 2;
		}
		// try-with-resources closes the connection, each statement and each result set, even when
		// a query fails.
		try (Connection conn = GlobalAccess.getDataSource().getConnection())
		{
			for (int i = 0; i < idList.size(); i++)
			{
				String sql = sqlRB.getMessage("sql.log.queryPolEvtByMsgID", "tb_policy_event_" + idList.get(i));
				try (PreparedStatement st = conn.prepareStatement(sql))
				{
					// Only msg_id is bound. Split tables are searched in idList order, so events
					// arrive table by table.
					st.setString(1, slr.getId());
					try (ResultSet rset = st.executeQuery())
					{
						while (rset.next())
						{
							PolicyLogrec rec = new PolicyLogrec();
							// Each event records which split table it came from, alongside its
							// policy_event_id.
							rec.setTableId(((Integer) idList.get(i)).intValue());
							rec.setEventid(rset.getLong("policy_event_id"));
							rec.setTimeStr(rset.getString("time_date"));
							rec.setTimestamp(Utility.getTimeStampFromStr(rset.getString("time_date"), null));
							rec.setId(rset.getString("msg_id"));
							rec.setRuleName(rset.getString("rule_name"));
							// msg_size is read as an int and divided by 1024f; for example, 2048
							// becomes 2.0.
							rec.setSize(rset.getInt("msg_size") / 1024f);
							rec.setScanner(rset.getString("scanner_name"));
							slr.AddPolicyLogrec(rec);
						}
					}
				}
			}
			return 1;
		}
		catch (SQLException e)
		{
			debugLog.error(e.getMessage());
			// Any SQLException ends the search with 2, possibly after some events were already
			// added to slr.
			return 2;
		}
	}
}
