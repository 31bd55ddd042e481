/*
 * Holds one policy-event log record, covering message details, applied actions, detections and
 * scores, and renders its coded fields as localized text for result views and CSV export. The
 * action and ruleType fields are strings of '0'/'1' flags, and the rendering methods walk them,
 * turning each set position into a label through getActionName, getRuleTypeName or
 * getScanExTypeName. getHead and getLine build a matching header and data row for a numbered event
 * type, and the two must keep the same columns in the same order. littleThan compares two records
 * on a numbered sort field, with null or zero values sorting first.
 */
package com.pelsavio.imss.ui.modelobjects.logs;

import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.struts.util.MessageResources;

/**
 * logsRB, localVal, getLocaleMessage, transfer2CsvField and debugLog are used throughout but are
 * not declared in this class, so they come from LogRecBase; every label lookup depends on them.
 */
public class PolicyLogrec extends LogRecBase{
    protected String id;
    public void setTableId(int tableId)
    {
        this.tableId=tableId;
    }
    public int getTableId(){
        return tableId;
    }
    protected String originalMsgId;
    private int tableId;
    public void setOriginalMsgId(String id)
    {
        originalMsgId=id;
    }
    public String getOriginalMsgId(){
        return originalMsgId;
    }
    protected long timestamp;
    /**
     * Each position i holding '1' means action code i applied. getActionName turns positions into
     * labels, and the summary methods skip positions 14 and 16.
     */
    protected char[] action;
    protected String ruleName;
    protected String virusname;
    protected String subject;
    protected String attachName;
    protected String sender;
    protected String recipient;
    protected float size;
    protected String scanner;
    protected float spamScore;
    /**
     * Uses the same '1'-flag layout as action, but positions are rule-type codes labelled by
     * getRuleTypeName, and positions 6 and 7 are also labelled by getScanExTypeName.
     */
    protected char[] ruleType;
    protected int spamType;
    /**
     * Spam category text that is only set through setSpamCatgStr and read by getSpamTypeStr, which
     * turns null into empty text.
     */
    protected String spamCatgStr;
    protected String virusType;
    /**
     * getWrsScoreDes and the CSV row bucket this score into risk labels, and the exact value 71 is
     * matched before any range check.
     */
    protected float wrsScore;
    protected String wrsReasonDes;
    protected String dkimAuthor;
    protected String dkimReason;
    protected int dtasRating;
    protected int dtasStatus;
    /**
     * getSuspiciousTypeName renders 0 as the suspicious label and any other value as the exploit
     * label.
     */
    protected int suspiciousType = 0;
    protected String CCCADetection;
    
    protected String wrsDetailedCategoryID;
    protected String wrsDetailedCategoryName;

    static final SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yy HH:mm:ss");
    protected int scannerId;
    protected String oriId;
    /**
     * Written verbatim, inside quotes, as the first CSV column. Nothing in this class derives it
     * from timestamp, so it has to be set with setTimeStr before getLine.
     */
    protected String TimeStr;
    public long getEventid() {
        return eventid;
    }
    public void setEventid(long eventid) {
        this.eventid = eventid;
    }
    private long eventid;
    protected String originalRecipients;

    public String getOriginalRecipents() {
        return originalRecipients;
    }
    
    public void setOriginalRecipents(String originalRecipients) {
        this.originalRecipients = originalRecipients;
    }
    public PolicyLogrec()
    {
    }
    /**
     * Stores every argument directly, without the null-to-empty handling some setters apply, so a
     * null subject or category ID stays null here. ruleType, originalMsgId, TimeStr and
     * originalRecipients are left unset and need their setters.
     */
    public PolicyLogrec(String id, long time, char[] act, String name, String viurs, String sub, 
    					String attach, String send, String recp, float size, String scan, 
    					float score, int spam, String vtype, float wscore, String wrsReason, 
    					String dkim_author, String dkim_reason, int dtasRating, int dtasStatus, 
    					int suspiciousType, String CCCADetection, String wrsDetailedCategoryID, String wrsDetailedCategoryName)
    {
        this.id = id;
        timestamp = time;
        action = act;
        ruleName = name;
        virusname = viurs;
        subject = sub;
        attachName = attach;
        sender = send;
        recipient = recp;
        this.size = size;
        scanner = scan;
        spamScore = score;
        spamType = spam;
        virusType = vtype;
        wrsScore = wscore;
        wrsReasonDes = wrsReason;
        dkimAuthor = dkim_author;
        dkimReason = dkim_reason;
        this.dtasRating = dtasRating;
        this.dtasStatus = dtasStatus;
        this.suspiciousType = suspiciousType;
        this.CCCADetection = CCCADetection;
        this.wrsDetailedCategoryID = wrsDetailedCategoryID;
        this.wrsDetailedCategoryName = wrsDetailedCategoryName;
    }
    public PolicyLogrec(String id, long time, char[] act, String name, String viurs, String sub,
    					String attach, String send, String recp, float size, String scan,
    					float score, int spam, String vtype)
    {
        // Delegates to the full constructor with zero scores, null texts, DTAS rating and status
        // 0, and suspiciousType 0, which later renders as the suspicious label.
        this(id, time, act, name, viurs, sub, attach, send, recp, size, scan, score, spam, vtype,
             0, null, null, null, 0, 0, 0, null, null, null);
    }
    /**
     * @param ts The TimeStr to set.
     */
    public void setTimeStr(String ts)
    {
        TimeStr = ts;
    }
    /**
     * @return Returns the TimeStr.
     */
    public String getTimeStr()
    {
        return TimeStr;
    }
    public int getDtasRating()
    {
        return dtasRating;
    }
    
    public void setDtasRating(int dtasRating)
    {
        this.dtasRating = dtasRating;
    }
    
    public int getDtasStatus()
    {
        return dtasStatus;
    }
    
    public void setDtasStatus(int dtasStatus)
    {
        this.dtasStatus = dtasStatus;
    }
    
    public int getSuspiciousType(){
    	return this.suspiciousType;
    }
    
    public void setSuspiciousType(int suspiciousType){
    	this.suspiciousType = suspiciousType; 
    }
    
    public String getSuspiciousTypeName(){
        return suspiciousType==0?logsRB.getMessage(localVal,"query.policyEvts.results.suspiciousType.suspicious"):logsRB.getMessage(localVal, "query.policyEvts.results.suspiciousType.exploit");
    }
    
    public char[] getAction()
    {
        return action;
    }   
    public String getAttachName()
    {
        // A null or empty attachment name falls back to the placeholder text from the imss6Common
        // bundle, so views and CSV rows show that text instead of a blank or null.
        if(attachName!=null && attachName.length()>0)
        	return attachName;
        else
        {
        	MessageResources commonRB = MessageResources.getMessageResources("imss6Common");
        	return commonRB.getMessage(localVal,"misc.text.nullstring");
        }
        	
    }
    
    public String getId()
    {
        return id;
    }   
    
    public String getRecipient()
    {
        return recipient;
    }   
    public String getRuleName()
    {
        return ruleName;
    }
    public String getScanner()
    {
        return scanner;
    }
    
    public String getSender()
    {
        return sender;
    }

    public float	getSize()
    {
        return size;
    }   
    
    public String getSizeStr()
    {
        return Utility.getSizeStr(size, 0);
    }
    public float getSpamScore()
    {
        return spamScore;
    }   

    public int getSpamType()
    {
        return spamType;
    }

    public String getSubject()
    {
        return subject;
    }   
    
    public long getTimestamp()
    {
        return timestamp;
    }   
    public String getTimestampString()
    {
        return "";
    }       
    public String getVirusname()
    {
       // Drops a single leading ';' only, so ";A;B" reads "A;B". The inner separators stay, and
       // getVirusNameList splits on them.
       if(virusname!=null && virusname.length()>0 && virusname.charAt(0)==';')
           return virusname.substring(1,virusname.length()); 
       else     
        return virusname;
    }   
    
    public String getVirusType()
    {
        return virusType;
    }    
    
    public String getWrsReasonDes()
    {
        return wrsReasonDes; 
    }
    
    public String getDkimAuthor()
    {
        return dkimAuthor;
    }
    
    public String getDkimReason()
    {
        return dkimReason;
    }
    
    public String getCCCADetection(){
    	return CCCADetection;
    }
    
    public float getWrsScore()
    { 
        return wrsScore;
    }
    
    public String getWrsDetailedCategoryID(){
    	// Null reads as empty text. The setter also stores empty text for null, but the full
    	// constructor can still store null.
    	return wrsDetailedCategoryID == null ? "" : wrsDetailedCategoryID;
    }
    
    public String getWrsDetailedCategoryName(){
    	return wrsDetailedCategoryName;
    }

    public String getWrsScoreDes()
    {
        // 71 is checked first because it would otherwise land in the suspicious band. Trace: 90
        // gives safe, 80 and 66 give suspicious, 65 gives very suspicious, and 50 or below gives
        // dangerous. Only NaN fails every comparison and reaches the empty return.
        if ( wrsScore == 71f )
            return logsRB.getMessage(localVal, "query.policyEvts.wrsRisk.unknown");
        if ( wrsScore > 80f )
            return logsRB.getMessage(localVal, "query.policyEvts.wrsRisk.safe");
        if ( wrsScore > 65f && wrsScore <= 80f )
            return logsRB.getMessage(localVal, "query.policyEvts.wrsRisk.suspicious");
        if ( wrsScore > 50f && wrsScore <= 65f )
            return logsRB.getMessage(localVal, "query.policyEvts.wrsRisk.verySuspicious");
        if ( wrsScore <= 50f )
            return logsRB.getMessage(localVal, "query.policyEvts.wrsRisk.dangerous");
        return "";
    }
    
    public String getOriId()
    {
        return oriId;
    }
    
    public char[] getRuleType()
    {
        return ruleType;
    }      
    
    /**
     * An action array of four or fewer flags reports false instead of indexing past its end. Only
     * the character '1' at that position counts as changed.
     */
    public boolean getRecipientChanged()
    {
        // flag at index 4 marks a changed recipient
        if ( action.length <= 4 )
            return false;
        if ( action[4] == '1' )
            return true;
        else
            return false;
    }
    
    public void setAttachName(String value)
    {
        this.attachName = value;
    }   
    
    public void setId(String value)
    {
        this.id = value;
    }
    public void setRecipient(String value)
    {
        this.recipient = value;
    }   
    
    public void setRuleName(String value)
    {
        this.ruleName = value;
    }
    public void setScanner(String value)
    {
        this.scanner = value;
    }   
    public void setSender(String value)
    {
        this.sender = value;
    }   
    public void setSize(float size)
    {
        this.size = size;
    }
    public void setSpamScore(float spamScore)
    {
        this.spamScore = spamScore;
    }
    
    public void setCCCADetection(String value){
    	// Null is stored as empty text, so the quoted CSV column prints nothing rather than the
    	// word null.
    	this.CCCADetection = value == null ? "" : value;
    }
    
    public void setWrsDetailedCategoryID(String value){
    	// Null is stored as empty text, the same value the getter returns for a null ID.
    	this.wrsDetailedCategoryID = value == null ? "" : value;
    }
    
    public void setWrsDetailedCategoryName(String value){
    	this.wrsDetailedCategoryName = value;
    }
 
    public void setSubject(String value)
    {
        // Null becomes empty text, so getLine's subject column and the subject comparison in
        // littleThan see a real string when the value came through this setter.
        this.subject = value == null ? "" : value;
    }   
    public void setTimestamp(long l)
    {
        this.timestamp = l;
    }
    
    public String getSingleAction()
    {
    	// Positions 14 and 16 hold the decrypt and re-encrypt flags, and this summary skips them
    	// even when they are set.
    	int PF_ActionType_PF_Act_Decrypt = 14;
    	int PF_ActionType_PF_Act_ReEncrypt = 16;
        String retStr="";
        int totalActions=0;
        if (action != null && action.length > 0)
        {
            for(int i=0;i<action.length;i++)
            {
            	if (i == PF_ActionType_PF_Act_Decrypt || i == PF_ActionType_PF_Act_ReEncrypt)
            		continue;
                if(action[i]=='1')
                {
                    // Each set flag appends its label plus ';', and the trailing ';' is trimmed
                    // below. Trace: flags "0110" give the quarantined and delivered labels joined
                    // as "quarantined;delivered". A position with no label, such as 17 to 19, adds
                    // just ';'.
                    retStr+=getActionName(i)+";";
                    totalActions++;
                }
            }
        }
        
        if (retStr.endsWith(";"))
            retStr=retStr.substring(0,retStr.length()-1);   
        
        // The pass label depends on the count of set flags, not on the text built. A single '1'
        // outside positions 14 and 16 therefore suppresses it even if that position's label is
        // empty.
        if (totalActions==0)
            retStr=getActionPass();                  
        
        return retStr;
    }
    
    /**
     * Does the same flag walk as getSingleAction but joins labels with ", " for display. The pass
     * label is used when the array is null or empty, or when the walk yields no text at all.
     */
    public String getActionStr()    
    {
    	int PF_ActionType_PF_Act_Decrypt = 14;
    	int PF_ActionType_PF_Act_ReEncrypt = 16;
        String retStr="";
        boolean gotFirstOne=false;
        if(action != null && action.length > 0)
        {
            for(int i=0;i<action.length;i++)
            {  
            	if (i == PF_ActionType_PF_Act_Decrypt
            			|| i == PF_ActionType_PF_Act_ReEncrypt)
            		continue;
                if(action[i]=='1')
                {
                    // Putting the separator before every label after the first avoids a trailing
                    // comma, so no trimming step is needed here, unlike in getSingleAction.
                    if (gotFirstOne)                    
                        retStr+=", ";                     
                    else
                        gotFirstOne=true;
                    retStr+=getActionName(i);
                }
            }
            
            if (retStr.length()<=0)
                retStr=getActionPass();  
        }
        else
            retStr=getActionPass();                
        return retStr;
    }
    /**
     * Only rule-type positions 6 and 7 have labels in getScanExTypeName, so other set flags add
     * nothing. A comma is added only when both the text so far and the new label are non-empty,
     * which prevents leading or doubled commas.
     */
    public String getScanExcpStr()
    {
        String retStr="";
        String compStr="";
        if(ruleType != null && ruleType.length > 0)
        {
            for(int i=0;i<ruleType.length;i++)
            {
                if(ruleType[i]=='1')
                {
                    retStr=getScanExTypeName(i); 
                    if(!compStr.equalsIgnoreCase("") && !retStr.equalsIgnoreCase(""))                    
                        compStr+=", ";                        
                    compStr+=retStr;
                }
            }
        }        
        return compStr;
    }   
    public String getActionPass()
    {
        return logsRB.getMessage(localVal,"msg.PE_ActionType_PE_Act_Nothing");
    }
    /**
     * Maps a flag position or action code to its localized label. Codes 17 to 19 and any code not
     * listed return empty text. The flag-walking methods pass array positions, so they reach codes
     * 257 to 264 only if the action array holds that many entries.
     */
    public String getActionName(int i)  
    {
        String retstr="";
        MessageResources mR = logsRB;       
        switch(i){
            case 0:
                retstr = mR.getMessage(localVal,"msg.PE_ActionType_PE_Act_deleted");        
                break;
            case 1:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_quarantined");
                break;
            case 2:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_delivered");
                break;
            case 3:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_archive");
                break;
            case 4:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_RcptChanged");
                break;
            case 5:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_stamped");
                break;
            case 6:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_Attachments_deleted");
                break;
            case 7:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_Subjects_tagged");
                break;
            case 8:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_Delivery_postponed");
                break;
            case 9:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_Notifications_sent");
                break;
            case 10:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_Notifications_Cleaned");
                break;
            case 11:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_Notifications_BCC");
                break;
            case 12:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_Notifications_HandOff");
                break;
            case 13:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_Notifications_Xheader");
                break;
            case 14:
            	retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_Decrypt");
            	break;
            case 15:
            	retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_Encrypt");
            	break;
            case 16:
            	retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_ReEncrypt");
            	break;
            case 20:
                retstr = mR.getMessage(localVal, "msg.PE_DeliveryStatus_PE_deferred");      
                break;
            case 21:
                retstr = mR.getMessage(localVal, "msg.PE_DeliveryStatus_PE_Bounced");               
                break;
            case 22:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_delivereds");
                break;
            case 23:
                retstr = mR.getMessage(localVal, "msg.PE_ActionType_PE_Act_Nothing");
                break;
            case 24:
                retstr = mR.getMessage(localVal, "query.msgtracing.split");
                break;
            case 25:
                retstr = mR.getMessage(localVal, "query.msgtracing.reprocess");
                break;
            case 257://0x0101  
            	retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_Rejected");
                break;
            case 258://0x0102
            	retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_Sent");
                break;
            case 259://0x0103
            	retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_Delete");
                break;
            case 260://0x0104
            	retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_Quarantined");
                break;
            case 261://0x0105
            	retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_Redirected");
                break;
            case 262://0x0106
            	retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_Deferred");
                break;
            case 263://0x0107
            	retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_Queued");
                break;
            case 264://0x0108
        		retstr = mR.getMessage(localVal, "msg.PF_ActionType_PF_Act_Bounced");
            default: 
                break;                          
       }   
        return retstr;
    }
    public void setSpamCatgStr(String val)
    {
        this.spamCatgStr=val;
    }
    public void setVirusType(String virusType)
    {
        this.virusType=virusType;
    }
    public void setWrsReasonDes(String wrsReasonDes)
    {
        this.wrsReasonDes=wrsReasonDes;
    }
    public void setDkimAuthor(String dkimAuthor)
    {
        this.dkimAuthor=dkimAuthor;
    }
    public void setDkimReason(String dkimReason)
    {
        this.dkimReason=dkimReason;
    }
    public void setWrsScore(float wrsScore)
    {
        this.wrsScore=wrsScore;
    }
    public void setVirusname(String virusname)
    {
        this.virusname=virusname;
    }
    
    public void setRuleType(String strRuleType)
    {
        // Copies the string into the flag array read by getRuleTypeStr and getScanExcpStr. A null
        // argument throws NullPointerException.
        this.ruleType=strRuleType.toCharArray();
    }    
    
    public void setAction(String strAction)
    {
        // Copies the string into the flag array read by the action summaries and
        // getRecipientChanged. A null argument throws NullPointerException.
        this.action=strAction.toCharArray();
    }  
    public String getSpamTypeStr()
    {
      // Null reads as empty text, so the spam column in the CSV row is blank rather than "null".
      return spamCatgStr==null?"":spamCatgStr;
    }    
    /**
     * Labels come from Utility.getRuleTypeName in the given locale. Separator handling matches
     * getScanExcpStr, so empty labels never produce stray commas. Trace: flags "101" give label 0,
     * then ", ", then label 2.
     */
    public String getRuleTypeStr(Locale loc)
    {
        String retStr="";
        String compStr="";
        if(ruleType != null && ruleType.length > 0)
        {
            for(int i=0;i<ruleType.length;i++)
            {
                if(ruleType[i]=='1')
                { 
                    if(ruleType[i]=='1')
                    { 
                    	retStr = getRuleTypeName(i, loc);                       
                        if(!compStr.equalsIgnoreCase("") && !retStr.equalsIgnoreCase(""))                    
                            compStr+=", ";                        
                        compStr+=retStr;
                    }
                } 
            }
        }        
        return compStr;
    }
    
    public String getDTASRatingName(int rating, Locale loc){
    	return Utility.getDTASRatingName(rating, loc);
    }
    
    public String getDTASStatusName(int result, int rating, Locale loc){
    	return Utility.getDTASResultName(result, loc);
    }
    
    protected String getRuleTypeName(int i, Locale loc) {
    	return Utility.getRuleTypeName(i, loc);
    }
    protected String getScanExTypeName(int i)
    {
        String retstr="";
        // Looks up the imss6Logs bundle by name on every call instead of using logsRB, and
        // resolves text through getLocaleMessage in the record's own locale.
        MessageResources mR = MessageResources.getMessageResources("imss6Logs");       
        switch(i){
            case 6:
                retstr = getLocaleMessage(mR,"msg.PE_ReasonType_PE_RE_MALFORMED", localVal);         
                break;
            case 7:
                retstr = getLocaleMessage(mR,"msg.PE_ReasonType_PE_RE_UNSCANNED", localVal);
            default: 
                break;    
       }   
       return retstr;
    }
    
    public String getTruncatedSub(){
    	return subject == null ? "" : subject;
    }
    
    public String getTruncatedVirusType(){    	
    	return parseVirusType();
    }
    
    /**
     * Splits the ';'-separated list of type codes, labels each code through getVirusTypeName, and
     * joins the labels with ";<br>" for HTML display. Trace: "2;5" gives the unclean label, then
     * ";<br>", then the spyware label. getLine strips the "<br>" for CSV.
     */
    private String parseVirusType(){
    	String tmp;
    	StringBuffer rtn = new StringBuffer("");			
		
    	List list = Utility.StrSpliteToList(virusType,";");
    	for(int i=0;i<list.size();i++) {
    		tmp = getVirusTypeName((String)list.get(i));
    		// Codes that resolve to empty text are left out of the result.
    		if(tmp!=null && tmp.length()>0 ){		    			
    			rtn.append(tmp);
    			if(i<list.size()-1) {
    				rtn.append(";<br>");
    			}	    				 
    		}    		
    	}    	    	
    	return rtn.toString();
    }
    
    private String getVirusTypeName(String virusType){    	
    	try{
    		// A non-numeric entry throws NumberFormatException, which is logged and yields empty
    		// text. Numbers outside 1 to 12 also fall through to empty text.
    		int nType = Integer.parseInt(virusType);
    		switch(nType){	
    			case 1:
    				return getLocaleMessage(logsRB,"msg.virusType.clean", localVal);
    			case 2:
    				return getLocaleMessage(logsRB,"msg.virusType.unclean", localVal);
    			case 3:
    				//bulk mail
    				return getLocaleMessage(logsRB,"msg.virusType.mass", localVal);
    			case 4:
    				//mail trap
    				return getLocaleMessage(logsRB,"msg.virusType.mailtrap", localVal);
    			case 5:
    				//spyware
    				return getLocaleMessage(logsRB,"msg.virusType.spyware", localVal);
    			case 6:
    				//dialer
    				return getLocaleMessage(logsRB,"msg.virusType.dialer", localVal); 
    			case 7:
    				//hack
    				return getLocaleMessage(logsRB,"msg.virusType.hack", localVal);    			
    			case 8:
    				return getLocaleMessage(logsRB,"msg.virusType.pass", localVal);
    			case 9:
    				//adware
    				return getLocaleMessage(logsRB,"msg.virusType.adware", localVal);
    			case 10:
    				//joke
    				return getLocaleMessage(logsRB,"msg.virusType.joke", localVal);    				
    			case 11:
    				//remote access
    				return getLocaleMessage(logsRB,"msg.virusType.remoteAccess", localVal);
    			case 12:
    				//others
    				return getLocaleMessage(logsRB,"msg.virusType.other", localVal);    				
    		}
    	}catch(Exception e){
    		debugLog.error(e.getMessage());
    	}
    	return "";
    }
    
    public String getTruncatedVirusName(){
		return "";
    }
    
    /**
     * Builds one CSV row in the column order of getHead for the same event type: time, action
     * summary, sender, recipient and subject, then the type-specific columns, then rule, rule
     * type, size, message ID, internal ID and scanner, ending in CRLF. Plain fields such as sender
     * and recipient are appended as they are, so a null prints as "null" and is not quoted.
     */
    public String getLine(int nEventType, Locale loc){
    	StringBuffer line = new StringBuffer();
    	line.append("\"");
    	line.append(TimeStr);
    	line.append("\"");
		line.append(",");		
		line.append(getSingleAction());
		line.append(",");
		line.append(sender);
		line.append(",");
		line.append(recipient);
		line.append(",");
		// The subject can hold commas or quotes, so it goes through the base class CSV helper
		// instead of being appended raw.
		line.append(transfer2CsvField(getTruncatedSub()));

		// Each case has to add exactly the columns getHead adds for the same type, or the header
		// and rows go out of step.
		switch( nEventType ){
			case 2:
				line.append(",");
				line.append("\"");
				line.append(getVirusname());
				line.append("\"");
				line.append(",");
				// Removes the "<br>" markers from the HTML form, leaving ';' between virus types
				// inside the single column.
				line.append(getTruncatedVirusType().replace("<br>", ""));
				break;
			case 3:
				line.append(",");				
				line.append(getSpamTypeStr());	
				break;
			case 4:
				line.append(",");
				line.append(getAttachName());
				break;
			case 5:
				line.append(",");
				line.append(getSizeStr());
				break;
			case 8:
				line.append(",");
	        	line.append(transfer2CsvField(getScanExcpStr()));
				break;        		
			case 9:
				line.append(",");
				line.append("\"");
				line.append(getWrsDetailedCategoryName());
				line.append("\"");
				line.append(",");
				line.append(getWrsReasonDes());
				line.append(",");
				{
					// Repeats the getWrsScoreDes bands but resolves text in the loc argument
					// instead of the record's locale. A NaN score matches no band and leaves this
					// column empty.
					float wrs_score = getWrsScore();
					if ( wrs_score == 71f )
						line.append(getLocaleMessage(logsRB, "query.policyEvts.wrsRisk.unknown", loc));
					else if ( wrs_score > 80f )
						line.append(getLocaleMessage(logsRB, "query.policyEvts.wrsRisk.safe", loc));
					else if ( wrs_score > 65f && wrs_score <= 80f )
						line.append(getLocaleMessage(logsRB, "query.policyEvts.wrsRisk.suspicious", loc));
					else if ( wrs_score > 50f && wrs_score <= 65f )
						line.append(getLocaleMessage(logsRB, "query.policyEvts.wrsRisk.verySuspicious", loc));
					else if ( wrs_score <= 50f )
						line.append(getLocaleMessage(logsRB, "query.policyEvts.wrsRisk.dangerous", loc));
				}        		
				break;
			case 10:
				line.append(",");
				line.append(getDkimAuthor());
				line.append(",");
				line.append(getDkimReason());  
				break;
			case 13:
				line.append(",");
				line.append("\"");
				line.append(getVirusname());
				line.append("\"");
				line.append(",");
				line.append(getTruncatedVirusType().replace("<br>", ""));
				break;
			case 15:
				line.append(",");
				line.append("\"");
				line.append(getVirusname());
				line.append("\"");
				line.append(",");
				line.append(getTruncatedVirusType().replace("<br>", ""));
				line.append(",");
				line.append(getSuspiciousTypeName());
				line.append(",");
				// The rating column is filled only for DTAS status 5 to 9, and any other status
				// prints the not-available text. Trace: status 7 with rating 2 prints
				// getDTASRatingName(2, loc), while status 4 prints "log.na".
				if(this.dtasStatus >= 5
						&& this.dtasStatus <= 9)
				{
					line.append(getDTASRatingName(dtasRating, loc));
				}
				else
				{
					line.append(getLocaleMessage(logsRB, "log.na", loc));
				}
				break;
			case 16:
				line.append(",");
				line.append("\"");
				line.append(getCCCADetection());
				line.append("\"");
				break;

			// These types add no extra columns and go straight to the shared trailing columns.
			case 1:
			case 6:
			case 7:
			case 11:
			case 12:
			case 14:
				break;
			default:
				line.setLength(0);
				break;
		}
		
		line.append(",");
		line.append(this.ruleName);
		line.append(",");
		line.append("\"");
		// Rule-type text is rendered in the record's own locale, not in loc. Embedded double
		// quotes are doubled so the quoted field stays a single CSV cell.
		line.append(getRuleTypeStr(localVal).replaceAll("\"", "\"\""));
		line.append("\"");

		line.append(",");
		line.append(getSizeStr());
    	line.append(",");
		line.append(getOriginalMsgId());
		line.append(",");
		line.append(id);
		line.append(",");
		line.append(scanner);
		
        if (line.length() > 0) line.append("\r\n");

        return line.toString();
    }
    
    /**
     * Uses the record's own locale for every locale-dependent column.
     */
    public String getLine(int nEventType){
        return getLine(nEventType, localVal);
    }

    /**
     * Static, so the header can be built before any record exists. Labels are resolved in loc
     * through logsRB, and the columns follow the same order and switch cases as getLine, so a type
     * added to one needs the same columns added to the other.
     */
    public static String getHead(int nEventType, Locale loc){
    	StringBuffer head = new StringBuffer("");
    	head.append(getLocaleMessage(logsRB, "query.policyEvts.results.tmstmp", loc));
    	head.append(",");
    	head.append(getLocaleMessage(logsRB, "query.policyEvts.results.action", loc));
    	head.append(",");
    	head.append(getLocaleMessage(logsRB, "query.policyEvts.results.sender", loc));
    	head.append(",");
    	head.append(getLocaleMessage(logsRB, "query.policyEvts.results.recipient", loc));
    	head.append(",");
    	head.append(getLocaleMessage(logsRB, "query.policyEvts.results.subj", loc));

    	switch( nEventType ){
			case 2:
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.virusName", loc));
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.virusType", loc));
				break;
			case 3:
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.spamType", loc));	
				break;
			case 4:
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.attmt", loc));
				break;
			case 5:
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.size", loc));
				break;
			case 8:
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.scanExcp", loc));
				break;
			case 9:
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.wrsCategory", loc));
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.wrsUrl", loc));
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.wrsRiskLevel", loc));
				break;
			case 10:
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.dkimAuthor", loc));
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.dkimReason", loc));
				break;
			case 13:
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.virusName", loc));
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.virusType", loc));
				break;
			case 15:
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.virusName", loc));
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.virusType", loc));
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.suspiciousType", loc));
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.riskLevel", loc));
				break;
			case 16:
				head.append(",");
				head.append(getLocaleMessage(logsRB, "query.policyEvts.results.CCCADetection", loc));
				break;
			case 1:
			case 6:
			case 7:
			case 11:
			case 12:
			case 14:
				break;
			default:
				head.setLength(0);
				break;
		}
    	head.append(",");
    	head.append(getLocaleMessage(logsRB, "query.policyEvts.results.rule", loc));
    	head.append(",");
    	head.append(getLocaleMessage(logsRB, "query.policyEvts.results.ruleType", loc));
		head.append(",");
		head.append(getLocaleMessage(logsRB, "query.policyEvts.results.originalSize", loc));
		head.append(",");
		head.append(getLocaleMessage(logsRB, "query.policyEvts.results.msgid", loc));
		head.append(",");
		head.append(getLocaleMessage(logsRB, "query.policyEvts.results.internalID", loc));
		head.append(",");
		head.append(getLocaleMessage(logsRB, "query.policyEvts.results.scanner", loc));
		
        if (head.length() > 0) head.append("\r\n");
        
        return head.toString();
    }
    
    /**
     * Returns true when this record sorts before target on the numbered field. A null string or
     * zero number on this record gives true even when target's value is also null or zero;
     * otherwise a null or zero target gives false. Unlisted field numbers return false. Trace on
     * field 0: timestamps 5 and 9 give true, 9 and 5 give false, and 0 and 0 give true.
     */
    public boolean littleThan(PolicyLogrec target,int sortField)
    {
        boolean result = false;
        switch(sortField)
        {
            case  0: //timestamp
                {
                    if (timestamp==0)
                        result = true;
                    else if (target.timestamp==0)
                        result = false;
                    else if (timestamp<target.timestamp)
                        result = true;
                }
            break;
            case  3: //ruleName
                {
                    if (ruleName==null)
                        result = true;
                    else if (target.ruleName==null)
                        result = false;
                    else if (ruleName.compareTo(target.ruleName)<0)
                        result = true;
                }
            break;    
            case  4: //virusname
                {                                                 
                    if (virusname==null)
                        result = true;
                    else if (target.virusname==null)
                        result = false;        
                    else if (virusname.compareTo(target.virusname)<0)
                        result = true;
                }                    
            break;                      
            case  5: //virusType
                {                                                 
                    if (virusType==null)
                        result = true;
                    else if (target.virusType==null)
                        result = false;        
                    else if (virusType.compareTo(target.virusType)<0)
                        result = true;
                }                    
            break;
            case  6: //subject
                {
                    if (subject==null)
                        result = true;
                    else if (target.subject==null)
                        result = false;
                    else if (subject.compareTo(target.subject)<0)
                        result = true;
                }                    
            break;             
            case  7: //spamType
                {                                                 
                    // A spamType of 0 is treated as missing and sorts first, the same rule the
                    // timestamp case applies.
                    if (spamType==0)
                        result = true;
                    else if (target.spamType==0)
                        result = false;        
                    else if (spamType<target.spamType)
                        result = true;
                }        
            break;
            case  8: //attachName
                {                                                 
                    if (attachName==null)
                        result = true;
                    else if (target.attachName==null)
                        result = false;        
                    else if (attachName.compareTo(target.attachName)<0)
                        result = true;
                }         
            break;
            case  9: //sender
                {                                                 
                    if (sender==null)
                        result = true;
                    else if (target.sender==null)
                        result = false;        
                    else if (sender.compareTo(target.sender)<0)
                        result = true;
                }        
            break;
            case  10: //recipient
                {                                                 
                    if (recipient==null)
                        result = true;
                    else if (target.recipient==null)
                        result = false;        
                    else if (recipient.compareTo(target.recipient)<0)
                        result = true;
                }        
            break;
            case  11: //size
                {                                                 
                    // Floats are compared with ==, so only an exact 0 size counts as missing. A
                    // size of 0.5 compares numerically.
                    if (this.size==0)
                        result = true;
                    else if (target.size==0)
                        result = false;        
                    else if (size<target.size)
                        result = true;
                }        
            break;            
            case 16: //id
        	{
	            	if (this.id==null)
	                    result = true;
	                else if (target.id==null)
	                    result = false;        
	                else if (id.compareTo(target.id)<0)
	                    result = true;
	        	}
        	break;            
            case  18: //wrsReasonDes
                {                                                 
                    if (wrsReasonDes==null)
                        result = true;
                    else if (target.wrsReasonDes==null)
                        result = false;        
                    else if (wrsReasonDes.compareTo(target.wrsReasonDes)<0)
                        result = true;
                }        
            break;  
            case  19: //wrsScore
                {                                                 
                    // The WRS score follows the same zero-first rule. The special value 71 gets no
                    // treatment here and sorts numerically between 70 and 72.
                    if (this.wrsScore==0)
                        result = true;
                    else if (target.wrsScore==0)
                        result = false;        
                    else if (wrsScore<target.wrsScore)
                        result = true;
                }        
            break;
            case  20: //dkimAuthor
                {                                                 
                    if (dkimAuthor==null)
                        result = true;
                    else if (target.dkimAuthor==null)
                        result = false;        
                    else if (dkimAuthor.compareTo(target.dkimAuthor)<0)
                        result = true;
                }        
            break;
            case  21: //dkimReason
                {                                                 
                    if (dkimReason==null)
                        result = true;
                    else if (target.dkimReason==null)
                        result = false;        
                    else if (dkimReason.compareTo(target.dkimReason)<0)
                        result = true;
                }        
            break;
            case  24: //CCCADetection
		    {                                                 
                if (CCCADetection==null)
                    result = true;
                else if (target.CCCADetection==null)
                    result = false;        
                else if (CCCADetection.compareTo(target.CCCADetection)<0)
                    result = true;
		    }          
            break;
            case  25: //wrsDetailedCategoryName
		    {                                                 
                if (wrsDetailedCategoryName==null)
                    result = true;
                else if (target.wrsDetailedCategoryName==null)
                    result = false;        
                else if (wrsDetailedCategoryName.compareTo(target.wrsDetailedCategoryName)<0)
                    result = true;
		    }          
            break;    
        }     
        
        return result;
    }
    
    /**
     * Returns the names in stored order, or an empty list for null or empty text. One leading ';'
     * is dropped first, as in getVirusname, so ";A;B" gives [A, B]. String.split removes trailing
     * empty strings, so "A;B;" also gives [A, B], while "A;;B" keeps an empty middle entry.
     */
    public List getVirusNameList()
    {
    	List list = new ArrayList();		
		String [] array = null;
		if(virusname==null || virusname.length() ==0)	 
		{
			return list;
		}
		if(virusname.charAt(0) == ';')
		{
        	array = virusname.substring(1,virusname.length()).split(";");
		}
		else
		{
			array = virusname.split(";"); 
		}
		// Copies the split array into a modifiable list, so callers can add to or remove from the
		// result without affecting virusname.
		for(int i=0; i<array.length; i++)
    	{    		
			list.add(array[i]);    		
    	} 
		
        return list;
    }

}
