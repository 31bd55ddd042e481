/*
 * Models one message-tracking log entry for the UI: its type, action flags, delivery details,
 * times and the policy events tied to it. Action flags live in the inherited char array action,
 * one '1' or '0' per action index. The getters turn that array into display names according to the
 * record type: policy events list their set flags, IP events show a split label, and prefilter
 * records map their action text to fixed ids. Policy event entries are kept in policyLogrecList
 * sorted by event id, filled one by one through AddPolicyLogrec or in bulk through
 * getPolicyEventLog. Queue membership flags are looked up through the quarantine and deferred DAOs
 * on demand and stored in fields, and records render as CSV rows matching getHead.
 */
package com.pelsavio.imss.ui.modelobjects.logs;

import com.pelsavio.imss.ui.modelobjects.quarantines.DeferredQueryDAO;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtQueryDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MsgLogrec extends PolicyLogrec
{
	/**
	 * Record type codes compared against type; the first five are instance constants, so they are
	 * read through an instance, while the prefilter code is static.
	 */
	public final int REC_TYPE_MSG_DROP = 0;
	public final int REC_TYPE_IPEVENT = 1;
	public final int REC_TYPE_POLICY_EVT = 2;
	public final int REC_TYPE_MDA = 3;
	public final int REC_TYPE_MTA = 4;
	public final static int REC_TYPE_PREFILTER = 257;
	
    /**
     * Holds one of the REC_TYPE codes, which decides how the action flags are read, so it must be
     * set before setRealAction is called.
     */
    private int type;
    private String realAction;
    private int actionCount;
    private int tableId;
    private String inTime;
    private String outTime;
    private String deliveryTime;
    private long inTimeStamp;
    private long outTimeStamp;
    private long deliveryTimeStamp;
    
    private String retry_times;
    private String internal_msg_id;

    private String subject;
    private String client_ip;
    private String delivery_ip;
    private String delivery_feedback;
    private String delivery_status;
    private String first_delivery_info;
    private int scanner_id;
    private String scannerName;

    private long starttime;
    private long endtime;
    private boolean reprocessFlag;
    
    private boolean matchpolicyflag;
    private boolean deliveryFlag;

    /**
     * Holds the ';'-split recipient parts once getRec has run; the six-slot array made by the
     * constructor is replaced at that point.
     */
    private String rec[];
    private String recipient;

    /**
     * Built lazily by getRecipientForQueryDB and reused afterwards, so later changes to recipient
     * do not alter it.
     */
    private String recipientForQueryDB;
    private MsgLogrec splittedLog = null;
    private MsgLogrec prefilterLog = null;

    /**
     * Kept in ascending event id order by AddPolicyLogrec.
     */
    private List<PolicyLogrec> policyLogrecList;

    /**
     * Guards setInMailArea so its DAO lookups run at most once per record.
     */
    private boolean hasSetInMailArea = false;
    private boolean inQuarantinedQueue = false;
    private boolean inArchiveQueue = false;
    private boolean inPostponeQueue = false;
    private boolean inDeferredQueue = false;
    
    private boolean inPolicyEventLog = false;
    
    public MsgLogrec()
    {
    	rec = new String[6];
    	recipientForQueryDB = null;
    	splittedLog = null;
    	policyLogrecList = new ArrayList<PolicyLogrec>();
    }

    /**
     * Splits recipient on ';' and returns only the first address with '*' appended, e.g. "a@x;b@y"
     * gives "a@x*". The split parts are also stored in rec, with the star kept on the first part.
     */
    public String getRec() {
        rec = recipient.split(";");
        rec[0] = rec[0] + "*";
        return rec[0];
    }

    public String getRecipient() {
        return recipient;
    }
    
    /**
     * Builds a ';'-separated list in which each recipient is wrapped in '*' at both ends unless it
     * already starts or ends with one, e.g. "a@x;*b@y" gives "*a@x*;*b@y*". Each part must be
     * non-empty, because its first and last characters are read. Returns null while recipient is
     * null, and once built the result is cached.
     */
    public String getRecipientForQueryDB() {
        if (recipientForQueryDB == null && recipient != null)
        {
            // Starting from an empty string lets the isEmpty check below decide when a ';'
            // separator is needed.
            recipientForQueryDB = "";

            String recs[] = recipient.split(";");
            for (int i = 0; i < recs.length; i++)
            {
                if (!recipientForQueryDB.isEmpty())
                    recipientForQueryDB += ';';

                if (recs[i].charAt(0) != '*')
                    recipientForQueryDB += '*';
                recipientForQueryDB += recs[i];
                
                if (recs[i].charAt(recs[i].length() - 1) != '*')
                    recipientForQueryDB += '*';
            }
        }
       
        return recipientForQueryDB;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    
    public long getDeliveryTimeStamp()
    {
        return deliveryTimeStamp;
    }
    
    public void setDeliveryTimeStamp(long deliveryTime)
    {
        deliveryTimeStamp = deliveryTime;
    }
    
    

    public boolean getMatchPolicyFlag()
    {
        return matchpolicyflag;
    }
    
    public void setMatchPolicyFlag(boolean f)
    {
        matchpolicyflag = f;
    }

    public long getStartTime() {
        return starttime;
    }

    public long getEndTime() {
        return endtime;
    }

    public void setStartTime(long t) {
        starttime = t;
    }

    public void setEndTime(long t) {
        endtime = t;
    }
    
    public void setReprocessFlag(boolean flag) {
    	this.reprocessFlag = flag;
    }
    
    public boolean getReprocessFlag() {
    	return this.reprocessFlag;
    }
    
    
    public String getDeliveryTime() {
        return deliveryTime;
    }
    
    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }
    
    public void setDeliveryInfo(String deliveryInfo) {
        first_delivery_info = deliveryInfo;
    }

    public String getDeliveryInfo() {
        return first_delivery_info;
    }
  
    public void setStatus(String status) {
        this.delivery_status = status;
    }
    
    public String getStatus() {
        return delivery_status;
    }

    public void setFeedBack(String feedback) {
        this.delivery_feedback = feedback;
    }

    public String getFeedBack() {
        return delivery_feedback;
    }

    public void setDeliveryIp(String deliveryIp) {
        this.delivery_ip = deliveryIp;
    }

    
    public String getDeliveryIp() {
      return delivery_ip;
    }
    
    public String getClientIp() {
        return client_ip;
      }
    
    public void setClientIp(String clientIp) {
        this.client_ip = clientIp;
      }
    
    public void setScannerId(int s_id) {
        this.scanner_id = s_id;
    }
    
    public int getScannerId() {
        return scanner_id;
    }
    
    public void setInTime(String inTime) {
    	this.inTime = inTime;
		
	}

    public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }
    
    public long getIntimestamp()
    {
    	return this.inTimeStamp;
    }
    
    public void setInTimestamp(long inTimeStamp) {
		this.inTimeStamp = inTimeStamp;
	}
    
    public long getOutTimestamp()
    {
    	return this.outTimeStamp;
    }
    
    public void setOutTimestamp(long outTimeStamp) {
		this.outTimeStamp = outTimeStamp;
	}

	public void setTableId(int tableId) {
        this.tableId = tableId;
    }
    
    public int getTableId() {
        return tableId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only policy-event records copy the text into the action flags, so type must already be set;
     * other types keep the text in realAction alone.
     */
    public void setRealAction(String realAction) {
        this.realAction = realAction;
        if (type == REC_TYPE_POLICY_EVT)
            setAction(realAction);
    }
    
    public int getType() {
        return type;
    }

    public String getRealAction() {
        return realAction;
    }

    /**
     * For policy events, returns the name of the first set flag and adds " ..." if more flags are
     * set, e.g. action "0101" gives the name of index 1 followed by " ...". With no flag set it
     * falls back to the pass label. Other types return realAction unchanged.
     */
    public String getSingleAction()
    {
        String retStr = "";
        boolean gotFirstAction = false;
        int firstActionIdx = 0;
        int totalActions = 0;
    	if (type == REC_TYPE_POLICY_EVT)
    	{
    	    if (action != null && action.length > 0)
            {
                for (int i = 0; i < action.length; i++)
                    if (action[i] == '1')
                    {
                        if (!gotFirstAction)
                        {
                            gotFirstAction = true;
                            firstActionIdx = i;
                        }

                        totalActions++;
                    }
            }

    	    if (totalActions > 0)
    	    {
                retStr = getActionName(firstActionIdx);
                if (totalActions > 1)
                    retStr += " ...";
    	    }
    	    else
        		retStr = getActionPass();
    	}
    	else
    	{
    		retStr = realAction;
    	}

    	return retStr;
    }

    /**
     * Joins the names of all set flags with ", ". A null or empty action array, or one with no set
     * flag, yields the pass label.
     */
    public String getActionStr()
    {
    	String retStr = "";
    	boolean gotFirstOne = false;
    	if (action != null && action.length > 0)
    	{
    		for (int i = 0; i < action.length; i++)
    			if (action[i] == '1')
    			{
    				if (gotFirstOne)
    					retStr += ", ";
    				else
    					gotFirstOne = true;
    				
    				// When no policy matched, flag 2 is shown under action name 13 instead of
    				// its own name.
    				if (i == 2 && !matchpolicyflag)
    					retStr += getActionName(13);
    				else
    				    retStr += getActionName(i);
    			}
    		
    		// IP event records drop the joined names and always show the split label whenever
    		// action is non-empty.
    		if (type == REC_TYPE_IPEVENT)
                    retStr = logsRB.getMessage(localVal, "query.msgtracing.split");
    		
    		if (retStr.length() <= 0)
    			retStr = getActionPass();
    	}
    	else	
    		retStr = getActionPass();
    	
    	return retStr;
    }
    
    /**
     * Joins the values of getActionStringList with ','; their order follows HashMap iteration, not
     * action id order.
     */
    private String getActionsStr()
    {
        String actions = "";
        Map<Integer, String> _map = getActionStringList();
        
        for (String s : _map.values())
        {
            if (!actions.isEmpty())
                actions += ','; 
            
            actions += s;
        }
        
        return actions;
    }
    
    /**
     * Counts set flags for policy events only; any other type, or a null or empty action array,
     * gives 0. The count is also stored in actionCount.
     */
    public int getActionCount() {
        actionCount = 0;
	if (type == REC_TYPE_POLICY_EVT && action != null && action.length > 0)
	{
	    for (int i = 0; i < action.length; i++)
		if (action[i] == '1')
		    actionCount++;
	}
	return actionCount;
    }
    
    /**
     * Adds the name of each '1' in actStr to actList, which the caller owns; nothing is added
     * unless this record is a policy event.
     */
    public void getActionList(char[] actStr, List actList)
    {
	if (type == REC_TYPE_POLICY_EVT && actStr != null && actStr.length > 0)
	{
	    for (int i = 0; i < actStr.length; i++)
		if (actStr[i] == '1')
		    actList.add(getActionName(i));
	}
	
    }

    /**
     * Returns the rule name of the entry with the highest event id, since the list is sorted, or
     * null when the list is empty.
     */
    public String getLastPolicyRule()
    {
        return (policyLogrecList.size() > 0) ? policyLogrecList.get(policyLogrecList.size() - 1).getRuleName() : null;
    }
    
    /**
     * The first entry's rule name is taken as is, and later names are appended with ", " only when
     * non-empty. If the first name is null, the result is null. E.g. rules "R1", "", "R3" give
     * "R1, R3".
     */
    public String getPolicyRules() {
        if (policyLogrecList.size() > 0)
        {
            String rules = policyLogrecList.get(0).getRuleName();
            if (rules != null)
            {
                for (int i = 1; i < policyLogrecList.size(); i++)
                {
                    PolicyLogrec polRec = policyLogrecList.get(i);
                    if (polRec.getRuleName() != null && polRec.getRuleName().length() > 0)
                    {
                        rules += ", ";
                        rules += polRec.getRuleName();
                    }
                }
            }
            
            return rules;
        }

        return null;
    }
    
    /**
     * Maps action ids to display names from status, type and flags. Status "deferred" adds 20 and
     * "bounced" adds 21, ignoring case. IP events add only 24, prefilter records map their whole
     * action text, and other types map each set flag to its own index. If nothing was added, id 23
     * is used, so the map is never empty.
     */
    public Map getActionStringList()
    {
    	Map<Integer, String> actionStrMap = new HashMap<Integer, String>();
    	if (getStatus() != null){
    		if (getStatus().equalsIgnoreCase("deferred"))
        		actionStrMap.put(20, getActionName(20));
    		if (getStatus().equalsIgnoreCase("bounced"))
        		actionStrMap.put(21, getActionName(21));
    	}
    		
        if (getType() == REC_TYPE_IPEVENT) {
        	actionStrMap.put(24, getActionName(24));
        } 
        else if (getType() == REC_TYPE_PREFILTER) {
        	if (action != null && action.length > 0) {

			// The whole flag array is read as one lower-case word here, e.g. "Sent" becomes "sent"
			// and maps to 258; text not in the table adds nothing.
			String strAction = new String(action).toLowerCase();

			// prefilter action text to action id
			@SuppressWarnings({ "serial", "hiding" })
			final Map<String, Integer> prefilterAct2IDMap = new HashMap<String, Integer>() {{
				put("rejected", 	257);
				put("sent", 		258);
				put("deleted", 		259);
				put("quarantined", 	260);
				put("redirected",	261);
				// "tagged" shares 260 with "quarantined", so both show the same name.
				put("tagged", 		260);
				put("deferred", 	262);
				put("queued", 		263);
				put("bounced", 		264);
			}};

			if (prefilterAct2IDMap.containsKey(strAction)) {
				Integer ID = prefilterAct2IDMap.get(strAction);
				actionStrMap.put(ID, getActionName(ID));
			}
        	}
        }
        else 
        {
            if (action != null && action.length > 0)
            {
                // Reads index 2 directly, so this branch needs at least three flags. A set flag 2
                // is shown as id 22 when no policy matched, in line with the rename done in
                // getActionStr.
                if (action[2] == '1')
                {
                    if (matchpolicyflag)
                        actionStrMap.put(2, getActionName(2));
                    else
                        actionStrMap.put(22, getActionName(22));
                }
                
                for (int i = 0; i < action.length; i++)
                    if (i != 2 && action[i] == '1')//index 2 is handled above
                        actionStrMap.put(i, getActionName(i));
            }
        }
        
        if (actionStrMap.isEmpty())
        	actionStrMap.put(23, getActionName(23));
        
    	return actionStrMap;
    }

	/**
	 * Writes one CSV row in the column order of getHead: quoted time, sender, recipient, subject
	 * and actions, ended by CRLF. Subject and actions pass through transfer2CsvField. recipient
	 * must not be null here.
	 */
	public String getLine() {
		String rcpt = getRecipient();
		// The POP3 placeholder recipient is replaced by its localized label.
		if (rcpt.equals("POP3_Mail_Recipient"))
		{
		    rcpt = qtRB.getMessage(localVal, "pop3.recipient");
		}
		
		return "\"" + getTimeStr() + "\"" + "," + getSender() + "," + rcpt + "," + transfer2CsvField(getSubject()) + "," 
		        + transfer2CsvField(getActionsStr()) + "\r\n";
	}
	
	/**
	 * Header row for getLine, with column names localized for loc.
	 */
	public static String getHead(Locale loc)
    {
    	String head = getLocaleMessage(logsRB, "query.msgEvts.results.tmstmp", loc) + "," + 
            getLocaleMessage(logsRB, "query.msgEvts.results.sender", loc) + "," + 
            getLocaleMessage(logsRB, "query.msgEvts.results.recipient", loc) + "," + 
            getLocaleMessage(logsRB, "query.msgEvts.results.subject", loc) + "," +
            getLocaleMessage(logsRB, "query.msgEvts.results.action", loc) + "\r\n";
                		
        return head;
    }

	/**
	 * True when this record sorts strictly before target on the given field code: 0 timestamp, 9
	 * sender, 10 recipient, 6 subject, 17 action text. A zero timestamp or null value on this side
	 * always sorts first, even when target's is also missing. A missing value only on target gives
	 * false, and an unknown code gives false.
	 */
	@Override
	public boolean littleThan(PolicyLogrec target, int sortField) {		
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
	    	case 9:
		    	if (this.sender == null)
			    {
				    result = true;
			    }
	    		else if (target.sender == null)
		    	{
			    	result = false;
	    		}
		    	else if (this.sender.compareTo(target.sender) < 0)
			    {
				    result = true;
    			}
	    		break;
		    case 10:
			    if (this.recipient == null)
       			{
			   	    result = true;
    	    		}
	    		else if (target.recipient == null)
			    {
			    	    result = false;
    				}
	    	    	else if (this.recipient.compareTo(target.recipient) < 0)
	        		{
		    	        result = true;
    				}
	    		break;
	        case 6:
		    	if (super.subject == null)
			    {
				        result = true;
    				}
	    			else if (target.subject == null)
		    		{
			    		result = false;
    					}
	    			else if (super.subject.compareTo(target.subject) < 0)
		    		{
			    		result = true;
    					}
	    			break;
	        case 17:
				if (this.action == null)
				{
					result = true;
				}
				else if (target.action == null)
				{
					result = false;
				}
				else 
		    	{
		    		// Actions compare as strings of '0' and '1', so "0100" sorts before "1000".
		    		String strNowAction = new String(this.action);		
			    	String strAction = new String (target.action);
			    	if (strNowAction.compareTo(strAction) < 0)
				    {
				        result = true;
    				}
        		}
	    		break;
    	}

	    return result;
	}
	
	/**
	 * Runs once per record and never for prefilter records. For action ids 1, 3 and 8 it asks the
	 * DAO whether the message sits in the quarantine, archive or postpone queue and stores the
	 * answer. The deferred flag is not set here. The guard is set even when no id matched, so
	 * later calls do nothing.
	 */
	public void setInMailArea()
	{
	    
        if (!this.hasSetInMailArea && type != REC_TYPE_PREFILTER)
        {
            Map actionStrList = getActionStringList();
            
            Iterator it = actionStrList.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                Integer key = (Integer)entry.getKey();
                if (key.equals(new Integer(1)))
                {
                	setInQuarantinedQueue(this);
                }
                if(key.equals(new Integer(3)))    
                {
                    setInArchiveQueue(this);
                }
                if(key.equals(new Integer(8)))    
                {
                    setInPostponeQueue(this);
                }
            }
         
            this.hasSetInMailArea = true;
        }
	}
	
	public boolean isInArchiveQueue() {
        
        return inArchiveQueue;
    }

    /**
     * Queries with slr but stores the result on this record; the other setIn methods below work
     * the same way.
     */
    public void setInArchiveQueue(MsgLogrec slr) {
        
        debugLog.debug("set archive flag archive");
        this.inArchiveQueue = QtQueryDAO.isInArchiveQueue(slr);
    }

    
    public boolean isInPostponeQueue() {
        return inPostponeQueue;
    }

    public void setInPostponeQueue(MsgLogrec slr) {
        debugLog.debug("set postpone flag archive");
        this.inPostponeQueue = QtQueryDAO.isInPostponeQueue(slr);
    }

    public boolean isInDeferredQueue() {
        return inDeferredQueue;
    }

    /**
     * Looked up by message id and scanner id rather than by the whole record.
     */
    public void setInDeferredQueue(MsgLogrec slr) {
        debugLog.debug("set deferred flag archive");
        this.inDeferredQueue = DeferredQueryDAO.isInDeferredQueue(slr.getId(), slr.getScannerId());
    }
    

    public boolean isInQuarantinedQueue() {
        return inQuarantinedQueue;
    }

    public void setInQuarantinedQueue(MsgLogrec slr) {
        debugLog.debug("set quarantined flag archive");
        this.inQuarantinedQueue = QtQueryDAO.isInQTQuere(slr);
    }

    public boolean isDeliveryFlag() {
        return deliveryFlag;
    }


    public void setDeliveryFlag(boolean deliveryFlag) {
        this.deliveryFlag = deliveryFlag;
    }

    public String getScannerName() {
        return scannerName;
    }


    public void setScannerName(String scannerName) {
        this.scannerName = scannerName;
    }
    
    public boolean isInPolicyEventLog()
    {
        return this.inPolicyEventLog;
    }

    /**
     * After LogQueryPolDAO.getPolicyEventLog runs on slr, sets slr's size to the first policy
     * entry's size times 1024, then removes entries without a rule name. The flag on this record
     * becomes true only if some entry with a rule name remains.
     */
    public void getPolicyEventLog(MsgLogrec slr)
    {
    	LogQueryPolDAO.getPolicyEventLog(slr);
    	
    	inPolicyEventLog = false;
    	
    	List<PolicyLogrec> policyLogRecList = slr.getPolicyLogRecList();
    	if (policyLogRecList != null && policyLogRecList.size() > 0)
        {
            // The size comes from the first entry before filtering, so it is used even if that
            // entry is removed below; e.g. 3 becomes 3072.
            slr.setSize(policyLogRecList.get(0).getSize() * 1024);
            for (int i = 0; i < policyLogRecList.size(); i++)
            	if (policyLogRecList.get(i).getRuleName()== null || policyLogRecList.get(i).getRuleName().length() ==0){
            		// Stepping i back after a removal keeps the next entry, which has shifted into
            		// slot i, from being skipped.
            		policyLogRecList.remove(i);
            		i--;
            	}
	            else
	            {
	                inPolicyEventLog = true;
	            }       
        }    	
    }
        
    public String getRetry_times() {
        return retry_times;
    }

    public void setRetry_times(String retry_times) {
        this.retry_times = retry_times;
    }
    
    public MsgLogrec getSplittedLog() {
        return splittedLog;
    }

    public void setSplittedLog (MsgLogrec splittedLog) {
        this.splittedLog = splittedLog;
    }
        
    public MsgLogrec getPrefilterLog() {
        return prefilterLog;
    }

    public void setPrefilterLog (MsgLogrec prefilterLog) {
        this.prefilterLog = prefilterLog;
    }
    
    
    public List getPolicyLogRecList()
    {
        return policyLogrecList;
    }
    
    /**
     * Inserts before the first entry whose event id is equal or greater, keeping the list
     * ascending. An equal id lands ahead of the existing ones, and an id larger than all goes at
     * the end, e.g. ids 2, 5 with a new 4 give 2, 4, 5.
     */
    public void AddPolicyLogrec(PolicyLogrec polRec)
    {
    	int index;
    	for (index = 0; index < policyLogrecList.size(); index++)
    		if (policyLogrecList.get(index).getEventid() >= polRec.getEventid())
    			break;
    	if (index == 0)
    		policyLogrecList.add(index, polRec);
    	else if (index == policyLogrecList.size())
    		policyLogrecList.add(polRec);
    	else 
    		policyLogrecList.add(index, polRec);
    }
    
    /**
     * Truncates size to int and shifts right by ten bits per step while the value is above 1024.
     * So 5,000,000 becomes 4882 and then "4 M", while exactly 1024 stays "1024" with no unit.
     * Fractions are dropped, not rounded.
     */
    public String getDecoratedSize(){
    	String unit = "";
    	int _size = (int)getSize();
    	if (_size > 1024){
    		_size = _size >>> 10;
    		unit = " K";
    	}
    	if (_size > 1024){
    		_size = _size >>> 10;
    		unit = " M";
    	}
		return String.valueOf(_size) + unit;
    	
    }
}
