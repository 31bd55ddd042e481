/*
 * Holds one row of IP filter event results and renders it as CSV. Begin and end times are kept
 * twice: as long timestamps that littleThan sorts on, and as strings that the getters pass through
 * Utility.getLocalTimeStr with the inherited localVal. getHead builds the localized header for the
 * same nType column layout that getLine writes. A caller therefore emits getHead once, then
 * getLine per record, using the same nType for both.
 */
package com.pelsavio.imss.ui.modelobjects.logs;

import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.util.Locale;

public class IpLogRec extends LogRecBase
{
	private String ipAddr;
	protected String domain;
	private int dropConnections;
	/**
	 * Stored and returned only; neither getLine nor littleThan reads it.
	 */
	private long timestamp;
	private long begintimestamp;
    private long endtimestamp;
	
	private String endTimeStr;
	private String beginTimeStr;

    public void setIpAddr(String ip) {
        this.ipAddr = ip;
    }

    /**
     * @param domain the domain to set
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDropConnections(int d) {
    	this.dropConnections = d;
    }

    public void setTimestamp(long timestamp) {
    	this.timestamp = timestamp;
    }
    
    public void setBeginTimestamp(long timestamp){
    	this.begintimestamp = timestamp;
    }
    
    public void setEndTimestamp(long timestamp){
    	this.endtimestamp = timestamp;
    }
    
    public void setEndTimeStr(String timeStr){
    	this.endTimeStr = timeStr;
    }
    
    public void setBeginTimeStr(String timeStr){
    	this.beginTimeStr = timeStr;
    }

    public String getIpAddr() {
        return this.ipAddr;
    }

    public String getDomain() {
        return this.domain;
    }
    
    public int getDropConnections() {
    	return this.dropConnections;
    }

    public long getTimestamp() {
    	return this.timestamp;
    }
    
    public long getBeginTimestamp(){
    	return this.begintimestamp;
    }
    
    public long getEndTimestamp(){
    	return this.endtimestamp;
    }
    
    public String getEndTimeStr(){
    	return Utility.getLocalTimeStr(this.localVal, this.endTimeStr, null);
    }
    
	public String getBeginTimeStr(){
		return Utility.getLocalTimeStr(this.localVal, this.beginTimeStr, null);		
	}    

    /**
     * @param nType 1 for the line without the domain column
     * @return one CSV line of this record
     */
    public String getLine(int nType) {
    	// nType 1 gives four columns: begin, end, IP and drops. Any other value adds the domain
    	// between end and IP, for five columns. Fields are not quoted, a null IP or domain is
    	// written as the text null by StringBuffer.append, and each line ends in CRLF.
    	StringBuffer line = new StringBuffer(getBeginTimeStr());
    	line.append(",");
    	line.append(getEndTimeStr());

    	if ( nType == 1 ) {
    		line.append(",");
    		line.append(getIpAddr());
    		line.append(",");
    		line.append(getDropConnections());
    	}else{
    		line.append(",");
        	line.append(getDomain());
        	line.append(",");
        	line.append(getIpAddr());
    		line.append(",");
    		line.append(getDropConnections());
    	}

		line.append("\r\n");
		return line.toString();
    }
    
    public static String getHead(int nType, Locale loc){
    	// Labels and their order must match getLine for the same nType, or header and data columns
    	// fall out of step. Each label is looked up in logsRB for the given locale.
    	StringBuffer head = new StringBuffer("");
    	
    	head.append(getLocaleMessage(logsRB,"query.ipFilterEvts.results.beginTime", loc)); 
    	head.append(",");
    	head.append(getLocaleMessage(logsRB,"query.ipFilterEvts.results.lastTime", loc)); 
    	head.append(",");
    	
    	if ( nType == 1 ) {
    		head.append(getLocaleMessage(logsRB,"query.ipFilterEvts.results.ip", loc)); 
    		head.append(",");
    		head.append(getLocaleMessage(logsRB,"query.ipFilterEvts.results.dropConn", loc));
            head.append("\r\n");
    	} else {
    		head.append(getLocaleMessage(logsRB,"query.ipFilterEvts.results.doman", loc));
    		head.append(",");
    		head.append(getLocaleMessage(logsRB,"query.ipFilterEvts.results.ip", loc)); 
    		head.append(",");
    		head.append(getLocaleMessage(logsRB,"query.ipFilterEvts.results.dropConn", loc));
            head.append("\r\n");
    	}
    	
    	return head.toString();
    }
      
    // Unset (zero or null) values of this record sort first
    public boolean littleThan(IpLogRec target, int nCol)
    {
    	boolean ret = false;
    	// nCol selects the field: 0 begin time, 12 domain, 13 IP, 14 dropped connections, 15 end
    	// time. Any other code returns false. This record is checked first, so two unset values
    	// give true in both directions.
    	switch(nCol)
    	{
    		case 0:
    		{
    			if( this.begintimestamp == 0)
    			{
    				ret = true;
    			}
    			else if (target.begintimestamp == 0)
    			{
    				ret = false;
    			}
    			else
    			{
		        	if ( this.begintimestamp < target.begintimestamp ) {
		        		ret = true;
		        	} 
    			}
    			break;
    		}
    		case 13:
    		{
    			if (this.ipAddr == null)
    			{
    				ret = true;
    			}
    			else if(target.ipAddr == null)
    			{
    				ret = false;
    			}
    			else
    			{
		        	if ( this.ipAddr.compareTo(target.ipAddr) < 0 ) {
		        		ret = true;
		        	}
    			}
    			break;
    		}
    		case 12:
    		{
    			if (this.domain == null)
    			{
    				ret = true;
    			}
    			else if (target.domain == null)
    			{
    				ret = false;
    			}
    			else
    			{
		        	if ( this.domain.compareTo(target.domain) < 0 ){
		        		ret = true;
		        	}
    			}
    			break;
    		}
    		case 14:
    		{
        		if(this.dropConnections == 0)
        		{
        			ret = true;
        		}
        		else if (target.dropConnections == 0)
        		{
        			ret = false;
        		}        		
        		else
        		{
		        	// For example, 3 against 7 gives true. 0 against 7 also gives true through the
		        	// unset rule, while 7 against 0 gives false.
		        	if ( this.dropConnections < target.dropConnections )
		        		ret = true;
        		}
        		break;
    		}
        	case 15:
        	{
        		if( this.endtimestamp == 0)
        		{
    				ret = true;
        		}
        		else if (target.endtimestamp == 0)
        		{
        			ret = false;
        		}
        		else
        		{
		        	if ( this.endtimestamp < target.endtimestamp )
		        		ret = true;
        		}
        		break;
        	}
    	}
    	return ret;
    }
  
}
