/*
 * Holds the filter and sort settings for a deferred-mail query and passes itself to
 * DeferredQueryDAO.getDeferredMail when fetchData runs. The settings are a date range (by default
 * the last 24 hours), a scanner ID, recipient, sender and reason text, and a sort column and
 * direction. The hour and minute setters change the stored Date objects in place, so set the dates
 * first and the hours and minutes after. fetchData records the time of the query, and
 * getResultDateStr formats that time for display.
 */
package com.pelsavio.imss.ui.modelobjects.quarantines;

import com.pelsavio.imss.ui.framework.IMSSUIDate;
import com.pelsavio.imss.ui.modelobjects.ipfilter.BaseList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DeferredMailList extends BaseList {
	private ArrayList hostList;
	private Date fromDate;
	private Date toDate;
	private Date resultDate;
	private int ScannerID;
	private String asc = "asc";
	private String orderBy = "arrive_time";
	private String Rcpt = "";
	private String Sender = "";
	private String Reason = "";
    private SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * The range ends now and starts one calendar day earlier. A scanner ID of -1 is the default
     * before any scanner is chosen.
     */
    public DeferredMailList() {
        hostList = new ArrayList();
        toDate = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        cal.add(Calendar.DATE, -1);
        fromDate = cal.getTime();
        ScannerID = -1;
        
    }

    /**
     * If fetchData has not run yet, the current time is used. When the inherited locale is set,
     * IMSSUIDate formats the date and time; otherwise a fixed pattern is used.
     */
    public String getResultDateStr() {
        if (resultDate == null) {
            resultDate = new Date();
        }
        if (localVal != null) {
            IMSSUIDate displayDate = new IMSSUIDate(localVal, resultDate, IMSSUIDate.DATE_TIME);
            return displayDate.getSDate();
        }
        // A two-digit year and 24-hour time, for example 03/07/24 14:05:09.
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        return dFormat.format(resultDate);
    }

    public String getReason() {
    	return Reason ;
    }
    
    public void setReason(String val) {
    	this.Reason = val ;
    }
    
	public String getAsc() {
		return asc;
	}

	public void setAsc(String asc) {
		this.asc = asc;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
    
    public String getSender() {
    	 return Sender;
    }
    
    public void setSender(String val) {
       	this.Sender = val ;
    }
    
    public String getRcpt() {
   	 return Rcpt;
   }
   
    public void setRcpt(String val) {
    	this.Rcpt = val ;
     }
    
    public int getScannerID() {
        return ScannerID;
    }

    public void setScannerID(int val) {
        this.ScannerID = val;
    }

	public void setFromDate(Date val) {
		fromDate = val;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

    /**
     * A missing date gives an empty string, so the view shows a blank field.
     */
    public String getFromDateString() {
        if( fromDate == null) {
            return "";
        } else {
            return formatter.format(fromDate);
        }
    }

    public String getToDateString() {
    	if( toDate == null) {
            return "";
        } else {
            return formatter.format(toDate);
        }
    }

	/**
	 * Date.setMinutes is lenient: 75 becomes 1:15 past the current hour. setToDate stores the
	 * caller's Date itself, so this also changes the caller's object, and a later setToDate
	 * discards the change.
	 */
	public void setToMin(int val) {
		if (toDate != null) {
			toDate.setMinutes(val);
		}
	}

	/**
	 * Returns 0 when there is no date, the same value as minute 0.
	 */
	public int getToMin() {
		if (toDate == null)
			return 0;
		else
			return toDate.getMinutes();
	}

    public Locale getLocale() {
        return localVal;
    }

	public void setToHour(int val) {
		if (toDate != null) {
			toDate.setHours(val);
		}
	}

	public int getToHour() {
		if (toDate == null)
			return 0;
		else
			return toDate.getHours();
	}

	public void setFromMin(int val) {
		if (fromDate != null) {
			fromDate.setMinutes(val);
		}
	}

	public int getFromMin() {
		if (fromDate == null)
			return 0;
		else
			return fromDate.getMinutes();
	}

	public void setFromHour(int val) {
		if (fromDate != null) {
			fromDate.setHours(val);
		}
	}

	public int getFromHour() {
		if (fromDate == null)
			return 0;
		else
			return fromDate.getHours();
	}

	public void setToDate(Date val) {
        toDate = val;
	} 

    public SimpleDateFormat getDateFormatter( ) {
        return formatter;
    }

    /**
     * Replaces the formatter used by both date-string getters. An invalid pattern makes
     * SimpleDateFormat throw IllegalArgumentException.
     */
    public void setDateFormatter( String formatString  ) {
        formatter = new SimpleDateFormat(formatString);
    }

    /**
     * Returns the list created in the constructor, not a copy, so changes the caller makes are
     * kept here.
     */
    public ArrayList getHostList() {
        return hostList;
    }

    /**
     * The time is recorded before the query, so getResultDateStr shows when the fetch began. The
     * DAO's int result is returned unchanged.
     */
    public int fetchData() {
        resultDate = new Date();
        return DeferredQueryDAO.getDeferredMail(this);
    }

}
