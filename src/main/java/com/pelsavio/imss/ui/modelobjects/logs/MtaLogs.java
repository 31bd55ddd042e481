/*
 * Keeps the query criteria, paging cursor and current page of mail-transfer log records for a log
 * viewer, and fills that page through LogQueryMTADAO. retrieveSubmit runs a new query from page
 * one; the next, previous, last, restart and page-number methods then move firstItemNum,
 * lastItemNum and currentPage and refetch through the shared private retrievePolicyEvt. Each fetch
 * picks one of three back ends: the appliance call, which uses an int array as both input and
 * output and carries a file cursor, or one of two platform calls that take a start item number.
 * writeContent runs the same query without paging and writes a header plus one line per record to
 * a stream.
 */
package com.pelsavio.imss.ui.modelobjects.logs;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.framework.IMSSUIDate;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MtaLogs extends LogsBase {
	protected int adminId;
	protected long startTime;
	protected long endTime;
	String startTimeStr;
	String endTimeStr;
	protected int pageSize;
	protected int pageCount;
	protected int currentPage;
	protected int sortField = 0;
	/**
	 * Sort direction: 1 orders records smallest first in retrieveRestart, any other value largest
	 * first; 2 is the default.
	 */
	protected int orderType = 2;
	protected int totalItems;
	protected int firstItemNum;
	protected int lastItemNum;
	protected long rstDate;
	protected String resultDate;
	protected String msgId;
	
	/**
	 * Sort field and direction last applied, so retrieveRestart can flip the direction when the
	 * same field is chosen again.
	 */
	protected int oldSortField = 0;
	protected int oldOrderType = 2;
	
	/**
	 * File cursor handed back by the appliance query in retrieveSubmit and sent again on each
	 * later appliance page request.
	 */
	protected int inode;
	protected int offset;
	protected int year;
	
	
	
	//for query
	protected int action;
	protected String filename;

	protected String srvUrl;
	protected String keyword;
	/**
	 * Codes passed as the action argument of the appliance query, telling it whether to start
	 * over, page, or export.
	 */
	protected int ACTION_QUERY = 0;
	protected int ACTION_PAGESIZE = 1;
	protected int ACTION_GOTOPAGE = 2;
	protected int ACTION_EXPORT = 3;
	
	List mtaLogrecs;
	protected Locale localVal;

	public MtaLogs() {
	}

	/**
	 * Does not query; it only creates the list if needed and sets the totals to the records
	 * already held.
	 */
	public int search() {
		if(mtaLogrecs == null)
			mtaLogrecs = new ArrayList();
		
		totalItems = mtaLogrecs.size();
		firstItemNum = 1;
		lastItemNum = mtaLogrecs.size();
		return 0;
	}
	
	/**
	 * nLogsType is set before the pageSize check, so it is 3 even when this returns -3.
	 */
	public int retrieveSubmit(){
		nLogsType = 3;
		int status = 0; 

		if(mtaLogrecs == null)
			mtaLogrecs = new ArrayList();
		else
			mtaLogrecs.clear();
		
		if(pageSize==0) {
			debugLog.debug("PolicyLogs.retrieveSubmit: Error!! pageSize is 0.");
			return -3;
		}
		
		long[] retLongs = new long[2];
		
		if(firstItemNum <=0){
			firstItemNum = 1;
		}
		if(GlobalAccess.isAppliance())
		{
			// A new appliance query starts with a zeroed cursor; the call fills paras back in and
			// the values are read out below.
			pageCount = 0;
			totalItems = 0;
			currentPage = 0;
			inode = 0;
			offset = 0;
			year = 0;
			
			// query parameters: page size, page count, total, page (1-based), start/end seconds, inode, offset, year
			int [] paras = new int[9];
			paras[0] = pageSize;
			paras[1] = pageCount;
			paras[2] = totalItems;
			paras[3] = currentPage+1;
			Long val = (startTime/1000);
			paras[4] = val.intValue();
			// endTime keeps this raised value, so the end bound sent is 59 seconds past what
			// setEndTime stored.
			endTime += 59000;
			val = endTime/1000;
			paras[5] = val.intValue();
			paras[6] = inode;
			paras[7] = offset;
			paras[8] = year;
			List ret = new ArrayList();
			debugLog.debug("MtaLogs retrieveSubmit pageSize:"+pageSize+" startTime:"+startTime+" endTime:"+endTime);
			action = ACTION_QUERY;
			filename = "/var/log/maillog";
			status =LogQueryMTADAO.getMTAEventSubmitZ(orderType,retLongs,mtaLogrecs,srvUrl,keyword,action,paras,filename,ret);
			// The appliance call returns the file to read next as the first element of ret; later
			// page requests pass it back.
			filename = (String) ret.get(0);
			pageCount = paras[1];
			currentPage = paras[3];
			inode = paras[6];
			offset = paras[7];
			year = paras[8];
			
			debugLog.debug("MtaLogs retrieveSubmit retreived pageSize:"+pageSize+" startTime:"+startTime+" endTime:"+endTime+
					" filename"+filename+" pageCount:"+pageCount+" inode"+inode + " offset"+ offset+ " year"+year);
		}
		else if (1 == GlobalAccess.getPlatform())
		{
			// Both platform calls start at item 1; only the second filters by msgId.
			status =LogQueryMTADAO.getMTAEventSubmit(startTime,endTime,pageSize,1,sortField,orderType,retLongs, mtaLogrecs);
		}
		else
		{
			status =LogQueryMTADAO.getMTAEventSubmit(msgId,startTime,endTime,pageSize,1,sortField,orderType,retLongs, mtaLogrecs);
		}
		
		if(status!=1){
			return -2;
		}
		totalItems = (int) retLongs[0];
		Date d = new Date(rstDate);
		SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		resultDate = dFormat.format(d);
		
		// lastItemNum is the count on the first page: 25 results with pageSize 10 give 10, 7
		// results give 7.
		if(mtaLogrecs.size() < pageSize){
			lastItemNum = mtaLogrecs.size();
		}else{
			lastItemNum = pageSize;
		}
		firstItemNum = 1;
		getPageCount();
		getCurrentPage();
		return 0;
	}
	
	/**
	 * Shared fetch for all paging methods, which set firstItemNum, currentPage and action first;
	 * the list must already exist (else -2) and pageSize must be nonzero (else -3).
	 */
	private int retrievePolicyEvt() {
		int status = 0;
		
		if(mtaLogrecs== null){
			debugLog.debug("retrieveEuqs: Error!! euqs is null!! ");
			return -2;
		}
		
		mtaLogrecs.clear();
		
		if (pageSize == 0) {
			debugLog.debug("retrieveEuqs: Error!! itemPerPage is 0.");
			return -3;
		}

		long[] retLongs = new long[2];
		// Unlike retrieveSubmit, this sends the stored cursor, filename and action and does not
		// copy paras back into the fields.
		if(GlobalAccess.isAppliance()){
			int [] paras = new int[9];
			paras[0] = pageSize;
			paras[1] = pageCount;
			paras[2] = totalItems;
			paras[3] = currentPage+1;
			Long val = (startTime/1000);
			paras[4] = val.intValue();
			val = (endTime/1000);
			paras[5] = val.intValue();
			paras[6] = inode;
			paras[7] = offset;
			paras[8] = year;
			List ret = new ArrayList();
			debugLog.debug("MtaLogs retrieveSubmit pageSize:"+pageSize+" startTime:"+startTime+" endTime:"+endTime);
			status =LogQueryMTADAO.getMTAEventSubmitZ(orderType,retLongs,mtaLogrecs,srvUrl,keyword,action,paras,filename,ret);
			debugLog.debug("MtaLogs retrieveSubmit retreived pageSize:"+pageSize+" startTime:"+startTime+" endTime:"+endTime+
					" filename"+filename+" pageCount:"+pageCount+" inode"+inode + " offset"+ offset+ " year"+year);
		}else if (1 == GlobalAccess.getPlatform()) {
			status = LogQueryMTADAO.getMTAEventSubmit(startTime, endTime,
					pageSize, firstItemNum, sortField, orderType, retLongs,
					mtaLogrecs);
		} else {
			status =LogQueryMTADAO.getMTAEventSubmit(msgId,startTime, endTime,
					pageSize, firstItemNum, sortField, orderType, retLongs,
					mtaLogrecs);
		}
		
		if (status == 1) {
			totalItems = (int) retLongs[0];
		}

		// getCurrentPage overwrites the currentPage the caller just set, deriving it from
		// firstItemNum instead.
		getPageCount();
		getCurrentPage();

		return status == 1 ? 0 : -2;
	}
	
	public int retrieveNext(){
		// Count on the last page: totalItems 25, pageSize 10 gives 5, and 30 gives 10; pageSize
		// must be nonzero here, since % by zero throws.
		int lPItemCnt = (totalItems%pageSize);
		lPItemCnt = (0 == lPItemCnt) ? pageSize : lPItemCnt;
		
		firstItemNum = lastItemNum + 1;

		// Stops at the last page: with 25 items and lastItemNum 30, firstItemNum becomes 25 - 5 +
		// 1 = 21.
		if (firstItemNum >= totalItems)
			firstItemNum = totalItems - lPItemCnt + 1;
		
		action = ACTION_GOTOPAGE;
		currentPage++;
		if (currentPage >= pageCount) {
			currentPage = pageCount - 1;
		}

		int status;
		if ((status = retrievePolicyEvt()) != 0) {
			return status;
		}

		if (mtaLogrecs.size() < pageSize)
		{
			lastItemNum = firstItemNum + mtaLogrecs.size() - 1;
		}
		else
		{
			lastItemNum = firstItemNum + (pageSize - 1);
		}

		return 0;
	}
	public int retrievePrev(){
		// This reduces to firstItemNum - pageSize, so 21 moves back to 11, then is held at 1 or
		// more.
		firstItemNum = lastItemNum - (lastItemNum - firstItemNum + pageSize);

		if (firstItemNum <= 0)
			firstItemNum = 1;
		
		action = ACTION_GOTOPAGE;
		currentPage--;
		if (currentPage < 0) {
			currentPage = 0;
			
		}

		int status;
		if ((status = retrievePolicyEvt()) != 0) {
			return status;
		}
		if (mtaLogrecs.size() < pageSize)
			lastItemNum = firstItemNum + mtaLogrecs.size() - 1;
		else
			lastItemNum = firstItemNum + (pageSize - 1);

		return 0;		
	}
	
	public int retrieveRestart(boolean sort){
		
		// With sort true, only the records already held are reordered locally; no query runs and
		// the paging fields stay as they are.
		if(sort){
			
			if( sortField == oldSortField){
				if (oldOrderType== 1)
					orderType = 2;
				if (oldOrderType == 2)
					orderType = 1;
			}else
				orderType = 2;

			// selection sort of the loaded records by sortField
			List list = new ArrayList();
			while (mtaLogrecs.size() > 0) {
				MtaLogRec target = (MtaLogRec) mtaLogrecs.get(0);
				
				// Each pass picks the extreme remaining record and moves it to the new list; for
				// direction 2 a later record wins unless it is strictly smaller.
				for (int i = 1; i < mtaLogrecs.size(); i ++) {
					MtaLogRec current = (MtaLogRec) mtaLogrecs.get(i);
					boolean finded = false;
					
					if (orderType == 1)
						finded = current.littleThan(target, sortField);
					else
						finded = !current.littleThan(target, sortField);
					
					if (finded)
						target = current;
				}
				
				mtaLogrecs.remove(target);
				list.add(target);
			}
			
			mtaLogrecs= list;
			
			oldSortField = sortField;
			oldOrderType = orderType;
			
			return 0;
		}
			
		// With sort false, reloads the first page with the current criteria.
		firstItemNum = 1;

		action = ACTION_PAGESIZE;
		currentPage = 0;

		
		int status;
		if ((status = retrievePolicyEvt()) != 0) {
			return status;
		}
		oldSortField  =sortField;
		oldOrderType = orderType;
		if (mtaLogrecs.size() < pageSize)
		{
			lastItemNum = mtaLogrecs.size();
		}
		else
		{
			lastItemNum = pageSize;
		}
		
		return 0;
	}
	
	public int retrieveLast() {	
		int lPItemCnt = (totalItems%pageSize);
		lPItemCnt = (0 == lPItemCnt) ? pageSize : lPItemCnt;
		
		// With 25 items and pageSize 10 the last page starts at 21 and lastItemNum becomes 25.
		firstItemNum = totalItems - lPItemCnt +1;

		action = ACTION_GOTOPAGE;
		currentPage = pageCount-1;
		int status;
		if ((status = retrievePolicyEvt()) != 0) {
			return status;
		}
		
		lastItemNum = totalItems;

		return 0;
	}
	
	public int getPageCount(){
		// Rounds up: 25 items at 10 per page give 2 + 1 = 3 pages; an empty result or pageSize 0
		// gives 0.
		if(pageSize > 0 && totalItems > 0){
			int lPItemCnt = (totalItems%pageSize);
			pageCount = (totalItems/pageSize) + ((lPItemCnt > 0)?1:0 );
		}else{
			pageCount = 0;
		}
		
		return pageCount;
	}
	public List getPageList(){
		PageListGenerate p = new PageListGenerate();
		List tmp = p.getPageList(currentPage, pageCount);
		// Copies the generator's position into the inherited currentPagePos for the page-list
		// display.
		currentPagePos = p.currentPos;
		return tmp;
	}
	public int flushQuery(){
		return 0;
	}
	public long getEndTime() {
		return endTime;
	}

	public int getFirstItemNum() {
		return firstItemNum;
	}

	public int getLastItemNum() {
		return lastItemNum;
	}

	public List getMtaLogrecs() {
		return mtaLogrecs;
	}

	public int getSortField() {
		return sortField;
	}

	public int getOrderType() {
		return orderType;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setEndTime(long l) {
		endTime = l;
	}
	
	public void setSortField(int i) {
		sortField = i;
	}
	

	public void setStartTime(long l) {
		startTime = l;
	}

	public void setTotalItems(int i) {
		totalItems = i;
	}
	public int getPageSize(){
		return this.pageSize;
	}
	public void setPageSize(int i){
		this.pageSize = i;
	}
	public void setSrvUrl(String Url){
		this.srvUrl = Url;
	}
	public void setKeyword(String kwd){
		this.keyword = kwd;
	}
	public void setMsgID(String string) {
		msgId = string;
	}
	
	public String getMsgID() {
		return msgId;
	}
	
	/**
	 * mtaLogrecs must already exist, so call this after search or a retrieve method; it rewrites
	 * each record's time string in the given locale.
	 */
	public void setDisplayLocale (Locale loc) {
		localVal = loc;
		
		for (int i = 0; i < mtaLogrecs.size(); i ++) {
			MtaLogRec polRec = (MtaLogRec) mtaLogrecs.get(i);
			Date d = new Date(polRec.getTimestamp());
			com.pelsavio.imss.ui.framework.IMSSUIDate displayDate 
			 = new com.pelsavio.imss.ui.framework.IMSSUIDate(loc,d,IMSSUIDate.DATE_TIME);
			polRec.setTimeStr(displayDate.getSDate());
		}
	}
	
	public String getStartTimeStr(){
		String retStr = "";
		// Any formatting failure is swallowed and the empty string is returned.
		try{
			Date d = new Date(startTime);
			IMSSUIDate displayDate = new IMSSUIDate(localVal,d,IMSSUIDate.DATE_TIME);
			retStr = displayDate.getSDate();
		}catch(Exception e){
		}
		return retStr;
	}
	public String getEndTimeStr(){
		String retStr = "";
		try{
			Date d = new Date(endTime);
			IMSSUIDate displayDate = new IMSSUIDate(localVal,d,IMSSUIDate.DATE_TIME);
			retStr = displayDate.getSDate();
		}catch(Exception e){
		}
		return retStr;
	}
	/**
	 * Returns 1 when nothing is loaded; otherwise firstItemNum / pageSize, so items 21 to 30 at 10
	 * per page give 2.
	 */
	public int getCurrentPage(){
		currentPage =1;
		
		if(mtaLogrecs.size()>0 && totalItems > 0 && firstItemNum >0 &&pageSize >0 ){
			currentPage = firstItemNum/pageSize;
		}
		return currentPage;
	}
	public int retrievePage(int nPage) {
		// Page numbers are 1-based; a page of 0 or less, or one starting past totalItems, returns
		// 0 without fetching.
		if (nPage <= 0)
			return 0;
		// Page 3 at 10 per page gives num 20, so the page starts at item 21.
		int num = (nPage-1)*pageSize;
		if (num < totalItems)
		{
			firstItemNum = (num + 1);
			action = ACTION_GOTOPAGE;
			
            currentPage =nPage -1;
			if(currentPage<=0||currentPage>pageCount){
				currentPage = 0;
			}
		}
		else
			return 0;
		
		if (retrievePolicyEvt() != 0) {
			return -2;
		}
		
		if (mtaLogrecs.size() < pageSize)
		{
			lastItemNum = firstItemNum + mtaLogrecs.size() - 1;
		}
		else
		{
			lastItemNum = firstItemNum + pageSize - 1;
		}
		return 0;
	}
	
	protected int writeContent(OutputStream os) {
		debugLog.debug("Enter writeContent() in MtaLogs.");
		List mtaLogrecsTmp = new ArrayList();
		long [] retLongs = new long [2];
		int status = 0;
		if (GlobalAccess.isAppliance())
		{
			// The appliance export uses totalItems as the page size so one request covers the
			// whole result.
			int [] paras = new int[9];
			paras[0] =totalItems ;
			paras[1] =pageCount;
			paras[2] =totalItems ;
			paras[3] =currentPage;
			Long val = (startTime/1000);
			paras[4] = val.intValue();
			val = (endTime/1000);
			paras[5] = val.intValue();
			paras[6] =inode ;
			paras[7] =offset;
			paras[8] =year;
			List ret = new ArrayList();
			debugLog.debug("MtaLogs retrieveSubmit pageSize:"+pageSize+" startTime:"+startTime+" endTime:"+endTime);
			action = ACTION_EXPORT;
			status =LogQueryMTADAO.getMTAEventSubmitZ(orderType,retLongs,mtaLogrecsTmp,srvUrl,keyword,action,paras,filename,ret);
		}else if (1 == GlobalAccess.getPlatform()) {
			// The platform exports pass -1 and 0 in place of page size and start item, and fill a
			// separate list so the displayed page is untouched.
			status = LogQueryMTADAO.getMTAEventSubmit(startTime, endTime, -1,
					0, sortField, orderType, retLongs, mtaLogrecsTmp);
		} else {
			status = LogQueryMTADAO.getMTAEventSubmit(msgId,startTime, endTime, -1,
					0, sortField, orderType, retLongs, mtaLogrecsTmp);
		}
		if (status != 1)
		{
			debugLog.debug("retrieve data failed, can't export CSV!");
			return -1;
		}
		
		// Time strings are rebuilt in localVal for the appliance and platform 2; platform 1
		// records keep the time string they came with.
		if (GlobalAccess.isAppliance())
		{
		       for (int i = 0; i < mtaLogrecsTmp.size(); i ++) {
		                MtaLogRec mtaRec = (MtaLogRec)mtaLogrecsTmp.get(i);
		           mtaRec.setLocale(localVal);
		           Date d = new Date(mtaRec.getTimestamp());
			       IMSSUIDate displayDate = new IMSSUIDate(localVal,d,IMSSUIDate.DATE_TIME);
			       mtaRec.setTimeStr(displayDate.getSDate());
		       }
		}
		else if (2 == GlobalAccess.getPlatform()) {
			for (int i = 0; i < mtaLogrecsTmp.size(); i ++) {
				MtaLogRec polRec = (MtaLogRec) mtaLogrecsTmp.get(i);
				Date d = new Date(polRec.getTimestamp());
				IMSSUIDate displayDate = new IMSSUIDate(localVal, d, IMSSUIDate.DATE_TIME);
				polRec.setTimeStr(displayDate.getSDate());
			}
		}

		StringBuffer buf = new StringBuffer("");
		
		for(int i = 0; i < mtaLogrecsTmp.size(); i++) {
			MtaLogRec rec = (MtaLogRec) mtaLogrecsTmp.get(i);
			// Null entries are skipped rather than written.
			if (rec != null)
				buf.append(rec.getLine());
		}
		
		String head = MtaLogRec.getHead(localVal);
		try {
			// The header and body are both encoded with the inherited characterEncoding; a write
			// failure returns -1 after part may already be written.
			os.write(head.getBytes(characterEncoding));
			os.write(buf.toString().getBytes(characterEncoding));
		} catch (IOException ex) {
			debugLog.debug(ex.getMessage());
			return -1;
		}
		return 0;
	}
}
