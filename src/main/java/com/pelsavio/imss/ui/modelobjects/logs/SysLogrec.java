/*
 * Holds one system event entry, with its id, time, component and description, for display, CSV
 * export and sorting. getLine writes a row whose columns match getHead, and littleThan compares
 * two entries on one field for ordering.
 */
package com.pelsavio.imss.ui.modelobjects.logs;

import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SysLogrec extends LogRecBase {

    private String id;

    private long timestamp;

    private String scanner;

    private String desc;
    
    private String displayTime;
    
    // raw time string, localized by getTimeStr()
    private String timeStr;

    static final SimpleDateFormat formatter = 
        new SimpleDateFormat ("MM/dd/yy HH:mm:ss");
    

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setScanner(String scanner) {
        this.scanner = scanner;
    }
    
    public SysLogrec(){}

    public SysLogrec(String id, long timestamp, String scanner, String desc){
        this.id = id;
        this.timestamp = timestamp;
        this.scanner = scanner;
        this.desc = desc;
    }
    
    public void setTimeStr(String time)
    {
    	timeStr = time;
    }
    
    /**
     * Localizes the raw time string through Utility using this record's localVal, not the numeric
     * timestamp.
     */
    public String getTimeStr(){
        return Utility.getLocalTimeStr(localVal, timeStr, null);
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getScanner() {
        return scanner;
    }

    public long getTimestamp() {
        return timestamp;
    }
    
    /**
     * Always returns an empty string; times are shown through getTimeStr instead.
     */
    public String getTimestampString() {
        return "";
    }

    /**
     * Writes a CSV row of quoted localized time, scanner and description, ended by CRLF; only the
     * description passes through transfer2CsvField.
     */
    public String getLine() {

    	return "\"" + getTimeStr() + "\"" + "," + scanner + "," + transfer2CsvField(desc) + "\r\n";
    }

    public static String getHead(Locale loc)
    {
    	String head = getLocaleMessage(logsRB, "query.systemEvts.results.tmstmp", loc) + "," + 
                              getLocaleMessage(logsRB, "query.systemEvts.results.cmpnt", loc) + "," + 
                              getLocaleMessage(logsRB, "query.systemEvts.results.desc", loc) + "\r\n";
                		
        return head;
    }
    
    /**
     * True when this entry sorts strictly before target: field 0 compares timestamps and field 2
     * compares descriptions. A zero timestamp or null description on this side sorts first even if
     * target's is also missing, and other field codes give false.
     */
    public boolean littleThan(SysLogrec target, int sortField) {
		boolean result = false;
		  
		switch (sortField)
		{
			case 0:
				if (this.timestamp == 0)
				{
					result = true;
				}
				else if (target.timestamp == 0)
				{
					result = false;
				}
				else if (this.timestamp < target.timestamp)
				{
					result = true;
				}
				break;
			case 2:
				if (this.desc == null)
				{
					result = true;
				}
				else if (target.desc == null)
				{
					result = false;
				}
				else if (this.desc.compareTo(target.desc) < 0)
				{
					result = true;
				}
				break;
		}

		return result;
	}
}
