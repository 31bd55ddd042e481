/*
 * MsgLogs keeps the filters, paging and sort state for a message-event log view, and fills
 * msgLogrecs one page at a time through LogQueryMsgDAO.getMsgEventSubmit. retrieveSubmit starts a
 * query at item 1 and records the total count and the result timestamp. retrieveNext,
 * retrievePrev, retrieveLast, retrievePage and retrieveRestart then move firstItemNum and refetch
 * through retrievePolicyEvt, which also sorts the fetched page in memory. lastItemNum, pageCount
 * and currentPage are derived from totalItems, pageSize and firstItemNum after each fetch, and
 * setDisplayLocale fills each record's time text. writeContent runs the same query without paging
 * to export every matching record.
 */
package com.pelsavio.imss.ui.modelobjects.logs;

import com.pelsavio.imss.ui.framework.IMSSUIDate;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MsgLogs extends LogsBase {
	
	// Query attributes
	protected int adminId;
	/**
	 * Epoch milliseconds; the display getters pass them straight to java.util.Date.
	 */
	protected long startTime;
	protected long endTime;

	// for display start/end time
	String startTimeStr;
	String endTimeStr;

	public static final int POL_EVT_ANY = 1;
	public static final int POL_EVT_VIRUS = 2;
	public static final int POL_EVT_SPAM = 3;
	public static final int POL_EVT_ATTACH = 4;
	public static final int POL_EVT_SIZE = 5;
	public static final int POL_EVT_CONTENT = 6;
	public static final int POL_EVT_OTHER_RULES = 7; 
	public static final int POL_EVT_SCAN_EXCP = 8;

	protected int eventType;
	protected String sender;
	protected String recipient;
	protected String rule;
	protected String subject;
	protected String attachment;
	protected String msgID;
	
	// Paging attributes
	protected int pageSize;
	/**
	 * Derived values, rewritten by getPageCount and getCurrentPage; getPageList reads them without
	 * recomputing.
	 */
	protected int pageCount;
	protected int currentPage;

	// Sorting attributes
	protected int sortField = 0;
	/**
	 * In the local sort, 1 puts the smallest records first and 2 the largest first, so the default
	 * is descending.
	 */
	protected int orderType = 2;
	
	// Retrieved data attributes
	protected int totalItems;
	/**
	 * 1-based positions of the shown page within the whole result; navigation computes the next
	 * fetch start from them.
	 */
	protected int firstItemNum;
	protected int lastItemNum;
	
	/**
	 * Result timestamp in milliseconds, taken from retLongs[1] of the submit query.
	 */
	protected long rstDate;
	
	protected String resultDate;
	

	/**
	 * The last applied sort; retrieveRestart(true) compares against it to toggle direction when
	 * the same field is sorted again.
	 */
	protected int oldSortField = 0;
	protected int oldOrderType = 2;
	


	/**
	 * Current page of MsgLogrec objects, null until search or retrieveSubmit runs; the sorts
	 * replace it with a new list, so a list obtained earlier from getMsgLogrecs stops reflecting
	 * later sorts.
	 */
	List msgLogrecs;

    // for form data
    private String formStartDate;
    /**
     * Raw form strings, stored and returned as given; nothing in this class parses them into
     * startTime or endTime.
     */
    private String formStartHH;
    private String formStartMM;
    private String formEndDate;
    private String formEndHH;
    private String formEndMM;

	public void setFormEndMM(String formEndMM) {
		this.formEndMM = formEndMM;
	}

	public void setFormEndHH(String formEndHH) {
		this.formEndHH = formEndHH;
	}

	public void setFormEndDate(String formEndDate) {
		this.formEndDate = formEndDate;
	}
	
	public void setFormStartMM(String formStartMM) {
		this.formStartMM = formStartMM;
	}

	public void setFormStartHH(String formStartHH) {
		this.formStartHH = formStartHH;
	}

	public void setFormStartDate(String formStartDate) {
		this.formStartDate = formStartDate;
	}
	
	public String getFormEndMM() {
		return formEndMM;
	}

	public String getFormEndHH() {
		return formEndHH;
	}

	public String getFormEndDate() {
		return formEndDate;
	}
	
	public String getFormStartMM() {
		return formStartMM;
	}

	public String getFormStartHH() {
		return formStartHH;
	}

	public String getFormStartDate() {
		return formStartDate;
	}



	
	/**
	 * Adds 11 sample PolicyLogrec records only when the list is empty, so repeated calls do not
	 * duplicate them, then reports the whole list as a single page.
	 */
	public int search()	{
		if (msgLogrecs == null)	{
			msgLogrecs = new ArrayList();
		}	
		
		if(msgLogrecs.size() == 0) {
			msgLogrecs.add(new PolicyLogrec("1", 1000, new char[]{'1', '0', '0', '1', '1' , '1' ,
				 '1', '1', '1', '1', '1', '1', '1'}, "rule aaa", "virus name1", "subject1", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "spyware"));
			msgLogrecs.add(new PolicyLogrec("2", 2000, new char[]{'1', '0', '0', '0', '0' , '0' ,
				 '0', '0', '0', '0', '0', '0', '0'}, "rule aaa", "virus name2", "subject2", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "spyware"));
			msgLogrecs.add(new PolicyLogrec("3", 3000, new char[]{'0', '1', '0', '0', '0' , '0' ,
				 '0', '0', '0', '0', '0', '0', '0'}, "rule 1", "virus name3", "subject3", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "spyware"));
			msgLogrecs.add(new PolicyLogrec("4", 4000, new char[]{'0', '0', '1', '0', '0' , '0' ,
				 '0', '0', '0', '0', '0', '0', '0'}, "rule 2", "virus name4", "subject4", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "worm"));
			msgLogrecs.add(new PolicyLogrec("5", 5000, new char[]{'0', '0', '0', '1', '0' , '0' ,
				 '0', '0', '0', '0', '0', '0', '0'}, "rule 3", "virus name5", "subject5", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "spyware"));
			msgLogrecs.add(new PolicyLogrec("6", 6000, new char[]{'0', '0', '0', '0', '1' , '0' ,
				 '0', '0', '0', '0', '0', '0', '0'}, "rule 4", "virus name6", "subject6", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "spyware"));
			msgLogrecs.add(new PolicyLogrec("7", 7000, new char[]{'0', '0', '0', '0', '0' , '1' ,
				 '0', '0', '0', '0', '0', '0', '0'}, "rule 5", "virus name7", "subject7", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "worm"));
			msgLogrecs.add(new PolicyLogrec("8", 8000, new char[]{'0', '0', '0', '0', '0' , '0' ,
				 '1', '0', '0', '0', '0', '0', '0'}, "rule 6", "virus name8", "subject8", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "spyware"));
			msgLogrecs.add(new PolicyLogrec("9", 9000, new char[]{'0', '0', '0', '0', '0' , '0' ,
				 '0', '1', '0', '0', '0', '0', '0'}, "rule 7", "virus name9", "subject9", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "spyware"));
			msgLogrecs.add(new PolicyLogrec("10", 10000, new char[]{'1', '0', '0', '0', '0' , '0' ,
				 '0', '0', '1', '0', '0', '0', '1'}, "rule 8", "virus name10", "subject10", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "spyware"));
			msgLogrecs.add(new PolicyLogrec("11", 20000, new char[]{'0', '0', '0', '0', '0' , '0' ,
				 '0', '0', '0', '1', '1', '1', '0'}, "rule 9", "virus name11", "subject11", "attachemnt 1", "user_a@mail.example", 
				 "user_b@mail.example", (float)300.22, "scanner1", (float)9.3, 1, "spyware"));
			
		}
		
		totalItems = msgLogrecs.size();
		firstItemNum = 1;
		lastItemNum = msgLogrecs.size();

		return 0;
	}
	


	/**
	 * Starts a fresh query at item 1 and must run before the navigation methods, because
	 * retrievePolicyEvt returns -2 while msgLogrecs is null. Example: 40 matches with pageSize 15
	 * give items 1..15 and a pageCount of 3.
	 */
	public int retrieveSubmit()
	{
		this.nLogsType = 2;
		int status = 0, filterType = 0;	
		
		// An existing list is cleared in place rather than replaced, so the DAO appends into an
		// empty list.
		if (msgLogrecs == null)	{
			msgLogrecs = new ArrayList();
		} else {
			msgLogrecs.clear();
		}		
		// A zero page size falls back to 15; the modulo steps in retrieveNext and retrieveLast
		// depend on pageSize being nonzero.
		if(pageSize==0) pageSize = 15;
		// Output array filled by the DAO: index 0 holds the total match count, index 1 the result
		// timestamp.
		long[] retLongs = new long[2];

		// Null filters become empty strings before they reach the DAO.
		if (sender == null) {
			sender = new String("");
		}

		if (recipient == null) {
			recipient = new String("");
		}

		if (rule == null) {
			rule = new String("");
		}

		if (subject == null) {
			subject = new String("");
		}

		if (attachment == null) {
			attachment = new String("");
		}

		if (msgID == null) {
			msgID = new String("");
		}
		
		status = LogQueryMsgDAO.getMsgEventSubmit(adminId, startTime,
				endTime, sender, recipient, subject, msgID, 
				pageSize, 1, sortField, orderType, 
				retLongs, msgLogrecs);

		// The DAO reports success as 1; any other status leaves totalItems and resultDate
		// unchanged and returns -2.
		if (status != 1) {
			return -2;
		}
		totalItems = (int)retLongs[0];
		rstDate = retLongs[1];
		Date d = new Date(rstDate);
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		resultDate = dFormat.format(d);
		
		// The last item number is the number of rows actually fetched, capped at pageSize.
		if (msgLogrecs.size() < pageSize) {
			lastItemNum = msgLogrecs.size();
		} else {
			lastItemNum = pageSize;
		}

		firstItemNum = 1;

		// Both calls are made for their side effect of refreshing the pageCount and currentPage
		// fields.
		getPageCount();
		getCurrentPage();

		return 0;
	}


	/**
	 * Refetches the page that starts at firstItemNum with the current filters and sort, then sorts
	 * it locally; callers set firstItemNum first and compute lastItemNum afterwards from the list
	 * size.
	 */
	private int retrievePolicyEvt()
	{

		int status = 0;


		if(msgLogrecs == null) {
			debugLog.debug("retrieveEuqs: Error!! euqs is null!! ");
			return -2;
		}
		
		msgLogrecs.clear();		
		if(pageSize==0) pageSize = 15;

		long[] retLongs = new long[2];
		status = LogQueryMsgDAO.getMsgEventSubmit(adminId, startTime,
				endTime, sender, recipient, subject, msgID, 
				pageSize, firstItemNum, sortField, orderType, 
				retLongs, msgLogrecs);

		// On failure totalItems keeps its previous value, but the local sort still runs over
		// whatever the DAO left in the list before -2 is returned.
		if (status == 1) {
			totalItems = (int)retLongs[0];
		}
		getPageCount();
		getCurrentPage();
		
		// Sort the retrieved page locally
		List list = new ArrayList();

		// Selection-style sort: each pass scans the remaining records for the extreme one by
		// littleThan, removes it and appends it to the new list. With orderType 2 any record not
		// less than the current pick replaces it, so among equal records the later one is taken
		// first.
		while(msgLogrecs.size()>0) {
			MsgLogrec target = (MsgLogrec) msgLogrecs.get(0);
			for(int i=1; i<msgLogrecs.size(); i++)
			{
				MsgLogrec current = (MsgLogrec) msgLogrecs.get(i);
				boolean finded = false;
				if(orderType == 1)
				{
					finded = (current.littleThan(target, sortField));
				}
				else
				{
					finded = !(current.littleThan(target, sortField));
				}
				if(finded) target = current;
			}
			msgLogrecs.remove(target);
			list.add(target);
		}
		msgLogrecs = list;
		return (status == 1) ? 0 : -2;
	}
	
	/**
	 * Items on the last page come from totalItems % pageSize, with 0 meaning a full page. Example:
	 * total 40, pageSize 15 gives 10; from lastItemNum 30 the next start is 31, and from
	 * lastItemNum 40 the start 41 is clamped back to 31.
	 */
	public int retrieveNext()
	{
		int status;
		int lPItemCnt = totalItems % pageSize;
		lPItemCnt = (lPItemCnt == 0) ? pageSize : lPItemCnt;
		
		firstItemNum = lastItemNum + 1;
		
		if(firstItemNum >= totalItems)
			firstItemNum = totalItems - lPItemCnt + 1;
			
		if ((status = retrievePolicyEvt()) != 0)
			return status;
			
		// A short fetch marks the end of the data, so lastItemNum follows the rows actually
		// returned.
		if (msgLogrecs.size() < pageSize) 
		{
			lastItemNum = firstItemNum + msgLogrecs.size() - 1;
		} else 
		{
			lastItemNum = firstItemNum + (pageSize - 1);
		}			
		
		return 0;
	}


	public int retrievePrev()
	{
		int status;
		
		// Reduces to firstItemNum - pageSize. Example: 31 with pageSize 15 gives 16, and 1 gives
		// -14, which the next line clamps to 1.
		firstItemNum = lastItemNum - ((lastItemNum - firstItemNum) + pageSize); 
		
		if(firstItemNum <= 0) firstItemNum = 1;
		
		if ((status = retrievePolicyEvt()) != 0)
			return status;
			
		if (msgLogrecs.size() < pageSize)
		{
			lastItemNum = firstItemNum + msgLogrecs.size() - 1;
		}
		else
		{
			lastItemNum = firstItemNum + (pageSize - 1);
		}			

		return 0;
		
	}
	

	/**
	 * With sort true, only the records already loaded are reordered and the DAO is not called;
	 * with false, the query is refetched from item 1 using the current sortField and orderType.
	 */
	public int retrieveRestart(boolean sort)
	{
		int status;
		
		if (sort) {
			// The same field toggles direction (1 becomes 2, 2 becomes 1) and a new field starts
			// at 2; both tests read oldOrderType, so the second cannot undo the first.
			if (sortField == oldSortField) {
				if (oldOrderType == 1)
					orderType = 2;
				if (oldOrderType == 2)
					orderType = 1;
			} else {
				orderType = 2;
			}

			// Sort it by ourselves
			List list = new ArrayList();

			// Same selection sort as retrievePolicyEvt, applied to the current page only.
			while (msgLogrecs.size() > 0) {
				MsgLogrec target = (MsgLogrec) msgLogrecs.get(0);

				for (int i = 1; i < msgLogrecs.size(); i++) {
					MsgLogrec current = (MsgLogrec) msgLogrecs.get(i);
					boolean finded = false;

					if (orderType == 1) {
						finded = (current.littleThan(target, sortField));
					} else {
						finded = !(current.littleThan(target, sortField));
					}

					if (finded)
						target = current;
				}

				msgLogrecs.remove(target);
				list.add(target);
			}
			
			msgLogrecs = list; 
			oldSortField = sortField;
			oldOrderType = orderType;
			
			return 0;
		} 
		else
		{
			firstItemNum = 1;
			
			if ((status = retrievePolicyEvt()) != 0) 
				return status;
				
			// The fetched order is recorded as the last sort so the next sort request on the same
			// field toggles from it.
			oldSortField = sortField;
			oldOrderType = orderType;
		
			if ( msgLogrecs.size() < pageSize)
			{
				lastItemNum = msgLogrecs.size();
			} else 
			{
				lastItemNum = pageSize;
			}
		}

		return 0;
	}
	

	/**
	 * Jumps to the start of the last page. Example: total 40, pageSize 15 gives a last-page size
	 * of 10, so items 31..40 are fetched and lastItemNum is set to totalItems.
	 */
	public int retrieveLast()
	{
		int status;
		
		int lPItemCnt = totalItems % pageSize;
		lPItemCnt = (lPItemCnt == 0) ? pageSize : lPItemCnt;
		
		firstItemNum = totalItems - lPItemCnt + 1;
		
		if ((status = retrievePolicyEvt()) != 0)
			return status;			
			
		lastItemNum = totalItems;
		
		return 0;		
	}
	
	
	/**
	 * Ceiling division: 40 items at 15 per page give 2 full pages plus 1 partial, so 3; exactly 30
	 * give 2. Zero when either value is not positive.
	 */
	public int getPageCount()
	{
		if (pageSize > 0 && totalItems > 0) 
		{
			int lPItemCnt = totalItems % pageSize;
			pageCount = totalItems/pageSize + ((lPItemCnt > 0) ? 1 : 0);
		}
		else
		{
			pageCount = 0;
		}	

		return pageCount;
	}
	
	/**
	 * nPage is 1-based; page 3 at pageSize 15 starts at item 31. A page that is not positive or
	 * starts past totalItems is ignored and still returns 0, leaving all state unchanged.
	 */
	public int retrievePage(int nPage)
	{
		if (nPage>0)
		{	
			int num = (nPage-1)*pageSize;	
				
			if (num < totalItems)
			{
				firstItemNum = num + 1;
				
				int status =0;

				status = retrievePolicyEvt();
				
				if(0 != status)
				{					
					return -2;
				}

				if (msgLogrecs.size() < pageSize)
				{
					lastItemNum = firstItemNum + msgLogrecs.size() - 1;
				} else
				{
					lastItemNum = firstItemNum + pageSize - 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Builds the page-number list from the stored currentPage and pageCount, and copies the
	 * generator's current position into the inherited currentPagePos.
	 */
	public List getPageList()
	{
		PageListGenerate p = new PageListGenerate();
		List tmp = p.getPageList(currentPage,pageCount);
		currentPagePos = p.currentPos;
		return tmp;
	}



	public int flushQuery()
	{
		return 0;
	}


	/**
	 * Returns the adminId.
	 * @return int
	 */
	public int getAdminId() {
		return adminId;
	}

	/**
	 * Returns the attachment.
	 * @return String
	 */
	public String getAttachment() {
		return attachment;
	}

	/**
	 * Returns the endTime.
	 * @return long
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Returns the eventType.
	 * @return int
	 */
	public int getEventType() {
		return eventType;
	}

	/**
	 * Returns the firstItemNum.
	 * @return int
	 */
	public int getFirstItemNum() {
		return firstItemNum;
	}

	/**
	 * Returns the lastItemNum.
	 * @return int
	 */
	public int getLastItemNum() {
		return lastItemNum;
	}

	/**
	 * Returns the msgID.
	 * @return String
	 */
	public String getMsgID() {
		return msgID;
	}

	/**
	 * Returns the msgLogrecs.
	 * @return List
	 */
	public List getMsgLogrecs() {
		return msgLogrecs;
	}

	/**
	 * Returns the recipient.
	 * @return String
	 */
	public String getRecipient() {
		return recipient;
	}

	/**
	 * Returns the resultDate.
	 * @return String
	 */
	public String getResultDate() {
		return resultDate;
	}

	/**
	 * Returns the rule.
	 * @return String
	 */
	public String getRule() {
		return rule;
	}

	/**
	 * Returns the sender.
	 * @return String
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * Returns the sortField.
	 * @return int
	 */
	public int getSortField() {
		return sortField;
	}
	
	/**
	 * Returns the orderType.
	 * @return int
	 */
	public int getOrderType() {
		return orderType;
	}

	/**
	 * Returns the startTime.
	 * @return long
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Returns the subject.
	 * @return String
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Returns the totalItems.
	 * @return int
	 */
	public int getTotalItems() {
		return totalItems;
	}

	/**
	 * Sets the adminId.
	 * @param val The adminId to set
	 */
	public void setAdminId(int val) {
		this.adminId = val;
	}

	/**
	 * Sets the attachment.
	 * @param attachment The attachment to set
	 */
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	/**
	 * Sets the endTime.
	 * @param endTime The endTime to set
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Sets the eventType.
	 * @param eventType The eventType to set
	 */
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	/**
	 * Sets the msgID.
	 * @param msgID The msgID to set
	 */
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	/**
	 * Sets the recipient.
	 * @param recipient The recipient to set
	 */
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	/**
	 * Sets the resultDate.
	 * @param resultDate The resultDate to set
	 */
	public void setResultDate(String resultDate) {
		this.resultDate = resultDate;
	}

	/**
	 * Sets the rule.
	 * @param rule The rule to set
	 */
	public void setRule(String rule) {
		this.rule = rule;
	}

	/**
	 * Sets the sender.
	 * @param sender The sender to set
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * Sets the sortField.
	 * @param sortField The sortField to set
	 */
	public void setSortField(int sortField) {
		this.sortField = sortField;
	}

	/**
	 * Sets the startTime.
	 * @param startTime The startTime to set
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Sets the subject.
	 * @param subject The subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}


	/**
	 * Sets the totalItems.
	 * @param totalItems The totalItems to set
	 */
	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}


	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int val) {
		pageSize = val;
	}
	
	/**
	 * Stores the locale for later display and export, then sets each loaded record's locale and
	 * formatted date-time text. This affects only the records loaded now, so it must be called
	 * again after every fetch or sort that replaces the list.
	 */
	public void setDisplayLocale(Locale loc)
	{
		localVal = loc;
		for (int i=0; i<msgLogrecs.size(); i++)
		{
			MsgLogrec polRec = (MsgLogrec)msgLogrecs.get(i);
			polRec.setLocale(loc);
			
			Date d = new Date(polRec.getTimestamp());
  			IMSSUIDate displayDate = new IMSSUIDate(loc, d, IMSSUIDate.DATE_TIME);
  			
			polRec.setTimeStr(displayDate.getSDate());
		}
	}
	

	/**
	 * Any exception while formatting, for example before a locale has been set, is swallowed and
	 * yields an empty string.
	 */
	public String getStartTimeStr() {
		String retStr="";
		try {
			Date d = new Date(startTime);
	  		IMSSUIDate displayDate = new IMSSUIDate(localVal, d, IMSSUIDate.DATE_TIME);
	  		retStr = displayDate.getSDate();
		} catch (Exception e) {}
		return retStr;
	}

	public String getEndTimeStr() {
		String retStr="";
		try {
			Date d = new Date(endTime);
	  		IMSSUIDate displayDate = new IMSSUIDate(localVal, d, IMSSUIDate.DATE_TIME);
	  		retStr = displayDate.getSDate();
		} catch (Exception e) {}
		return retStr;
	}

	/**
	 * Example: firstItemNum 31 with pageSize 15 gives page 3. An empty list or any unset value
	 * leaves the page at 1.
	 */
	public int getCurrentPage()
	{
		currentPage = 1;
		if (msgLogrecs.size()>0 && totalItems>0 && firstItemNum>0 && pageSize>0)
		{
			// pages are 1-based, matching retrievePage()
			currentPage = (firstItemNum - 1)/pageSize + 1;
		}
		return currentPage;
	}
	
	/**
	 * The DAO fills actList for the record. For type-2 entries the action string is a flag string:
	 * each '1' at position j adds mlr.getActionName(j), joined by commas, so "1010" yields the
	 * names at positions 0 and 2. Other entries only receive the locale.
	 */
	public void getMsgActionList(MsgLogrec mlr, List actList)
	{
		if ( mlr!=null )
		{
			LogQueryMsgDAO.getMsgActionList(mlr, actList);	
			for (int i=0; i<actList.size(); i++)
			{
				MsgActionEntry mae = (MsgActionEntry)actList.get(i);
				mae.setLocale(localVal);
				
				String retStr = "";
				boolean haveOne = false;
				if ( mae.getType() == 2 )
				{
					// The action string is converted to a char array each time the loop reads it,
					// both for the length check and for each character.
					for (int j=0; j<mae.getAction().toCharArray().length; j++)
					{
						if (mae.getAction().toCharArray()[j] == '1')
						{
							if (haveOne == true)
							{
								retStr += ", ";
							}
							else
							{
								haveOne = true;
							}
							retStr += mlr.getActionName(j);
						}
					}
					
					mae.setActionStr(retStr);
				}
			}
		}
	}
	
	/**
	 * Exports every matching record, using an unpaged query into a temporary list so msgLogrecs
	 * and the paging fields stay untouched. Returns -1 if the query fails or the stream write
	 * throws, and 0 otherwise.
	 */
	protected int writeContent(OutputStream os)
	{
		debugLog.debug("Enter writeContent() in MsgLogs.");
		List msgLogrecsTmp = new ArrayList();
		long[] retLongs = new long[2];
		
		// -1 page size retrieves all records for export
		int status = LogQueryMsgDAO.getMsgEventSubmit(adminId, startTime,
				endTime, sender, recipient, subject, msgID, 
				-1, 0 , sortField, orderType, 
				retLongs, msgLogrecsTmp);

		if (status != 1) {
			debugLog.debug("retrieve data failed, can't export CSV!");
			return -1;
		}
		
		for (int i=0; i<msgLogrecsTmp.size(); i++)
		{
			// Export rows get the same locale and date-time text as setDisplayLocale gives the
			// displayed page.
			MsgLogrec polRec = (MsgLogrec)msgLogrecsTmp.get(i);
			polRec.setLocale(localVal);
			
			Date d = new Date(polRec.getTimestamp());
  			IMSSUIDate displayDate = new IMSSUIDate(localVal, d, IMSSUIDate.DATE_TIME);	

			polRec.setTimeStr(displayDate.getSDate());
		}
		
		StringBuffer buf = new StringBuffer("");
		for (int i = 0; i < msgLogrecsTmp.size(); i++) 
		{
			MsgLogrec rec = (MsgLogrec) msgLogrecsTmp.get(i);
			// Null records are skipped rather than written as empty lines.
			if (rec != null)
			{
				buf.append(rec.getLine());
			}
		} // end of for loop
		
		
		// The header is built after the rows but written to the stream before them, in the
		// inherited characterEncoding.
		String head = MsgLogrec.getHead(localVal);
		
		try
		{
			os.write(head.getBytes(characterEncoding));
			os.write(buf.toString().getBytes(characterEncoding));
		}
		catch (IOException ex)
		{
			debugLog.debug(ex.getMessage());
			return -1;	
		}	

		return 0;
	}
}
