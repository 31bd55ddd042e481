package com.pelsavio.imss.ui.modelobjects.quarantines;

import com.pelsavio.imss.ui.framework.IMSSUIDate;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.logs.Component;
import com.pelsavio.imss.ui.modelobjects.logs.PageListGenerate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * * The QtLogs class will return the result of queried.
 *
 */
public class QtLogs extends BaseObject {
    long startTime;
    long endTime;

    /** String value of the start time expressed in the IPI's locale. */
    protected String startTimeStr;

    /** String value of the end time expressed in the IPI's locale. */
    protected String endTimeStr;

    /* Event Type in Database. */
    public static final int QT_EVT_ANY           = 1;
    public static final int QT_EVT_VIRUS         = 2;
    public static final int QT_EVT_SPAM          = 3;
    public static final int QT_EVT_SIZE          = 4;
    public static final int QT_EVT_ATTACH        = 5;
    public static final int QT_EVT_CONTENT       = 6;
    public static final int QT_EVT_OTHER_RULES   = 7;
    public static final int QT_EVT_SCAN_EXCP     = 8;

    /** selected Event Type . */
    protected int eventType;
    protected String componentId;
    protected String areaId;

    protected String scanner;
    protected String sender;
    private String subject;
    private String recipient;
    private String attachment;
    private String rule;
    private String msgID;
    protected int pageSize;
    /** number of pages of results. */
    protected int pageCount;
    protected int currentPage;
    protected int sortField = 0;
    // order type: 1 = ascending, 2 = descending
    protected int orderType = 2;
    protected int totalItems;
    protected int firstItemNum;
    protected int lastItemNum;
    protected long rstDate;
    protected Date resultDate;
    protected List qtLogrecs;
    protected List components;

    

    protected int oldSortField = 0;
    protected int oldOrderType = 2;
    /** the UI locale. */
    protected Locale localVal;

    boolean isQT;
    protected int currentPagePos = 0;

    private String formStartDate;
    private String formStartHH;
    private String formStartMM;
    private String formEndDate;
    private String formEndHH;
    private String formEndMM;
    /**
     * default constructor.
     */

    public QtLogs() {}

    /**
     * Does not query; it only sets the counters from the records already held, with item 1 up to
     * the list size.
     */
    public int search() {

    	if (qtLogrecs == null) {
    		qtLogrecs = new ArrayList();
    	}
    	
    	totalItems = qtLogrecs.size();
    	firstItemNum = 1;
    	lastItemNum = qtLogrecs.size();
    	
    	
        return 0;
    }

    public int retrieveComponents() {
        if (components == null) {
            components = new ArrayList();
        } else {
            components.clear();
        }

       // The list is cleared first so the DAO fills it from empty, and the DAO's status is
       // returned unchanged.
       return QtQueryDAO.getComponentList(components);     
    }

    /**
     * Deletes all email that meet the filters.
     * @return 0 if OK; negative value if error occurs
     */
    public int deleteAllEmail() {
    	int status = 0;
    	debugLog.debug("Try to delete all email.");
    	
    	// Refuses to start while another bulk delete or resend is marked as running, and returns
    	// -7.
    	if(QtQueryDAO.isAllProcessing()) {
    		debugLog.debug("the piror operation is running, can't continue operate!");
        	return -7;
    	} else {
    		
    		debugLog.debug("begin delete all email.");
    		
    		status = QtQueryDAO.delOrResendAllEmail(areaId, eventType, componentId,
                    startTime, endTime, sender, recipient, subject, attachment, rule, msgID, 
                    isQT, true, null);
    		
    		debugLog.debug("finish delete all operation");
    		 // Only status 1 counts as success here; after success the list is reloaded from item
    		 // 1.
    		 if (status != 1) {
    	            return -2;
    	        }
    	        
    	        retrieveSubmit();
    	        debugLog.debug("re-retrieve record finish.");
    	        return 0;
    	}
}

    /**
     * Re-send all email that meet the filters
     * @return 0 if OK; non-zero if an error occurs
     */
    public int ResendAllEmail(String action) {
    	
    	int status = 0;
    	
    	if(QtQueryDAO.isAllProcessing()) {
    		return -7;
    	} else {
    	
    		status = QtQueryDAO.delOrResendAllEmail(areaId, eventType, componentId,
                    startTime, endTime, sender, recipient, subject, attachment, rule, msgID, 
                    isQT, false, action);
    		
    		// Status 0 is still accepted: the list is refreshed and relocalized, but -6 is
    		// returned; any other status apart from 1 gives -2.
    		if (status != 1 && status != 0) {
    			return -2;
    		}

    		retrieveSubmit();
    		// Timestamps of the newly loaded records must be formatted again with the saved
    		// locale.
    		setDisplayLocale(localVal);

    		if (status == 0) {
    			return -6;
    		} else {
    			return 0;
    		}
    	}
    }

    public int retrieveSubmit() {
    	
    	debugLog.debug("Enter retrieveSubmit() in QtLogs");
        int status = 0;

        if (qtLogrecs == null) {
            qtLogrecs = new ArrayList();
        } else {
            qtLogrecs.clear();
        }
        // Unlike retrieveSysEvt, this also replaces a negative page size with the default of 15.
        if(pageSize <= 0) {
        	pageSize = 15;
        }
        long[] retLongs = new long[2];
    	// This always asks for the page starting at item 1; retLongs receives [total count, result
    	// date].
    	status = QtQueryDAO.getQtEventSubmit(areaId,eventType, componentId, startTime, endTime, 
    			sender , recipient, subject, attachment, rule, msgID, pageSize, 1, sortField, 
    			orderType, retLongs, qtLogrecs, isQT);
    	
    	// Set even when the query fails, so getResultDateStr shows the time of this attempt.
    	resultDate = new Date();
    	if(status != 1) {
    		return -2;
    	}
    	totalItems = (int) retLongs[0];
    	rstDate = retLongs[1];
    	if (qtLogrecs.size() < pageSize) {
            lastItemNum = qtLogrecs.size();
        } else {
        	lastItemNum = pageSize;
        }
    	firstItemNum = 1;

        // With no results, lastItemNum is 0, and this makes firstItemNum 0 as well.
        if (firstItemNum > lastItemNum) {
            firstItemNum = lastItemNum;
        }

        getPageCount();
        getCurrentPage();
        return 0;
        
    } // end retrieveSubmit()

    /**
     * Loads the page starting at firstItemNum and then sorts it in memory. It needs qtLogrecs to
     * be set already. Here only pageSize 0 gets the default of 15, not negative values. totalItems
     * is kept from before when the query fails.
     */
    private int retrieveSysEvt() {
        int status = 0;

        if (qtLogrecs == null) {
            debugLog.debug("Error!! qtLogrecs is null!! ");
            return -2;
        } else {
            qtLogrecs.clear();
        }
        if(pageSize == 0) {
        	pageSize = 15;
        }
        long[] retLongs = new long[2];
    	status = QtQueryDAO.getQtEventSubmit(areaId,eventType, componentId, startTime, endTime, 
    			sender , recipient, subject, attachment, rule, msgID, pageSize, firstItemNum, sortField, 
    			orderType, retLongs, qtLogrecs, isQT);
    	
    	// 1 is the DAO's success status; every other value is mapped to -2 on return.
    	if(status == 1) {
    		totalItems = (int) retLongs[0];
    	}
    	
    	getPageCount();
        getCurrentPage();

        
        List list = new ArrayList();
        QtLogrec target;
        QtLogrec current;
        // Repeatedly takes the extreme record left in qtLogrecs and moves it to a new list, so the
        // page is re-sorted locally by sortField and orderType; this costs O(n^2) in the page
        // size. For descending order, a tie also replaces target, so the last of equal records is
        // taken first.
        while(qtLogrecs.size() > 0)
        {
        	target = (QtLogrec)qtLogrecs.get(0);
        	for(int i = 1; i< qtLogrecs.size(); i++)
        	{
        		current = (QtLogrec)qtLogrecs.get(i);
        		boolean finded = false;
        		if (orderType == 1)  // asc
                {
					finded = current.littleThan(target, sortField);
                }
                else
                {
					finded = !current.littleThan(target, sortField);
                } 
        		
        		if(finded)
        		{
        			target = current;
        		}
        		
        	}
        	
        	// remove(Object) drops the first element equal to target, so each pass shrinks the
        	// list by one and the loop ends once it is empty.
        	qtLogrecs.remove(target);
        	list.add(target);
        } 

        qtLogrecs = list;
        
        return ((status == 1)?0:-2);
    } // end retrieveSysEvt()

    /**
     * Called from search filter, retrieves next page of QtLogrec's.
     */
    public int retrieveNext() {
        // For the next page, work out how many items the final page holds; with 47 items and a
        // page size of 15 that is 47 % 15 = 2, and an exact multiple counts as a full page. A page
        // size of 0 throws ArithmeticException here.
        int lPItemCnt = totalItems % pageSize;

        // check for last page
        lPItemCnt = (lPItemCnt == 0)? pageSize : lPItemCnt;
        firstItemNum = lastItemNum + 1;

        // Past the end, clamp to the first item of the final page: 47 - 2 + 1 = 46.
        if (firstItemNum >= totalItems) {
            firstItemNum = totalItems - lPItemCnt + 1;
        }

        int status;

        if ((status = retrieveSysEvt()) != 0) {
            return status;
        }

        if (qtLogrecs.size() < pageSize) {
            lastItemNum = firstItemNum + qtLogrecs.size() - 1;
        } else {
            lastItemNum = firstItemNum + pageSize - 1;
        }

        return 0;
    } // end retrieveNext()

  /**
     * Called from search filter, retrieves previous page of QtLogrec's.
     */
    public int retrievePrev() {   
            // This reduces to firstItemNum - pageSize, which is the start of the previous page;
            // with first 31 and size 15 it gives 16, and any result at or below 0 is clamped to 1.
            firstItemNum = lastItemNum -(lastItemNum -firstItemNum+ pageSize);
            firstItemNum = (firstItemNum <= 0)? 1 : firstItemNum;

            int status;

            if ((status = retrieveSysEvt()) != 0) {
                return status;
            }

            if (qtLogrecs.size() < pageSize) {
                lastItemNum = firstItemNum + qtLogrecs.size() - 1;
            } else {
                lastItemNum = firstItemNum + (pageSize - 1);
            }

            return 0;
    } // end retrievePrev()

    /**
     * Called from search filter, retrieves specified page No. of QtLogrec 's.
     *
     * @param nPage retrieve which page of QtLogrec 's
     */
    public int retrievePage(int nPage) {
        if (nPage > 0) {
            // Page n starts at item (n-1)*pageSize + 1; page 3 of 15 starts at 31. A page beyond
            // totalItems, or n <= 0, leaves the state unchanged and still returns 0.
            int num = (nPage - 1) * pageSize;

            if (num < totalItems) {
                firstItemNum = num + 1;

                int status;

                if ((status = retrieveSysEvt()) != 0) {
                    return status;
                }

                if (qtLogrecs.size() < pageSize) {
                    lastItemNum = firstItemNum + qtLogrecs.size() - 1;
                } else {
                    lastItemNum = firstItemNum + pageSize - 1;
                }
            }
        }

        return 0;
    } // end retrievePage()
    public int getPagePos() {
    	return currentPagePos;
    }
    public List getPageList() {
    	PageListGenerate p = new PageListGenerate();
    	List tmp = p.getPageList(currentPage, pageCount);
        // Read after getPageList, which sets currentPos on the generator.
        currentPagePos= p.currentPos;
        return tmp;
    }
    /** Allow retrieve data from the existing record, for sorting etc operations. */
    public int retrieveRestart(boolean sort, int sortType) {
    	if(sort)
    	{
    	    // sort again
    		if (sortType != 0)  {
           
                orderType = sortType;
            }
            else if (sortField == oldSortField){
     
                // Two separate ifs, not if/else: the first sets orderType, and the second tests
                // oldOrderType, which is unchanged, so only one of them fires.
                if (oldOrderType == 1)  {
                    orderType = 2;
                }

                if (oldOrderType == 2)  {
                    orderType = 1;
                }
            }
            else {
                orderType = 2;
            }
            List list = new ArrayList();
            QtLogrec target;
            QtLogrec current;
            // Same selection sort as in retrieveSysEvt, but run only on the records already held,
            // so changing the sort does not query again and the page keeps its item numbers.
            while(qtLogrecs.size() > 0)
            {
            	target = (QtLogrec)qtLogrecs.get(0);
            	for(int i = 1; i< qtLogrecs.size(); i++)
            	{
            		current = (QtLogrec)qtLogrecs.get(i);
            		boolean finded = false;
            		if (orderType == 1)  // asc
                    {
						finded = current.littleThan(target, sortField);
                    }
                    else
                    {
						finded = !current.littleThan(target, sortField);
                    } 
            		
            		if(finded)
            		{
            			target = current;
            		}
            		
            	}
            	
            	qtLogrecs.remove(target);
            	list.add(target);
            } 

            qtLogrecs = list;
            
            // assign to variables only when updates successful
            oldSortField = sortField;
            oldOrderType = orderType;
            
            return 0;
    	}
    	
        // An unsorted restart goes back to item 1 and resets the remembered sort to its defaults
        // (field 0, descending).
        firstItemNum = 1;

        int status;
        if ((status = retrieveSysEvt()) != 0) {
            return status;
        }

        oldSortField = 0;
        oldOrderType = 2;

        if (qtLogrecs.size() < pageSize) {
            lastItemNum = qtLogrecs.size();
        } else {
            lastItemNum = pageSize;
        }

        if (firstItemNum > lastItemNum) {
            firstItemNum = lastItemNum;
        }
        return 0;
    } // end retrieveRestart()

    /**
     * Called from search filter, retrieves last page of QtLogrec's.
     */
    public int retrieveLast() {
        int lPItemCnt = totalItems % pageSize;

        // check for last page
        lPItemCnt = (lPItemCnt == 0)? pageSize : lPItemCnt;
        // Start of the last page, for example 47 items at 15 per page gives 46; lastItemNum is
        // then simply totalItems.
        firstItemNum = totalItems - lPItemCnt + 1;

        int status;

        if ((status = retrieveSysEvt()) != 0) {
            return status;
        }

        lastItemNum = totalItems;

        return 0;
    } // end retrieveLast()



    /**
     * Retrieve number of pages in this container.
     *
     * @return number of pages
     */
    public int getPageCount() {
        if ((pageSize > 0) && (totalItems > 0)) {
            int lPItemCnt = totalItems % pageSize;

            // Ceiling division: 47 items at 15 per page gives 3 + 1 = 4 pages. Empty results or a
            // non-positive page size give 0.
            pageCount = (totalItems / pageSize) + ((lPItemCnt > 0)? 1 : 0);
        } else {
            pageCount = 0;
        }

        return pageCount;
    }

    /**
     * Retrieve end time.
     *
     * @return end time
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Retrieve event type code for value in this bean.
     *
     * @return int with event type code
     */
    public int getEventType() {
        return eventType;
    }

    /**
     * Retrieve page size.
     *
     * @return page size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Retrieve scanner.
     *
     * @return scanner
     */
    public String getScanner() {
        return scanner;
    }

    /**
     * Retrieve start time.
     *
     * @return start time
     */
    public long getStartTime() {
        return startTime;
    }


    /**
     * List of QtLogrecs.
     *
     * @return retrieved QT logs
     */

    public List getQtLogrecs() {
        return qtLogrecs;
    }

    /**
     * List of Components.
     *
     * @return List of Components
     */

    public List getComponents() {
        return components;
    }

    /**
     * Set end time.
     *
     * @param l end time
     */
    public void setEndTime(long l) {
        endTime = l;
    }

    /**
     * Set event type code.
     *
     * @param i event type code to use
     */
    public void setEventType(int i) {
        eventType = i;
    }

    /**
     * Set page size.
     *
     * @param i page sie
     */
    public void setPageSize(int i) {
        pageSize = i;
    }

    /**
     * Set scanner.
     *
     * @param val scanner to use
     */
    public void setScanner(String val) {
        scanner = val;
    }

    /**
     * Set start time.
     *
     * @param l start time
     */
    public void setStartTime(long l) {
        startTime = l;
    }


    /**
     * Set the list of QtLogrecs.
     *
     * @param list QT logs
     */

    public void setQtLogrecs(List list) {
        qtLogrecs = list;
    }

    /*
     * getFirstItemNum.
     *
     * @return int with first item. num
     */
    public int getFirstItemNum() {
        return firstItemNum;
    }

    /*
     * getLastItemNum.
     *
     * @return int with last item num
     */
    public int getLastItemNum() {
        return lastItemNum;
    }

    /*
     * getTotalItems.
     *
     * @return int with total items
     */
    public int getTotalItems() {
        return totalItems;
    }

    /**
     * setFirstItemNum.
     *
     * @param i set first item num
     */
    public void setFirstItemNum(int i) {
        firstItemNum = i;
    }

    /**
     * setLastItemNum.
     *
     * @param i set last item num
     */
    public void setLastItemNum(int i) {
        lastItemNum = i;
    }

    public void setTotalItems(int i) {
        totalItems = i;
    }

    /**
     * Get current sort filed.
     *
     * @return the sort field
     */
    public int getSortField() {
        return sortField;
    }

    /**
     * Retrieve order type.
     *
     * @return the order type
     */
    public int getOrderType() {
        return orderType;
    }

    /**
     * Set sort field.
     *
     * @param i sort field to use
     */
    public void setSortField(int i) {
        sortField = i;
    }

    /**
     * Sets the attachment field.
     * @param strAttachment String
     */
    public void setAttachment (String strAttachment) {
        // Null filter text is stored as "" so the DAO query gets no null string; the other text
        // setters do the same.
        attachment = (strAttachment == null) ? "" : strAttachment;
    }

    /**
     * Sets the recipient field.
     * @param strRecipient
     */
    public void setRecipient(String strRecipient) {
        recipient = (strRecipient == null) ? "" : strRecipient;
    }

    /**
     * Sets the subject field.
     * @param strSubject
     */
    public void setSubject(String strSubject) {
        subject = (strSubject == null) ? "" : strSubject;
    }
    
    /**
     * Sets the sender field.
     * @param strSender
     */
    public void setSender(String strSender) {
        sender = (strSender == null) ? "" : strSender;
    }    

    /**
     * Sets the msgID field.
     * @param strMsgID
     */
    public void setMsgID(String strMsgID) {
        msgID = (strMsgID == null) ? "" : strMsgID;
    }    

    /**
     * Sets the rule field.
     * @param strRule
     */
    public void setRule(String strRule) {
        rule = (strRule == null) ? "" : strRule;
    }
    
    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
    
    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }
    
    public void setIsQT(boolean isQT) {
        this.isQT = isQT;
    }

	/**
	 * @param formEndMM the formEndMm to set
	 */
	public void setFormEndMM(String formEndMM) {
		this.formEndMM = formEndMM;
	}

	/**
	 * @param formEndHH the formEndHH to set
	 */
	public void setFormEndHH(String formEndHH) {
		this.formEndHH = formEndHH;
	}

	/**
	 * @param formEndDate the formEndDate to set
	 */
	public void setFormEndDate(String formEndDate) {
		this.formEndDate = formEndDate;
	}

	/**
	 * @param formStartMM the formStartMM to set
	 */
	public void setFormStartMM(String formStartMM) {
		this.formStartMM = formStartMM;
	}

	/**
	 * @param formStartHH the formStartHH to set
	 */
	public void setFormStartHH(String formStartHH) {
		this.formStartHH = formStartHH;
	}

	/**
	 * @param formStartDate the formStartDate to set
	 */
	public void setFormStartDate(String formStartDate) {
		this.formStartDate = formStartDate;
	}

    public int getComponentIdFromName(String name) {
        // Needs retrieveComponents to have run first, otherwise components is null. A name that is
        // not found gives 0.
        for (Iterator it = components.iterator(); it.hasNext();) {
            Component cmpt = (Component) it.next();
            if (cmpt.getName().equals(name)) {
                return cmpt.getId();
            }
        }
        return 0;
	        
    }

	public void setDisplayLocale(Locale loc) {
        localVal = loc;
        // Throws if qtLogrecs is null; each record gets its locale and a formatted timestamp.
        for (int i = 0; i < qtLogrecs.size(); i++) {
        	QtLogrec sysRec = (QtLogrec) qtLogrecs.get(i);
            sysRec.setLocale(loc);

           Date d = new Date(sysRec.getTimestamp());
           IMSSUIDate displayDate = new IMSSUIDate(loc, d, IMSSUIDate.DATE_TIME);
           sysRec.setTimeStr(displayDate.getSDate());
        }

    }

    /**
     * Gets the localized String representation of the result date.
     * @return result date string
     */
    public String getResultDateStr() {
        debugLog.debug("****Pre-date1:" + resultDate);
        if (resultDate == null) {
            resultDate = new Date();
        }
        if (localVal != null) {
            IMSSUIDate displayDate = new IMSSUIDate(localVal, resultDate, IMSSUIDate.DATE_TIME);
            debugLog.debug("****Pre-date2:" + displayDate.getSDate());
            return displayDate.getSDate();
        } else {
            // With no locale set, falls back to a fixed pattern using the default locale.
            SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            debugLog.debug("****Pre-date3:" + dFormat.format(resultDate));
            return dFormat.format(resultDate);
        }
    }

    /**
     * Gets the localized String representation of the start time.
     * @return start time string
     */
    public String getStartTimeStr() {
        String retStr = "";
        // Any failure while formatting with the locale gives an empty string instead of an
        // exception.
        try {
            Date d = new Date(startTime);
            IMSSUIDate displayDate = new IMSSUIDate(localVal, d, IMSSUIDate.DATE_TIME);
            retStr = displayDate.getSDate();
        } catch (Exception e) {
            //just return a blank string
        }
        return retStr;
    }

    /**
     * Gets the localized String representation of the end time.
     * @return end time string
     */
    public String getEndTimeStr() {
        String retStr = "";
        try {
            Date d = new Date(endTime);
            IMSSUIDate displayDate = new IMSSUIDate(localVal, d, IMSSUIDate.DATE_TIME);
            retStr = displayDate.getSDate();
        } catch (Exception e) {
            //just return a blank string
        }
        return retStr;
    }
    
    /** gets the current page from which logs are displayed */
    public int getCurrentPage() {
        currentPage = 1;
        if (qtLogrecs.size() > 0 && totalItems > 0 && firstItemNum > 0 && pageSize > 0) {
            // Integer division of firstItemNum by pageSize, such as 31/15 = 2 or 46/15 = 3; the
            // value falls back to 1 when there are no records or no positive page size.
            currentPage = firstItemNum / pageSize;
        }
        
        return currentPage;
    }

    /**
     *
     * @return attachement field
     */
    public String getAttachment() {
        return attachment;
    }

    /**
     *
     * @return recipient field
     */
    public String getRecipient() {
        return recipient;
    }

    /**
     *
     * @return subject field
     */
    public String getSubject() {
        return subject;
    }

    /**
     * 
     * @return sender field
     */
    public String getSender() {
        return sender;
    }    

    /**
     * 
     * @return MsgID
     */
    public String getMsgID() {
        return msgID;
    }    

    /**
     * 
     * @return Rule field
     */
    public String getRule() {
        return rule;
    }
    
    public String getComponentId() {
        return componentId;
    }
    
    public String getAreaId() {
        return areaId;
    }
    
    public boolean isIsQT() {
        return isQT;
    }

	/**
	 * @return the formEndMm
	 */
	public String getFormEndMM() {
		return formEndMM;
	}

	/**
	 * @return the formEndHH
	 */
	public String getFormEndHH() {
		return formEndHH;
	}

	/**
	 * @return the formEndDate
	 */
	public String getFormEndDate() {
		return formEndDate;
	}

	/**
	 * @return the formStartMM
	 */
	public String getFormStartMM() {
		return formStartMM;
	}

	/**
	 * @return the formStartHH
	 */
	public String getFormStartHH() {
		return formStartHH;
	}

	/**
	 * @return the formStartDate
	 */
	public String getFormStartDate() {
		return formStartDate;
	}

    /*
     * Postponed messages (_P): one table, sorted and paged by the database, so a sort or page
     * change always queries again. Page numbers given to retrievePage_P count from 0, as
     * getCurrentPage gives them.
     */

    /** Loads the postponed messages' page at firstItemNum in the current sort. */
    private int retrieveSysEvt_P() {
        if (qtLogrecs == null) {
            qtLogrecs = new ArrayList();
        }
        if (pageSize <= 0) {
            pageSize = 15;
        }
        long[] retLongs = new long[2];
        int status = QtQueryDAO.getPpEventSubmit(areaId, eventType, componentId, startTime, endTime,
                sender, recipient, subject, attachment, rule, msgID, pageSize, firstItemNum, sortField,
                orderType, retLongs, qtLogrecs);
        resultDate = new Date();
        if (status != 1) {
            return -2;
        }
        totalItems = (int) retLongs[0];
        lastItemNum = qtLogrecs.size() == 0 ? firstItemNum - 1 : firstItemNum + qtLogrecs.size() - 1;
        if (firstItemNum > lastItemNum) {
            firstItemNum = lastItemNum;
        }
        getPageCount();
        getCurrentPage();
        // timestamps of the new rows in the locale last shown
        if (localVal != null) {
            setDisplayLocale(localVal);
        }
        return 0;
    }

    /** New search of postponed messages: first page, current sort. */
    public int retrieveSubmit_P() {
        firstItemNum = 1;
        oldSortField = sortField;
        oldOrderType = orderType;
        return retrieveSysEvt_P();
    }

    /**
     * Back to the first page. With sort, the order turns over when the sort field is the one
     * sorted last, and a new field starts descending.
     */
    public int retrieveRestart_P(boolean sort) {
        if (sort) {
            if (sortField == oldSortField) {
                orderType = (oldOrderType == 1) ? 2 : 1;
            } else {
                orderType = 2;
            }
            oldSortField = sortField;
            oldOrderType = orderType;
        }
        firstItemNum = 1;
        return retrieveSysEvt_P();
    }

    public int retrieveNext_P() {
        if (pageSize <= 0 || firstItemNum + pageSize > totalItems) {
            return retrieveLast_P();
        }
        firstItemNum = Math.max(firstItemNum, 1) + pageSize;
        return retrieveSysEvt_P();
    }

    public int retrievePrev_P() {
        firstItemNum = Math.max(firstItemNum - pageSize, 1);
        return retrieveSysEvt_P();
    }

    public int retrieveLast_P() {
        if (pageSize <= 0) {
            pageSize = 15;
        }
        firstItemNum = totalItems <= 0 ? 1 : ((totalItems - 1) / pageSize) * pageSize + 1;
        return retrieveSysEvt_P();
    }

    /** The page with index nPage (from 0); past the end, the last page. */
    public int retrievePage_P(int nPage) {
        if (nPage < 0) {
            nPage = 0;
        }
        if (pageSize <= 0) {
            pageSize = 15;
        }
        if ((long) nPage * pageSize >= totalItems) {
            return retrieveLast_P();
        }
        firstItemNum = nPage * pageSize + 1;
        return retrieveSysEvt_P();
    }

    /**
     * Removes (70) or resends (80) every postponed message that meets the filters.
     * @return 0 if OK; -7 while another bulk operation runs; -2 on failure
     */
    public int ProcessAllPostponeEmail(int action) {
        if (QtQueryDAO.isAllProcessing()) {
            return -7;
        }
        int status = QtQueryDAO.processAllPostponeEmail(areaId, eventType, componentId, startTime, endTime,
                sender, recipient, subject, attachment, rule, msgID, action);
        if (status != 1) {
            return -2;
        }
        retrieveSubmit_P();
        return 0;
    }
}
