/*
 * Serves the quarantine and archive query pages as one Struts action: executeAction reads the
 * mapping parameter and calls the matching handler, with the "_A" names running the same handlers
 * as the plain names but with isQT false, and the "_P" names reaching a separate set of handlers
 * only when GlobalAccess.isAppliance() is true. All handlers share one QtLogs search result kept
 * in the HTTP session under "qtSearchResult" (isQT true), "qtSearchResult_A" (isQT false) or
 * "qtSearchResult_P". init clears that result and search creates or reuses it and runs the query,
 * so a search has to come before paging, sorting, delete, resend, download or detail calls, which
 * only work on the records in its current list. The plain and "_A" handlers keep the sort field
 * and order type in the session keys "qtSortField" and "qtOrderType", while the "_P" handlers pass
 * them to the page as request attributes. Most handlers end by rebuilding the component and area
 * drop-down lists on the form before forwarding.
 */
package com.pelsavio.imss.ui.quarantines;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.INIFile;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.QuarantineJNI;
import com.pelsavio.imss.ui.modelobjects.logs.Component;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtLogrec;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtLogs;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtQueryDAO;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtSettingAreaRec;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtSettingDAO;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 * Main QuarantineQuery control action class.
 */
public class QtQueryAction extends QtBaseAction {
    /**
     * The locale's "cal.format" date pattern, or "MM/dd/yyyy" when none is found. Each handler
     * builds its own formatters from it. For parsing, "HHmm" follows with no separator because
     * search() parses the date, hour and minute fields joined into one string. For example
     * "03/15/2024" + "09" + "05" gives "03/15/20240905", which reads as 09:05 on that date.
     */
    private String getDateFormatPattern(HttpServletRequest request) {
        String format = commonRB.getMessage(getLocale(request), "cal.format");
        return (format == null) ? "MM/dd/yyyy" : format;
    }

    /**
     * Central point for routing user to the right function.
     *
     */
    public ActionForward executeAction(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Handler names are compared ignoring case, so "Search_A" and "search_a" both reach
        // search(mapping, form, request, response, false); sortPage is always called here with
        // sortType 0, while the delete and resend handlers call it with the session order type
        // instead.
        debugLog.debug("Enter executeAction() in QtQueryAction.");

        /* which function? */
        String subAction = mapping.getParameter();
        /* get the session state */
        UIStates state = UIStates.getInstance(request);
        // Pushes the session's EUQ flag into GlobalAccess on every request, before any handler
        // runs, so anything the handlers reach through GlobalAccess sees the flag of the session
        // being served.
        GlobalAccess.setHasEUQ(state.isHasEUQ());
        /* process relative function */
        if (subAction.equalsIgnoreCase("init"))
            return init(mapping, form, request, response, true);
        else if (subAction.equalsIgnoreCase("search"))
            return search(mapping, form, request, response, true);
        else if (subAction.equalsIgnoreCase("goPage"))
            return goPage(mapping, form, request, response, true);
        else if (subAction.equalsIgnoreCase("sortPage"))
            return sortPage(mapping, form, request, response, true, 0);
        else if (subAction.equalsIgnoreCase("deleteQtEmail"))
            return deleteQtEmail(mapping, form, request, response, true);
        else if (subAction.equalsIgnoreCase("resendQtEmail"))
            return resendQtEmail(mapping, form, request, response, true);

        else if (subAction.equalsIgnoreCase("displayQtDetail"))
            return displayQtDetail(mapping, form, request, response, true);

        else if (subAction.equalsIgnoreCase("downloadQtEmail"))
            return downloadQtEmail(mapping, form, request, response, true);

        else if (subAction.equalsIgnoreCase("init_A"))
            return init(mapping, form, request, response, false);
        else if (subAction.equalsIgnoreCase("search_A"))
            return search(mapping, form, request, response, false);
        else if (subAction.equalsIgnoreCase("goPage_A"))
            return goPage(mapping, form, request, response, false);
        else if (subAction.equalsIgnoreCase("sortPage_A"))
            return sortPage(mapping, form, request, response, false, 0);
        else if (subAction.equalsIgnoreCase("deleteQtEmail_A"))
            return deleteQtEmail(mapping, form, request, response, false);
        else if (subAction.equalsIgnoreCase("displayQtDetail_A"))
            return displayQtDetail(mapping, form, request, response, false);
        else if (subAction.equalsIgnoreCase("downloadQtEmail_A"))
            return downloadQtEmail(mapping, form, request, response, false);

        else if (GlobalAccess.isAppliance()) {
            // The "_P" handlers have no isQT flag and use only the "qtSearchResult_P" session key;
            // both deleteQtEmail_P and ResendQtEmail_P go through ProcessPpEmail and differ only
            // in the action code they pass, 70 or 80.
            if (subAction.equalsIgnoreCase("init_P"))
                return init_P(mapping, form, request, response);
            else if (subAction.equalsIgnoreCase("search_P"))
                return search_P(mapping, form, request, response);
            else if (subAction.equalsIgnoreCase("goPage_P"))
                return goPage_P(mapping, form, request, response);
            else if (subAction.equalsIgnoreCase("sortPage_P"))
                return sortPage_P(mapping, form, request, response);
            else if (subAction.equalsIgnoreCase("displayQtDetail_P"))
                return displayQtDetail_P(mapping, form, request, response);
            else if (subAction.equalsIgnoreCase("downloadQtEmail_P"))
                return downloadQtEmail_P(mapping, form, request, response);
            else if (subAction.equalsIgnoreCase("deleteQtEmail_P"))
                return ProcessPpEmail(mapping, form, request, response,
                        ACTION_REMOVE_POSTPONE);
            else if (subAction.equalsIgnoreCase("ResendQtEmail_P"))
                return ProcessPpEmail(mapping, form, request, response,
                        ACTION_RESEND_POSTPONE);

        }

        // Reached for any name not matched above, including every "_P" name when the host is not
        // an appliance; no handler runs, only the EUQ flag has been copied.
        return mapping.findForward("success");
    }

    /**
     * Show the default page.
     *
     */
    public ActionForward init(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
            throws Exception {
        // The form must be a QtQueryForm, since the cast below fails otherwise; init and search
        // are the only plain handlers that start from an empty or new search state.
        debugLog.debug("Enter init() in QtQueryAction.");

        QtQueryForm lForm = (QtQueryForm) form;

        /* create and initialize the date */
        Calendar startDate = new GregorianCalendar();
        Calendar endDate = new GregorianCalendar();
        Date today = new Date();
        startDate.setTime(today);
        endDate.setTime(today);

        // Makes the default range the last hour; at 14:07 the "from" fields get today's date, "13"
        // and "07" and the "to" fields today's date, "14" and "07". At 00:30 the subtraction
        // crosses midnight, so the "from" date is the previous day's date with hour "23".
        startDate.add(Calendar.HOUR_OF_DAY, -1);
        // The "00" pattern pads to two digits, for example 9 becomes "09", so the hour and minute
        // fields fit the fixed-width "HHmm" tail that search() appends when it parses them.
        DecimalFormat myDecimalFormat = new DecimalFormat("00");
        SimpleDateFormat formatter2 = new SimpleDateFormat(getDateFormatPattern(request));

        lForm.setFromDate(formatter2.format(startDate.getTime()));
        lForm.setFromHH(String.valueOf(myDecimalFormat.format(startDate.get(Calendar.HOUR_OF_DAY))));
        lForm.setFromMM(String.valueOf(myDecimalFormat.format(startDate.get(Calendar.MINUTE))));
        lForm.setToDate(formatter2.format(endDate.getTime()));
        lForm.setToHH(String.valueOf(myDecimalFormat.format(endDate.get(Calendar.HOUR_OF_DAY))));
        lForm.setToMM(String.valueOf(myDecimalFormat.format(endDate.get(Calendar.MINUTE))));
        // clear session qt logs info
        removeSessionObject(request, isQT ? "qtSearchResult" : "qtSearchResult_A");

        // Drop-down lists live on the form, not in the session, so each handler that forwards back
        // to the query page has to rebuild them.
        fillCompAndAreaList(form, request, isQT);

        // A request parameter "other" equal to "other" (any case) chooses the "other" forward
        // instead of "success"; search and init_P use the same switch.
        if ((request.getParameter("other") != null)
                && request.getParameter("other").equalsIgnoreCase("other")) {
            return mapping.findForward("other");
        }

        return mapping.findForward("success");

    }

    // fill componentlist and arealist
    private void fillCompAndAreaList(ActionForm form, HttpServletRequest request,
            boolean isQT) {
        // Component entries come from QtQueryDAO regardless of isQT, while the area entries
        // differ: QtSettingDAO.getAreaSimplList fills quarantine areas or archive areas according
        // to the flag.
        QtQueryForm lForm = (QtQueryForm) form;

        // Both DAO calls fill a list supplied by the caller rather than returning one, so a fresh
        // ArrayList is created each time and handed over to the populate method.
        ArrayList compList = new ArrayList();
        QtQueryDAO.getComponentList(compList);
        populateCompDropBox(compList, lForm, request);

        ArrayList areaList = new ArrayList();
        QtSettingDAO.getAreaSimplList(areaList, isQT);
        if (isQT) {
            // The IMSS_HOME environment variable gives the installation directory, with a fixed
            // default used when it is not set.
            String imss_home = System.getenv("IMSS_HOME");
            if (imss_home == null) {
                debugLog.debug("no IMSS_HOME is defined, use /opt/trend/imss");
                imss_home = "/opt/trend/imss";
            }

            // Reads the "enable" item of the "dtas" section from config/imss.ini under that
            // directory; a home of /srv/imss gives the path /srv/imss/config/imss.ini.
            INIFile.getItem(imss_home + "/config/imss.ini", "dtas", "enable");
        }
        populateAreaDropBox(areaList, lForm, request, isQT);
    }

    /**
     * Copies the criteria that search() stored on the session result back into the form, so the
     * page shows the query that produced the current list; with no stored result the form keeps
     * what it had. Any criterion added to the copy block in search() needs a matching line here
     * and in restoreSettingToForm_P.
     */
    private void restoreSettingToForm(ActionForm form, HttpServletRequest request,
            boolean isQT) {
        QtQueryForm lForm = (QtQueryForm) form;
        QtLogs result = (QtLogs) getSessionObject(request, isQT ? "qtSearchResult"
                : "qtSearchResult_A");

        if (result != null) {
            lForm.setFromDate(result.getFormStartDate());
            lForm.setFromHH(result.getFormStartHH());
            lForm.setFromMM(result.getFormStartMM());
            lForm.setToDate(result.getFormEndDate());
            lForm.setToHH(result.getFormEndHH());
            lForm.setToMM(result.getFormEndMM());
            lForm.setAreaId(result.getAreaId());
            lForm.setEventType(result.getEventType());
            lForm.setCompId(result.getComponentId());
            lForm.setSender(result.getSender());
            lForm.setRecipient(result.getRecipient());
            lForm.setRule(result.getRule());
            lForm.setMsgID(result.getMsgID());
            lForm.setSubject(result.getSubject());
            lForm.setAttachment(result.getAttachment());
            lForm.setPageSize(result.getPageSize());

        }
    }

    /**
     * Handles the form submit event.
     *
     */
    public ActionForward search(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
            throws Exception {
        // Reuses the session result when one exists, so a repeated search keeps the same QtLogs
        // object and any state the earlier query left on it.
        debugLog.debug("Enter search() in QtQueryAction.");

        QtQueryForm lForm = (QtQueryForm) form;

        // Check if the querying is cancelled.
        if (isCancelled(request)) {
            fillCompAndAreaList(form, request, isQT);

            debugLog.debug("cancel querey");
            return mapping.findForward("cancel");
        }

        String fromDate;
        String toDate;

        // get session result
        QtLogs result = (QtLogs) getSessionObject(request, isQT ? "qtSearchResult"
                : "qtSearchResult_A");
        // The page size of 15 is applied only when no result exists yet; on a reused result the
        // form's page size is copied to the result further down unchanged.
        if (result == null) {
            result = new QtLogs();
            lForm.setPageSize(15);
        }

        // The flag stored here is what deleteOneEmail and resendOneEmail later read through
        // result.isIsQT() to choose the DAO mode and the log message key.
        result.setIsQT(isQT);

        // The result is placed in the session before it is filled; since the same object is kept
        // there, everything set on it below is what later requests see.
        setSessionObject(request, isQT ? "qtSearchResult" : "qtSearchResult_A", result);
        // Each new search restarts with sort field 0, the time column, matching the session value
        // written after the query.
        result.setSortField(0);

        // from the form: date, hour & minute joined for parsing
        fromDate = lForm.getFromDate() + lForm.getFromHH() + lForm.getFromMM();
        // Both strings join the date, hour and minute fields with no separators, e.g. "03/15/2024"
        // + "14" + "07" becomes "03/15/20241407", which formatter1 reads with the date pattern
        // followed by "HHmm".
        toDate = lForm.getToDate() + lForm.getToHH() + lForm.getToMM();
        SimpleDateFormat formatter1 = new SimpleDateFormat(getDateFormatPattern(request) + "HHmm");
        SimpleDateFormat formatter2 = new SimpleDateFormat(getDateFormatPattern(request));

        try {
            // get start time and end time from the request parameters
            if (request.getParameter("stime") != null) {
                // With "stime" present the range comes from millisecond values in the request
                // instead of the form; a missing or non-numeric "etime" throws
                // NumberFormatException, which the catch below absorbs, leaving the start time set
                // and the end time, message id and recipient as they were before.
                long startTime = Long.parseLong(request.getParameter("stime"));
                result.setStartTime(startTime);
                long endTime = Long.parseLong(request.getParameter("etime"));
                result.setEndTime(endTime);
                // "9999999" is the value that populateAreaDropBox pairs with the "any quarantine"
                // or "any archive" entry, so this kind of search covers all areas whatever the
                // form held.
                lForm.setAreaId("9999999");

                // The message id and recipient come from the "msgid" and "rec" request parameters
                // here, not from the form.
                result.setMsgID(request.getParameter("msgid"));
                result.setRecipient(request.getParameter("rec"));

                DecimalFormat myDecimalFormat = new DecimalFormat("00");
                Calendar startDate = new GregorianCalendar();
                Calendar endDate = new GregorianCalendar();
                startDate.setTimeInMillis(startTime);
                endDate.setTimeInMillis(endTime);
                // Rewrites the form's date, hour and minute fields from the millisecond values, so
                // the criteria saved on the result below and shown on the page describe the range
                // that was actually searched.
                lForm.setFromDate(formatter2.format(startDate.getTime()));
                lForm.setFromHH(String.valueOf(myDecimalFormat.format(startDate.get(Calendar.HOUR_OF_DAY))));
                lForm.setFromMM(String.valueOf(myDecimalFormat.format(startDate.get(Calendar.MINUTE))));
                lForm.setToDate(formatter2.format(endDate.getTime()));
                lForm.setToHH(String.valueOf(myDecimalFormat.format(endDate.get(Calendar.HOUR_OF_DAY))));
                lForm.setToMM(String.valueOf(myDecimalFormat.format(endDate.get(Calendar.MINUTE))));
            } else {

                // SimpleDateFormat is lenient by default, so an out-of-range field such as minute
                // "75" rolls over to the next hour instead of failing; text that cannot be parsed
                // throws ParseException, caught below, and the start and end times, message id and
                // recipient then keep their earlier values.
                Date tempdate = formatter1.parse(fromDate);
                result.setStartTime(tempdate.getTime());
                tempdate = formatter1.parse(toDate);
                result.setEndTime(tempdate.getTime());
                result.setMsgID(lForm.getMsgID());
                result.setRecipient(lForm.getRecipient());
            }
        } catch (Exception e) {
        }

        // These form values are saved on the result so restoreSettingToForm can put the same
        // criteria back on the form after paging, deleting or resending.
        result.setFormStartDate(lForm.getFromDate());
        result.setFormStartHH(lForm.getFromHH());
        result.setFormStartMM(lForm.getFromMM());
        result.setFormEndDate(lForm.getToDate());
        result.setFormEndHH(lForm.getToHH());
        result.setFormEndMM(lForm.getToMM());
        result.setAreaId(lForm.getAreaId());
        result.setEventType(lForm.getEventType());
        result.setComponentId(lForm.getCompId());
        result.setSender(lForm.getSender());

        // On a new result this carries the page size of 15 set above; otherwise it carries
        // whatever page size the form submitted.
        result.setPageSize(lForm.getPageSize());

        result.setRule(lForm.getRule());
        result.setSubject(lForm.getSubject());
        result.setAttachment(lForm.getAttachment());

        // A return code of 0 is treated as success and is the only case in which the display
        // locale is set; the search still goes on to fill the lists and forward when rc is not 0.
        int rc = result.retrieveSubmit();
        if (rc == 0) {
            result.setDisplayLocale(request.getLocale());
        }
        // sortPage reads "qtSortField" when called without a column, and deleteQtEmail and
        // resendQtEmail read "qtOrderType" as the sortType they pass on, so both keys have to be
        // set here before those handlers run.
        setSessionObject(request, "qtSortField", 0);
        setSessionObject(request, "qtOrderType", 2);
        // The flag goes to the page as the text "true" or "false".
        request.setAttribute("isQT", "" + isQT);

        fillCompAndAreaList(form, request, isQT);

        if ((request.getParameter("other") != null)
                && request.getParameter("other").equalsIgnoreCase("other")) {
            // The first record's unique id goes into the "msgids" request attribute, which
            // displayQtDetail reads when the request carries "stime"; with no records found the
            // attribute is not set.
            if (result.getQtLogrecs().size() > 0)
                request.setAttribute("msgids", ((QtLogrec) result.getQtLogrecs().get(0)).getUniqueId());
            return mapping.findForward("other");
        }
        return mapping.findForward("success");
    }

    /* actions go to a specific page */
    public ActionForward goPage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
            throws Exception {
        // Needs the session result from search(); without it, or without a "page" parameter,
        // nothing is retrieved and only the drop-down lists are refreshed.
        debugLog.debug("Enter goPage() in QtQueryAction.");

        QtLogs result = (QtLogs) getSessionObject(request, isQT ? "qtSearchResult"
                : "qtSearchResult_A");

        String direction = request.getParameter("page");

        int rc = -1;
        if ((direction != null) && (result != null)) {
            if (direction.equals("first")) {
                // Only the "first" direction accepts a new page size from the request; a value of
                // 0 or below leaves the page size on the result unchanged.
                int pageSize = getPageSizeFromRequest(request);
                if (pageSize > 0) {
                    result.setPageSize(pageSize);
                }
                rc = result.retrieveRestart(false, 0);
            } else if (direction.equals("prev")) // previous
            {
                rc = result.retrievePrev();
            } else if (direction.equals("next")) // next
            {
                rc = result.retrieveNext();
            } else if (direction.equals("last")) {
                rc = result.retrieveLast();
            } else if (direction.equals("current")) {
                // The number passed is getCurrentPage() + 1, so a current page of 2 requests page
                // 3; goPage_P and the refresh steps in deleteQtEmail and ProcessPpEmail pass
                // getCurrentPage() unchanged, so any change to how QtLogs numbers pages has to be
                // checked against both forms.
                int i = result.getCurrentPage() + 1;
                rc = result.retrievePage(i);
                // Only the "current" direction restores the saved criteria onto the form.
                restoreSettingToForm(form, request, isQT);
            } else {
                try {
                    // Any other value is taken as a page number, e.g. "4" retrieves page 4; text
                    // that is not a number throws NumberFormatException, caught below, so rc stays
                    // -1 and no page is retrieved, yet the locale and sort state are still
                    // written.
                    int page = Integer.parseInt(direction);
                    rc = result.retrievePage(page);
                } catch (Exception e) {
                }
            }

            /* reset display locale and save session */
            result.setDisplayLocale(request.getLocale());
            // Copies the result's sort field and order type into the session so a later sortPage
            // without a column, or a delete or resend, keeps the same ordering.
            setSessionObject(request, "qtSortField", result.getSortField());
            setSessionObject(request, "qtOrderType", result.getOrderType());
        }

        fillCompAndAreaList(form, request, isQT);
        return mapping.findForward("success");
    }

    /**
     * Sort the listed emails
     *
     */
    public ActionForward sortPage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT,
            int sortType) throws Exception {
        // Needs the session result; sortType is 0 when reached from executeAction and the session
        // "qtOrderType" when reached from deleteQtEmail or resendQtEmail.
        debugLog.debug("Enter sortPage() in QtQueryAction.");

        QtLogs result = (QtLogs) getSessionObject(request, isQT ? "qtSearchResult"
                : "qtSearchResult_A");
        // The "column" parameter names the column to sort by: "time", "sender", "recip" or
        // "subject", compared ignoring case.
        String seq = request.getParameter("column");

        if (seq == null) {
            // With no column given, the sort field saved in the session is mapped back to its
            // column name, e.g. 9 becomes "sender"; the cast expects "qtSortField" to be in the
            // session, and a stored value other than 0, 9, 10 or 6 leaves seq null, so no re-query
            // happens.
            switch ((Integer) getSessionObject(request, "qtSortField")) {
                case 0:
                    seq = "time";
                    break;

                case 9:
                    seq = "sender";
                    break;

                case 10:
                    seq = "recip";
                    break;

                case 6:
                    seq = "subject";
                    break;
            }
        }

        if ((seq != null) && (result != null)) {
            int rc;

            // set pagesize if different with session
            int pageSize = getPageSizeFromRequest(request);
            if (pageSize > 0) {
                result.setPageSize(pageSize);
            }

            // set sort field in result and session
            if (seq.equalsIgnoreCase("time")) {
                result.setDisplayLocale(request.getLocale());
                result.setSortField(0);
                setSessionObject(request, "qtSortField", 0);
            } else if (seq.equalsIgnoreCase("sender")) {
                result.setSortField(9);
                setSessionObject(request, "qtSortField", 9);
            } else if (seq.equalsIgnoreCase("recip")) {
                result.setSortField(10);
                setSessionObject(request, "qtSortField", 10);
            } else if (seq.equalsIgnoreCase("subject")) {
                result.setSortField(6);
                setSessionObject(request, "qtSortField", 6);
            }

            // Re-runs the query with the new sort field; as with search, the display locale is set
            // only when rc is 0.
            rc = result.retrieveRestart(true, sortType);
            if (rc == 0) {
                result.setDisplayLocale(request.getLocale());
            }
            // The order type after the re-query goes into the session so later calls see the order
            // the result now has.
            setSessionObject(request, "qtOrderType", result.getOrderType());
        }

        fillCompAndAreaList(form, request, isQT);

        return mapping.findForward("success");
    }

    /**
     * Looks up the record by exact, case-sensitive unique id and deletes only the first match. It
     * returns 2 when the list is empty or no record matches, and otherwise the DAO's return value,
     * where 1 is logged as success and any other value as failure. The log message carries
     * item.getId(), not the unique id that was matched.
     */
    private int deleteOneEmail(QtLogs result, String uniqueId) {
        int ret = 2;

        if ((result.getQtLogrecs() != null) && (result.getQtLogrecs().size() > 0)) {
            debugLog.debug("prepare remove the email, id:[" + uniqueId + "].");
            Iterator itor = result.getQtLogrecs().iterator();
            QtLogrec item;

            while (itor.hasNext()) {
                item = (QtLogrec) itor.next();
                if (item.getUniqueId().equals(uniqueId)) {

                    // Deletion runs through the DAO with the mode stored on the result; the record
                    // itself stays in the in-memory list, and the caller re-queries to drop it.
                    ret = QtQueryDAO.deleteOneEmail(item, result.isIsQT());

                    if (1 == ret) {
                        // The log key is chosen by the result's isQT flag, so quarantine and
                        // archive deletions are logged under different messages.
                        logUiEvt(uiEvtRB.getMessage(getLocale(),
                                result.isIsQT()
                                ? "ui.log.quarantine.deleteone"
                                : "ui.log.archive.deleteone", s_resSucess,
                                item.getId()));
                    } else {
                        logUiEvt(uiEvtRB.getMessage(getLocale(),
                                result.isIsQT()
                                ? "ui.log.quarantine.deleteone"
                                : "ui.log.archive.deleteone", s_resFailed,
                                item.getId()));
                    }

                    break;

                }
            }
        }

        return ret;
    }

    /**
     * Delete quarantined emails
     *
     */
    public ActionForward deleteQtEmail(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
            throws Exception {
        // Works in one of three modes chosen in order: a single record from the "id" parameter,
        // every record when the form's select-all flag is set, or the unique ids in the form's
        // selected records.
        debugLog.debug("Enter deleteQtEmail() in QtQueryAction.");

        QtLogs result = (QtLogs) getSessionObject(request, isQT ? "qtSearchResult"
                : "qtSearchResult_A");

        if (result != null) {
            int rc;
            String uniqueId = request.getParameter("id");

            if (uniqueId != null) {
                // delete an email from the result
                debugLog.debug("delete one item:" + uniqueId.trim());

                // The id is trimmed before matching, so surrounding spaces in the parameter still
                // find the record.
                int ret = deleteOneEmail(result, uniqueId.trim());

                // Only a successful delete (return 1) re-queries the list; on failure or no match
                // the old list is kept and the criteria are still restored onto the form.
                if (ret == 1) {
                    rc = result.retrieveRestart(false, 0);
                    if (rc == 0) {
                        /* reset display locale */
                        result.setDisplayLocale(request.getLocale());
                    }
                }

                restoreSettingToForm(form, request, isQT);
            } else {
                QtQueryForm lForm = (QtQueryForm) form;
                // The form's select-all flag takes priority over any individual selections.
                if (lForm.isSelectedAllItem()) {
                    debugLog.debug("delete all items");

                    int ret = 0;
                    ret = result.deleteAllEmail();

                    // -7 adds the "not finished" message for the page; since only 0 is logged as
                    // success, a -7 return is also logged as a failed delete-all.
                    if (-7 == ret) {
                        request.setAttribute("saveErr",
                                qtRB.getMessage(getLocale(request),
                                "error.qtqueryaction.notfinish"));
                    }

                    if (0 == ret) {
                        logUiEvt(uiEvtRB.getMessage(getLocale(request),
                                isQT ? "ui.log.quarantine.deleteall"
                                : "ui.log.archive.deleteall", s_resSucess));
                    } else {
                        logUiEvt(uiEvtRB.getMessage(getLocale(request),
                                isQT ? "ui.log.quarantine.deleteall"
                                : "ui.log.archive.deleteall", s_resFailed));
                    }

                    // Clears the select-all flag so a later submit of the same form does not
                    // delete everything again.
                    lForm.setSelectedAllItem(false);

                } else // delete selected
                { // delete select emails
                    debugLog.debug("delete selected items");
                    String[] selectedRec = lForm.getSelectedRec();

                    // Each selected id is deleted on its own and the return values are not
                    // collected; the list is re-queried once after the loop, not once per
                    // deletion.
                    if ((selectedRec != null) && (selectedRec.length > 0)) {
                        for (int i = 0; i < selectedRec.length; i++) {
                            deleteOneEmail(result, selectedRec[i].trim());
                        }

                        rc = result.retrieveRestart(false, 0);
                        if (rc == 0) {
                            result.setDisplayLocale(request.getLocale());
                        }
                    }
                }
            }

            // Refresh page
            result.retrievePage(result.getCurrentPage());

            // Refreshes the current page and locale in every mode, including after a single delete
            // that already re-queried.
            result.setDisplayLocale(request.getLocale());
        }

        fillCompAndAreaList(form, request, isQT);

        // Hands off to sortPage with the session order type as sortType; that cast expects
        // search() to have stored "qtOrderType", and with no "column" parameter sortPage falls
        // back to the session sort field, so the page is re-sorted and re-queried before being
        // shown.
        return sortPage(mapping, form, request, response, isQT,
                (Integer) getSessionObject(request,
                "qtOrderType"));

    }

    /**
     * Returns 0 when the list is empty or no record has the given unique id, and otherwise the
     * DAO's return for the first match; callers treat 0 as the case for the POP3 error message, so
     * an unknown id gives that message too. The action text is passed to the DAO as received and
     * is null when the request has no "action" parameter.
     */
    private int resendOneEmail(QtLogs result, String uniqueId, String action) {

        int ret = 0;
        if ((result.getQtLogrecs() != null) && (result.getQtLogrecs().size() > 0)) {
            debugLog.debug("prepare resend the email, id:[" + uniqueId + "].");
            Iterator itor = result.getQtLogrecs().iterator();
            QtLogrec item;
            while (itor.hasNext()) {
                item = (QtLogrec) itor.next();
                if (item.getUniqueId().equals(uniqueId)) {
                    ret = QtQueryDAO.resendOneEmail(item, result.isIsQT(), action);

                    if (1 == ret) {
                        // Unlike deletion, the log key is the quarantine one whatever the result's
                        // isQT flag.
                        logUiEvt(uiEvtRB.getMessage(getLocale(),
                                "ui.log.quarantine.resendone", s_resSucess,
                                item.getId()));
                    } else {
                        logUiEvt(uiEvtRB.getMessage(getLocale(),
                                "ui.log.quarantine.resendone", s_resFailed,
                                item.getId()));
                    }
                    return ret;
                }

            }
        }

        return ret;

    }

    /**
     * Resend quarantined emails
     *
     */
    public ActionForward resendQtEmail(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
            throws Exception {
        // Uses the same three modes as deleteQtEmail: a single "id" parameter, select-all, or the
        // selected records.
        debugLog.debug("Enter resendQtEmail() in QtQueryAction.");

        QtLogs result = (QtLogs) getSessionObject(request, isQT ? "qtSearchResult"
                : "qtSearchResult_A");

        if (result != null) {
            String uniqueId = request.getParameter("id");
            String action = request.getParameter("action");
            debugLog.debug("prepare resend one email, id:[" + uniqueId + "].");

            if (uniqueId != null) {
                int ret = resendOneEmail(result, uniqueId.trim(), action);
                // A return of 0, which includes an id that matched no record, puts the POP3 error
                // message on the request, fills the detail attributes for the record and takes the
                // "error" forward, so no re-query or re-sort happens.
                if (0 == ret) {
                    request.setAttribute("saveErr",
                            errorsRB.getMessage(getLocale(request),
                            "error.qa.resendone.pop3"));
                    // The detail lookup uses the id as received, not the trimmed form used for the
                    // resend.
                    writeDetailInfo(mapping, request, result, uniqueId, isQT);

                    return mapping.findForward("error");
                }

                int rc;
                // Any non-zero return re-queries from the start and restores the saved criteria
                // onto the form.
                rc = result.retrieveRestart(false, 0);
                if (rc == 0) {
                    /* reset display locale */
                    result.setDisplayLocale(request.getLocale());
                }

                restoreSettingToForm(form, request, isQT);
            } else // batch resend
            {
                boolean isExistPop3mail = false;
                int ret = 0;

                QtQueryForm lForm = (QtQueryForm) form;
                if (lForm.isSelectedAllItem()) {
                    debugLog.debug("prepare resend all email");

                    // ResendAllEmail returns 0 for success, -6 when the POP3 message is to be
                    // shown and -7 for the "not finished" message; every non-zero value is logged
                    // as a failed resend-all.
                    ret = result.ResendAllEmail(action);

                    if (0 == ret) {
                        logUiEvt(uiEvtRB.getMessage(getLocale(request),
                                "ui.log.quarantine.resendall", s_resSucess));
                    } else {
                        logUiEvt(uiEvtRB.getMessage(getLocale(request),
                                "ui.log.quarantine.resendall", s_resFailed));
                    }
                    if (ret == -6) {
                        isExistPop3mail = true;
                    }
                    if (ret == -7) {
                        request.setAttribute("saveErr",
                                qtRB.getMessage(getLocale(request),
                                "error.qtqueryaction.notfinish"));
                    }

                    // Clears the select-all flag so a later submit does not resend everything
                    // again.
                    lForm.setSelectedAllItem(false);
                } else // resend selected
                {
                    String[] selectedRec = lForm.getSelectedRec();

                    if ((selectedRec != null) && (selectedRec.length > 0)) {
                        debugLog.debug("prepare resend [" + selectedRec.length + "] email.");

                        for (int i = 0; i < selectedRec.length; i++) {
                            // Only the last return value survives the loop, but any 0, including
                            // an id with no matching record, sets the flag that shows the POP3
                            // message after the loop.
                            ret = resendOneEmail(result, selectedRec[i].trim(), action);

                            if (0 == ret) {
                                isExistPop3mail = true;
                            }
                        }

                        int rc = result.retrieveRestart(false, 0);
                        if (rc == 0) {
                            result.setDisplayLocale(request.getLocale());
                        }

                    }
                }

                // The POP3 message uses the same "saveErr" attribute as the "not finished"
                // message; the two cannot both be set in one call, since -6 and -7 are different
                // returns.
                if (isExistPop3mail) {
                    request.setAttribute("saveErr",
                            errorsRB.getMessage(getLocale(request),
                            "error.qa.resendsome.pop3"));
                }
            }
        }

        fillCompAndAreaList(form, request, isQT);

        // As in deleteQtEmail, ends in sortPage with the session order type, which needs
        // "qtOrderType" in the session.
        return sortPage(mapping, form, request, response, isQT,
                (Integer) getSessionObject(request,
                "qtOrderType"));
    }

    /**
     * Download quarantined emails
     *
     */
    public ActionForward downloadQtEmail(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
            throws Exception {
        // Matches by message id ignoring case, not by unique id as delete and resend do, and stops
        // at the first matching record.
        debugLog.debug("Enter downloadQtEmail() in QtQueryAction.");

        int ret = 0;
        boolean find = false;

        String msgID = request.getParameter("id");

        QtLogs result = (QtLogs) getSessionObject(request, isQT ? "qtSearchResult"
                : "qtSearchResult_A");

        if ((msgID != null) && (result != null)) {
            Iterator itor = result.getQtLogrecs().iterator();
            QtLogrec item;

            while (itor.hasNext()) {
                item = (QtLogrec) itor.next();

                if (item.getId().equalsIgnoreCase(msgID)) {
                    // Backslashes in the admin name become underscores, so "ad\ops" gives the file
                    // name "ad_ops_download.eml"; each admin name has one download file, which
                    // each download by that admin writes over.
                    String adminName = getCurrentAdmin(request).getName();
                    if (-1 != adminName.indexOf('\\')) {
                        adminName = adminName.replace('\\', '_');
                    }
                    String emailRealPath = rootPath + "Email/" + adminName
                            + "_download.eml";

                    File path = new File(Utility.path(emailRealPath));
                    if (!path.exists()) {
                        debugLog.debug("Path " + path.toString()
                                + " does not exist, create it.");
                        if (!path.mkdirs()) {
                            debugLog.error("Create directory " + path.toString()
                                    + " failed.");
                        }
                    }

                    StringBuffer strAgentPort = new StringBuffer("");

                    GlobalSettingDAO.getGlobalSetting("listen_port", strAgentPort,
                            "imss_manager", "imss.ini");
                    String svrUrl = "http://" + item.getScannerIP() + ":"
                            + strAgentPort.toString().trim();

                    debugLog.debug("-----Call getEmail:   [" + svrUrl + "][" + msgID
                            + "][" + emailRealPath + "][" + isQT + "]");

                    // The JNI call asks the scanner's agent for the message and writes it to
                    // emailRealPath; only a return of 1 counts as success.
                    ret = QuarantineJNI.getEmail(svrUrl, msgID, emailRealPath, isQT);

                    if (1 == ret) {
                        debugLog.debug("download Email[id" + msgID + "] path:["
                                + emailRealPath + "].");
                        find = true;

                        // On success the file is streamed back through Utility.downloadFile and
                        // its forward is returned, so the error attribute below is never set in
                        // that case.
                        return Utility.downloadFile(mapping, form, request, response,
                                emailRealPath);
                    } else {
                        debugLog.debug("download email failed [id" + msgID
                                + "] from JNI! ");
                    }

                    break;
                }
            }
        }

        // Reached for a missing id, a missing session result, no matching record or a failed JNI
        // call; a null id is shown as an empty string in the message.
        request.setAttribute("saveErr", qtRB.getMessage(getLocale(request),
                "error.qtqueryaction.downloadfailed", msgID == null ? "" : msgID));

        return mapping.findForward("error");
    }

    /**
     * Display detail infomation of a email
     *
     */
    public ActionForward displayQtDetail(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
            throws Exception {
        // Always forwards to "success"; when no record matches, the detail attributes stay unset
        // and the page has nothing to show.
        debugLog.debug("Enter displayQtDetail(" + isQT + ") in QtQueryAction.");

        String uniqueId;

        // with a start time given, the id comes from the search request attribute
        if (request.getParameter("stime") != null) {
            // The attribute name has to stay "msgids" to match what search() sets; when search
            // found no records the attribute is null, and writeDetailInfo then matches nothing.
            uniqueId = (String) request.getAttribute("msgids");
        } else {
            uniqueId = request.getParameter("id");
        }

        // get search result
        QtLogs result = (QtLogs) getSessionObject(request, isQT ? "qtSearchResult"
                : "qtSearchResult_A");

        writeDetailInfo(mapping, request, result, uniqueId, isQT);
        return mapping.findForward("success");
    }

    /**
     * Finds the record by exact unique id and copies its fields into request attributes for the
     * detail page, then asks the scanner agent for the header and body. Every path returns the
     * "success" forward, and resendQtEmail calls it only for the attributes and ignores that
     * forward. A null uniqueId matches no record, since String.equals returns false for null.
     */
    public ActionForward writeDetailInfo(ActionMapping mapping,
            HttpServletRequest request, QtLogs result, String uniqueId, boolean isQT)
            throws Exception {
        int ret;

        if (result != null) {
            Iterator itor = result.getQtLogrecs().iterator();

            QtLogrec item;

            while (itor.hasNext()) {
                item = (QtLogrec) itor.next();
                if (item.getUniqueId().equals(uniqueId)) {
                    // set the data for jsp file to display
                    // timestamp
                    request.setAttribute("timestamp", item.getTimeStr());

                    // MsgId
                    request.setAttribute("msgID", item.getId());
                    
                    // Original Message Id
                    request.setAttribute("originalMsgId", item.getOriginalMsgId());

                    // The unique id is exposed along with the message id, so the detail page can
                    // name the record in the form the delete and resend handlers match on.
                    request.setAttribute("uniqueId", item.getUniqueId());

                    // Sender
                    request.setAttribute("sender", item.getSender());

                    // Reason
                    request.setAttribute("reason", item.getRuleTypeStr(getLocale(request)));

                    // Recipient
                    request.setAttribute("recipient", item.getRecipient());

                    // Rule name
                    request.setAttribute("rule", item.getRuleName());

                    // Subject
                    request.setAttribute("subject", item.getSubject());

                    // Scanner type
                    request.setAttribute("scanner", item.getScanner());

                    // Size
                    request.setAttribute("size", "" + item.getSizeStr());

                    // Attachment
                    request.setAttribute("attachment", item.getAttachName());

                    // Set as the text "true" or "false", the same way search() sets "isQT".
                    request.setAttribute("isQT", (isQT ? "true" : "false"));
                    
                    // A status of 0 leaves the "status" attribute unset; any other value is stored
                    // as an Integer.
                    int dtasStatus = item.getDtasStatus();
                    if (dtasStatus != 0)
                        request.setAttribute("status", dtasStatus);
                    // status name from DTAS
                    if (item.getDtasStatus() > 0 ) {
                        // A status name is looked up only for a positive status and when the rule
                        // type has '1' at index 15 or 14; the rule type array must therefore hold
                        // at least 16 characters, or the index check throws.
                        char[] types = item.getRuleType();
                        if ((types[15] == '1') || (types[14] == '1')) {
                        String statusName = Utility.getDTASResultName(dtasStatus, getLocale(request));
                        request.setAttribute("statusName", statusName);
                        }
                    }
                    // call JNI get email header
                    StringBuffer strAgentPort = new StringBuffer("");
                    // The scanner URL is built from the same "listen_port" setting and the
                    // record's scanner IP as in downloadQtEmail.
                    GlobalSettingDAO.getGlobalSetting("listen_port", strAgentPort,
                            "imss_manager", "imss.ini");
                    String svrUrl = "http://" + item.getScannerIP() + ":"
                            + strAgentPort.toString().trim();

                    // call getMsgHeaderOrBody to get message header and
                    // headerAndBody
                    debugLog.debug("--------------Call getMsgHeaderOrBody:   [" + svrUrl
                            + "][" + item.getId() + "][" + isQT + "]");
                    List resultVal = new ArrayList();
                    ret = 0;

                    // call JNI to get the header
                    ret = QuarantineJNI.getMsgHeaderOrBody(svrUrl, item.getId(),
                            isQT, resultVal);
                    debugLog.debug("JNI return :" + ret);

                    if (1 == ret) {
                        if (resultVal.size() > 0)
                            request.setAttribute("msgHeader", ""
                                    + resultVal.get(0));
                        else
                            debugLog.debug("JNI return success, but buffer don't hava header data!");
                        if (resultVal.size() > 1)
                            request.setAttribute("msgHeaderAndBody", ""
                                    + resultVal.get(1));
                        else
                            debugLog.debug("JNI return success, but buffer don't hava headerOrBody data!");
                        StringBuffer strShowallattach = new StringBuffer("");
                        GlobalSettingDAO.getGlobalSetting(
                                "ShowAllAttachmentsOnQueueQueryPage",
                                strShowallattach, "adminui", "imss.ini");
                        debugLog.debug("writeDetailInfo get ShowAllAttachmentsOnQueueQueryPage ="
                                + strShowallattach.toString());

                        // The attachment data from index 2 replaces the "attachment" attribute set
                        // above from getAttachName() only when the
                        // "ShowAllAttachmentsOnQueueQueryPage" setting of the "adminui" section is
                        // "yes", ignoring case.
                        if (strShowallattach.toString().equalsIgnoreCase("yes")
                                && resultVal.size() > 2)
                            request.setAttribute("attachment", ""
                                    + resultVal.get(2));
                        else if (strShowallattach.toString().equalsIgnoreCase("yes"))
                            debugLog.debug("JNI return success, but buffer don't hava attachment data!");
                        else
                            debugLog.debug("ShowAllAttachmentsOnQueueQueryPage:"
                                    + strShowallattach.toString());
                    } else {
                        // A failed call leaves "msgHeader" and "msgHeaderAndBody" unset; the field
                        // attributes set above stay in place.
                        debugLog.debug("get message id[" + item.getId()
                                + "] failed from JNI! return:" + ret);
                    }

                    // Returns after the first matching record, so later duplicates of the same
                    // unique id are never read.
                    return mapping.findForward("success");
                }
            }
        } else {
            debugLog.debug("result is null in session, can't display email detail info.");
        }

        return mapping.findForward("success");
    }

    /** populate the ComponentList in the session **/
    private void populateCompDropBox(ArrayList compList, QtQueryForm lForm,
            HttpServletRequest request) {
        try {
            // The first entry is the localized "any scanner" label with value "9999999", followed
            // by one entry per component with its name as label and its integer id as text.
            String tmpString = logsRB.getMessage(getLocale(request), "anyscanner");
            Iterator iter = compList.iterator();

            if (iter != null) {
                // Clears the form's list before appending, since every handler calls this again
                // and would otherwise add duplicate entries.
                lForm.getCompList().clear();
                // / lets fill in the Any Scanner as the first sel
                lForm.appendCompList(new LabelValueBean(tmpString, "9999999"));

                Component cmp;
                while (iter.hasNext()) {
                    cmp = (Component) iter.next();
                    String name = cmp.getName();
                    String id = Integer.toString(cmp.getId());
                    lForm.appendCompList(new LabelValueBean(name, id));
                }
            }
        } catch (Exception e) {
        }
    }

    /** populate the AreaList in the session **/
    private void populateAreaDropBox(ArrayList areaList, QtQueryForm lForm,
            HttpServletRequest request, boolean isQT) {
        try {
            // The "any" label depends on the mode, "anyQuarantine" or "anyArchive", and shares the
            // value "9999999" that search() forces when it is given "stime".
            String tmpString = logsRB.getMessage(getLocale(request),
                    isQT ? "anyQuarantine" : "anyArchive");
            Iterator iter = areaList.iterator();

            if (iter != null) {
                lForm.getAreaList().clear();
                // / lets fill in the Any Quarantine / Any Archive as the first sel
                lForm.appendAreaList(new LabelValueBean(tmpString, "9999999"));

                QtSettingAreaRec cmp;
                while (iter.hasNext()) {
                    cmp = (QtSettingAreaRec) iter.next();
                    String name = cmp.getName();
                    // Area ids are used as text as they are, while component ids are converted
                    // from int above.
                    lForm.appendAreaList(new LabelValueBean(name, cmp.getId()));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Show the default page.
     *
     */
    public ActionForward init_P(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Sets the same last-hour range as init, but clears only "qtSearchResult_P" and fills only
        // the component list; the "_P" pages have no area drop-down.
        debugLog.debug("Enter init() in QtQueryAction.");

        QtQueryForm lForm = (QtQueryForm) form;

        /* create and initialize the date */
        Calendar startDate = new GregorianCalendar();
        Calendar endDate = new GregorianCalendar();
        Date today = new Date();
        startDate.setTime(today);
        endDate.setTime(today);

        startDate.add(Calendar.HOUR_OF_DAY, -1);
        DecimalFormat myDecimalFormat = new DecimalFormat("00");
        SimpleDateFormat formatter2 = new SimpleDateFormat(getDateFormatPattern(request));

        lForm.setFromDate(formatter2.format(startDate.getTime()));
        lForm.setFromHH(String.valueOf(myDecimalFormat.format(startDate.get(Calendar.HOUR_OF_DAY))));
        lForm.setFromMM(String.valueOf(myDecimalFormat.format(startDate.get(Calendar.MINUTE))));
        lForm.setToDate(formatter2.format(endDate.getTime()));
        lForm.setToHH(String.valueOf(myDecimalFormat.format(endDate.get(Calendar.HOUR_OF_DAY))));
        lForm.setToMM(String.valueOf(myDecimalFormat.format(endDate.get(Calendar.MINUTE))));
        // clear session qt logs info
        removeSessionObject(request, "qtSearchResult_P");

        ArrayList compList = new ArrayList();
        QtQueryDAO.getComponentList(compList);
        populateCompDropBox(compList, lForm, request);

        if ((request.getParameter("other") != null)
                && request.getParameter("other").equalsIgnoreCase("other")) {
            return mapping.findForward("other");
        }

        return mapping.findForward("success");

    }

    /**
     * Handles the form submit event.
     *
     */
    public ActionForward search_P(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Unlike search(), discards any previous "_P" result and starts with a new one on every
        // submit, so no state from an earlier query carries over.
        debugLog.debug("Enter search() in QtQueryAction.");

        QtQueryForm lForm = (QtQueryForm) form;

        // Check if the querying is cancelled.
        if (isCancelled(request)) {
            ArrayList compList = new ArrayList();

            QtQueryDAO.getComponentList(compList);
            populateCompDropBox(compList, lForm, request);

            debugLog.debug("cancel querey");
            return mapping.findForward("cancel");
        }

        String fromDate;
        String toDate;

        // reset session result
        removeSessionObject(request, "qtSearchResult_P");
        QtLogs result = new QtLogs();
        // The form's page size is set to 15 before being copied to the result below, so every new
        // "_P" search starts with 15 rows per page whatever page size was submitted.
        lForm.setPageSize(15);
        setSessionObject(request, "qtSearchResult_P", result);
        result.setSortField(0);

        // from the form: date, hour & minute joined for parsing
        fromDate = lForm.getFromDate() + lForm.getFromHH() + lForm.getFromMM();
        toDate = lForm.getToDate() + lForm.getToHH() + lForm.getToMM();
        SimpleDateFormat formatter1 = new SimpleDateFormat(getDateFormatPattern(request) + "HHmm");
        SimpleDateFormat formatter2 = new SimpleDateFormat(getDateFormatPattern(request));

        try {
            if (request.getParameter("stime") != null) {
                // Same millisecond range as search(), except that the message id comes from the
                // "inter" parameter and the area id on the form is not changed.
                long startTime = Long.parseLong(request.getParameter("stime"));
                result.setStartTime(startTime);
                long endTime = Long.parseLong(request.getParameter("etime"));
                result.setEndTime(endTime);

                result.setMsgID(request.getParameter("inter"));
                result.setRecipient(request.getParameter("rec"));
                DecimalFormat myDecimalFormat = new DecimalFormat("00");
                Calendar startDate = new GregorianCalendar();
                Calendar endDate = new GregorianCalendar();
                startDate.setTimeInMillis(startTime);
                endDate.setTimeInMillis(endTime);
                lForm.setFromDate(formatter2.format(startDate.getTime()));
                lForm.setFromHH(String.valueOf(myDecimalFormat.format(startDate.get(Calendar.HOUR_OF_DAY))));
                lForm.setFromMM(String.valueOf(myDecimalFormat.format(startDate.get(Calendar.MINUTE))));
                lForm.setToDate(formatter2.format(endDate.getTime()));
                lForm.setToHH(String.valueOf(myDecimalFormat.format(endDate.get(Calendar.HOUR_OF_DAY))));
                lForm.setToMM(String.valueOf(myDecimalFormat.format(endDate.get(Calendar.MINUTE))));

            } else {
                // On a parse failure the new result keeps whatever start and end times QtLogs
                // begins with, and the recipient and message id are not set.
                Date tempdate = formatter1.parse(fromDate);
                result.setStartTime(tempdate.getTime());
                tempdate = formatter1.parse(toDate);
                result.setEndTime(tempdate.getTime());
                result.setRecipient(lForm.getRecipient());
                result.setMsgID(lForm.getMsgID());
            }
        } catch (Exception e) {
        }

        result.setFormStartDate(lForm.getFromDate());
        result.setFormStartHH(lForm.getFromHH());
        result.setFormStartMM(lForm.getFromMM());
        result.setFormEndDate(lForm.getToDate());
        result.setFormEndHH(lForm.getToHH());
        result.setFormEndMM(lForm.getToMM());
        result.setAreaId(lForm.getAreaId());
        result.setEventType(lForm.getEventType());
        result.setComponentId(lForm.getCompId());
        result.setSender(lForm.getSender());

        result.setPageSize(lForm.getPageSize());

        result.setRule(lForm.getRule());
        result.setSubject(lForm.getSubject());
        result.setAttachment(lForm.getAttachment());

        debugLog.debug("**********QtQueryAction getPageSize" + result.getPageSize());
        // retrieveSubmit_P runs the "_P" query; as in search(), only a return of 0 sets the
        // display locale.
        int rc = result.retrieveSubmit_P();
        if (rc == 0) {
            result.setDisplayLocale(request.getLocale());
        }
        // Sort state goes into request attributes as text under the "_P"-suffixed names, not into
        // the session, so it lasts only for this request.
        request.setAttribute("qtSortField_P",
                String.valueOf(result.getSortField()));
        request.setAttribute("qtOrderType_P",
                String.valueOf(result.getOrderType()));

        debugLog.debug("**********QtQueryAction getTotalItems"
                + result.getTotalItems());

        ArrayList compList = new ArrayList();

        QtQueryDAO.getComponentList(compList);
        populateCompDropBox(compList, lForm, request);

        if ((request.getParameter("other") != null)
                && request.getParameter("other").equalsIgnoreCase("other")) {
            // Clears any earlier "msgid" attribute and then stores the first record's message id,
            // which displayQtDetail_P prefers over the "id" parameter when the request is
            // forwarded to it.
            request.removeAttribute("msgid");
            if (result.getQtLogrecs().size() > 0)
                request.setAttribute("msgid",
                    ((QtLogrec) result.getQtLogrecs().get(0)).getId());
            return mapping.findForward("other");
        }
        return mapping.findForward("success");
    }

    /* actions go to a specific page */
    public ActionForward goPage_P(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Follows goPage with the "_P" retrieval methods; the "first" direction is the only one
        // that takes a page size from the request.
        debugLog.debug("Enter goPage() in QtQueryAction.");

        QtQueryForm lForm = (QtQueryForm) form;
        QtLogs result = (QtLogs) getSessionObject(request, "qtSearchResult_P");

        String direction = request.getParameter("page");

        int rc = -1;
        if ((direction != null) && (result != null)) {
            if (direction.equals("first")) {
                int pageSize = getPageSizeFromRequest(request);
                if (pageSize > 0) {
                    result.setPageSize(pageSize);
                }
                rc = result.retrieveRestart_P(false);
            } else if (direction.equals("prev")) // previous
            {
                rc = result.retrievePrev_P();
            } else if (direction.equals("next")) // next
            {
                rc = result.retrieveNext_P();
            } else if (direction.equals("last")) {
                rc = result.retrieveLast_P();
            } else if (direction.equals("current")) {
                // Passes getCurrentPage() unchanged, where goPage adds one for the same "current"
                // direction.
                int i = result.getCurrentPage();
                rc = result.retrievePage_P(i);
                restoreSettingToForm_P(form, request);
            } else {
                try {
                    int page = Integer.parseInt(direction);
                    rc = result.retrievePage_P(page);
                } catch (Exception e) {
                }
            }

            // reset display locale and save sort state
            result.setDisplayLocale(request.getLocale());
            // Sort state is written as text request attributes named "qtSortField" and
            // "qtOrderType", the same names sortPage_P and ProcessPpEmail use, while search_P uses
            // the "_P"-suffixed names.
            request.setAttribute("qtSortField",
                    String.valueOf(result.getSortField()));
            request.setAttribute("qtOrderType",
                    String.valueOf(result.getOrderType()));
        }

        ArrayList compList = new ArrayList();

        QtQueryDAO.getComponentList(compList);
        populateCompDropBox(compList, lForm, request);

        return mapping.findForward("success");
    }

    /**
     * Copies back the same criteria as restoreSettingToForm but always from "qtSearchResult_P";
     * the two copy blocks have to stay in step with search_P.
     */
    private void restoreSettingToForm_P(ActionForm form, HttpServletRequest request) {
        QtQueryForm lForm = (QtQueryForm) form;
        QtLogs result = (QtLogs) getSessionObject(request, "qtSearchResult_P");

        if (result != null) {
            lForm.setFromDate(result.getFormStartDate());
            lForm.setFromHH(result.getFormStartHH());
            lForm.setFromMM(result.getFormStartMM());
            lForm.setToDate(result.getFormEndDate());
            lForm.setToHH(result.getFormEndHH());
            lForm.setToMM(result.getFormEndMM());
            lForm.setAreaId(result.getAreaId());
            lForm.setEventType(result.getEventType());
            lForm.setCompId(result.getComponentId());
            lForm.setSender(result.getSender());
            lForm.setRecipient(result.getRecipient());
            lForm.setRule(result.getRule());
            lForm.setMsgID(result.getMsgID());
            lForm.setSubject(result.getSubject());
            lForm.setAttachment(result.getAttachment());
            lForm.setPageSize(result.getPageSize());
        }
    }

    /**
     * Sort the listed emails
     *
     */
    public ActionForward sortPage_P(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Has no session fallback: without a "column" parameter or a "_P" result nothing is
        // re-sorted and only the component list is rebuilt.
        debugLog.debug("Enter sortPage_P() in QtQueryAction.");
        QtQueryForm lForm = (QtQueryForm) form;
        QtLogs result = (QtLogs) getSessionObject(request, "qtSearchResult_P");
        String seq = request.getParameter("column");

        if (seq != null && result != null) {
            int rc;

            // set pagesize if different with session
            int pageSize = getPageSizeFromRequest(request);
            if (pageSize > 0) {
                result.setPageSize(pageSize);
            }

            // set sort field in result and request
            if (seq.equalsIgnoreCase("time")) {
                result.setDisplayLocale(request.getLocale());
                result.setSortField(0);
                request.setAttribute("qtSortField",
                        String.valueOf(0));
            } else if (seq.equalsIgnoreCase("sender")) {
                result.setSortField(9);
                request.setAttribute("qtSortField",
                        String.valueOf(9));
            } else if (seq.equalsIgnoreCase("recip")) {
                result.setSortField(10);
                request.setAttribute("qtSortField",
                        String.valueOf(10));
            } else if (seq.equalsIgnoreCase("subject")) {
                result.setSortField(6);
                request.setAttribute("qtSortField",
                        String.valueOf(6));
            }

            // retrieveRestart_P takes no order type argument, so sortPage's sortType has no
            // counterpart here.
            rc = result.retrieveRestart_P(true);
            if (rc == 0) {
                result.setDisplayLocale(request.getLocale());
            }
            request.setAttribute("qtOrderType",
                    String.valueOf(result.getOrderType()));
        }

        ArrayList compList = new ArrayList();

        QtQueryDAO.getComponentList(compList);
        populateCompDropBox(compList, lForm, request);

        return mapping.findForward("success");
    }

    /**
     * Display detail infomation of a email
     *
     */
    public ActionForward displayQtDetail_P(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The "msgid" request attribute from the search_P "other" flow takes priority over the
        // "id" parameter; with neither present nothing is looked up and the page is shown without
        // details.
        String msgID;
        if (request.getAttribute("msgid") != null) {
            msgID = (String) request.getAttribute("msgid");
        } else {
            msgID = request.getParameter("id");
        }
        if (msgID != null) {
        QtLogs result = (QtLogs) getSessionObject(request, "qtSearchResult_P");
        writeDetailInfo_P(mapping, request, result, msgID);
        }

        return mapping.findForward("success");
    }

    /**
     * Finds the record by message id ignoring case and fills the detail attributes, leaving out
     * the original message id, unique id and isQT that writeDetailInfo adds. The JNI call receives
     * msgID as passed in, not the record's own id, and has no isQT flag; the rest of the result
     * handling matches writeDetailInfo.
     */
    public ActionForward writeDetailInfo_P(ActionMapping mapping,
            HttpServletRequest request, QtLogs result, String msgID) throws Exception {
        int ret;
        if (result != null) {
            Iterator itor = result.getQtLogrecs().iterator();
            QtLogrec item;
            while (itor.hasNext()) {
                item = (QtLogrec) itor.next();

                if (item.getId().equalsIgnoreCase(msgID)) {
                    // set the data for jsp file to display
                    request.setAttribute("timestamp",
                            item.getTimeStr());
                    request.setAttribute("msgID", item.getId());
                    request.setAttribute("sender", item.getSender());
                    request.setAttribute("reason", item.getRuleTypeStr(getLocale(request)));
                    request.setAttribute("recipient", item.getRecipient());
                    request.setAttribute("rule", item.getRuleName());
                    request.setAttribute("subject", item.getSubject());
                    request.setAttribute("scanner", item.getScanner());
                    request.setAttribute("size", "" + item.getSizeStr());
                    request.setAttribute("attachment", item.getAttachName());
                    
                    int dtasStatus = item.getDtasStatus();
                    if (dtasStatus != 0)
                        request.setAttribute("status", dtasStatus);
                    // status name from DTAS
                    if (item.getDtasStatus() >0 ) {
                        char[] types = item.getRuleType();
                        // Uses the same rule-type test as writeDetailInfo, so the array again
                        // needs at least 16 characters.
                        if ((types[15] == '1') || (types[14] == '1')) {
                            String statusName = Utility.getDTASResultName(dtasStatus,
                                getLocale(request));
                            request.setAttribute("statusName", statusName);
                        }
                    }
                    // call JNI get email header
                    StringBuffer strAgentPort = new StringBuffer("");
                    GlobalSettingDAO.getGlobalSetting("listen_port", strAgentPort,
                            "imss_manager", "imss.ini");

                    String
                            svrUrl = "http://" + item.getScannerIP() + ":"
                            + strAgentPort.toString().trim();

                    // call getMsgHeaderOrBody to get message header and headerAndBody
                    List resultVal = new ArrayList();

                    ret = 0;

                    // call JNI to get the header
                    ret = QuarantineJNI.getMsgHeaderOrBody_P(svrUrl, msgID, resultVal);
                    debugLog.debug("JNI return :" + ret);

                    if (1 == ret) {
                        if (resultVal.size() > 0)
                            request.setAttribute("msgHeader", ""
                                    + resultVal.get(0));
                        else
                            debugLog.debug("JNI return success, but buffer don't hava header data!");
                        if (resultVal.size() > 1)
                            request.setAttribute("msgHeaderAndBody", ""
                                    + resultVal.get(1));
                        else
                            debugLog.debug("JNI return success, but buffer don't hava headerOrBody data!");
                        StringBuffer strShowallattach = new StringBuffer("");
                        GlobalSettingDAO.getGlobalSetting(
                                "ShowAllAttachmentsOnQueueQueryPage",
                                strShowallattach, "adminui", "imss.ini");
                        debugLog.debug("writeDetailInfo_P get ShowAllAttachmentsOnQueueQueryPage ="
                                + strShowallattach.toString());
                        
                        // Index 2 replaces the "attachment" attribute only when the setting is
                        // "yes", as in writeDetailInfo.
                        if (strShowallattach.toString().equalsIgnoreCase("yes") && resultVal.size() > 2) {
                            request.setAttribute("attachment", ""
                                    + resultVal.get(2));
                        } else if (strShowallattach.toString().equalsIgnoreCase("yes")){
                            debugLog.debug("JNI return success, but buffer don't hava attachment data!");
                        } else {
                            debugLog.debug("ShowAllAttachmentsOnQueueQueryPage:" + strShowallattach.toString());
                        }

                    } else {
                        debugLog.debug("get message id[" + msgID
                                + "] failed from JNI! return:" + ret);
                    }

                    return mapping.findForward("success");
                }
            }
        } else {
            debugLog.debug("result is null in session, can't display email detail info.");
        }

        return mapping.findForward("success");

    }

    /**
     * Download Quarantine emails
     *
     */
    public ActionForward downloadQtEmail_P(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Differs from downloadQtEmail in the file name and the JNI call: the file is named after
        // the message id, so id "a1b2" gives rootPath + "Email/a1b2.eml", and no directory is
        // created before getEmail_P writes it.
        debugLog.debug("Enter downloadQtEmail() in QtQueryAction.");

        int ret = 0;
        boolean find = false;

        String msgID = request.getParameter("id");
        QtLogs result = (QtLogs) getSessionObject(request, "qtSearchResult_P");

        if (msgID != null && result != null) {
            Iterator itor = result.getQtLogrecs().iterator();
            QtLogrec item;
            while (itor.hasNext()) {
                item = (QtLogrec) itor.next();

                if (item.getId().equalsIgnoreCase(msgID)) {
                    String emailRealPath = rootPath + "Email/" + msgID + ".eml";

                    StringBuffer strAgentPort = new StringBuffer("");
                    GlobalSettingDAO.getGlobalSetting("listen_port", strAgentPort,
                            "imss_manager", "imss.ini");
                    String svrUrl = "http://" + item.getScannerIP() + ":"
                            + strAgentPort.toString().trim();

                    ret = QuarantineJNI.getEmail_P(svrUrl, msgID, emailRealPath);
                    if (1 == ret) {
                        debugLog.debug("download Email[id" + msgID + "] path:["
                                + emailRealPath + "].");
                        find = true;
                        // On success the file is streamed back and its forward returned, so the
                        // error attribute below is not set.
                        return Utility.downloadFile(mapping, form, request, response,
                                emailRealPath);

                    } else {
                        debugLog.debug("download email failed [id" + msgID
                                + "] from JNI! ");
                    }
                    break;
                }
            }
        }

        // As in downloadQtEmail, reached for a missing id, missing result, no match or a failed
        // JNI call.
        request.setAttribute("saveErr", qtRB.getMessage(getLocale(request),
                "error.qtqueryaction.downloadfailed", msgID == null ? "" : msgID));

        return mapping.findForward("error");
    }

    /**
     * Applies the action code (70 or 80 from the dispatcher) to one record from the "id"
     * parameter, to all records when select-all is set, or to each selected id. No UI event is
     * logged for any of the modes.
     */
    public ActionForward ProcessPpEmail(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, int action)
            throws Exception {
        debugLog.debug("Enter deleteQtEmail() in QtQueryAction.");

        QtQueryForm lForm = (QtQueryForm) form;

        QtLogs result = (QtLogs) getSessionObject(request, "qtSearchResult_P");

        if (result != null) {
            String msgID = request.getParameter("id");
            if (msgID != null) {
                // process one email from the result
                debugLog.debug("delete one item:" + msgID.trim());

                ProcessPostpone(result, msgID.trim(), action);
            } else if (lForm.isSelectedAllItem()) {
                debugLog.debug("delete all items");
                // A return of -7 adds the "not finished" message; other returns are not reported
                // on the page.
                if (-7 == result.ProcessAllPostponeEmail(action)) {
                    request.setAttribute("saveErr",
                            qtRB.getMessage(getLocale(request),
                            "error.qtqueryaction.notfinish"));
                }

                // Clears the select-all flag so a later submit of the same form does not act on
                // every record again.
                lForm.setSelectedAllItem(false);

            } else // process selected emails
            {
                debugLog.debug("delete selected items");
                String[] selectedRec = lForm.getSelectedRec();

                if ((selectedRec != null) && (selectedRec.length > 0)) {
                    for (int i = 0; i < selectedRec.length; i++) {
                        ProcessPostpone(result, selectedRec[i].trim(), action);
                    }
                }
            }

            // Refresh page
            result.retrievePage_P(result.getCurrentPage());
            // Refreshes the current page with the page number unchanged and writes the sort state
            // as request attributes, since the "_P" handlers keep none in the session.
            result.setDisplayLocale(request.getLocale());

            request.setAttribute("qtSortField",
                    String.valueOf(result.getSortField()));
            request.setAttribute("qtOrderType",
                    String.valueOf(result.getOrderType()));
        }

        ArrayList compList = new ArrayList();
        QtQueryDAO.getComponentList(compList);
        populateCompDropBox(compList, lForm, request);

        // Restores the saved criteria after the lists are rebuilt, so the page shows the query
        // that produced the refreshed list.
        restoreSettingToForm_P(form, request);

        return mapping.findForward("success");
    }

    /**
     * These two codes reach QtQueryDAO.ProcessOneEmail and QtLogs.ProcessAllPostponeEmail
     * unchanged; executeAction chooses 70 for "deleteQtEmail_P" and 80 for "ResendQtEmail_P".
     */
    private static int ACTION_REMOVE_POSTPONE = 70; // ONLY REMOVE POSTPONEFILE
    private static int ACTION_RESEND_POSTPONE = 80; // RESEND POSTPONEFILE

    /**
     * Matches by message id ignoring case and handles only the first match. It takes the record
     * out of the in-memory list and updates the counters itself, so the page can be refreshed
     * without a full re-query. When the list is empty or nothing matches, nothing changes.
     */
    private void ProcessPostpone(QtLogs result, String msgID, int action) {
        if ((result.getQtLogrecs() != null) && (result.getQtLogrecs().size() > 0)) {
            debugLog.debug("prepare remove the email, id:[" + msgID + "].");
            Iterator itor = result.getQtLogrecs().iterator();
            QtLogrec item;
            while (itor.hasNext()) {
                item = (QtLogrec) itor.next();
                if (item.getId().equalsIgnoreCase(msgID)) {
                    // The record is removed from the list before the DAO call, so it leaves the
                    // list whatever ProcessOneEmail returns.
                    itor.remove();

                    QtQueryDAO.ProcessOneEmail(item, action);

                    // total items minus
                    result.setTotalItems(result.getTotalItems() - 1);

                    // last item num
                    if (result.getLastItemNum() > result.getTotalItems()) {
                        // last item of current page is
                        // also the last item
                        result.setLastItemNum(result.getTotalItems());
                    }

                    // first item num
                    if (result.getLastItemNum() < result.getFirstItemNum()) {
                        // if last item num of the
                        // current page eqauls first
                        // item, set first item
                        // num =last item
                        result.setFirstItemNum(result.getLastItemNum());
                    }
                    // Returns after the first match, so a duplicate message id in the list is left
                    // in place.
                    return;
                }
            }
        }
    }

}
