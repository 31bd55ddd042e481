/*
 * Holds per-sender traffic counters (spam, virus, null, bounced, DHA, normal, totals and a
 * percentage) for a source identified by domain name and/or IP address. Reading the domain name
 * runs parseDomainIP, which fills whichever of the two identifiers is empty through a lookup in
 * the common Utility. So getDomainName can also set IPAddress. Setters ignore null, so both
 * identifiers are never null.
 */
package com.pelsavio.imss.ui.modelobjects.ipfilter;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.text.DecimalFormat;

public class CachedIPItem extends BaseObject {

	/**
	 * Both identifiers start as "" and stay non-null, and the empty string means not known yet.
	 */
	private String domainName = "";
	private String IPAddress = "";
	private int spamNum = 0;
    private int virusNum = 0;
    private int totalMail = 0;    
    private int totalConn = 0;
    private float totalPercent = 0;
    
    private int nullNum;
    private int bouncedNum;
    private int dhaNum;
    private int normalNum;
    
    public CachedIPItem() {
    }	    
    
    public void setTotalMail(int val) {
    	totalMail = val;
    }
    
    public void setTotalConn(int val) {
    	totalConn = val;
    }
    
    public void setTotalPercent(float val) {
    	totalPercent = val;
    }
    
    public int getNormalNum() {
		return normalNum;
	}

	public void setNormalNum(int normalNum) {
		this.normalNum = normalNum;
	}

	public int getNullNum() {
		return nullNum;
	}

	public void setNullNum(int nullNum) {
		this.nullNum = nullNum;
	}

	public int getDhaNum() {
		return dhaNum;
	}

	public void setDhaNum(int dhaNum) {
		this.dhaNum = dhaNum;
	}

	public int getBouncedNum() {
		return bouncedNum;
	}

	public void setBouncedNum(int bouncedNum) {
		this.bouncedNum = bouncedNum;
	}

	/**
	 * Does at most one lookup per call: the domain from the IP when the domain is empty, otherwise
	 * the IP from the domain when the IP is empty. When both are set nothing happens, and a null
	 * lookup result leaves the field empty so a later call tries again.
	 */
	public void parseDomainIP(){
		if(!validate())
			return;
		if(domainName.length()==0){
			String strValue = Utility.GetDomainByIP(IPAddress);			
			if(strValue != null)
				domainName = strValue;
		}else if(IPAddress.length()==0){
			String strValue = Utility.GetIPByDomain(domainName);			
			if(strValue != null)
				IPAddress = strValue;
		}
	}
		
    public void setSpamNum( int spamNum) {
      this.spamNum = spamNum;
    }

    public int getSpamNum() {
      return spamNum;
    }
        
    public void setDomainName(String s){
    	if(s!=null)
    		domainName = s;
    }
    
    /**
     * Side effect: may fill domainName or IPAddress before returning.
     */
    public String getDomainName(){
    	parseDomainIP();
    	return domainName;
    }

    public void setIPAddress(String s) {
    	if(s!=null)
    		IPAddress = s;
    }

    public String getIPAddress() {
    	return IPAddress;
    }
    
    public void setVirusNum( int virusNum ) {
      this.virusNum = virusNum;
    }

    public int getVirusNum() {
      return virusNum;
    }
    
    public int getTotalMail() {
    	return totalMail;
    }
    
    public int getTotalConn() {
    	return totalConn;
    }
    
    /**
     * Zero or negative prints "0.00"; otherwise the pattern keeps at least one integer digit and
     * two decimals, e.g. 7.5f gives "7.50" and 0.5f gives "0.50".
     */
    public String getTotalPercent() {
    	if (totalPercent <= 0)
    		return "0.00";
    	DecimalFormat df = new DecimalFormat("##0.00");
    	return df.format(totalPercent);
    }
        
    /**
     * Fails when both identifiers are empty; a domain alone passes, and a non-empty IP must also
     * pass isIPAddrValid.
     */
    public boolean validate(){
    	if ((domainName.length()==0)&&(IPAddress.length()==0))
    		return false;
    	// a domain name is accepted without further checks
    	if (domainName.length()!=0)
    		;
    	if ((IPAddress.length()!=0)&&(!Utility.isIPAddrValid(IPAddress)))
    		return false;
    	return true;
    }
}
