/*
 * Holds the filters for a policy event log query, runs the query through LogQueryPolDAO and keeps
 * one page of matching PolicyLogrec rows with the paging counters firstItemNum, lastItemNum,
 * totalItems and pageSize. retrieveSubmit starts a query at item 1, sets totalItems and must run
 * before the paging calls. retrieveNext, retrievePrev, retrieveLast, retrievePage and
 * retrieveRestart move the window by changing firstItemNum and then call retrievePolicyEvt, which
 * fetches that page again and sorts it in memory. writeContent runs its own unpaged query and
 * writes every matching row as CSV. Return codes are 0 for success and negative for failure.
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

/**
 * Model of the policy event logs: holds the query filters, the paging state and the current page of records.
 */
public class PolicyLogs extends LogsBase {
	/**
	 * Query criteria; startTime and endTime are milliseconds since the epoch, since they are
	 * turned into Date objects for display.
	 */
	protected int adminId;
	protected long startTime;
	protected long endTime;

	String startTimeStr;
	String endTimeStr;

	//Event types
	public static final int POL_EVT_ANY = 1;	
	public static final int POL_EVT_VIRUS = 2;
	public static final int POL_EVT_SPAM = 3;
	public static final int POL_EVT_ATTACH = 4;
	public static final int POL_EVT_SIZE = 5;
	public static final int POL_EVT_CONTENT = 6;
	public static final int POL_EVT_OTHER_RULES = 7;
	public static final int POL_EVT_SCAN_EXCP = 8;
	/**
	 * One of the POL_EVT_* codes, passed unchanged to the DAO and to PolicyLogrec for CSV lines
	 * and headers; only POL_EVT_SPAM changes behaviour in this class.
	 */
	protected int eventType;

	/**
	 * Text filters; retrieveSubmit turns null into an empty string and keeps that in the field,
	 * while retrievePolicyEvt and writeContent pass the fields as they are.
	 */
	protected String sender;
	protected String recipient;
	protected String rule;
	protected String subject;
	protected String attachment;
	protected String msgID;

	/**
	 * Must be nonzero before paging, because retrieveNext and retrieveLast compute totalItems %
	 * pageSize.
	 */
	protected int pageSize;
	protected int pageCount;
	protected int currentPage;

	/**
	 * Passed to the DAO and to PolicyLogrec.littleThan for the in-memory sort.
	 */
	protected int sortField = 0;
	// 1 = ascending, 2 = descending
	protected int orderType = 2;
	
	/**
	 * firstItemNum and lastItemNum are the 1-based, inclusive positions of the shown page in the
	 * full result; for example, page 3 with pageSize 10 spans 21..30.
	 */
	protected int totalItems;
	protected int firstItemNum;
	protected int lastItemNum;
	
	/**
	 * rstDate comes from the DAO's second returned long; resultDate is that value formatted for
	 * display.
	 */
	protected long rstDate; 
	protected String resultDate;
	
	/**
	 * The sort applied last, kept so retrieveRestart can tell a repeated click on the same field
	 * and flip the order.
	 */
	protected int oldSortField = 0;
	protected int oldOrderType = 2;

	/**
	 * The current page; after sorting this field points to a new list, so references taken earlier
	 * from getPolicyLogrecs are not updated.
	 */
	List policyLogrecs;
	ArrayList spamCatgList = null;
	protected String spamName = "Spam";

	/**
	 * Raw date, hour and minute texts from the search form, stored and returned exactly as given;
	 * nothing here turns them into startTime or endTime.
	 */
	private String formStartDate;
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
		return this.formEndMM;
	}
	
	public String getFormEndHH() {
		return this.formEndHH;
	}
	
	public String getFormEndDate() {
		return this.formEndDate;
	}
	
	public String getFormStartMM() {
		return this.formStartMM;
	}
	
	public String getFormStartHH() {
		return this.formStartHH;
	}
	
	public String getFormStartDate() {
		return this.formStartDate;
	}
	
	/**
	 * this is for UT test: fills the list with sample records
	 **/
	public int search() {
		
		if(null ==policyLogrecs) {
			policyLogrecs = new ArrayList();
		}
		// Sample rows are added only to an empty list, so a second call keeps the same 11 records
		// instead of adding them again.
		if(policyLogrecs.size()==0) {
			policyLogrecs.add(new PolicyLogrec("1", 1000, new char[] {'1', '0', '0', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1'} ,"rule aaa", "virus name1", "subject1", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "spyware")); 
			policyLogrecs.add(new PolicyLogrec("2", 2000, new char[] {'1', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'} ,"rule aaa", "virus name2", "subject2", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "spyware")); 
			policyLogrecs.add(new PolicyLogrec("3", 3000, new char[] {'0', '1', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'} ,"rule 1", "virus name3", "subject3", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "spyware")); 
			policyLogrecs.add(new PolicyLogrec("4", 4000, new char[] {'0', '0', '1', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'} ,"rule 2", "virus name4", "subject4", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "worm")); 
			policyLogrecs.add(new PolicyLogrec("5", 5000, new char[] {'0', '0', '0', '1', '0', '0', '0', '0', '0', '0', '0', '0', '0'} ,"rule 3", "virus name5", "subject5", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "spyware")); 
			policyLogrecs.add(new PolicyLogrec("6", 6000, new char[] {'0', '0', '0', '0', '1', '0', '0', '0', '0', '0', '0', '0', '0'} ,"rule 4", "virus name6", "subject6", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "spyware")); 
			policyLogrecs.add(new PolicyLogrec("7", 7000, new char[] {'0', '0', '0', '0', '0', '1', '0', '0', '0', '0', '0', '0', '0'} ,"rule 5", "virus name7", "subject7", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "worm")); 
			policyLogrecs.add(new PolicyLogrec("8", 8000, new char[] {'0', '0', '0', '0', '0', '0', '1', '0', '0', '0', '0', '0', '0'} ,"rule 6", "virus name8", "subject8", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "spyware")); 
			policyLogrecs.add(new PolicyLogrec("9", 9000, new char[] {'0', '0', '0', '0', '0', '0', '0', '1', '0', '0', '0', '0', '0'} ,"rule 7", "virus name9", "subject9", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "spyware")); 
			policyLogrecs.add(new PolicyLogrec("10", 10000, new char[] {'1', '0', '0', '0', '0', '0', '0', '0', '1', '0', '0', '0', '1'} ,"rule 8", "virus name10", "subject10", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "spyware")); 
			policyLogrecs.add(new PolicyLogrec("11", 20000, new char[] {'0', '0', '0', '0', '0', '0', '0', '0', '0', '1', '1', '1', '0'} ,"rule 9", "virus name11", "subject11", "attachemnt 1", "sender@mail.example", "recipient@mail.example", (float)300.22, "scanner1", (float) 9.3, 1, "spyware")); 
		}
		// The whole list is presented as one page, from 1 to its size, whatever pageSize holds.
		totalItems = policyLogrecs.size();
		firstItemNum = 1;
		lastItemNum = policyLogrecs.size();
		
		// Replaces the default spamName with the bundle's localized text.
		spamName = logsRB.getMessage("msg.PE_ReasonType_PE_RE_SPAM");

		return 0;
	}		
	
	/**
	 * find policy event log according to its filters. Note:<br>
	 *	the filter conditions were put in POJO(PolicyLogs)
	 * 	pageSize should be set firstly
	 **/
	public int retrieveSubmit() {
		this.nLogsType = 1;
		int status = 0;
		int filterType = 0;

		//refresh the list first
		if(null ==policyLogrecs) {
			policyLogrecs = new ArrayList();
		}
		else
		{
			policyLogrecs.clear();
		}
		// Without an admin id or a page size, no query is made and -3 is returned.
		if(adminId == 0)
		{
			debugLog.debug("PolicyLogs.retrieveSubmit: Error!! adminId is 0.");
			return -3;
		}
		if(pageSize == 0)
		{
			debugLog.debug("PolicyLogs.retrieveSubmit: Error!! pageSize is 0.");
			return -3;
		}
		long[] retLongs = new long[2];
		// Empty strings stand in for unset filters; they stay in the fields for later paging
		// calls.
		if(sender==null) sender = new String("");
		if(recipient==null) recipient = new String("");
		if(rule==null) rule = new String("");
		if(subject==null) subject = new String("");
		if(attachment==null) attachment = new String("");
		if(msgID==null) msgID = new String("");
		// Fetches the first page, starting at item 1, into policyLogrecs; the total match count
		// and a result time come back in retLongs.
		status = LogQueryPolDAO.getPolicyEventSubmit(adminId,
													eventType,
													startTime, 
													endTime,  
													sender, 
													recipient, 
													subject, 
													attachment, 
													rule, 
													msgID,
													this.pageSize,	//the page size
													1, 
													this.sortField, 
													this.orderType, 
													retLongs,
													policyLogrecs);
		// Only status 1 counts as success; anything else returns -2 and leaves the counters
		// unchanged.
		if(status != 1){
			return -2;
		}
		totalItems = (int)retLongs[0];
		rstDate = retLongs[1];
		Date d = new Date(this.rstDate);
		// The pattern uses the JVM default locale and time zone, not localVal.
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		this.resultDate = dFormat.format(d);
		// lastItemNum is the smaller of rows fetched and pageSize; for example, 7 rows with
		// pageSize 10 give 7.
		if(policyLogrecs.size() < pageSize)
			lastItemNum = policyLogrecs.size();
		else
			lastItemNum = pageSize;
		firstItemNum = 1;
		
		if(eventType == POL_EVT_SPAM)
		{
			for(int i=0;i<policyLogrecs.size();i++)
			{
				PolicyLogrec polRec = (PolicyLogrec)policyLogrecs.get(i);
				polRec.setSpamCatgStr(this.getSpamTypeStr(polRec.getSpamType()));
			}
		}
		// Called for their side effects: they store pageCount and currentPage, which getPageList
		// reads.
		this.getPageCount();
		this.getCurrentPage();

		return 0;
	}
	
	/**
	 * retrieve one page of query results, starting at firstItemNum,
	 * and sort it by the current sort field and order.
	 **/
	private int retrievePolicyEvt() {
		int status = 0;
		// Needs a list created earlier by retrieveSubmit or search; otherwise it returns -2
		// without querying.
		if(null == policyLogrecs){
			debugLog.debug("retrieveEuqs: Error!! euqs is null!! ");
			return -2;
		}
		policyLogrecs.clear();
		if(pageSize == 0){
			debugLog.debug("retrieveEuqs: Error!! itemPerPage is 0.");
			return -3;
		}
		long[] retLongs = new long[2];
		// Same query as retrieveSubmit but starting at firstItemNum.
		status = LogQueryPolDAO.getPolicyEventSubmit(adminId,
													eventType,
													startTime, 
													endTime,  
													sender, 
													recipient, 
													subject, 
													attachment, 
													rule, 
													msgID,
													this.pageSize,	//the page size
													this.firstItemNum, 
													this.sortField, 
													this.orderType, 
													retLongs,
													policyLogrecs);
		// On failure totalItems keeps its old value, but the page count, sort and spam labelling
		// still run before -2 is returned.
		if(status == 1){
			totalItems = (int) retLongs[0];
		}

		if(eventType == POL_EVT_SPAM)
		{
			for(int i=0;i<policyLogrecs.size();i++)
			{
				PolicyLogrec polRec = (PolicyLogrec)policyLogrecs.get(i);
				polRec.setSpamCatgStr(this.getSpamTypeStr(polRec.getSpamType()));
			}
		}

		this.getPageCount();
		this.getCurrentPage();
		
		//refresh the page content
		List list = new ArrayList();
		while(policyLogrecs.size()>0)
		{
			PolicyLogrec target = (PolicyLogrec)policyLogrecs.get(0);
			for (int i = 1; i < policyLogrecs.size(); i++)
			{
				PolicyLogrec current = (PolicyLogrec)policyLogrecs.get(i);
				boolean finded = false;
				if(orderType == 1)
					finded = current.littleThan(target, sortField);
				else
					finded = !current.littleThan(target, sortField);
				if(finded) target = current;
			}
			policyLogrecs.remove(target);
			list.add(target);
		}
		policyLogrecs = list;
		
		return ((status==1)? 0:-2);
	}
	
	/**
	 * retrieve next
	 **/
	public int retrieveNext() {
		int status;
		int lPItemCnt = 0;

		// lPItemCnt is the row count of the last page: 25 items with pageSize 10 give 5, and 30
		// items give 10.
		lPItemCnt = totalItems % pageSize ;
		lPItemCnt = (lPItemCnt != 0) ? lPItemCnt:pageSize;
		firstItemNum = lastItemNum + 1;
		// Past the end, the window is clamped to the start of the last page; with 25 items and
		// lastItemNum 25, firstItemNum 26 becomes 25 - 5 + 1 = 21.
		if(firstItemNum >= totalItems) firstItemNum = totalItems - lPItemCnt + 1;
		
		if((status = retrievePolicyEvt()) != 0) return status;
		// For example, firstItemNum 21 with 5 rows fetched gives lastItemNum 25.
		if(policyLogrecs.size() < pageSize)
			lastItemNum = firstItemNum + policyLogrecs.size() - 1;
		else
			lastItemNum = firstItemNum + (pageSize - 1);
		
		return 0;
	}

	/**
	 * retrieve previous
	 **/
	public int retrievePrev() {
		int status;
		// This works out to firstItemNum - pageSize; from 21..30 or 21..25 with pageSize 10, it
		// gives 11.
		firstItemNum = lastItemNum - (lastItemNum - firstItemNum + pageSize);
		// On the first page the window stays at item 1.
		if(firstItemNum <= 0) firstItemNum = 1;
		if((status = retrievePolicyEvt()) != 0) return status;
		if(policyLogrecs.size() < pageSize)
			lastItemNum = firstItemNum + policyLogrecs.size() - 1;
		else
			lastItemNum = firstItemNum + (pageSize - 1);
		return 0;
	}
	
	/**
	 * restart a query to database
	 * <p>
	 * @param  sort: true to only re-sort the current page, false to query again from the first item.
	 *
	 **/
	public int retrieveRestart(boolean sort) {
		int status;
		
		/* for sort */
		if(sort)
		{
			// A repeat click on the same field flips the last order (1 becomes 2, 2 becomes 1).
			// Both tests read oldOrderType, so the second cannot undo the first. A new field
			// starts descending.
			if(this.sortField == this.oldSortField)
			{
				if(this.oldOrderType == 1) orderType = 2;
				if(this.oldOrderType == 2) orderType = 1;
			}
			else
			{
				orderType = 2;
			}
			
			//refresh the page content
			List list = new ArrayList();
			while(policyLogrecs.size()>0)
			{
				PolicyLogrec target = (PolicyLogrec)policyLogrecs.get(0);
				for (int i = 1; i < policyLogrecs.size(); i++)
				{
					PolicyLogrec current = (PolicyLogrec)policyLogrecs.get(i);
					boolean finded = false;
					if(orderType == 1)
						finded = current.littleThan(target, sortField);
					else
						finded = !current.littleThan(target, sortField);
					if(finded) target = current;
				}
				policyLogrecs.remove(target);
				list.add(target);
			}
			policyLogrecs = list;
			
			this.oldSortField = this.sortField;
			this.oldOrderType = this.orderType;
			
			return 0;
		}
		
		/* for filter query */
		firstItemNum = 1;
		if((status = retrievePolicyEvt()) != 0) return status;
		
		this.oldSortField = this.sortField;
		this.oldOrderType = this.orderType;
		
		if(policyLogrecs.size() < pageSize)
			lastItemNum = policyLogrecs.size();
		else
			lastItemNum = pageSize;
		
		return 0;
	}
	
	/**
	 * retrieve the last page
	 **/
	public int retrieveLast() {
		int status;
		int lPItemCnt = 0;

		// lPItemCnt is the size of the last page, computed as in retrieveNext.
		lPItemCnt = totalItems % pageSize ;
		lPItemCnt = (lPItemCnt != 0) ? lPItemCnt:pageSize;
		
		// For example, 25 items with pageSize 10 give firstItemNum 21.
		this.firstItemNum = totalItems - lPItemCnt + 1;
		if((status = retrievePolicyEvt()) != 0) return status;
		// Uses totalItems as just refreshed by retrievePolicyEvt.
		lastItemNum = totalItems;

		return 0;
	}

	/**
	 * retrieve
	 * <p>
	 * @param nPage: the wanted retrieve page number
	 *
	 **/
	public int retrievePage(int nPage) {
		int num = 0;
		int status = 0;
		// Page numbers below 1 or past the data return 0 without changing anything, so callers
		// cannot tell an ignored request from success.
		if(nPage <= 0)
			return 0;
		else
		{
			// For example, nPage 3 with pageSize 10 gives num 20 and firstItemNum 21; with only 20
			// items the request is ignored.
			num = (nPage - 1) * pageSize;
			if(num >= totalItems)
				return 0;
			else
			{
				firstItemNum = num + 1;
				status = retrievePolicyEvt();
				// Both -2 and -3 from retrievePolicyEvt are reported here as -2.
				if(0 != status)
					return -2;
				else
				{
					if(policyLogrecs.size() < pageSize)
						lastItemNum = firstItemNum + policyLogrecs.size() - 1;
					else
						lastItemNum = firstItemNum + pageSize - 1;
				}
			}
		}
		return 0;
	}

	/**
	 * get page count
	 **/
	public int getPageCount() {
		int lPItemCnt;
		
		// Ceiling division: 25 items with pageSize 10 give 2 + 1 = 3 pages and 30 give 3; the
		// count is 0 when either value is 0.
		if(this.pageSize > 0 && this.totalItems > 0) {
			//two integer div
			lPItemCnt = totalItems % pageSize > 0 ? 1:0;
			pageCount = totalItems/pageSize + lPItemCnt;
		} else {
			pageCount = 0;
		}
		
	    return pageCount;
	}

	/**
	 * get page list
	 **/
	public List getPageList(){
		// Reads the stored currentPage and pageCount without recomputing them, so it reflects the
		// last retrieve call; it also records the current page's position in the list it returns.
		PageListGenerate p = new PageListGenerate();
		debugLog.debug("Page parameter:  Current Page:" +currentPage +"    Page Count:" +pageCount );
		List tmp = p.getPageList(currentPage, pageCount);
		this.currentPagePos = p.currentPos;
		return tmp;
	}

	/**
	 * flush current query results.
	 **/
	public int flushQuery() {
		return 0;
	}

	public int getAdminId() {
		return adminId;
	}

	public String getAttachment() {
		return attachment;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getEventType() {
		return eventType;
	}

	public int getFirstItemNum() {
		return firstItemNum;
	}

	public int getLastItemNum() {
		return lastItemNum;
	}

	public String getMsgID() {
		return msgID;
	}

	public List getPolicyLogrecs() {
		return policyLogrecs;
	}

	public String getRecipient() {
		return recipient;
	}

	public String getResultDate() {
		return resultDate;
	}

	public String getRule() {
		return rule;
	}

	public String getSender() {
		return sender;
	}

	public int getSortField() {
		return sortField;
	}

	public int getOrderType()
	{
		return orderType;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public String getSubject() {
		return subject;
	}

	/**
	   * @return total item num 
	   */
	  public int getTotalItems() {
	    return totalItems;
	  }

	public void setAdminId(int val) {
		adminId = val;
	}

	public void setAttachment(String string) {
		attachment = string;
	}

	public void setEndTime(long l) {
		endTime = l;
	}

	public void setEventType(int i) {
		eventType = i;
	}

	public void setMsgID(String string) {
		msgID = string;
	}

	public void setRecipient(String string) {
		recipient = string;
	}

	public void setResultDate(String string) {
		resultDate = string;
	}

	public void setRule(String string) {
		rule = string;
	}

	public void setSender(String string) {
		sender = string;
	}

	public void setSortField(int i) {
		sortField = i;
	}

	public void setStartTime(long l) {
		startTime = l;
	}

	public void setSubject(String string) {
		subject = string;
	}

	  public void setTotalItems(int i) {
	    totalItems = i;
	  }

	  public int getPageSize() {
	    return pageSize;
	  }

	  public void setPageSize(int i) {
	    pageSize = i;
	  }
	  
	  /**
	   * get spam catagory list
	  **/
	  public int retrieveSpamCatgList() {
	  	if(this.spamCatgList == null)
			this.spamCatgList = new ArrayList();
	  	else
	  		spamCatgList.clear();

		return 1;
	  }
	  
	  public String getSpamTypeStr(int spamType) {
		// The result depends only on localVal and the bundle key.
		return logsRB.getMessage(localVal, "msg.PE_ReasonType_PE_RE_SPAM");
	  }
	  
	  /**
		 * change locale
		 **/
	  public void setDisplayLocale(Locale loc)
	  {
	  	// Besides storing the locale for later formatting, this relocalizes each loaded row and
	  	// rebuilds its time text from its timestamp; policyLogrecs must already exist.
	  	this.localVal = loc;
	  	for(int i=0;i<policyLogrecs.size();i++)
		{
	  		PolicyLogrec polRec = (PolicyLogrec)policyLogrecs.get(i);
	  		polRec.setLocale(loc);
	  		Date d = new Date(polRec.getTimestamp());
	  		IMSSUIDate displayDate = new IMSSUIDate(loc,d,IMSSUIDate.DATE_TIME);
	  		polRec.setTimeStr(displayDate.getSDate());
	  	}
	  }
	  
	  public String getStartTimeStr() {
	  	String retStr = "";
	  	 // Formats startTime in localVal; any exception yields an empty string. The startTimeStr
	  	 // field is not read.
	  	 try {
	            Date d = new Date(this.startTime);
	            IMSSUIDate displayDate = new IMSSUIDate(localVal, d, IMSSUIDate.DATE_TIME);
	            retStr = displayDate.getSDate();
	        } catch (Exception e) {}
	  	return retStr;
	  }

	  public String getEndTimeStr() {
	  	String retStr = "";
	  	 try {
	  		 Date d = new Date(this.endTime);
	            IMSSUIDate displayDate = new IMSSUIDate(localVal, d, IMSSUIDate.DATE_TIME);
	            retStr = displayDate.getSDate();
	        } catch (Exception e) {}
	  	return retStr;
	  }
	  
	  public int getCurrentPage()
	  {
		  // Falls back to 1 when the page is empty or a counter is not positive; otherwise
		  // firstItemNum 21 with pageSize 10 gives (20 / 10) + 1 = 3.
		  currentPage = 1;
		  if(policyLogrecs.size()>0 && totalItems>0 && firstItemNum>0 && pageSize>0)
		  currentPage = (firstItemNum - 1) / pageSize + 1;
			return currentPage;
	  }
	  
	  /**
	   * write all matching records as CSV, header first
	   */
	  protected int writeContent(OutputStream os)
	  {
		  debugLog.debug("Enter writeContent() in PolicyLogs.");
		  List policyLogrecsTmp = new ArrayList();
		  long[] retLongs = new long[2];
		  // Page size -1 and start 0 request every matching row into a separate list, so the shown
		  // page and the paging counters stay unchanged.
		  int status = LogQueryPolDAO.getPolicyEventSubmit(adminId,
				  											eventType,
				  											startTime, 
				  											endTime,  
				  											sender, 
				  											recipient, 
				  											subject, 
				  											attachment, 
				  											rule, 
				  											msgID,
				  											-1,	//the page size
				  											0, 
				  											this.sortField, 
				  											this.orderType, 
				  											retLongs,
				  											policyLogrecsTmp);
		  // A failed query writes nothing and returns -1.
		  if(status != 1)
		  {
			  debugLog.debug("retrieve data failed, can't export CSV!");
			  return -1;
		  }
			if(eventType == POL_EVT_SPAM)
			{
				for(int i=0;i<policyLogrecsTmp.size();i++)
				{
					PolicyLogrec polRec = (PolicyLogrec)policyLogrecsTmp.get(i);
					polRec.setSpamCatgStr(this.getSpamTypeStr(polRec.getSpamType()));
				}
			}
		  //change the locale of time stamp
	  	  for(int i=0;i<policyLogrecsTmp.size();i++)
	  	  {
	  		  PolicyLogrec polRec = (PolicyLogrec)policyLogrecsTmp.get(i);
	  		  polRec.setLocale(localVal);
	  		  Date d = new Date(polRec.getTimestamp());
	  		  IMSSUIDate displayDate = new IMSSUIDate(localVal,d,IMSSUIDate.DATE_TIME);
	  		  polRec.setTimeStr(displayDate.getSDate());
	  	  }
		  // All rows are collected in memory before writing, and null entries are skipped.
		  StringBuffer buf = new StringBuffer("");
		  for(int i=0;i<policyLogrecsTmp.size();i++)
		  {
			  PolicyLogrec rec = (PolicyLogrec)policyLogrecsTmp.get(i);
			  if(rec != null)
				  buf.append(rec.getLine(eventType));
		  }
		  // The header depends on eventType and localVal, so it matches the columns produced by
		  // getLine(eventType).
		  String head = PolicyLogrec.getHead(eventType,localVal);
		  try
		  {
			  // Header and body are encoded with characterEncoding; the stream is neither flushed
			  // nor closed here, and a write failure returns -1.
			  os.write(head.getBytes(characterEncoding));
			  os.write(buf.toString().getBytes(characterEncoding));
		  }
		  catch(IOException ex){
			  debugLog.debug(ex.getMessage());
			  return -1;
		  }
		  return 0;
	  }
}
