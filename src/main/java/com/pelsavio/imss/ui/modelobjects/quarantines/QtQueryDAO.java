/*
 * Runs filtered, paged searches over quarantine or archive messages stored in tables split by time
 * range (tb_quarantine_N or tb_archive_N), and over a single postponed-message table, and deletes,
 * resends or processes those messages one at a time or in bulk. getWhere turns the filter
 * arguments into a WHERE clause with ? placeholders and appends their values, in placeholder
 * order, to a qStrs list; every query built from that clause binds qStrs to parameters 1..n. Paged
 * searches first count matches in each split table, then map the requested item window onto a run
 * of those tables and read only the needed rows. Bulk operations share a static busy flag, guarded
 * by lockAllProcess, so only one bulk run is active at a time. The database methods take
 * connections from GlobalAccess's data source and close them before returning; int results use 1
 * for success and 2 for failure, with resend also able to return 0.
 */
package com.pelsavio.imss.ui.modelobjects.quarantines;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.SplitTableDAO;
import com.pelsavio.imss.ui.modelobjects.common.SplitTableRecordInfo;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.logs.Component;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * debugLog and sqlRB are not declared here and are used as inherited from BaseObject;
 * sqlRB.getMessage returns a named SQL template, with table names or a top clause filled in from
 * its extra arguments.
 */
public class QtQueryDAO extends BaseObject {
    /**
     * Action codes written with the insertMsgAction template. Code 2 is recorded in addition to
     * the main action when a deleted or resent quarantine message is spam and
     * GlobalAccess.isHasEUQ() is true.
     */
    private static int ACTION_DELETE_EUQ_SPAM = 2;
    /**
     * Recorded by resendOneEmail for any action other than "deliver", compared ignoring case.
     */
    private static int ACTION_REPROCESS_SPAM = 3;
    /** Resend with action "deliver": delivered as it is, without scanning it again. */
    private static int ACTION_DELIVER = 4;
    /**
     * Recorded by deleteOneEmail when the row came from an archive table.
     */
    private static int ACTION_REMOVE_ARCHIVE = 5;
    
    /**
     * Recorded by deleteOneEmail when the row came from a quarantine table.
     */
    private static int ACTION_REMOVE_QUARANTINE = 6;
 
    /**
     * Used only as a monitor. Because it is static, one bulk run at a time holds across every
     * caller of this class.
     */
    private static byte[] lockAllProcess = new byte[] {};
    /**
     * True while delOrResendAllEmail or processAllPostponeEmail is running. Every read and write
     * happens inside synchronized (lockAllProcess), so a second bulk request sees the flag and
     * returns 2 instead of starting.
     */
    private static boolean isAllProcess = false;

    /**
     * Maps a sort code to a quoted column of alias p: 0 time, 6 subject, 9 sender, 10 recipient.
     * Any other code returns an empty string, which getPpEventSubmit replaces with the time
     * column. The quarantine and archive search ignores its sortField and always orders by time
     * descending.
     */
    private static String getSortFieldName(int sortField) {
        String retStr = "";
        switch (sortField) {
            case 0:
                retStr = "p.\"time_date\"";
                break;
            case 6:
                retStr = "p.\"msg_subject\"";
                break;
            case 9:
                retStr = "p.\"smtp_sender\"";
                break;
            case 10:
                retStr = "p.\"smtp_rcpt\"";
                break;
            default:
                break;
        }
        return retStr;
    }

    /**
     * Returns an AND fragment that tests the filter flag columns, or an empty string for any code
     * outside 2 to 8, which adds no filter. Code 3 matches spam or phishing, and code 8 matches
     * malformed or unscanned.
     */
    private static String getFilterTypeStr(int filterType) {
        String strFilterType = "";

        switch (filterType) {
            case 2:
                strFilterType = (" and (p.filter_type_virus ='1') ");
                break;
            case 3:
                strFilterType = (" and (p.filter_type_spam ='1' or p.filter_type_phishing='1') ");
                break;
            case 4:
                strFilterType = (" and (p.filter_type_size ='1') ");
                break;
            case 5:
                strFilterType = (" and (p.filter_type_attachment ='1') ");
                break;
            case 6:
                strFilterType = (" and (p.filter_type_content ='1') ");
                break;
            case 7:
                strFilterType = (" and (p.filter_type_other ='1') ");
                break;
            case 8:
                // Unlike the other fragments, this one has no leading space. It still joins
                // correctly because getWhere appends it right after the date clause, which ends
                // with a space.
                strFilterType = ("and ( p.filter_type_malformed='1' or p.filter_type_unscanned ='1')");
                break;
            default:
                break;
        }
        return strFilterType;
    }

    private static String parseReci(String reci, List<String> qStrs) {
        StringBuffer buf = new StringBuffer("");
        String tmp;
        List rt = Utility.StrSpliteToList(reci, ";");
        if (rt != null && rt.size() > 0) {
            buf.append(" and (");
            for (int i = 0; i < rt.size(); i++) {
                tmp = (String) rt.get(i);
                tmp = tmp.trim();
                if (tmp.indexOf('*') >= 0) {
                    // In both branches the term is escaped before '*' becomes '%'. This keeps the
                    // % introduced here a wildcard rather than turning it into an escaped literal.
                    // Terms without '*' use = and are bound unescaped.
                    if (2 == GlobalAccess.getPlatform()) {
                        tmp = Utility.escapeLikeClause(tmp, GlobalAccess.getPlatform());
                        tmp = tmp.replace('*', '%');
                    }
                    else {
                        //need escape _ because it is a LIKE wildcard
                        tmp = escapeLikePattern(tmp);
                        tmp = tmp.replace("*", "%");
                    }
                    buf.append(" (upper(p.smtp_rcpt) LIKE upper( ? )) ");
                } else {
                    buf.append(" (upper(p.smtp_rcpt) = upper( ? )) ");
                }
                qStrs.add(tmp);
                if (i != rt.size() - 1) {
                    buf.append(" or ");
                }
            }
            buf.append(" ) ");
        }
        return buf.toString();
    }

    /**
     * Backslashes are doubled first, so the backslashes added for % and _ are not doubled again.
     * For example, the characters a_b%\ become a\_b\%\\.
     */
    private static String escapeLikePattern(String value) {
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * Same scheme as parseReci, applied to attach_name: terms split on ';', each trimmed, LIKE
     * when the term holds '*', otherwise =, values appended to qStrs. The two platform branches
     * differ only in which escaper runs before '*' becomes '%'.
     */
    private static String parseAttachment(String atta, List<String> qStrs) {
        StringBuffer buf = new StringBuffer("");
        String tmp;
        List rt = Utility.StrSpliteToList(atta, ";");
        if (rt != null && rt.size() > 0) {
            buf.append(" and (");
            for (int i = 0; i < rt.size(); i++) {
                tmp = (String) rt.get(i);
                tmp = tmp.trim();
                
                if (2 == GlobalAccess.getPlatform()) {
                    if (tmp.indexOf('*') >= 0) {
                        tmp = Utility.escapeLikeClause(tmp, GlobalAccess.getPlatform());
                        tmp = tmp.replace('*', '%');
                        buf.append(" (upper(p.attach_name) LIKE upper( ? )) ");
                        qStrs.add(tmp);
                    }
                    else {
                        buf.append(" (upper(p.attach_name) = upper( ? )) ");
                        qStrs.add(tmp);
                    }
                }
                else {
                    if (tmp.indexOf('*') >= 0) {
                        //need escape _ because it is a LIKE wildcard
                        tmp = escapeLikePattern(tmp);
                        tmp = tmp.replace("*", "%");
                        buf.append(" (upper(p.attach_name) LIKE upper( ? )) ");
                        qStrs.add(tmp);
                    } else {
                        buf.append(" (upper(p.attach_name) = upper( ? )) ");
                        qStrs.add(tmp);
                    }
                }
                
                if (i != rt.size() - 1) {
                    buf.append(" or ");
                }
            }
            buf.append(" ) ");
        }
        return buf.toString();
    }

    private static boolean useMsgCommonTable(String sender, String recipient, String subject) {
        if (sender != null && sender.trim().length() > 0) {
            return true;
        }
        if (recipient != null && recipient.trim().length() > 0) {
            return true;
        }
        if (subject != null && subject.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Always starts with the date range, then appends conditions in a fixed order: filter type,
     * sender, recipients, subject, attachments, rule, message id, scanner id and area id. Only the
     * text filters add ? placeholders; the dates, scanner and area are written into the SQL as
     * literals. qStrs is appended to and never cleared, so it must start empty for the placeholder
     * numbering to line up. isQt is not read here.
     */
    private static String getWhere(String areaId, int filterType, String componentId, long startTime, long endTime, String sender, String recipient, String subject, String attachment, String rule,
            String msgID, List<String> qStrs, boolean isQt) {
        StringBuffer where = new StringBuffer(" where ");
        String whr = "";
        //extend the end time by one minute
        endTime += 60 * 1000;
        String strStartTime = Utility.timeToStr(startTime, "");
        String strEndTime = Utility.timeToStr(endTime, "");

        // Start is inclusive and end is exclusive. The formatted times are quoted into the text
        // rather than bound, so qStrs holds only values for the fragments added after this one.
        String dateWhere = " (p.\"time_date\" >= '" + strStartTime + "' and p.\"time_date\" <'" + strEndTime + "') ";

        where.append(dateWhere);
        String filterWhere = getFilterTypeStr(filterType);
        if (filterWhere.length() > 0) {
            where.append(filterWhere);
        }

        // Sender is trimmed on every platform, whereas subject and rule are trimmed only on
        // platform 2.
        if (sender != null && sender.trim().length() > 0) {
            
                String transStr = sender.trim();
                // A '*' anywhere in the value switches from = to LIKE. The value is escaped before
                // '*' becomes '%', so literal % and _ in the sender do not act as wildcards.
                if (transStr.indexOf('*') >= 0) {
                    if (2 == GlobalAccess.getPlatform()) {
                        transStr = Utility.escapeLikeClause(transStr, GlobalAccess.getPlatform());
                    }
                    else {
                        //need escape _ because it is a LIKE wildcard
                        transStr = escapeLikePattern(transStr);
                    }
                    transStr = transStr.replace('*', '%');
                    whr = " and (upper(p.smtp_sender) LIKE upper( ? )) ";
                    qStrs.add(transStr);
                    where.append(whr);
                } else {
                    whr = " and (upper(p.smtp_sender) = upper( ? )) ";
                    qStrs.add(transStr);
                    where.append(whr);
                }
        }

        // The whole string is trimmed here, and parseReci trims each ';'-separated term again.
        if (recipient != null && recipient.trim().length() > 0) {
            
                String transStr = recipient.trim();
                whr = parseReci(transStr, qStrs);
                where.append(whr);
            
        }

        // On platform 2 the subject is trimmed before matching. On other platforms it is used
        // exactly as given, surrounding spaces included, even though the emptiness test above
        // ignores them.
        if (subject != null && subject.trim().length() > 0) {
            if (2 == GlobalAccess.getPlatform()) {
                String transStr = subject.trim();
                if (transStr.indexOf('*') >= 0) {
                    transStr = Utility.escapeLikeClause(transStr, GlobalAccess.getPlatform());
                    transStr = transStr.replace('*', '%');
                    whr = " and (upper(p.msg_subject) LIKE upper( ? )) ";
                    qStrs.add(transStr);
                    where.append(whr);
                }
                else {
                    whr = " and (upper(p.msg_subject) = upper( ? )) ";
                    qStrs.add(transStr);
                    where.append(whr);
                }                        
            }
            else {
                String transStr = subject;
                if (transStr.indexOf('*') >= 0) {
                    //need escape _ because it is a LIKE wildcard
                    transStr = escapeLikePattern(transStr);
                    transStr = transStr.replace('*', '%');
                    whr = " and (upper(p.msg_subject) LIKE upper( ? )) ";
                    qStrs.add(transStr);
                    where.append(whr);
    
                } else {
                    whr = " and (upper(p.msg_subject) = upper( ? )) ";
                    qStrs.add(transStr);
                    where.append(whr);
                }                
            }
        }

        // Only platform 2 trims the whole value, but parseAttachment trims each term after
        // splitting.
        if (attachment != null && attachment.trim().length() > 0) {
            String transStr;
            if (2 == GlobalAccess.getPlatform()) {
                transStr = attachment.trim();
            }
            else {
                transStr = attachment;
            }
            whr = parseAttachment(transStr, qStrs);
            where.append(whr);
        }

        // Handled like the subject: trimmed only on platform 2, with LIKE and escaping when '*' is
        // present.
        if (rule != null && rule.trim().length() > 0) {
            if (2 == GlobalAccess.getPlatform()) {
                String transStr = rule.trim();
                if (transStr.indexOf('*') >= 0) {
                    transStr = Utility.escapeLikeClause(transStr, GlobalAccess.getPlatform());
                    transStr = transStr.replace('*', '%');
                    whr = " and (upper(p.rule_name) LIKE upper( ? )) ";
                    qStrs.add(transStr);
                    where.append(whr);
                }
                else {
                    whr = " and (upper(p.rule_name) = upper( ? )) ";
                    qStrs.add(transStr);
                    where.append(whr);
                }
            }
            else {
                String transStr = rule;
                if (transStr.indexOf('*') >= 0) {
                    //need escape _ because it is a LIKE wildcard
                    transStr = escapeLikePattern(transStr);
                    transStr = transStr.replace('*', '%');
                    whr = " and (upper(p.rule_name) LIKE upper( ? )) ";
                    qStrs.add(transStr);
                    where.append(whr);
                } else {
                    whr = " and (upper(p.rule_name) = upper( ? )) ";
                    qStrs.add(transStr);
                    where.append(whr);
                }
            }
        }

        // Matched against original_msg_id, not msg_id.
        if (msgID != null && msgID.trim().length() > 0) {
            
                String transStr = msgID.trim();
                if (transStr.indexOf('*') >= 0) {
                    if (2 == GlobalAccess.getPlatform()) {
                        transStr = Utility.escapeLikeClause(transStr, GlobalAccess.getPlatform());
                    }
                    else {
                        //need escape _ because it is a LIKE wildcard
                        transStr = escapeLikePattern(transStr);
                    }
                    transStr = transStr.replace('*', '%');
                    whr = " and upper(p.original_msg_id) LIKE upper( ? )";
                    qStrs.add(transStr.trim());
                    where.append(whr);
                } else {
                    whr = " and upper(p.original_msg_id) = upper( ? )";
                    qStrs.add(transStr.trim());
                    where.append(whr);
                }
        }

        // The id is parsed as an int and inlined, so it never takes a placeholder. The value
        // 9999999 adds no scanner condition. A non-numeric id throws NumberFormatException, which
        // is caught and logged, and likewise adds no condition.
        if (componentId != null && componentId.trim().length() > 0) {
            try {
                int i = Integer.parseInt(componentId);
                if (9999999 != i) {
                    whr = " and (p.scanner_id=" + i + ") ";
                    where.append(whr);
                }
            } catch (Exception e) {
                debugLog.debug("The compoent id :[" + componentId + "], can't query it!");
            }
            
        }
        
        // Handled like the component id, against qa_id: 9999999 or a non-numeric value adds no
        // condition.
        if (areaId != null && areaId.trim().length() > 0) {
            try {
                int i = Integer.parseInt(areaId);
                if (9999999 != i) {
                    whr = " and (p.qa_id=" + i + ") ";
                    where.append(whr);
                }
            } catch (Exception e) {
                debugLog.debug("The area id :[" + areaId + "], can't query it!");
            }            
        }        
        
        return (where.toString());
    }

    /**
     * Entry point for a page of quarantine (isQt true) or archive messages. retLongs[0] receives
     * the total match count, and policyLogrecs is filled with QtLogrec rows for the page.
     * sortField and orderType are passed on but not used for ordering, since the rows always come
     * back newest first. Returns 1 on success and 2 on failure.
     */
    public static int getQtEventSubmit(String areaId, int filterType, String componentId, long startTime, long endTime, String sender, 
            String recipient, String subject, String attachment, String rule, String msgID, 
            int pageSize, int firstItemNum, int sortField, int orderType, long[] retLongs, List policyLogrecs, boolean isQt) {
        debugLog.debug("Enter getQtEventSubmit() in QtQueryDAO.");
        StringBuffer where = new StringBuffer("");
        // Always false here, so the count query uses the _onlyQa or _onlyAr templates.
        boolean bUseMsgCommonTb = false;
        List<String> qStrs = new ArrayList<String>();
        debugLog.debug("Parameter sender:" + sender + " reci:" + recipient + " subject:" + subject + " attachment:" + attachment + " rule:" + rule + " msgID:" + msgID);
        try {
            where.append(getWhere(areaId, filterType, componentId, startTime, endTime, sender, recipient, subject, 
                    attachment, rule, msgID, qStrs, isQt));
        } catch (Exception e) {
            debugLog.debug(e.getMessage());
        }

        return getQueryQtEvent(startTime, endTime, where, bUseMsgCommonTb, pageSize, 
                firstItemNum, sortField, orderType, retLongs, policyLogrecs, qStrs, isQt);
    }

    /**
     * Counts matches in each split table for the time range, then reads the page from the run of
     * tables that holds firstItemNum through firstItemNum+pageSize-1, treating the tables in
     * idList order as one list. Returns 2 when the table ids cannot be resolved or SQL fails,
     * otherwise 1. When nothing matches, policyLogrecs is left as passed in, because it is cleared
     * only once there are rows to read.
     */
    private static int getQueryQtEvent(long startTime, long endTime, StringBuffer where, boolean bUseMsgCommonTb, 
            int pageSize, int firstItemNum, int sortField, int orderType, long[] totalItems, List policyLogrecs,
            List<String> qStrs, boolean isQt) {
        PreparedStatement st = null;
        ResultSet rset = null;
        debugLog.debug("Enter getQueryQtEvent() in QtQueryDAO. firstItemNum=" + firstItemNum);
        DataSource dataSource = GlobalAccess.getDataSource();
        Connection conn = null;
        int ret = 2;
        QtLogrec slr;
        int count;
        int i = 0;
        SplitTableRecordInfo info;
        int j = 0;
        String sql = "";
        
        ArrayList idList = new ArrayList();
        // Fills idList with Integer ids of the split tables that cover startTime to endTime. The
        // last argument is passed through unchanged.
        if (SplitTableDAO.getTimeRangeTableId(startTime, endTime, idList, true) != 1) {
            debugLog.error("Failed to get splitedTableId list according to time range.");
            return ret;
        }

        try {
            conn = dataSource.getConnection();
            // Reset before summing, since the caller's array may hold an earlier total.
            totalItems[0] = 0;
            ArrayList infoList = new ArrayList();
            // Step0 - Get Match Event Count
            for (i = 0; i < idList.size(); i++) {
                // The table name is the prefix plus the numeric id, for example tb_quarantine_
                // followed by the id.
                String tableName = isQt ? ("tb_quarantine_" + (Integer) idList.get(i)) 
                        : ("tb_archive_" + (Integer) idList.get(i));
                if (!bUseMsgCommonTb) {
                    sql = sqlRB.getMessage(isQt ? "sql.qt.queryQtEvtCount_onlyQa" : "sql.qt.queryQtEvtCount_A_onlyAr", tableName) + where;
                } else {
                    sql = sqlRB.getMessage(isQt ? "sql.qt.queryQtEvtCount" : "sql.qt.queryQtEvtCount_A") + where;
                }
                debugLog.debug("***Query quarantine Event Count SQL: " + sql);
                // Platform 2 prefixes every statement with "set DATEFORMAT YMD; " so the quoted
                // date literals in the WHERE clause are read as year, month, day. The bound values
                // are the same on both platforms.
                if (2 == GlobalAccess.getPlatform()) {
                    st = conn.prepareStatement("set DATEFORMAT YMD; " + sql);
                    // JDBC parameters start at 1, so qStrs index j binds to parameter j+1.
                    for (j = 0; j < qStrs.size(); j++) {
                        st.setString(j + 1, qStrs.get(j));
                    }
                }
                else {
                    st = conn.prepareStatement(sql);
                    for (j = 0; j < qStrs.size(); j++) {
                        st.setString(j + 1, qStrs.get(j));
                    }
                }
                rset = st.executeQuery();
                if (rset.next()) {
                    count = rset.getInt("evtcount");
                    totalItems[0] += count;
                    // Only tables with matches are kept, so indices into infoList do not line up
                    // with idList.
                    if (count > 0) {
                        SplitTableRecordInfo info1 = new SplitTableRecordInfo((Integer) (idList.get(i)), tableName,
                                count);
                        infoList.add(info1);
                    }

                }
                rset.close();
                st.close();
            }

            if (totalItems[0] > 0) {

                where.append(" order by p.\"time_date\" desc ");
                if (2 == GlobalAccess.getPlatform()) {
                    where.append(",p.\"policy_event_id\" desc ");
                }
                
                // beginTableOffset is the zero-based row in the first table where the page starts.
                // endTableLimit is how many rows to take from the last table.
                int beginTableIndex = 0;
                int endTableIndex = 0;
                int beginTableOffset = 0;
                int endTableLimit = pageSize;

                int sumCount = 0;
                boolean beginFound = false;
                boolean endFound = false;               
                // Worked example with table counts [5, 10, 8], pageSize 10 and firstItemNum 4. At
                // i=0 the page begins: offset 3, and endTableLimit is 10-(5-3)=8. At i=1 the
                // running sum 15 reaches 4+10-1=13, so the end is table 1 with limit 8. The result
                // is 2 rows from table 0 and 8 from table 1.
                for (i = 0; i < infoList.size(); i++) {
                    info = (SplitTableRecordInfo) (infoList.get(i));
                    count = info.getRecordNum();
                    if (false == beginFound && sumCount + count >= firstItemNum) {
                            beginFound = true;
                            beginTableIndex = i;
                            // firstItemNum counts from 1 and the offset from 0. For example, item
                            // 4 with no earlier rows gives offset 3.
                            beginTableOffset = firstItemNum - sumCount - 1;
                            // When the page starts in the last table, the limit is what remains
                            // after the offset, capped at pageSize. Otherwise the rows the first
                            // table supplies are subtracted from the page size.
                            if (i >= infoList.size() - 1) {
                            	endTableLimit =count - beginTableOffset;
                            	if(endTableLimit > pageSize) {
                            		endTableLimit = pageSize;
                            	}
                            } else {
                            	endTableLimit -= count - beginTableOffset;
                            }
                    }
                    
                    // The end table is the first one whose cumulative count reaches the page's
                    // last item, firstItemNum+pageSize-1, or the last table if none does.
                    if (!endFound && (sumCount + count >= firstItemNum + pageSize -1 || i >= infoList.size() - 1)) {
                        endFound = true;
                        endTableIndex = i;
                        // A limit of zero or less means the page begins and ends in the same
                        // table. For example, counts [30, 10], pageSize 10 and firstItemNum 11
                        // give 10-(30-10)=-10, which resets to 10, so that table is read with
                        // offset 10 and limit 10.
                        if(endTableLimit <= 0) {
                        	endTableLimit = pageSize;
                        }
                        break;
                    }
                    
                    // Tables strictly between the begin and end tables are read in full, so their
                    // counts come off what the end table must supply.
                    if(beginFound && beginTableIndex != i && !endFound) {
                    	endTableLimit -= count;
                    }
                        
                    sumCount += count;
                }
                debugLog.debug("beginTableIndex=" + beginTableIndex);
                debugLog.debug("endTableIndex=" + endTableIndex);
                debugLog.debug("beginTableOffset=" + beginTableOffset);
                debugLog.debug("endTableLimit=" + endTableLimit);
                // The caller's list is cleared only on this path, once at least one row matched.
                policyLogrecs.clear();

                for (i = beginTableIndex; i <= endTableIndex; i++) {
                    info = (SplitTableRecordInfo) (infoList.get(i));
                   
                    sql = "";
                    int firstTop = 0;
                    // Platform 1 skips rows with offset on the begin table and caps the end table
                    // with limit. Middle tables get neither clause and are read whole. When begin
                    // and end are the same table, both clauses are appended.
                    if (1 == GlobalAccess.getPlatform()) {
                        sql = sqlRB.getMessage(isQt ? "sql.qt.queryQtEvt" : "sql.qt.queryQtEvt_A", info.getTableName()) + where;
                        if (i == beginTableIndex) {
                            sql += (" offset " + beginTableOffset);
                        }
                        if (i == endTableIndex) {
                            sql += (" limit " + endTableLimit);
                        }
                    } else if (2 == GlobalAccess.getPlatform()) {
                        // Platform 2 uses top instead. The begin table fetches offset+pageSize
                        // rows, capped at its match count, and the outer wrapping below drops the
                        // first offset rows. The end table takes endTableLimit rows, and middle
                        // tables take all their matches.
                        if (i == beginTableIndex) {
                            firstTop = beginTableOffset;
                            firstTop += pageSize;
                            if (firstTop > info.getRecordNum()) {
                                firstTop = info.getRecordNum();
                        }
                        }
                        else if (i == endTableIndex) {
                            firstTop = endTableLimit;
                        }
                        else
                            firstTop = info.getRecordNum();

                        // When firstTop is not positive, the template receives a blank where the
                        // top clause would go, so no row cap applies.
                        if(firstTop > 0)
                            sql = sqlRB.getMessage(isQt ? "sql.qt.queryQtEvt" : "sql.qt.queryQtEvt_A", ("top " + firstTop), info.getTableName()) + where;
                        else
                            sql = sqlRB.getMessage(isQt ? "sql.qt.queryQtEvt" : "sql.qt.queryQtEvt_A", " ", info.getTableName()) + where;
                            
                    }

                    // skip the offset rows of the first table by nesting top queries
                    if (2 == GlobalAccess.getPlatform() && i == beginTableIndex) {
                        // Example with offset 3, pageSize 10 and a table of 5 matches: firstTop is
                        // min(13,5)=5 and topSize is 2. The inner query yields the newest 5 rows,
                        // tb2 keeps the oldest 2 by sorting ascending, and tb3 restores descending
                        // order. That gives rows 4 and 5, the same as offset 3 on platform 1.
                        int topSize = firstTop - beginTableOffset;
                        sql = "select top " + topSize + " * from (" + sql + ") as tb2 order by "
                                + "\"time_date\" asc , "
                                + "\"policy_event_id\" asc ";
                        sql = "select * from (" + sql + ") as tb3 order by "
                                + "\"time_date\" desc , "
                                + "\"policy_event_id\" desc ";
                    }

                    debugLog.debug("***Query Quarantine Event SQL: " + sql);
                    if (2 == GlobalAccess.getPlatform()) {
                        st = conn.prepareStatement("set DATEFORMAT YMD; " + sql);
                        for (j = 0; j < qStrs.size(); j++) {
                            st.setString(j + 1, qStrs.get(j));
                        }
                    }
                    else {
                        st = conn.prepareStatement(sql);
                        for (j = 0; j < qStrs.size(); j++) {
                            st.setString(j + 1, qStrs.get(j));
                        }
                    }
                    
                    // The page query binds the same qStrs as the count query, since both use the
                    // same where text and differ only in the order, top, offset or limit clauses
                    // added after it.
                    rset = st.executeQuery();

                    while (rset.next()) {
                   
                        slr = new QtLogrec();
                        slr.setTableId(info.getTableId());
                        slr.setPolicyEventId(rset.getInt("policy_event_id"));
                        slr.setTimeStr(rset.getString("time_date"));
                        slr.setTimestamp(Utility.getTimeStampFromStr(rset.getString("time_date"), null));
                        slr.setSender(rset.getString("smtp_sender"));
                        slr.setRecipient(rset.getString("smtp_rcpt"));
                        slr.setSubject(rset.getString("msg_subject"));
                        slr.setSize(rset.getFloat("msg_size"));
                        slr.setAttachName(rset.getString("attach_name"));
                        slr.setId(rset.getString("msg_id"));
                        slr.setOriginalMsgId(rset.getString("original_msg_id"));
                        slr.setScannerID(rset.getInt("scanner_id"));
                        slr.setScanner(rset.getString("scanner_name"));
                        slr.setScannerIP(rset.getString("scanner_ip"));
                        slr.setRuleName(rset.getString("rule_name"));
                        slr.setAreaID(rset.getInt("qa_id"));
    
                        // Eight-character reason flags: 0 virus, 1 spam or phishing, 2 size, 3
                        // attachment, 4 content, 5 other, 6 malformed, 7 unscanned. The checks
                        // below set positions out of order, but each flag always maps to the same
                        // position, and readPpRow uses the same layout.
                        StringBuffer reason = new StringBuffer("00000000");
                        if (rset.getBoolean("filter_type_virus")) {
                            reason.setCharAt(0, '1');
                        }
                        if (rset.getBoolean("filter_type_spam") || rset.getBoolean("filter_type_phishing")) {
                            reason.setCharAt(1, '1');
                        }
                        if (rset.getBoolean("filter_type_attachment")) {
                            reason.setCharAt(3, '1');
                        }
                        if (rset.getBoolean("filter_type_content")) {
                            reason.setCharAt(4, '1');
                        }
                        if (rset.getBoolean("filter_type_size")) {
                            reason.setCharAt(2, '1');
                        }
                        if (rset.getBoolean("filter_type_other")) {
                            reason.setCharAt(5, '1');
                        }
                        if (rset.getBoolean("filter_type_malformed")) {
                            reason.setCharAt(6, '1');
                        }
                        if (rset.getBoolean("filter_type_unscanned")) {
                            reason.setCharAt(7, '1');
                        }
                        slr.setRuleType(reason.toString());
                        // Spam or phishing marks the record as spam. deleteOneEmail and
                        // resendOneEmail read this to decide whether to also record action 2.
                        slr.setIsSpam(rset.getBoolean("filter_type_spam") || rset.getBoolean("filter_type_phishing"));
                        slr.setIsQT(isQt);
    
                        policyLogrecs.add(slr);
                    }
                    rset.close();
                    st.close();
                }
            }
            // Reached also when nothing matched, so an empty result still reports 1.
            ret = 1;
        } catch (SQLException e) {
            debugLog.error(e.getMessage());
            ret = 2;
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException ex) {
                debugLog.error(ex.getMessage());
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * Reads the bulk-run flag under the same lock that sets it, so callers see the latest state.
     */
    public static boolean isAllProcessing() {
        synchronized (lockAllProcess) {
            debugLog.debug("osAllProcess:" + isAllProcess);
            return isAllProcess;
        }
    }

    /**
     * Deletes (isDelete true) or resends every message matching the filters across the split
     * tables, in batches of up to 3500 rows, calling deleteOneEmail or resendOneEmail per row,
     * each on its own connection. Returns 2 at once if another bulk run holds the flag. The result
     * is 0 when the last row handled was a resend left untouched by the POP3 check; any other
     * per-row outcome, including 2, becomes 1. SQL errors on this method's own connection give 2.
     */
    public static int delOrResendAllEmail(String areaId, int filterType, String componentId, long startTime, long endTime, 
            String sender, String recipient, String subject, String attachment, String rule, String msgID, 
            boolean isQt, boolean isDelete, String action) {
        debugLog.debug("Enter delOrResendAllEmail() in QtQueryDAO.");
        int ret = 2;
        // Checking and setting the flag in one synchronized block means two simultaneous calls
        // cannot both start.
        synchronized (lockAllProcess) {
            debugLog.debug("osAllProcess:" + isAllProcess);
            if (isAllProcess) {
                return ret;
            }
            isAllProcess = true;
            debugLog.debug("osAllProcess:" + isAllProcess);
        }
        int i, t;
        PreparedStatement st = null;
        ResultSet rset = null;
        DataSource dataSource = GlobalAccess.getDataSource();
        Connection conn = null;

        ArrayList idList = new ArrayList();
        if (SplitTableDAO.getTimeRangeTableId(startTime, endTime, idList, true) != 1) {
            debugLog.error("Failed to get splitedTableId list according to time range.");
            // The flag is released on this early return as well, otherwise later bulk requests
            // would keep returning 2.
            synchronized (lockAllProcess) {
                isAllProcess = false;
            }
            return ret;
        }

        try {
            conn = dataSource.getConnection();

            StringBuffer where = new StringBuffer("");
            List<String> qStrs = new ArrayList<String>();
            // An exception from getWhere is logged and not rethrown.
            try {
                where.append(getWhere(areaId, filterType, componentId, startTime, endTime, sender, recipient, subject, 
                        attachment, rule, msgID, qStrs, isQt));
            } catch (Exception e) {
                debugLog.debug(e.getMessage());
            }

            int curCnt;
            int recCnt = 0;
            ArrayList infoList = new ArrayList();
            // Step0 - Get Match Event Count
            for (i = 0; i < idList.size(); i++) {
                String tableName = isQt ? ("tb_quarantine_" + (Integer) idList.get(i)) 
                        : ("tb_archive_" + (Integer) idList.get(i));

                String sql = "";
                // Counting always uses the _onlyQa or _onlyAr template, the same as the paged
                // search.
                sql = sqlRB.getMessage(isQt ? "sql.qt.queryQtEvtCount_onlyQa" : "sql.qt.queryQtEvtCount_A_onlyAr", tableName) + where.toString();

                debugLog.debug("***Query quarantine Event Count SQL: " + sql);
                if (2 == GlobalAccess.getPlatform()) {
                    st = conn.prepareStatement("set DATEFORMAT YMD; " + sql);
                    for (int j = 0; j < qStrs.size(); j++) {
                        st.setString(j + 1, qStrs.get(j));
                    }
                }
                else {
                    st = conn.prepareStatement(sql);
                    for (int j = 0; j < qStrs.size(); j++) {
                        st.setString(j + 1, qStrs.get(j));
                    }
                }
                rset = st.executeQuery();
                if (rset.next()) {
                    curCnt = rset.getInt("evtcount");

                    recCnt += curCnt;

                    if (curCnt > 0) {
                        SplitTableRecordInfo info = new SplitTableRecordInfo((Integer) (idList.get(i)), tableName,
                                rset.getInt("evtcount"));
                        infoList.add(info);
                    }
                }
                rset.close();
                st.close();
            }

            if (recCnt > 0) {
                // Rows are fetched and handled in batches of at most 3500 per query.
                int perProcessRec = 3500;

                QtLogrec slr;
                SplitTableRecordInfo info;
                for (t = 0; t < infoList.size(); t++) {
                    info = (SplitTableRecordInfo) (infoList.get(t));

                    // On platform 2 each batch asks for the first recProcess matching rows with no
                    // offset, relying on rows handled in the previous batch having been deleted
                    // from the table. i advances by recProcess up to recCnt, the match total
                    // across all tables rather than this table's count.
                    if (2 == GlobalAccess.getPlatform()) {
                        int recProcess, j;
                        for (i = 0; i < recCnt;) {
                            recProcess = Math.min(perProcessRec, recCnt - i);

                            String sq1query = "";
                            sq1query = sqlRB.getMessage(isQt ? "sql.qt.queryQtEvt" : "sql.qt.queryQtEvt_A", ("top " + recProcess), info.getTableName()) + where.toString();
                            
                            debugLog.debug("***Query Quarantine Event SQL [" + i + "]: " + sq1query);
                            st = conn.prepareStatement("set DATEFORMAT YMD; " + sq1query);
                            for (j = 0; j < qStrs.size(); j++) {
                                st.setString(j + 1, qStrs.get(j));
                            }
                            rset = st.executeQuery();
                            if (isDelete) {
                                while (rset.next()) {
                                    slr = new QtLogrec();
                                    slr.setTableId(info.getTableId());
                                    slr.setPolicyEventId(rset.getInt("policy_event_id"));
                                    slr.setSender(rset.getString("smtp_sender"));
                                    slr.setRecipient(rset.getString("smtp_rcpt"));
                                    slr.setId(rset.getString("msg_id"));
                                    slr.setSize(rset.getFloat("msg_size"));
                                    slr.setScannerID(rset.getInt("scanner_id"));
                                    slr.setAreaID(rset.getInt("qa_id"));
                                    slr.setIsSpam(rset.getBoolean("filter_type_spam") || rset.getBoolean("filter_type_phishing"));
                                    slr.setIsQT(isQt);

                                    // ret holds the outcome of the most recent row only; earlier
                                    // per-row results are overwritten.
                                    ret = deleteOneEmail(slr, isQt);
                                }
                            } else {
                                while (rset.next()) {
                                    slr = new QtLogrec();
                                    slr.setTableId(info.getTableId());
                                    slr.setPolicyEventId(rset.getInt("policy_event_id"));
                                    slr.setSender(rset.getString("smtp_sender"));
                                    slr.setRecipient(rset.getString("smtp_rcpt"));
                                    slr.setId(rset.getString("msg_id"));
                                    slr.setSize(rset.getFloat("msg_size"));
                                    slr.setScannerID(rset.getInt("scanner_id"));
                                    slr.setAreaID(rset.getInt("qa_id"));
                                    slr.setIsSpam(rset.getBoolean("filter_type_spam") || rset.getBoolean("filter_type_phishing"));
                                    slr.setIsQT(isQt);

                                    ret = resendOneEmail(slr, isQt, action);
                                }
                            }
                            rset.close();
                            i += recProcess;
                            st.close();
                        }
                    } else {
                        // On other platforms each batch is ordered by policy_event_id and skips
                        // kept rows. kept counts rows that resendOneEmail returned 0 for and so
                        // left in the table, while deleted rows drop out of the next query. For
                        // example, a batch of 3500 with 2 rows kept makes the next query use
                        // offset 2. On the delete path kept stays 0.
                        int recProcess, kept = 0;
                        for (i = 0; i < info.getRecordNum();) {
                            recProcess = Math.min(perProcessRec, info.getRecordNum() - i);

                            // The loop bound here is this table's own match count from infoList.
                            String sq1query = sqlRB.getMessage(isQt ? "sql.qt.queryQtEvt" : "sql.qt.queryQtEvt_A", info.getTableName()) + where.toString()
                                    + " order by p.\"policy_event_id\" limit " + recProcess + " offset " + kept;
                            
                            debugLog.debug("***Query Quarantine Event SQL [" + i + "]: " + sq1query);
                            st = conn.prepareStatement(sq1query);
                            for (int j = 0; j < qStrs.size(); j++) {
                                st.setString(j + 1, qStrs.get(j));
                            }
                            rset = st.executeQuery();
                            if (isDelete) {
                                while (rset.next()) {
                                    slr = new QtLogrec();
                                    slr.setTableId(info.getTableId());
                                    slr.setPolicyEventId(rset.getInt("policy_event_id"));
                                    slr.setSender(rset.getString("smtp_sender"));
                                    slr.setRecipient(rset.getString("smtp_rcpt"));
                                    slr.setId(rset.getString("msg_id"));
                                    slr.setSize(rset.getFloat("msg_size"));
                                    slr.setScannerID(rset.getInt("scanner_id"));
                                    slr.setAreaID(rset.getInt("qa_id"));
                                    slr.setIsSpam(rset.getBoolean("filter_type_spam") || rset.getBoolean("filter_type_phishing"));
                                    slr.setIsQT(isQt);

                                    ret = deleteOneEmail(slr, isQt);
                                }
                            } else {
                                while (rset.next()) {
                                    slr = new QtLogrec();
                                    slr.setTableId(info.getTableId());
                                    slr.setPolicyEventId(rset.getInt("policy_event_id"));
                                    slr.setSender(rset.getString("smtp_sender"));
                                    slr.setRecipient(rset.getString("smtp_rcpt"));
                                    slr.setId(rset.getString("msg_id"));
                                    slr.setSize(rset.getFloat("msg_size"));
                                    slr.setScannerID(rset.getInt("scanner_id"));
                                    slr.setAreaID(rset.getInt("qa_id"));
                                    slr.setIsSpam(rset.getBoolean("filter_type_spam") || rset.getBoolean("filter_type_phishing"));
                                    slr.setIsQT(isQt);

                                    ret = resendOneEmail(slr, isQt, action);
                                    if (ret == 0) {
                                        kept++;
                                    }
                                }
                            }
                            rset.close();
                            i += recProcess;
                            st.close();
                        }
                    }
                }
            } else {
                ret = 1;
            }
            // Only a 0 from the last resend survives; 1 and 2 both become 1.
            if (ret != 0) {
                ret = 1;
            }

        } catch (SQLException e) {
            debugLog.error(e.getMessage());
            ret = 2;
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException ex) {
                debugLog.error(ex.getMessage());
                ret = 2;
            }
        }
        // Released on the normal path and after a caught SQLException, so the next bulk request
        // can run.
        synchronized (lockAllProcess) {
            isAllProcess = false;
        }
        return ret;
    }

    /**
     * Deletes one row, matched on policy event id, scanner id and area id, from the split table
     * named by the item's table id. Only if a row was removed does it update the area with the
     * message size and record actions: for quarantine, 2 first when EUQ is on and the item is
     * spam, then 6; for archive, 5. Returns 1 even when no row matched, and 2 on SQL failure.
     */
    public static int deleteOneEmail(QtLogrec item, boolean isQt) {
        debugLog.debug("Enter deleteOneEmail() in QtQueryDAO.");
        int ret = 2;
        DataSource dataSource = GlobalAccess.getDataSource();
        Connection conn = null;
        try {
            conn = dataSource.getConnection();

            String tableName = isQt ? ("tb_quarantine_" + item.getTableId())
                    : ("tb_archive_" + item.getTableId());

            String sql = sqlRB.getMessage(isQt ? "sql.qt.deleteQtEvt" : "sql.qt.deleteQtEvt_A", tableName);
            debugLog.debug(sql);
            PreparedStatement st = conn.prepareStatement(sql);
            st.setInt(1, item.getPolicyEventId());
            st.setInt(2, item.getScannerID());
            st.setInt(3, item.getAreaID());
            int result = st.executeUpdate();
            // Guarding on the delete count means a second delete of the same message changes
            // neither the area figures nor the action records.
            if (result > 0) {
                String sqlUpdate = sqlRB.getMessage(isQt ? "sql.qt.updateQtArea" : "sql.qt.updateQtArea_A");
                debugLog.debug(sqlUpdate);
                st = conn.prepareStatement(sqlUpdate);
                // Parameter 1 is the message size taken from the item, and parameter 2 is the area
                // whose row is updated.
                st.setInt(1, item.getSize());
                st.setInt(2, item.getAreaID());
                st.executeUpdate();
                if (isQt) {
                    // The extra action 2 record comes before the removal record, and only for
                    // quarantine rows.
                    if (GlobalAccess.isHasEUQ() && item.isIsSpam()) {
                        sql = sqlRB.getMessage("sql.qt.insertMsgAction");
                        debugLog.debug(sql);
                        st = conn.prepareStatement(sql);
                        st.setString(1, item.getId());
                        st.setInt(2, item.getScannerID());
                        st.setInt(3, ACTION_DELETE_EUQ_SPAM);
                        st.setInt(4, item.getAreaID());
                        st.setString(5, item.getRecipient());
                        st.setString(6, item.getSender());
                        st.executeUpdate();
                    }

                    sql = sqlRB.getMessage("sql.qt.insertMsgAction");
                    debugLog.debug(sql);
                    st = conn.prepareStatement(sql);
                    st.setString(1, item.getId());
                    st.setInt(2, item.getScannerID());
                    st.setInt(3, ACTION_REMOVE_QUARANTINE);
                    st.setInt(4, item.getAreaID());
                    st.setString(5, item.getRecipient());
                    st.setString(6, item.getSender());
                    st.executeUpdate();
                } else {
                    sql = sqlRB.getMessage("sql.qt.insertMsgAction");
                    debugLog.debug(sql);
                    st = conn.prepareStatement(sql);
                    st.setString(1, item.getId());
                    st.setInt(2, item.getScannerID());
                    st.setInt(3, ACTION_REMOVE_ARCHIVE);
                    st.setInt(4, item.getAreaID());
                    st.setString(5, item.getRecipient());
                    st.setString(6, item.getSender());
                    st.executeUpdate();
                }
            }
            st.close();
            ret = 1;
        } catch (SQLException e) {
            debugLog.error(e.getMessage());
            ret = 2;
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException ex) {
                debugLog.error(ex.getMessage());
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * Resend is defined only for quarantine, and an archive request returns 2 without touching the
     * database. A row matched by the POP3 check returns 0 and is not changed. Any other row is
     * deleted and recorded with action 3 (4 when action is "deliver").
     */
    public static int resendOneEmail(QtLogrec item, boolean isQt, String action) {
        debugLog.debug("Enter resendOneEmail() in QtQueryDAO.");
        int ret = 2;
        if(!isQt) {
            return ret; 
        }
        
        DataSource dataSource = GlobalAccess.getDataSource();
        Connection conn = null;
        try {
            conn = dataSource.getConnection();

            // isQt is always true at this point, so the name always uses the quarantine prefix.
            String tableName = isQt ? ("tb_quarantine_" + item.getTableId()) 
                    : ("tb_archive_" + item.getTableId());
            // The check template receives the table name and is bound to the message id and
            // scanner id. Any returned row counts as a match.
            String sql = sqlRB.getMessage("sql.qt.checkPop3Email", tableName);
            debugLog.debug("SQL:" + sql);

            PreparedStatement st = conn.prepareStatement(sql);
            st.setString(1, item.getId());
            st.setInt(2, item.getScannerID());
            ResultSet rstmp = st.executeQuery();

            if (rstmp.next()) {
                // a message matched by the POP3 check is left untouched
                rstmp.close();
                st.close();
                return 0;
            } else {
                rstmp.close();
                // The rest matches deleteOneEmail, except that the recorded action is 4 or 3
                // instead of 6.
                sql = sqlRB.getMessage(isQt ? "sql.qt.deleteQtEvt" : "sql.qt.deleteQtEvt_A", tableName);
                debugLog.debug("SQL:" + sql);
                st = conn.prepareStatement(sql);
                st.setInt(1, item.getPolicyEventId());
                st.setInt(2, item.getScannerID());
                st.setInt(3, item.getAreaID());
                int result = st.executeUpdate();
                // As in deleteOneEmail, area figures and action records change only when the
                // delete removed a row.
                if (result > 0) {
                    String sqlUpdate = sqlRB.getMessage(isQt ? "sql.qt.updateQtArea" : "sql.qt.updateQtArea_A");
                    debugLog.debug(sqlUpdate);
                    st = conn.prepareStatement(sqlUpdate);
                    st.setInt(1, item.getSize());
                    st.setInt(2, item.getAreaID());
                    st.executeUpdate();
                    if (isQt) {
                        if (GlobalAccess.isHasEUQ() && item.isIsSpam()) {
                            sql = sqlRB.getMessage("sql.qt.insertMsgAction");
                            debugLog.debug("SQL:" + sql);
                            st = conn.prepareStatement(sql);
                            st.setString(1, item.getId());
                            st.setInt(2, item.getScannerID());
                            st.setInt(3, ACTION_DELETE_EUQ_SPAM);
                            st.setInt(4, item.getAreaID());
                            st.setString(5, item.getRecipient());
                            st.setString(6, item.getSender());
                            st.executeUpdate();
                        }

                        sql = sqlRB.getMessage("sql.qt.insertMsgAction");
                        debugLog.debug("SQL:" + sql);
                        st = conn.prepareStatement(sql);
                        st.setString(1, item.getId());
                        st.setInt(2, item.getScannerID());
                        // A null action fails equalsIgnoreCase, so it records 3.
                        st.setInt(3, "deliver".equalsIgnoreCase(action) ? ACTION_DELIVER : ACTION_REPROCESS_SPAM);
                        st.setInt(4, item.getAreaID());
                        st.setString(5, item.getRecipient());
                        st.setString(6, item.getSender());
                        st.executeUpdate();
                    }
                }
                st.close();
                ret = 1;
            }
        } catch (SQLException e) {
            debugLog.error(e.getMessage());
            ret = 2;
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException ex) {
                debugLog.error(ex.getMessage());
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * Appends one Component per row of the getComponentList query, with its scanner id and name,
     * to the caller's list without clearing it first. Returns 1 on success and 2 on failure.
     */
    public static int getComponentList(List list) {
        debugLog.debug("Enter getComponentList() in QtQueryDAO.");
        DataSource dataSource = GlobalAccess.getDataSource();
        Connection conn = null;
        PreparedStatement st = null;
        int ret = 2;
        try {
            conn = dataSource.getConnection();
            st = conn.prepareStatement(sqlRB.getMessage("sql.log.getComponentList"));
            ResultSet rset = st.executeQuery();

            while (rset.next()) {
                Component cp = new Component();
                cp.setId(rset.getInt("scanner_id"));
                cp.setName(rset.getString("scanner_name"));
                list.add(cp);
            }
            rset.close();
            st.close();
            ret = 1;
        } catch (SQLException e) {
            debugLog.error(e.getMessage());
            ret = 2;
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException ex) {
                debugLog.error(ex.getMessage());
                ret = 2;
            }
        }
        return ret;
    }

    /*
     * Postponed messages: held in one table (not split by time), removed (action 70) or sent on
     * (80) on request. Rows read there have table id 0 and area 0.
     */

    /** One postponed message row, with its reason flags in the same positions as the searches. */
    private static QtLogrec readPpRow(ResultSet rset) throws SQLException {
        QtLogrec slr = new QtLogrec();
        slr.setPolicyEventId(rset.getInt("policy_event_id"));
        slr.setTimeStr(rset.getString("time_date"));
        slr.setTimestamp(Utility.getTimeStampFromStr(rset.getString("time_date"), null));
        slr.setSender(rset.getString("smtp_sender"));
        slr.setRecipient(rset.getString("smtp_rcpt"));
        slr.setSubject(rset.getString("msg_subject"));
        slr.setSize(rset.getFloat("msg_size"));
        slr.setAttachName(rset.getString("attach_name"));
        slr.setId(rset.getString("msg_id"));
        slr.setOriginalMsgId(rset.getString("original_msg_id"));
        slr.setScannerID(rset.getInt("scanner_id"));
        slr.setScanner(rset.getString("scanner_name"));
        slr.setScannerIP(rset.getString("scanner_ip"));
        slr.setRuleName(rset.getString("rule_name"));
        // The array order is the reason-string position. Index 1 is also set when the phishing
        // flag is true, matching the layout built in getQueryQtEvent.
        String[] flags = { "filter_type_virus", "filter_type_spam", "filter_type_size", "filter_type_attachment",
                "filter_type_content", "filter_type_other", "filter_type_malformed", "filter_type_unscanned" };
        StringBuffer reason = new StringBuffer("00000000");
        for (int i = 0; i < flags.length; i++) {
            if (rset.getBoolean(flags[i]) || (i == 1 && rset.getBoolean("filter_type_phishing"))) {
                reason.setCharAt(i, '1');
            }
        }
        slr.setRuleType(reason.toString());
        // Derived from position 1, so phishing counts as spam here too.
        slr.setIsSpam(reason.charAt(1) == '1');
        slr.setIsQT(false);
        return slr;
    }

    /**
     * One page of postponed messages matching the filters, ordered by the sort field (time when it
     * has none) ascending (orderType 1) or descending. retLongs[0] receives the total match count;
     * list is cleared and filled with the page. firstItemNum counts from 1.
     */
    public static int getPpEventSubmit(String areaId, int filterType, String componentId, long startTime,
            long endTime, String sender, String recipient, String subject, String attachment, String rule,
            String msgID, int pageSize, int firstItemNum, int sortField, int orderType, long[] retLongs,
            List list) {
        debugLog.debug("Enter getPpEventSubmit() in QtQueryDAO.");
        List<String> qStrs = new ArrayList<String>();
        // Uses the same WHERE builder as the split-table searches, so the filters behave the same
        // way. The WHERE text is applied to a single table, with no per-table counting or paging.
        String where = getWhere(areaId, filterType, componentId, startTime, endTime, sender, recipient, subject,
                attachment, rule, msgID, qStrs, false);
        String order = getSortFieldName(sortField);
        if (order.length() == 0) {
            order = getSortFieldName(0);
        }
        // For example, sortField 9 with orderType 1 gives p."smtp_sender" asc, p."policy_event_id"
        // desc. The id tie-breaker keeps page boundaries stable when sort values are equal.
        order += (orderType == 1 ? " asc" : " desc") + ", p.\"policy_event_id\" desc";
        Connection conn = null;
        try {
            conn = GlobalAccess.getDataSource().getConnection();
            // Unlike the split-table queries, these statements get no DATEFORMAT prefix on any
            // platform.
            PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.qt.queryPpEvtCount") + where);
            for (int j = 0; j < qStrs.size(); j++) {
                st.setString(j + 1, qStrs.get(j));
            }
            ResultSet rset = st.executeQuery();
            // When the count query returns no row, the total is 0. retLongs must hold at least two
            // elements, because index 1 receives the current time in milliseconds.
            retLongs[0] = rset.next() ? rset.getInt("evtcount") : 0;
            retLongs[1] = System.currentTimeMillis();
            rset.close();
            st.close();

            list.clear();
            // pageSize is raised to at least 1 and the offset never falls below 0. For example,
            // firstItemNum 21 and pageSize 20 give limit 20 offset 20; firstItemNum 0 gives offset
            // 0.
            String sql = sqlRB.getMessage("sql.qt.queryPpEvt") + where + " order by " + order + " limit "
                    + Math.max(pageSize, 1) + " offset " + Math.max(firstItemNum - 1, 0);
            debugLog.debug("***Query Postponed Event SQL: " + sql);
            st = conn.prepareStatement(sql);
            for (int j = 0; j < qStrs.size(); j++) {
                st.setString(j + 1, qStrs.get(j));
            }
            rset = st.executeQuery();
            while (rset.next()) {
                list.add(readPpRow(rset));
            }
            rset.close();
            st.close();
            return 1;
        } catch (SQLException e) {
            debugLog.error(e.getMessage());
            return 2;
        } finally {
            // A failure while closing is only logged here and does not change the returned value.
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException ex) {
                debugLog.error(ex.getMessage());
            }
        }
    }

    /**
     * Takes one postponed message out of the postponed table and records the request (70 remove,
     * 80 resend) for the engine. Returns 1 when it was there, 2 when it was not or SQL failed.
     */
    public static int ProcessOneEmail(QtLogrec item, int action) {
        debugLog.debug("Enter ProcessOneEmail() in QtQueryDAO, action " + action);
        Connection conn = null;
        try {
            conn = GlobalAccess.getDataSource().getConnection();
            PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.qt.deletePpEvt"));
            st.setInt(1, item.getPolicyEventId());
            st.setInt(2, item.getScannerID());
            // The delete matches on policy event id and scanner id only, not area.
            int result = st.executeUpdate();
            st.close();
            // When nothing was removed, no action is recorded, so repeating the request for the
            // same message records it at most once.
            if (result == 0) {
                return 2;
            }
            st = conn.prepareStatement(sqlRB.getMessage("sql.qt.insertMsgAction"));
            st.setString(1, item.getId());
            st.setInt(2, item.getScannerID());
            st.setInt(3, action);
            // Records the item's area id; rows built by readPpRow carry no area of their own.
            st.setInt(4, item.getAreaID());
            st.setString(5, item.getRecipient());
            st.setString(6, item.getSender());
            st.executeUpdate();
            st.close();
            return 1;
        } catch (SQLException e) {
            debugLog.error(e.getMessage());
            return 2;
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException ex) {
                debugLog.error(ex.getMessage());
            }
        }
    }

    /**
     * Applies ProcessOneEmail to every postponed message matching the filters. Like
     * delOrResendAllEmail, only one bulk run goes on at once; returns 2 if another is active or SQL
     * fails, else 1.
     */
    public static int processAllPostponeEmail(String areaId, int filterType, String componentId, long startTime,
            long endTime, String sender, String recipient, String subject, String attachment, String rule,
            String msgID, int action) {
        // Same flag and lock as delOrResendAllEmail, so a postponed run and a quarantine or
        // archive bulk run exclude each other.
        synchronized (lockAllProcess) {
            if (isAllProcess) {
                return 2;
            }
            isAllProcess = true;
        }
        // All matching rows are read into memory on one connection, which is closed before
        // processing starts. Each ProcessOneEmail call then opens its own connection.
        List<String> qStrs = new ArrayList<String>();
        String where = getWhere(areaId, filterType, componentId, startTime, endTime, sender, recipient, subject,
                attachment, rule, msgID, qStrs, false);
        List items = new ArrayList();
        int ret = 1;
        Connection conn = null;
        try {
            conn = GlobalAccess.getDataSource().getConnection();
            PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.qt.queryPpEvt") + where);
            for (int j = 0; j < qStrs.size(); j++) {
                st.setString(j + 1, qStrs.get(j));
            }
            ResultSet rset = st.executeQuery();
            while (rset.next()) {
                items.add(readPpRow(rset));
            }
            rset.close();
            st.close();
        } catch (SQLException e) {
            debugLog.error(e.getMessage());
            ret = 2;
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (SQLException ex) {
                debugLog.error(ex.getMessage());
            }
        }
        // Skipped entirely when the read failed. ProcessOneEmail results are ignored, so a 2 for a
        // message that was already gone does not change the returned value.
        for (int i = 0; ret == 1 && i < items.size(); i++) {
            ProcessOneEmail((QtLogrec) items.get(i), action);
        }
        // The flag is released after processing, whether the read succeeded or not.
        synchronized (lockAllProcess) {
            isAllProcess = false;
        }
        return ret;
    }

    /** Whether the message of slr (its message id) is in a quarantine area. */
    public static boolean isInQTQuere(com.pelsavio.imss.ui.modelobjects.logs.MsgLogrec slr) {
        return isInMailArea(slr, "tb_quarantine_");
    }

    /** Whether the message of slr (its message id) is in an archive area. */
    public static boolean isInArchiveQueue(com.pelsavio.imss.ui.modelobjects.logs.MsgLogrec slr) {
        return isInMailArea(slr, "tb_archive_");
    }

    /** Whether the message of slr (its message id) waits among the postponed messages. */
    public static boolean isInPostponeQueue(com.pelsavio.imss.ui.modelobjects.logs.MsgLogrec slr) {
        // try-with-resources closes the statement and connection on every path, including the
        // early return.
        try (Connection conn = GlobalAccess.getDataSource().getConnection();
                PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.qt.isInPostpone"))) {
            st.setString(1, slr.getId());
            try (ResultSet rset = st.executeQuery()) {
                // Returns true as soon as the query yields at least one row.
                return rset.next();
            }
        } catch (SQLException e) {
            debugLog.error(e.getMessage());
            return false;
        }
    }

    /** Whether slr's message is in one of the split tables prefix+N covering its time up to now. */
    private static boolean isInMailArea(com.pelsavio.imss.ui.modelobjects.logs.MsgLogrec slr, String prefix) {
        ArrayList idList = new ArrayList();
        // Tables are chosen from the message's timestamp up to the current time. If the ids cannot
        // be resolved, the method answers false without querying.
        if (SplitTableDAO.getTimeRangeTableId(slr.getTimestamp(), System.currentTimeMillis(), idList, true) != 1) {
            return false;
        }
        try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
            // Stops at the first table whose query returns a row. An SQL error is logged and
            // answered as false.
            for (int i = 0; i < idList.size(); i++) {
                try (PreparedStatement st = conn.prepareStatement(
                        sqlRB.getMessage("sql.qt.isInMailArea", prefix + idList.get(i)))) {
                    st.setString(1, slr.getId());
                    try (ResultSet rset = st.executeQuery()) {
                        if (rset.next()) {
                            return true;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            debugLog.error(e.getMessage());
        }
        return false;
    }
}
