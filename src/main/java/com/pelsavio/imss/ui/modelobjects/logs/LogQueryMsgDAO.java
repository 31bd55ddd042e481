/*
 * Searches the message logs for one page of matching messages and loads detail and action data for
 * a single message or policy event. getMsgEventSubmit turns the sender, recipient, subject and
 * message-id search fields into WHERE clauses, with parseReci adding the recipient-list terms, and
 * hands them to getQueryPolEvent. getQueryPolEvent counts matches in the fixed tables and in each
 * time-split policy table chosen by SplitTableDAO, then runs one combined query trimmed to the
 * rows the page needs. The detail methods read from tb_policy_event_<id>, using the table id
 * carried on the record, and encode boolean flag columns as strings of '0' and '1'. The public
 * methods return 1 when their work completes and 2 otherwise, and pass results back through their
 * arguments.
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
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

/**
 * Holds only static query methods and keeps no state between calls; debugLog and sqlRB are not
 * declared here and reach these methods through BaseObject.
 */
public class LogQueryMsgDAO extends BaseObject
{
	
	/**
	 * Each non-blank field narrows every table branch it can apply to, and appends "(1 != 1)" to
	 * the branches it cannot apply to, so those branches return no rows. A '*' in a field switches
	 * that field from '=' to LIKE, with '*' becoming '%'. sender, recipient, subject and msgID are
	 * trimmed without a null check, so they must not be null. retLongs[0] receives the total match
	 * count and policyLogrecs receives the page of MsgLogrec rows.
	 */
	public static int getMsgEventSubmit(int adminId, long starttime,
			long endtime, String sender, String recipient, String subject,
			String msgID, int pageSize, int firstItemNum, int sortField, 
			int orderType, long[] retLongs, List policyLogrecs)
	{	
		debugLog.debug("Enter getMsgEventSubmit() in LogQueryPolDAO.");
		// Adds 60000 ms, one minute, to the end bound before the strict "<" comparisons: an end of
		// 10:05:00.000 becomes 10:06:00.000, so rows stamped up to 10:05:59.999 match. The widened
		// value is also what getQueryPolEvent uses to pick split tables.
		endtime = endtime + 60000;

		boolean isOnlyUsePolicy = true;

		// Set only when a message id is given; it is passed to getQueryPolEvent together with the
		// clauses.
		boolean isUseMsgId = false;
		
		// The subject value that getQueryPolEvent binds to every '?' in its SQL; it stays null
		// when the subject field is blank.
		String subj = null;
		
		//build the where clause
		StringBuffer where = new StringBuffer(" where (1=1) ");
		
		// Filters by recordtime and by the upstream MTA IP of t_messagesdropped; it starts with a
		// bare " where ", so its first term carries no leading "and".
		StringBuffer where0 = new StringBuffer(" where "); //messagesdropped table
		
		// Starts from the fixed condition action=1, so each later term must begin with "and"; its
		// time column is time_date and it compares the sender with ip_address.
		StringBuffer where1 = new StringBuffer(" where (\"action\"=1) ");
		
		// Filters the split policy table through alias p (smtp_sender, smtp_rcpt, msg_subject,
		// original_msg_id).
		StringBuffer where2 = new StringBuffer(" where ");
		
		// Gets no time range and no sender or subject term; only a message id adds a condition
		// here, next to the (1=1) placeholder.
		StringBuffer where3 = new StringBuffer(" where (1=1)");
		
		// Filters by date_time, sender and recipients, using the same bare " where " start as
		// where0.
		StringBuffer where4 = new StringBuffer(" where ");
		
		// Filters by event_time, smtp_sender, smtp_rcpt and msg_id.
		StringBuffer where_mta = new StringBuffer(" where ");
		
		// Both bounds are embedded as string literals, which gives the half-open range [start, end
		// + one minute) in every clause that has a time term.
		String strStartTime = Utility.timeToStr(starttime ,"");
		String strEndTime = Utility.timeToStr(endtime ,"");
		
		//1) Add startTime and endTime into where clause
		String dateWhere = " and (\"date_time\" >= '" + strStartTime + "' and \"date_time\" <'" + strEndTime + "') ";
		where.append(dateWhere);
		// where0, where2, where4 and where_mta take the range as their first term, which is why it
		// has no "and"; where1 already has a condition, so it gets "and".
		where0.append(" (\"recordtime\" >= '" + strStartTime + "' and \"recordtime\" <'" + strEndTime + "') ");
		where1.append(" and (\"time_date\" >= '" + strStartTime + "' and \"time_date\" <'" + strEndTime + "') ");
		where2.append(" (\"time_date\" >= '" + strStartTime + "' and \"time_date\" <'" + strEndTime + "') ");
		where4.append(" (\"date_time\" >= '" + strStartTime + "' and \"date_time\" <'" + strEndTime + "') ");
		where_mta.append(" (\"event_time\" >= '" + strStartTime + "' and \"event_time\" <'" + strEndTime + "') ");
				
		//2) Add sender into where clause
		if (sender.trim().length() > 0) 
		{
			// Any non-blank sender clears this flag, as do a recipient and a subject.
			isOnlyUsePolicy = false;
			
			String descTmp;
			// Escaping runs before the trim, and the same escaped text feeds every branch below.
			descTmp = Utility.escapeData(sender).trim();
			// Only a '*' makes the term a LIKE pattern; '%' and '_' typed by the user are escaped
			// first, so they match literally instead of acting as wildcards.
			if (descTmp.indexOf("*") >= 0) //need to use LIKE in SQL query
			{
				// Platform 2 leaves LIKE escaping to Utility.escapeLikeClause; the other path
				// escapes '_' and '%' by hand.
				if (2 == GlobalAccess.getPlatform()) {
					descTmp = Utility.escapeLikeClause(descTmp, GlobalAccess.getPlatform());
					descTmp = descTmp.replace('*', '%');
					String whr = " and (sender LIKE '" + descTmp + "') ";
					where.append(whr);
				} else {
					//escape _ and % before turning * into the LIKE wildcard
					descTmp = descTmp.replace("_", "\\\\_");
					// '%' must be escaped before '*' becomes '%', or the new wildcards would be
					// escaped too: "a_b*" becomes "a\\_b%" in the SQL text, since the Java literal
					// "\\\\_" places two backslashes before each underscore.
					descTmp = Utility.replacePercentageSign(descTmp);
					descTmp = descTmp.replace("*", "%");
					String whr = " and (sender LIKE '" + descTmp + "') ";
					where.append(whr);
				}
				
				// For the dropped-message clause, the sender pattern is compared with ipint2string
				// of upstreammta_ip; platform 2 calls the function through the dbo schema. On any
				// other platform value, where0 gets no sender term.
				if(1 == GlobalAccess.getPlatform())
				{
					where0.append(" and ( ipint2string(t_messagesdropped.upstreammta_ip) LIKE '" + descTmp + "') ");
				}
				else if (2 == GlobalAccess.getPlatform())
				{
					where0.append(" and ( dbo.ipint2string(t_messagesdropped.upstreammta_ip) LIKE '" + descTmp + "') ");
				}
				// The action=1 branch compares the sender text with ip_address.
				where1.append(" and ( ip_address LIKE '" + descTmp + "') ");
				// upper() is applied to both the column and the pattern, so these three branches
				// match without regard to case, while where0 and where1 compare the text as given.
				where2.append(" and ( upper(p.smtp_sender) LIKE upper('" + descTmp + "')) ");
				where4.append(" and ( upper(sender) LIKE upper('" + descTmp + "')) ");
				where_mta.append(" and ( upper(smtp_sender) LIKE upper('" + descTmp + "')) ");
			}
			else
			{
				// The exact-match path uses '=' against the same columns as the LIKE path, with
				// the same platform-specific function name for where0.
				String whr = " and (sender = '" + descTmp + "') ";
				where.append(whr);
				if(1 == GlobalAccess.getPlatform())
				{
					where0.append(" and ( ipint2string(t_messagesdropped.upstreammta_ip) = '" + descTmp + "') ");
				}
				else if (2 == GlobalAccess.getPlatform())
				{
					where0.append(" and ( dbo.ipint2string(t_messagesdropped.upstreammta_ip) = '" + descTmp + "') ");
				}
				where1.append(" and ( ip_address = '" + descTmp + "') ");
				where2.append(" and ( upper(p.smtp_sender) = upper('" + descTmp + "')) ");
				where4.append(" and ( upper(sender) = upper('" + descTmp + "')) ");
				where_mta.append(" and ( upper(smtp_sender) = upper('" + descTmp + "')) ");
			}
		}
		
		//3) Add recipient into where clause
		if (recipient.trim().length() > 0) 
		{
			isOnlyUsePolicy = false;
			
			String recipients = null;
			
			// recTmp keeps the escaped text before any wildcard handling, because parseReci splits
			// it on ';' and treats each item's '*' on its own.
			String recTmp = Utility.escapeData(recipient).trim();
			String descTmp = recTmp;
			if (descTmp.indexOf("*") >= 0) //need to use LIKE in SQL query
			{
				if (2 == GlobalAccess.getPlatform()) {
					descTmp = Utility.escapeLikeClause(descTmp, GlobalAccess.getPlatform());
					descTmp = descTmp.replace('*', '%');
					String whr = " and (recipients LIKE '" + descTmp + "') ";
					where.append(whr);
				} else {
					//escape % and _ before turning * into the LIKE wildcard
					descTmp = Utility.replacePercentageSign(descTmp);
					descTmp = descTmp.replace("_", "\\\\_");
					
					recipients = descTmp;
					descTmp = descTmp.replace('*', '%');
					String whr = " and (recipients LIKE '" + descTmp + "') ";
					where.append(whr);
				}
			}
			else
			{
				recipients = descTmp;
				String whr = " and (recipients = '" + descTmp + "') ";
				where.append(whr);	
			}
			
			// A recipient filter always excludes the dropped-message branch.
			where0.append(" and (1 != 1) ");
			
			// where2 goes in as parseReci's third argument, which that method calls where3, so the
			// split-table alias-p clause gets the recipient terms; the real where3 gets none.
			parseReci(recTmp, where1, where2, where4, where_mta);
		}
		
		//4) Add subject into where clause
		if (subject.trim().length() > 0)
		{
			isOnlyUsePolicy = false;
			String descTmp = null;
			// On platform 2 the subject is not run through escapeData, because it is bound as a
			// '?' parameter instead of being written into the SQL text.
			if (2 == GlobalAccess.getPlatform()) {
				descTmp = subject.trim();
			} else {
				descTmp = Utility.escapeData(subject).trim();
			}
			if (descTmp.indexOf("*") >= 0) //need to use LIKE in SQL query
			{
				if (2 == GlobalAccess.getPlatform()) {
					descTmp = Utility.escapeLikeClause(descTmp, GlobalAccess.getPlatform());
					descTmp = descTmp.replace('*', '%');
				} else {
					//escape % and _ before turning * into the LIKE wildcard
					descTmp = Utility.replacePercentageSign(descTmp);
					descTmp = descTmp.replace("_", "\\\\_");
					descTmp = descTmp.replace('*', '%');
				}
				
				// On the LIKE path subj holds the finished pattern, so the bound parameter carries
				// the '%' wildcards.
				subj = descTmp;
				
				String whr = null;
				if (2 == GlobalAccess.getPlatform()) {
					whr = " and (subject LIKE ? ) ";
				} else {
					whr = " and (subject LIKE '" + descTmp + "') ";
				}
				where.append(whr);
				// A subject excludes where0, where1, where4 and where_mta; of the clauses passed
				// on, only where2 filters on the subject.
				where0.append(" and (1 != 1) ");
				where1.append(" and (1 != 1) ");
				
				where2.append(" ");
				if (2 == GlobalAccess.getPlatform()) {
					// Each copy of where2 in the final SQL adds one '?'; getQueryPolEvent counts
					// them and binds subj to each one.
					where2.append(" and ( upper(p.msg_subject) LIKE upper( ? )) ");
				} else {
					where2.append(" and ( upper(p.msg_subject) LIKE upper('" + descTmp + "')) ");
				}
				where4.append(" and (1 != 1) ");
				where_mta.append(" and (1!=1) ");
			}
			else
			{
				subj = descTmp;
				String whr = null;
				if (2 == GlobalAccess.getPlatform()) {
					whr = " and (subject = ? ) ";
				} else {
					whr = " and (subject = '" + descTmp + "') ";
				}
				where.append(whr);
				where0.append(" and (1 != 1) ");
				where1.append(" and (1 != 1) ");
				where2.append(" ");
				if (2 == GlobalAccess.getPlatform()) {
					where2.append(" and ( upper(p.msg_subject) = upper( ? )) ");
				} else {
					where2.append(" and ( upper(p.msg_subject) = upper('" + descTmp + "')) ");
				}
				where4.append(" and (1 != 1) ");
				where_mta.append(" and (1!=1) ");
			}
		}
		
		//5) Add message id (include original msg id) into where clause
		if (msgID.trim().length() > 0) 
		{
			// Message-id terms are written into the SQL text on every platform, unlike the
			// subject.
			isUseMsgId = true;
			String descTmp = Utility.escapeData(msgID).trim();
			
			if (descTmp.indexOf("*") >= 0) //need to use LIKE in SQL query
			{
				if (2 == GlobalAccess.getPlatform()) {
					descTmp = Utility.escapeLikeClause(descTmp, GlobalAccess.getPlatform());
				} else {
					//escape % and _ before turning * into the LIKE wildcard
					descTmp = Utility.replacePercentageSign(descTmp);
					descTmp = descTmp.replace("_", "\\\\_");
				}
				// Unlike the other fields, '*' becomes '%' on both platforms after the escaping
				// that is specific to each platform.
				descTmp = descTmp.replace('*', '%');
				
				String whr = " and (msg_id like '" + descTmp + "')";
				where.append(whr);
				// A message id excludes where0, where1 and where4; where2 and where3 match
				// original_msg_id without regard to case, while where_mta matches msg_id.
				where0.append(" and (1 != 1) ");
				where1.append(" and (1 != 1) ");
				where2.append(" and (upper(original_msg_id) LIKE upper('" + descTmp + "')) ");
				where3.append(" and (upper(original_msg_id) LIKE upper('" + descTmp +"')) ");
				where4.append(" and (1 != 1) ");
				where_mta.append(" and (upper(msg_id) LIKE upper('" + descTmp + "'))");
			}
			else
			{		
				String whr = " and (msg_id = '" + descTmp + "')";
				where.append(whr);
				where0.append(" and (1 != 1) ");
				where1.append(" and (1 != 1) ");
				where2.append(" and (upper(original_msg_id) = upper('" + descTmp + "')) ");
				where3.append(" and (upper(original_msg_id) = upper('" + descTmp +"')) ");
				where4.append(" and (1 != 1) ");
				where_mta.append(" and (upper(msg_id) = upper('" + descTmp + "')) ");
			}
		}

		// getQueryPolEvent later appends ORDER BY text to these same buffers, so they hold nothing
		// reusable after this call.
		return getQueryPolEvent(starttime, endtime, where0, where1, where2, where3, where4, where_mta, true, 
				isUseMsgId, pageSize, firstItemNum, sortField, orderType, retLongs, policyLogrecs, subj);
	}
	
	
	private static void parseReci(String reci, StringBuffer where1, StringBuffer where3, StringBuffer where4, StringBuffer where_mta){
		
		// Each ';'-separated item becomes its own term, and each term chooses '=' or LIKE by
		// itself.
		List rt = Utility.StrSpliteToList(reci, ";");//split it for multi-value(recipients)
		if (rt != null && rt.size() > 0) {
			// The opening "and (" is appended only after a non-empty split, so a blank list never
			// leaves an unbalanced parenthesis.
			where1.append(" and (");
			where3.append(" and (");
			where4.append(" and (");
			where_mta.append(" and (");
			for(int i=0; i< rt.size(); i++){
				String tmp = (String) rt.get(i);
				// Platform 1 escapes only '%' here and platform 2 uses escapeLikeClause; either
				// way '*' is turned into '%' inside the platform branch.
				if (tmp.indexOf("*") >= 0) //need to use LIKE in SQL query
				{
				
					if(1 == GlobalAccess.getPlatform()){
						//escape % before turning * into the LIKE wildcard
						tmp = Utility.replacePercentageSign(tmp);
						tmp = tmp.replace('*', '%');
						// In where1, the recipient item is compared with the action column
						// rendered as text: to_char with a '999' format on platform 1, STR(..., 3)
						// on platform 2.
						where1.append(" (to_char(\"action\", '999'::text) LIKE '" + tmp + "') ");
						
					}else if (2 == GlobalAccess.getPlatform()) {
						tmp = Utility.escapeLikeClause(tmp, GlobalAccess.getPlatform());
						tmp = tmp.replace('*', '%');
						
						where1.append(" (STR(\"action\", 3) LIKE '" + tmp + "') ");
					}

					where3.append(" (upper(p.smtp_rcpt) LIKE upper('" + tmp + "')) ");
					where4.append(" (upper(recipients) LIKE upper('" + tmp + "')) ");
					where_mta.append(" (upper(smtp_rcpt) LIKE upper('" + tmp + "')) ");
					
				}
				else{
					if(1 == GlobalAccess.getPlatform()){
						where1.append(" (to_char(\"action\", '999'::text) = '" + tmp + "') ");
						
					}else if (2 == GlobalAccess.getPlatform()) {
						
						where1.append(" (STR(\"action\", 3) = '" + tmp + "') ");
					}

					where3.append(" (upper(p.smtp_rcpt) = upper('" + tmp + "')) ");
					where4.append(" (upper(recipients) = upper('" + tmp + "')) ");
					where_mta.append(" (upper(smtp_rcpt) = upper('" + tmp + "')) ");
				}
				// The " or " separator goes between items only, never after the last one, so the
				// group stays valid SQL.
				if(i!=rt.size()-1){
					where1.append(" or ");
					where3.append(" or ");
					where4.append(" or ");
					where_mta.append(" or ");
					
				}
			}
			// Closes the group opened above in all four buffers.
			where1.append(" ) ");
			where3.append(" ) ");
			where4.append(" ) ");
			where_mta.append(" ) ");
		}

	}

	/**
	 * Fetches split-table ids for the range, sums match counts over the fixed tables and each
	 * split table, and then, if anything matched, builds one query that takes just enough rows
	 * from each table to cover the page. Returns 2 when the table-id lookup fails or any
	 * SQLException occurs, and 1 otherwise. Appends ORDER BY text to the caller's where buffers in
	 * place.
	 */
	private static int getQueryPolEvent(long starttime, long endtime, 
			StringBuffer where0, StringBuffer where1, StringBuffer where2,
			StringBuffer where3, StringBuffer where4, StringBuffer where_mta,
			boolean isOnlyUsePolicy, boolean isUseMsgId,
			int pageSize, int firstItemNum, int sortField, int orderType,
			long[] retLongs, List policyLogrecs, String subject) 
	{
		debugLog.debug("Enter getSysEventSubmit() in LogQueryPolDAO.");
		
		DataSource dataSource = GlobalAccess.getDataSource();
	    Connection conn = null;
		
		PreparedStatement st;
		ResultSet rset;
		
		// Starts as the failure code, so an early return reports failure.
		int ret = 2;
		
		ArrayList idList = new ArrayList();
		// orderType 2 asks for the split-table ids in descending order, which is also the order
		// the page walk below follows.
		boolean desc = orderType == 2;
		int daoResult = SplitTableDAO.getTimeRangeTableId(starttime, endtime, idList, desc);
		// SplitTableDAO reports success with 1; any other code ends the call before a connection
		// is opened.
		if ( daoResult != 1 )
		{
			debugLog.error("Failed to get splitedTableId list according to time range.");
			return ret;
		}
	    try
	    {
	    	conn = dataSource.getConnection();
	    	
	    	//step1: query the count of the message log entries according to the query conditions
	    	retLongs[0] = 0;
	    	
	    	//1.1 query the count of the message log entries at none-split tables
	    	StringBuffer sql = new StringBuffer("");
	    	// The count for the fixed tables is one statement: each resource fragment is followed
	    	// by the clause for its table, fragment _5 closes it, and the result column must be
	    	// named evtcount.
	    	sql.append(sqlRB.getMessage("sql.log.queryMsgEvtCount_0")).append(where0);
	    	sql.append(sqlRB.getMessage("sql.log.queryMsgEvtCount_1")).append(where1);	    	
	    	sql.append(sqlRB.getMessage("sql.log.queryMsgEvtCount_4")).append(where4);
	    	sql.append(sqlRB.getMessage("sql.log.queryMsgEvtCount_5"));
	    	debugLog.debug("***Query Message Event Count SQL(none-split tables): " + sql.toString());
	    	
	    	// SET DATEFORMAT YMD makes the string date literals parse in year-month-day order on
	    	// platform 2.
	    	if(2 == GlobalAccess.getPlatform()){
	    		sql.insert(0, "set DATEFORMAT YMD; ");
	    	}
	    	
	    	st = conn.prepareStatement(sql.toString());
	    	// Every '?' counted in the SQL text gets the same subject value; when the subject is
	    	// blank, each one gets null.
	    	for(int j=0; j< Utility.xCount(sql.toString(), '?'); j++){
	    		st.setString(j+1, subject);
	    	}
	    	rset = st.executeQuery();
	    	
	    	if(rset.next())
	    	{
	    	    // A single aggregate row is expected; its count adds to the running total in
	    	    // retLongs[0].
	    	    int count = rset.getInt("evtcount");
	    	    retLongs[0] += count;
	    	}
	    	rset.close();
	    	st.close();
	    	
	    	//1.2 query the count of the message log entries at split tables
	    	ArrayList infoList = new ArrayList();
	    	String tableName = null;
	    	for(int i=0; i<idList.size(); i++)
	    	{
	    		// Each split table is named by appending its id to tb_policy_event_.
	    		tableName = "tb_policy_event_" + ((Integer) idList.get(i)).intValue();
	    		StringBuffer sqlSplit = new StringBuffer("");
	    		// The split-table count pairs where2 with where3, and where3 carries no time
	    		// range.
	    		sqlSplit.append(sqlRB.getMessage("sql.log.queryMsgEvtCount_2", tableName)).append(where2);
	    		sqlSplit.append(sqlRB.getMessage("sql.log.queryMsgEvtCountForOnlyPolicy_3", tableName)).append(where3);
	    		debugLog.debug("***Query Message Event Count SQL(splited tables): " + sqlSplit.toString());
	    		
		    	if(2 == GlobalAccess.getPlatform()){
		    		sqlSplit.insert(0,"set DATEFORMAT YMD; ");
		    	}
		    	
	    		st = conn.prepareStatement(sqlSplit.toString());
	    		
		    	for(int j=0; j<Utility.xCount(sqlSplit.toString(), '?'); j++){
		    		st.setString(j+1, subject);
		    	}
	    		
	    		rset = st.executeQuery();
	    		if(rset.next())
	    		{
	    		    int count = rset.getInt("evtcount");
	    		    retLongs[0] += count;
	    		    // Only tables with matches are kept, in idList order, so later steps never
	    		    // visit empty tables.
	    		    if(count > 0)
	    		    {
	    		        SplitTableRecordInfo info = new SplitTableRecordInfo(((Integer) idList.get(i)).intValue(),
	    		                tableName, count);
	    		        infoList.add(info);
	    		    }
	    		}
	    		rset.close();
	    		st.close();
	    	}

	    	//step2: query the message log entries according to the query conditions
	        if(retLongs[0] > 0)
	        {
	        	StringBuffer subWhere = new StringBuffer(" ");
	            // Because && binds tighter than ||, this reads as platform 1, or platform 2 with
	            // pageSize other than -1; on platform 2 with pageSize -1, no ORDER BY is added.
	            if (1 == GlobalAccess.getPlatform() ||
	            	2 == GlobalAccess.getPlatform() && -1 != pageSize) {
	                 
	            	if (2 == GlobalAccess.getPlatform()) {
	            		// Platform 2 sorts where0 and where1 by date_time, while platform 1 uses
	            		// each table's own column, recordtime or time_date.
	            		where0.append(" order by \"date_time\" desc");
	            		where1.append(" order by \"date_time\" desc");
	            	} else {
	            		where0.append(" order by \"recordtime\"");
	            		where0.append(" desc ");
	            		where1.append(" order by \"time_date\"");
	            		where1.append(" desc ");
	            	}
	            	
	            	where3.append(" order by d.\"date_time\" desc");
	            	where4.append(" order by \"date_time\" desc");
	            	where_mta.append(" order by \"event_time\" desc");
	            	// subWhere holds only the final ORDER BY and follows fragment _5.
	            	subWhere.append(" order by \"date_time\" desc");
	            }
                
				// firstTop is the number of newest rows needed to reach the end of the 1-based
				// page: firstItemNum 21 with pageSize 10 gives 20 + 10 = 30.
				int firstTop = 0;
				if(firstItemNum > 0)
				{
					firstTop = firstItemNum - 1;
				}
				// With no positive pageSize the whole total is needed; the compound += narrows the
				// long count to int.
				firstTop += pageSize > 0 ? pageSize : retLongs[0];
				
				int endTableIndex = -1;
				int endTableLimit = 0;
				int count = 0;
				SplitTableRecordInfo info = null;
				// Accumulates table counts until they reach firstTop. With counts 12, 25, 40 and
				// firstTop 30: 12, then 37 >= 30 at k=1, so endTableLimit = 25 - 7 = 18, and the
				// table at index 2 is left out.
				for(int k=0; k<infoList.size(); k++)
				{	
					endTableIndex = k;
					info = (SplitTableRecordInfo) infoList.get(k);				
					count += info.getRecordNum();
					if(count >= firstTop)
					{
						endTableLimit = info.getRecordNum() - (count - firstTop);
						break;
					}			
				}
				// If the counts never reach firstTop, the loop leaves the last table as
				// endTableIndex with limit 0, and this takes that table in full; with an empty
				// infoList, endTableIndex stays -1 and no split table is queried.
				if(endTableIndex >= 0 && endTableLimit == 0)
				{
					endTableLimit = ((SplitTableRecordInfo) infoList.get(endTableIndex)).getRecordNum();
				}
				debugLog.debug("endTableIndex="+endTableIndex + ", endTableLimit="+endTableLimit + ", firstTop=" + firstTop);		

				// The caller's list is cleared only when there are matches; with a total of zero
				// it keeps its earlier contents.
				policyLogrecs.clear();
	        	//get the specified message log entries
	            StringBuffer sqlquery = new StringBuffer("");
	            // Platform 1 joins the fixed-table parts, a limited part for each split table up
	            // to endTableIndex, and where4, then pages with offset and limit.
	            if(1 == GlobalAccess.getPlatform()){
	            	sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_0")).append(where0);
	    			sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_1")).append(where1);
	    			
	    			for(int i1=0; i1<infoList.size() && i1<=endTableIndex; i1++)
	            	{
	    				info = (SplitTableRecordInfo) infoList.get(i1);
	    				
	    				int splitFirstTop = info.getRecordNum();
	    				if(i1 == endTableIndex)
	    				{
	    					splitFirstTop = endTableLimit;
	    				}
	            		// The table id is passed into the fragment, and each row's table_id column
	            		// later tells the detail methods which tb_policy_event_<id> table to read.
	            		sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_2", new Integer(info.getTableId()).toString(), info.getTableName())).append(where2);
	            		sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_3", info.getTableName())).append(where3);
	            		sqlquery.append(" limit " + splitFirstTop + " ");
	            	}
	            	
	            	sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_4")).append(where4);
	            	sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_5")).append(subWhere);
	            	
	    			if(firstItemNum > 0)
	    			{
	    				// offset converts the 1-based firstItemNum into 0-based rows: item 21
	    				// gives offset 20.
	    				sqlquery.append(" offset " + (firstItemNum - 1));
	    				if(pageSize > 0)
	    				{
	    					sqlquery.append(" limit " + pageSize);
	    				}
	    			}
	            }
	            else if(2 == GlobalAccess.getPlatform()){
	            	if(firstTop>0){
	            		// Platform 2 passes "top firstTop" into the fixed-table fragments, because
	            		// it pages by wrapping the query below instead of using offset.
	            		sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_0", "top " + firstTop, "top " + firstTop)).append(where0);
	            		sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_1", "top " + firstTop)).append(where1);
	            
		            	for(int i1=0; i1<infoList.size() && i1<=endTableIndex; i1++)
		            	{	
		            		info = (SplitTableRecordInfo) infoList.get(i1);
		            		
		            		int splitFirstTop = info.getRecordNum();
		    				if(i1 == endTableIndex)
		    				{
		    					splitFirstTop = endTableLimit;
		    				}
		    				// A split table whose computed limit is 0 gets a blank in place of the
		    				// top clause and so returns all of its matches.
		    				if(splitFirstTop > 0){
		    					sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_2", "top " + splitFirstTop, new Integer(info.getTableId()).toString(), info.getTableName())).append(where2);
		    				}else{
		    					sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_2", " ", new Integer(info.getTableId()).toString(), info.getTableName())).append(where2);
		    				}
		            		sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_3", info.getTableName())).append(where3);
		            	}
		            	
		            	sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_4", "top " + firstTop)).append(where4);
		            	sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_5")).append(subWhere);
	            	}else{
	            		// When firstTop is not positive, the same union is built with blanks in
	            		// every top slot.
	            		sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_0", " ", " ")).append(where0);
	            		sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_1", " ")).append(where1);
	            
		            	for(int i1=0; i1<infoList.size() && i1<=endTableIndex; i1++)
		            	{
		            		info = (SplitTableRecordInfo) infoList.get(i1);
		            		
		            		sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_2", " ", new Integer(info.getTableId()).toString(), info.getTableName())).append(where2);
		            		sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_3", info.getTableName())).append(where3);
		            	}
		            	
		            	sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_4", " ")).append(where4);
		            	sqlquery.append(sqlRB.getMessage("sql.log.queryMsgEvt_5")).append(subWhere);
	            	}

	            }
	            
            	String sq1query = sqlquery.toString();
        		//query with firstItemNum and pageSize
        		if (2 == GlobalAccess.getPlatform() && pageSize > 0) {
        			// Takes the last topSize of the firstTop newest rows: total 25, firstItemNum
        			// 21, pageSize 10 gives 31 > 25, so topSize = 25 - 21 + 1 = 5.
        			int topSize = pageSize;
        			if (firstItemNum + pageSize > retLongs[0]) {
        				topSize = (int)(retLongs[0] - firstItemNum) + 1;
        			}
        			
    				// The inner query keeps the firstTop newest rows, the ascending top topSize
    				// picks the page's rows at the far end, and the outer query puts them back in
    				// newest-first order.
    				sq1query = "select top " + topSize + " * from (" + sq1query + ") as tb2 order by \"date_time\" asc";
    				sq1query = "select * from (" + sq1query + ") as tb3 order by \"date_time\" desc";
    			}
	            
	            // The date-format prefix is added after the wrapping, so it leads the whole batch.
	            if(2 == GlobalAccess.getPlatform()){
	            	sq1query = "set DATEFORMAT YMD; " + sq1query;
	            }
	            	            
	            debugLog.debug("***Query Message Event SQL: " + sq1query);
	            
	        	st = conn.prepareStatement(sq1query);
	        	
    	    	// The page query rebinds subj to each '?'; the wrapping adds none of its own.
    	    	for(int j=0; j< Utility.xCount(sq1query.toString(), '?'); j++){
    	    		st.setString(j+1, subject);
    	    	}
	        	
	        	rset = st.executeQuery();
	        	while(rset.next())
	        	{   
	                MsgLogrec slr = new MsgLogrec();
	                
	                //temporary table Id for query message detail information
	                slr.setTableId(rset.getInt("table_id"));
	                // date_time is kept both as the raw string and, parsed, as a timestamp;
	                // getMsgActionList later uses that timestamp as the start of its MTA table
	                // search.
	                slr.setTimeStr(rset.getString("date_time"));
	                
	                long time = Utility.getTimeStampFromStr(rset.getString("date_time"), null);
	                slr.setTimestamp(time);
	                
	                slr.setSender(rset.getString("sender"));				                   
	                slr.setRecipient(rset.getString("recipients"));		    
	                slr.setSubject(rset.getString("subject"));				                   

	                // Both ids are trimmed, so the result set must return non-null values for
	                // them.
	                slr.setId(rset.getString("msg_id").trim()); 
	                slr.setOriginalMsgId(rset.getString("original_msg_id").trim());
	                slr.setType(rset.getInt("type"));
	                
	                slr.setRealAction(rset.getString("action"));
	
	                policyLogrecs.add(slr);
	            }
	        	rset.close();
	        	st.close();
	        }
	        
	        // Reached only when every statement finished without an SQLException.
	        ret = 1;
	    }
	    catch (SQLException e)
	    {
	    	debugLog.error(e.getMessage());
	        ret = 2;
	    }	    
	    finally{
	    	// A failure while closing the connection turns an otherwise successful call into 2.
	    	try {
	    		if(conn!=null)
	    			conn.close();
	    	} catch (SQLException e1) {
	    		debugLog.error(e1.getMessage());
	    		ret = 2;
	    	}
	    }
		
	    return ret ;
	}
	
	
	/**
	 * Fills slr from tb_policy_event_<tableId>, matched on slr's message id, and appends one
	 * action-flag string to actList for each action row. Both arguments must be non-null, or the
	 * method returns 2 without touching the database. slr must already carry its table id and
	 * message id, as set by getQueryPolEvent.
	 */
	public static int getMsgDetailInfo(MsgLogrec slr, List actList)
	{
		debugLog.debug("Enter getMsgDetailInfo() in LogQueryMsgDAO.");

		DataSource dataSource = GlobalAccess.getDataSource();
	    Connection conn = null;
		
		PreparedStatement st;
		ResultSet rset;
		String sql = null;
		
		int ret = 2;
				
		if((slr == null) || (actList == null))
		{
			debugLog.debug("query failed, parameter can't be null!");
			return ret;
		}
		
	    try
	    {
	    	conn = dataSource.getConnection();

            // Get message data according to the msg id
            sql = sqlRB.getMessage("sql.log.queryMsgDetailByMsgID", "tb_policy_event_" + slr.getTableId());
            
            // The table name goes into the resource text, while the message id is bound as
            // parameter 1.
            debugLog.debug("SQL:" + sql);
            st = conn.prepareStatement(sql);
            st.setString(1, slr.getId());
            rset = st.executeQuery();
            
            // If several rows match, each overwrites slr, so the last row's values remain.
            while(rset.next())
            {
                /************************
                 Populate POJO from result set
                 ************************/
                slr.setSize(rset.getFloat("msg_size"));
                slr.setAttachName(rset.getString("attach_name"));
                
                slr.setId(rset.getString("msg_id").trim());
                slr.setOriginalMsgId(rset.getString("original_msg_id").trim());
                slr.setScanner(rset.getString("scanner_name"));
                slr.setRuleName(rset.getString("rule_name"));

                // Eight positions: virus 0, spam 1, size 2, attachment 3, content 4, other 5,
                // malformed 6, unscanned 7. A virus-and-size hit gives "10100000".
                StringBuffer reason = new StringBuffer("00000000");
                if(rset.getBoolean("filter_type_virus"))
                {
                    reason.setCharAt(0, '1');
                }
                if(rset.getBoolean("filter_type_spam"))
                {
                    reason.setCharAt(1, '1');
                }
                if(rset.getBoolean("filter_type_attachment"))
                {
                    reason.setCharAt(3, '1');
                }
                if(rset.getBoolean("filter_type_content"))
                {
                    reason.setCharAt(4, '1');
                }
                if(rset.getBoolean("filter_type_size"))
                {
                    // Size is tested after content but written at position 2, so positions follow
                    // the layout above, not the order of the checks.
                    reason.setCharAt(2, '1');
                }
                if(rset.getBoolean("filter_type_other"))
                {
                    reason.setCharAt(5, '1');
                }
                if(rset.getBoolean("filter_type_malformed"))
                {
                    reason.setCharAt(6, '1');
                }
                if(rset.getBoolean("filter_type_unscanned"))
                {
                    reason.setCharAt(7, '1');
                }                        
                slr.setRuleType(reason.toString());
                
            }
            rset.close();
            st.close();
            
            // Get message action data according to the msg id
            sql = sqlRB.getMessage("sql.log.queryMsgAllActionlByMsgID", "tb_policy_event_" + slr.getTableId());
            
            st = conn.prepareStatement(sql);
            st.setString(1, slr.getId());
            rset = st.executeQuery();

            while (rset.next())
            {
                /************************
                 Populate POJO from result set
                 ************************/
                
                StringBuffer action = new StringBuffer("00000000000000");
                // The string has fourteen characters; positions 0 to 12 follow the order of the
                // checks below, and position 13 is never set here. A delete plus a BCC gives
                // "10000000000100".
                if(rset.getBoolean("act_deleted"))
                {
                    action.setCharAt(0, '1');
                }
                if(rset.getBoolean("act_quarantined"))
                {
                    action.setCharAt(1, '1');
                }
                if(rset.getBoolean("act_delivered"))
                {
                    action.setCharAt(2, '1');
                }
                if(rset.getBoolean("act_archived"))
                {
                    action.setCharAt(3, '1');
                }
                if(rset.getBoolean("act_rcptchanged"))
                {
                    action.setCharAt(4, '1');
                }
                if(rset.getBoolean("act_stamped"))
                {
                    action.setCharAt(5, '1');
                }
                if(rset.getBoolean("act_attachments_deleted"))
                {
                    action.setCharAt(6, '1');
                }
                if(rset.getBoolean("act_subjects_tagged"))
                {
                    action.setCharAt(7, '1');
                }
                if(rset.getBoolean("act_delivery_postponed"))
                {
                   action.setCharAt(8, '1');
                }
                if(rset.getBoolean("act_notifications_sent"))
                {
                    action.setCharAt(9, '1');
                }
                if(rset.getBoolean("act_cleaned"))
                {
                    action.setCharAt(10, '1');
                }
                if(rset.getBoolean("act_bcc"))
                {
                    action.setCharAt(11, '1');
                }
                if(rset.getBoolean("act_handoff"))
                {
                    action.setCharAt(12, '1');
                }
                // One string per action row, in result-set order; nothing is added when there are
                // no rows.
                actList.add(action.toString());
            } //while actions
            rset.close();
            st.close();
            
	        ret = 1;
	    }
	    catch(SQLException se)
	    {
	    	debugLog.error(se.getMessage());
	        ret = 2;
	    }	    
	    finally{
	    	try {
	    		if(conn!=null)
	    			conn.close();
	    	} catch (SQLException e1) {
	    		debugLog.error(e1.getMessage());
	    		ret = 2;
	    	}
	    }
		
	    return ret ;
	}

	
	/**
	 * Loads slr's header flags and appends MsgActionEntry objects to actList: policy actions (type
	 * 2) from the message's own table, then, on platform 2 only, MTA events (type 4) from each MTA
	 * split table between the message time and now. Null arguments return 2 before any query.
	 */
	public static int getMsgActionList(MsgLogrec slr, List actList) {
		
		debugLog.debug("Enter getMsgActionList() in LogQueryMsgDAO.");
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		PreparedStatement st;
		ResultSet rset;
		String sql;
		
		int ret = 2;
				
		if ((slr == null) || (actList == null)) {
			debugLog.debug("query failed, parameter can't be null!");
			return ret;
		}

		// idList stays empty except on platform 2, so the MTA loop below runs only there.
		ArrayList idList = new ArrayList();
		if(2 == GlobalAccess.getPlatform()){
			long starttime = slr.getTimestamp();
			// The search window runs from the message's timestamp to the current time; ascending
			// order (false) puts the oldest table first.
			long endtime = (new Date()).getTime();
			int daoResult = SplitTableDAO.getTimeRangeTableId(starttime, endtime, idList, false);
			if ( daoResult != 1 ) {
				debugLog.error("Failed to get splitedTableId list according to time range.");
				return ret;
			}
		}
		
	    try {
	    	
	    	conn = dataSource.getConnection();
            
            //first get the whole message header info
        	String tableName = "tb_policy_event_" + slr.getTableId();
		    sql = sqlRB.getMessage("sql.log.queryMsgDetailByMsgID", tableName);
		    
	        debugLog.debug("SQL:" + sql);
	        st = conn.prepareStatement(sql);
	        st.setString(1, slr.getId());
	        rset = st.executeQuery();
	        
	        while(rset.next()) {
	            slr.setSize(rset.getFloat("msg_size"));
	            
	            slr.setScanner(rset.getString("scanner_name"));
	            slr.setRuleName(rset.getString("rule_name"));

	            StringBuffer reason = new StringBuffer("00000000");
	            if(rset.getBoolean("filter_type_virus")) {
	                reason.setCharAt(0, '1');
	            }
	            if(rset.getBoolean("filter_type_spam")) {
	                reason.setCharAt(1, '1');
	            }
	            if(rset.getBoolean("filter_type_attachment")) {
	                reason.setCharAt(3, '1');
	            }
	            if(rset.getBoolean("filter_type_content")) {
	                reason.setCharAt(4, '1');
	            }
	            if(rset.getBoolean("filter_type_size")) {
	                reason.setCharAt(2, '1');
	            }
	            if(rset.getBoolean("filter_type_other")) {
	                reason.setCharAt(5, '1');
	            }
	            if(rset.getBoolean("filter_type_malformed")) {
	                reason.setCharAt(6, '1');
	            }
	            if(rset.getBoolean("filter_type_unscanned")) {
	                reason.setCharAt(7, '1');
	            }                        
	            // Uses the same eight-position reason layout as getMsgDetailInfo.
	            slr.setRuleType(reason.toString());
	        }
	        rset.close();
	        st.close();
	        
            // Get message action data according to the msg id from tb_policy_event_n

	        sql = sqlRB.getMessage("sql.log.queryMsgAllActionlByMsgID", tableName);
            debugLog.debug("SQL for action list in tb_policy_event_n:" + sql + ", id="+slr.getId());
            st = conn.prepareStatement(sql);
            st.setString(1, slr.getId());
            rset = st.executeQuery();

            while (rset.next())  {
            	
            	// Each policy action row becomes one entry that carries its time, rule name, event
            	// id and fourteen-character flag string.
            	MsgActionEntry mae = new MsgActionEntry();
            	
            	mae.setTimeStr(rset.getString("time_date"));
            	mae.setRuleName(rset.getString("rule_name"));
            	mae.setEventid(rset.getLong("policy_event_id"));
            	// Type 2 marks policy entries and type 4 marks MTA entries in the same list.
            	mae.setType(2); //policy action
                
                StringBuffer action = new StringBuffer("00000000000000");
                if(rset.getBoolean("act_deleted")) {
                    action.setCharAt(0, '1');
                }
                if(rset.getBoolean("act_quarantined")) {
                    action.setCharAt(1, '1');
                }
                if(rset.getBoolean("act_delivered")) {
                    action.setCharAt(2, '1');
                }
                if(rset.getBoolean("act_archived")) {
                    action.setCharAt(3, '1');
                }
                if(rset.getBoolean("act_rcptchanged")) {
                    action.setCharAt(4, '1');
                }
                if(rset.getBoolean("act_stamped")) {
                    action.setCharAt(5, '1');
                }
                if(rset.getBoolean("act_attachments_deleted")) {
                    action.setCharAt(6, '1');
                }
                if(rset.getBoolean("act_subjects_tagged")) {
                    action.setCharAt(7, '1');
                }
                if(rset.getBoolean("act_delivery_postponed")) {
                   action.setCharAt(8, '1');
                }
                if(rset.getBoolean("act_notifications_sent")) {
                    action.setCharAt(9, '1');
                }
                if(rset.getBoolean("act_cleaned")) {
                    action.setCharAt(10, '1');
                }
                if(rset.getBoolean("act_bcc")) {
                    action.setCharAt(11, '1');
                }
                if(rset.getBoolean("act_handoff")) {
                    action.setCharAt(12, '1');
                }
                mae.setAction(action.toString());
                
                actList.add(mae);
            } //while actions
            rset.close();
            st.close();
            
            if(2 == GlobalAccess.getPlatform()){
            	//get the action record from tb_mta_event_n table
            	boolean terminateAction = false;
            	for(int i=0; i<idList.size(); i++){
            		// MTA tables share the split ids but use the tb_mta_event_ prefix.
            		tableName = "tb_mta_event_" + ((Integer) idList.get(i)).intValue();
    	            sql = sqlRB.getMessage("sql.log.queryMsgAllMTAActionlByOriMsgID", tableName);
        		    
    	            debugLog.debug("SQL for action list in tb_mta_event_n:" + sql + ", id="+slr.getOriginalMsgId());
    	            st = conn.prepareStatement(sql);
    	            // The MTA lookup uses the original message id, not the policy-table msg_id.
    	            st.setString(1, slr.getOriginalMsgId());
    	            rset = st.executeQuery();

            	    while (rset.next()){
            	    	MsgActionEntry mae = new MsgActionEntry();
                    	
            	    	mae.setTimeStr(rset.getString("event_time"));
                    	mae.setType(4); //MTA action
                    	mae.setActionStr(rset.getString("event_desc"));
                    	
                    	actList.add(mae);
                    	
                    	//stop searching once a terminating event type is found
                    	int eventType = rset.getInt("event_type");
                    	// Event type 256, 258 or 259 ends the search: the break leaves the row
                    	// loop, the result set is still closed, and the flag then stops the loop
                    	// over tables, so later tables are never queried.
                    	if(eventType==256 || eventType==258
                    			|| eventType==259) {
                    		terminateAction = true;
                    		break;
                    	}
            	    }
            	    rset.close();
                    st.close();
                    
                    if(terminateAction) {
                    	break;
                    }
            	}
            }
            
	        ret = 1;
	    }
	    catch(SQLException se) {
	    	debugLog.error(se.getMessage());
	        ret = 2;
	    }	    
	    finally{
	    	try {
	    		if(conn!=null)
	    			conn.close();
	    	} catch (SQLException e1) {
	    		debugLog.error(e1.getMessage());
	    		ret = 2;
	    	}
	    }
		
	    return ret ;
	}
	
	
	/**
	 * Loads one policy event, found by slr's event id in tb_policy_event_<tableId>, into slr.
	 * Returns 1 only when a row is found, and 2 for a null argument, no row or an SQLException.
	 */
	public static int getPolicyRec(PolicyLogrec slr)
	{
		debugLog.debug("Enter getPolicyRec() in LogQueryMsgDAO.");

		DataSource dataSource = GlobalAccess.getDataSource();
	    Connection conn = null;
		
		PreparedStatement st;
		ResultSet rset;
		
		int ret = 2;
				
		if(slr == null)
		{
			debugLog.debug("query failed, parameter can't be null!");
			return ret;
		}
		
	    try
	    {
	    	conn = dataSource.getConnection();

        	String tableName = "tb_policy_event_" + slr.getTableId();
        	
		    String sql = sqlRB.getMessage("sql.log.queryMsgDetailByID", tableName);

		    debugLog.debug("SQL:" + sql + " parameter:" + slr.getEventid());
		    st = conn.prepareStatement(sql);
		    // The event id is bound as a long, unlike the message-id lookups, which bind a string.
		    st.setLong(1, slr.getEventid());
		    rset = st.executeQuery();

		    // Only the first matching row is read.
		    if(rset.next())
		    {           
		        slr.setTimeStr(rset.getString("date_time"));
		        
		        slr.setSender(rset.getString("sender"));
		        slr.setRecipient(rset.getString("recipients"));
		        slr.setSubject(rset.getString("subject"));
		        
		        slr.setSize(rset.getFloat("msg_size"));
		        slr.setAttachName(rset.getString("attach_name"));
		        
		        slr.setVirusType(rset.getString("virus_type"));
		        slr.setVirusname(rset.getString("virus_name"));
		        
		        slr.setId(rset.getString("msg_id").trim()); 
		        slr.setOriginalMsgId(rset.getString("original_msg_id").trim());
		        
		        slr.setScanner(rset.getString("scanner_name"));
		        
		        slr.setSpamScore(rset.getFloat("spam_score"));
		        slr.setSpamCatgStr(rset.getString("spam_category_id"));
	            slr.setRuleName(rset.getString("rule_name"));

	            StringBuffer reason = new StringBuffer("00000000");
		        if(rset.getBoolean("filter_type_virus"))
		        {
		            reason.setCharAt(0, '1');
		        }
		        if(rset.getBoolean("filter_type_spam"))
		        {
		            reason.setCharAt(1, '1');
		        }
		        if(rset.getBoolean("filter_type_attachment"))
		        {
		            reason.setCharAt(3, '1');
		        }
		        if(rset.getBoolean("filter_type_content"))
		        {
		            reason.setCharAt(4, '1');
		        }
		        if(rset.getBoolean("filter_type_size"))
		        {
		            reason.setCharAt(2, '1');
		        }
		        if(rset.getBoolean("filter_type_other"))
		        {
		            reason.setCharAt(5, '1');
		        }
		        if(rset.getBoolean("filter_type_malformed"))
		        {
		            reason.setCharAt(6, '1');
		        }
		        if(rset.getBoolean("filter_type_unscanned"))
		        {
		            reason.setCharAt(7, '1');
		        }                        
		        slr.setRuleType(reason.toString());
		        
	            // This action string has thirteen characters, not the fourteen used elsewhere;
	            // positions 0 to 12 carry the same flags in the same order, so each position can
	            // be set.
	            StringBuffer action = new StringBuffer("0000000000000");
		        if(rset.getBoolean("act_deleted"))
		        {
		            action.setCharAt(0, '1');
		        }
		        if(rset.getBoolean("act_quarantined"))
		        {
		            action.setCharAt(1, '1');
		        }
		        if(rset.getBoolean("act_delivered"))
		        {
		            action.setCharAt(2, '1');
		        }
		        if(rset.getBoolean("act_archived"))
		        {
		            action.setCharAt(3, '1');
		        }
		        if(rset.getBoolean("act_rcptchanged"))
		        {
		            action.setCharAt(4, '1');
		        }
		        if(rset.getBoolean("act_stamped"))
		        {
		            action.setCharAt(5, '1');
		        }
		        if(rset.getBoolean("act_attachments_deleted"))
		        {
		            action.setCharAt(6, '1');
		        }
		        if(rset.getBoolean("act_subjects_tagged"))
		        {
		            action.setCharAt(7, '1');
		        }
		        if(rset.getBoolean("act_delivery_postponed"))
		        {
		           action.setCharAt(8, '1');
		        }
		        if(rset.getBoolean("act_notifications_sent"))
		        {
		            action.setCharAt(9, '1');
		        }
		        if(rset.getBoolean("act_cleaned"))
		        {
		            action.setCharAt(10, '1');
		        }
		        if(rset.getBoolean("act_bcc"))
		        {
		            action.setCharAt(11, '1');
		        }

		        if(rset.getBoolean("act_handoff"))
		        {
		            action.setCharAt(12, '1');
		        }
		        
		        slr.setAction(action.toString());
		        
		        ret = 1;
		    }// end if(rset.next())
		    else
		    {
		        // A missing row is reported as 2 even though no exception occurred.
		        ret = 2;
		        rset.close();
		    }
            st.close();
	        
	    }
	    catch(SQLException se)
	    {
	    	debugLog.error(se.getMessage());
	        ret = 2;
	    }	    
	    finally{
	    	try {
	    		if(conn!=null)
	    			conn.close();
	    	} catch (SQLException e1) {
	    		debugLog.error(e1.getMessage());
	    		ret = 2;
	    	}
	    }
		
	    return ret ;
	}
	
}
