/*
 * Models one mail-policy rule and converts it to and from a semicolon-delimited value string. The
 * route part (enabled flag, direction, version, sender and recipient address lists, exception
 * pairs) is handled here, while the attribute and action parts go to RuleAttribute and RuleAction,
 * or to RuleVirus when virusRule is set. parseValue and serializeValue run the same three stages
 * in the same order: common, attribute, action. Each parse stage consumes its segment and returns
 * the remainder, and getAttrValue and getActionValue skip earlier segments so one part can be
 * restored alone. The remaining methods build localized summary text for the UI or validate the
 * rule, leaving the failure message in integrityErrorString.
 */
package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.IMSSUIDate;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Model of a policy rule.
 * NOTE: When stored, the rule is serialized into the encoded value string.
 * 
 *
 */
public class Rule extends BaseObject {
	
	/**
	 * The address lists and the exception list must exist before clear() runs, because clear()
	 * calls clear() on each of them and would throw on a null entry.
	 */
	public Rule(Locale localVal_){
		for(int j=0;j<ROUTETYPENUM;++j){
			for(int i=0;i<ADDRTYPENUM;++i){
				addrListArray[j][i] = new ArrayList();
			}
		}
		exceptionPairList = new ArrayList();
		
		clear();
		setLocale(localVal_);
	}
	
	/**
	 * Restores defaults: direction 1, sender "anyone" on, recipient "anyone" off, enabled, empty
	 * strings and zero ids. The virus, attribute and action objects and all lists are emptied in
	 * place rather than replaced.
	 */
	public void clear(){
		changed = false;
		virus.clear();
		attribute.clear();
		action.clear();	
		
		value = "";
		ruleInfoLevel = 0;
		ruleId = 0;
		versionNumber = 0;
		creationTime = "";  // biz
		lastModifyTime = "";     // biz
		createBy = "";  // biz
		modifyBy = "";   // biz
		virusRule = false;
		
		routeDirection = 1;	// 1 inbound , 2 outbound, 3 inner, 4 POP3, 5 any to any
		// for any to any, it's true if any to any and some priority.
		senderAnyoneSelected = true;
		recipientsAnyoneSelected = false;
		
		for(int j=0;j<ROUTETYPENUM;++j){
			for(int i=0;i<ADDRTYPENUM;++i){
				addrListArray[j][i].clear();
			}
		}
		
		exceptionPairList.clear();
		
		enabled = true;
		ruleName = "";
		ruleOrder = "";				
		ruleNotes = "";
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public int getInfoLevel() {
		return ruleInfoLevel;
	}

	public void setInfoLevel(int infoLevel) {
		// Only raises the level, so it holds the highest value passed since the last clear(). For
		// example, with a current level of 2, passing 1 leaves 2 and passing 3 gives 3.
		if (this.ruleInfoLevel < infoLevel)
			this.ruleInfoLevel = infoLevel;
	}


	public int getRuleId() {
		return ruleId;
	}
	
	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public int getPolicyId() {
		return policyId;
	}
	
	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}

	public int getVersionNumber() {
		return versionNumber;
	}
	
	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}
	
	public  String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	
	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}


	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getModifyBy() {
		return modifyBy;
	}

	public void setModifyBy(String modifyBy) {
		this.modifyBy = modifyBy;
	}
	
	public boolean isVirusRule() {
		return virusRule;
	}

	public void setVirusRule(boolean virusRule) {
		this.virusRule = virusRule;
	}
	
	/**
	 * Get addrlist
	 * @param direction 0 for to, 1 for from
	 * @param addrType 0 for input, 1 for ldap, 2 for group
	 * @return
	 */
	public ArrayList getAddrList(int direction, int addrType){
		// Returns the stored list itself, so entries a caller adds or removes change the rule
		// directly. An index above 1 or 2 throws ArrayIndexOutOfBoundsException.
		return addrListArray[direction][addrType];
	}

	public ArrayList getExceptionPairList() {
		return exceptionPairList;
	}
	
	
	public int getDirection(){
		return routeDirection;
	}
	
	/**
	 * @param direction : 1 for inbound, 2 for outbound, 3 for inner, 4 for pop3, 5 for any2any
	 */
	public void setDirection(int direction){
		routeDirection = direction;
	}
	
	public void switchFromToAddr(){
		ArrayList tmp;
		// Swaps the list references for each address type between row 0 and row 1. The anyone
		// flags and the exception pairs are left as they are.
		for(int i=0;i<ADDRTYPENUM;++i){
			tmp = addrListArray[0][i];
			addrListArray[0][i] = addrListArray[1][i];
			addrListArray[1][i] = tmp;
		}
	}
	
	public boolean getRuleEnabled(){
		return enabled;
	}
	
	public void setRuleEnabled(boolean ena){
		enabled = ena;
	}
	
	public String getRuleName(){
		return ruleName;
	}
	
	public void setRuleName(String name){
		ruleName = name;
	}
	
	public String getRuleOrder(){
		return ruleOrder;
	}
	
	public void setRuleOrder(String order){
		ruleOrder = order;
	}
	
	public String getRuleNotes(){
		return ruleNotes;
	}
	
	public void setRuleNotes(String notes){
		ruleNotes = notes;
	} 
	
	public String getCreateInfo(HttpServletRequest request){
		try{
			// creationTime is expected in the yyyy-MM-dd HH:mm:ss form of the shared formatter.
			// Any failure, such as an empty or differently shaped string or a null request, is
			// caught and the raw text plus the creator is returned instead.
			Date d = format.parse(creationTime);
			IMSSUIDate sDate = new IMSSUIDate(request.getLocale(), d, IMSSUIDate.DATE_TIME);
			return sDate.getSDate() + " " + createBy;
		}catch(Exception e){
			debugLog.error(e.getMessage());
			return creationTime + " " + createBy;
		}
	}
	
	public String getModifiedInfo(HttpServletRequest request){
		try{
			// Same conversion as getCreateInfo, applied to the last-modified time and the
			// modifier.
			Date d = format.parse(lastModifyTime);
			IMSSUIDate sDate = new IMSSUIDate(request.getLocale(), d, IMSSUIDate.DATE_TIME);
			return sDate.getSDate() + " " + modifyBy;
		}catch(Exception ex){
			debugLog.error(ex.getMessage());
			return lastModifyTime + " " + modifyBy;
		}
	}
	
	/**
     * Parse a raw value into its sub-objects. Returns false if parsing fails.
     */
	public boolean parseValue(){
		// Each stage returns the unread tail of the string, or null on failure, which ends the
		// chain. Earlier stages have already filled fields by then, so a failed parse can leave
		// the rule partly overwritten.
		String str = value;
		if((str = parseCommonField(str)) == null){
			debugLog.debug("parse rule common field failed.");
			return false;
		}
		if((str = parseAttributeField(str)) == null){
			debugLog.debug("parse rule attribute field failed.");
			return false;
		}
		if((str = parseActionField(str)) == null){
			debugLog.debug("parse rule action field failed.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Just quick parse enabled filter list
	 * 
	 * @return
	 */
	public boolean quickParseBlobFramework(){
		// Shares the common-field step with parseValue but stops after the attribute segment. For
		// non-virus rules only the enabled filter list is read, while virus rules still go through
		// the full virus attribute parse.
		String str = value;
		if((str = parseCommonField(str)) == null){
			debugLog.debug("parse rule common field failed.");
			return false;
		}
		if((str = quickParseEnabledFilterList(str)) == null){
			debugLog.debug("parse rule attribute field failed.");
			return false;
		}
		
		return true;
	}
	
	/**
     * Serialize from all state of sub-objects.
     */
	public boolean serializeValue(){
		// value is blanked first and reassigned only after all three stages succeed, so after a
		// failure getValue() returns an empty string.
		value = "";
		String str = value;
		
		// 正常条件下是不应该到达这里的
		// 但是不排除就是有改变route到POP3的可能。
		adjustPOP3Blob();
		
		// adjustPOP3Blob has already trimmed a POP3 rule's attribute and action settings by this
		// point. The stages then append common, attribute and action data in the order parseValue
		// reads them back.
		if((str = serializeCommonField(str)) == null)
			return false;
		if((str = serializeAttributeField(str)) == null)
			return false;
		if((str = serializeActionField(str)) == null)
			return false;
		
		value = str;
		return true;
	}
	
	public boolean isNonePOP3SettingChecked(){		
		// Only the attribute and action objects are asked; the virus settings take no part in this
		// check.
		if(this.attribute.isNonePOP3SettingChecked())
			return true;
		if(this.action.isNonePOP3SettingChecked())
			return true;
		
		return false;
	}
	
	private void adjustPOP3Blob(){
		// Direction 4 is POP3; no other direction changes the attribute or action settings here.
		if(routeDirection == 4){
			attribute.adjustForPOP3Rule();
			action.adjustForPOP3Rule();
		}
	}
	
	/**
	 ** Restore Route from value -- through Blob parsing 
	 */

	public boolean restoreRouteFromValue() {
		String str = value;
		// Re-reads only the route segment, refilling the address lists, anyone flags and exception
		// pairs; the returned remainder is discarded.
		if ((str = parseCommonField(str)) == null)
			return false;
		return true;
	}
	
		 /**
		 ** Restore Attribute from value
		 */
	public boolean restoreAttrFromValue() {
		String str;
		// getAttrValue finds the attribute segment by counting separators, without the group-name
		// lookups parseCommonField makes. Exceptions it throws on a malformed value are not caught
		// here.
		if ((str = getAttrValue()) == null)
			return false;
		
		debugLog.debug("AttrValue="+str);
		if ((str = parseAttributeField(str)) == null)
			return false;
		
		return true;
	}

		 /**
		 ** Restore Action
		 */
	public boolean restoreActionFromValue() {
		String str;
		// getActionValue runs getAttrValue itself and then skips the attribute segment, so the
		// route part is walked again on every call.
		if ((str = getActionValue()) == null) 
			return false;
		
		debugLog.debug("ActionValue="+str);
		if ((str = parseActionField(str)) == null) 
			return false;
		
		return true;
	}
	
	public RuleVirus getVirus(){
		return virus;
	}
	
	public RuleAttribute getAttribute(){
		return attribute;
	}
	
	public RuleAction getAction(){
		return action;
	}
	
	public String getFromSummary(){
		// Shows the first entry of the first non-empty sender list, checked in the order typed,
		// LDAP, group. A group entry shows the text after its first colon, or the whole string
		// when it has none (indexOf gives -1, and -1 + 1 = 0). " ..." is added when the three
		// lists hold more than one entry together. For example, no typed entries, two LDAP entries
		// and one group give the first LDAP entry plus " ...".
		String value = "";
		int sizeInput = addrListArray[1][0].size();
		int sizeLDAP = addrListArray[1][1].size();
		int sizeGroup = addrListArray[1][2].size();
		if(sizeInput > 0){
			value = value + (String)addrListArray[1][0].get(0);
		}else if(sizeLDAP > 0){
			value = value + (String)addrListArray[1][1].get(0);
		}else if(sizeGroup > 0){
			String idNameStr = (String)addrListArray[1][2].get(0);
			String nameStr = idNameStr.substring(idNameStr.indexOf(':') + 1);
			value = value + nameStr;
		}
		if((sizeInput + sizeLDAP + sizeGroup) > 1){
			value = value + " ...";
		}
		
		return value;
	}
	
	public String getToSummary(){
		// Same as getFromSummary, but reads the recipient row 0.
		String value = "";
		int sizeInput = addrListArray[0][0].size();
		int sizeLDAP = addrListArray[0][1].size();
		int sizeGroup = addrListArray[0][2].size();
		if(sizeInput > 0){
			value = value + (String)addrListArray[0][0].get(0);
		}else if(sizeLDAP > 0){
			value = value + (String)addrListArray[0][1].get(0);
		}else if(sizeGroup > 0){
			String idNameStr = (String)addrListArray[0][2].get(0);
			String nameStr = idNameStr.substring(idNameStr.indexOf(':') + 1);
			value = value + nameStr;
		}
		if((sizeInput + sizeLDAP + sizeGroup) > 1){
			value = value + " ...";
		}
		
		return value;
	}
	
	public int getExceptionSize(){
		return exceptionPairList.size();
	}
	
	public String getExceptionFromSummary(){
		// Returns the name shown for the first pair's from side, or "" when there are no exception
		// pairs.
		String value = "";
		if(exceptionPairList.size() > 0){
			ExceptionPair excp = (ExceptionPair)exceptionPairList.get(0);
			value = value + excp.getFrom().getNameString();
		}
		
		return value;
	}
	
	public String getExceptionToSummary(){
		// Returns the first pair's to name, followed by " ..." when more than one pair exists.
		String value = "";
		if(exceptionPairList.size() > 0){
			ExceptionPair excp = (ExceptionPair)exceptionPairList.get(0);
			value = value + excp.getTo().getNameString();
		}
		if(exceptionPairList.size() > 1){
			value = value + " ...";
		}
		
		return value;
	}
	
	public ArrayList getAttributeList(){
		// Every recognized criterion code adds two entries: a localized label, then a detail
		// string that is either "...", "" or a built comparison. Empty codes are skipped, codes
		// without a case add nothing, and a non-numeric code throws NumberFormatException from
		// parseInt.
		ArrayList list = new ArrayList();
		
		for(int i=0;i<attribute.getSelectedCriteria().length;++i){
			String str = attribute.getSelectedCriteria()[i];
			if(str.length() > 0){
				String attrStr = "";
				switch(Integer.parseInt(str)){
				case 2:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.attTrueCri"));
					list.add("...");
					break;
				case 3:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.attMIMECri"));
					list.add("...");
					break;
				case 4:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.attNameCri"));
					list.add("...");
					break;
				case 5:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.attNumCri"));
					// Condition 1 adds the "greater" text, 2 adds the "less" text, and any other
					// value adds neither. The number follows with a space on each side; condition
					// 1 with 3 attachments gives "<greater> 3 ".
					if(attribute.getAttachNumCond() == 1){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.greater");
					}else if(attribute.getAttachNumCond() == 2){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.less");
					}
					attrStr = attrStr + " " + Integer.toString(attribute.getAttachNum()) + " ";
					list.add(attrStr);
					break;
				case 6:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.sizeCri"));
					if(attribute.getMsgSizeCond() == 1){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.greater");
					}else if(attribute.getMsgSizeCond() == 2){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.less");
					}
					attrStr = attrStr + " " + Integer.toString(attribute.getMsgSize()) + " ";
					// Unit 3, 2 and 1 select the MB, KB and B texts; any other unit leaves the
					// size without a unit.
					if(attribute.getMsgSizeUnit() == 3){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.MB");
					}else if(attribute.getMsgSizeUnit() == 2){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.KB");
					}else if(attribute.getMsgSizeUnit() == 1){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.B");
					}
					list.add(attrStr);
					break;
				case 7:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.attSizeCri"));
					if(attribute.getAttachSizeCond() == 1){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.greater");
					}else if(attribute.getAttachSizeCond() == 2){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.less");
					}
					attrStr = attrStr + " " + Integer.toString(attribute.getAttachSize()) + " ";
					if(attribute.getAttachSizeUnit() == 3){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.MB");
					}else if(attribute.getAttachSizeUnit() == 2){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.KB");
					}else if(attribute.getAttachSizeUnit() == 1){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.B");
					}
					list.add(attrStr);
					break;
				case 8:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.spamCri"));
					list.add("...");
					break;
				case 9:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.subMatchCri"));
					list.add("...");
					break;
				case 10:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.subBlankCri"));
					list.add("");
					break;
				case 11:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.bodyMatchCri"));
					list.add("...");
					break;
				
				case 12:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.hdrMatchCri"));
					list.add("...");
					break;
				
				case 13:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.attContMatchCri"));
					list.add("...");
					break;
				
				case 14:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.rcptNumCri"));
					if(attribute.getRcptNumCond() == 1){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.greater");
					}else if(attribute.getRcptNumCond() == 2){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.less");
					}
					attrStr = attrStr + " " + Integer.toString(attribute.getRcptNum()) + " ";
					list.add(attrStr);
					break;
				
				case 15:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.msgTimeCri"));
					// Method 1 adds the "within" text and 2 the "except" text. The first range's
					// summary follows, plus " ..." when several ranges exist.
					if(attribute.getTimeRangeMatchMethod() == 1){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.within");
					}else if(attribute.getTimeRangeMatchMethod() == 2){
						attrStr = attrStr + policyRB.getMessage(localVal, "ruleDetail.desc.except");
					}
					if(attribute.getTimeRangeList().size() > 0){
						attrStr = attrStr + " " + ((TimeRange)attribute.getTimeRangeList().get(0)).getSummary();
					}
					if(attribute.getTimeRangeList().size() > 1){
						attrStr = attrStr + " ...";
					}
					list.add(attrStr);
					break;
					
				case 16:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.phishCri"));
					list.add("");
					break;

				case 17:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.wrsCri"));
					list.add("...");
					break;
					
				case 19:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.pwdProtectedCri"));
					list.add("");
					break;

				case 20:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.encryptedCri"));
					list.add("");
					break;
					
				case 22:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.antiSpoofCri"));
					list.add("");
					break;
					
				case 23:
					list.add(policyRB.getMessage(localVal, "ruleDetail.desc.complianceTemplateCri"));
					// The detail for compliance criteria is the comma-joined template names built
					// by getCompTemplatesStr.
					list.add(getCompTemplatesStr());
					break;
					
				default:
					break;
				}
			}
		}
		
		return list;
	}
	
	private String getCompTemplatesStr(){
		// A failure to load the template list is only logged. templateList then stays null, and
		// only the built-in codes "0" to "4" can be named.
		ArrayList<String> templates = attribute.getComplianceTemplates();
		ArrayList<ComplianceTemplate> templateList = null;
		try {			
			templateList = ComplianceTemplateInterface.getComplianceTemplates();
		} catch (Exception ex) {
			debugLog.error("getComplianceTemplates error:"+ex.getMessage());
		}
		// Sorts the list returned by getComplianceTemplates in place. The loop then walks it from
		// last to first and prepends each name, so the result reads in ascending order.
		Collections.sort(templates);
		String resultStr = "";
		String tIndexStr = "";
		String tStr = "";
		for( int tIndex = templates.size() -1; tIndex>=0; tIndex--){
			tIndexStr = templates.get(tIndex);
			if(tIndexStr != null && tIndexStr.trim().length()>0){
				if(tIndexStr.equals("0")){
					tStr = policyRB.getMessage(localVal, "compliance.templateName.GLBA");
				}else if(tIndexStr.equals("1")){
					tStr = policyRB.getMessage(localVal, "compliance.templateName.HIPAA");
				}else if(tIndexStr.equals("2")){
					tStr = policyRB.getMessage(localVal, "compliance.templateName.PCI.DSS");
				}else if(tIndexStr.equals("3")){
					tStr = policyRB.getMessage(localVal, "compliance.templateName.SB.l386");
				}else if(tIndexStr.equals("4")){
					tStr = policyRB.getMessage(localVal, "compliance.templateName.US.PII");
				}else if(templateList!=null){
					for(int i=0; i<templateList.size(); i++){
						if(templateList.get(i).getGlobalName().equals(tIndexStr)){							
							tStr = templateList.get(i).getDisplayName();
						}
					}
				}
				// Comma handling example: sorted codes "0","2" give "<PCI.DSS>" at index 1 and
				// then ",<PCI.DSS>" since 1 > 0; index 0 gives "<GLBA>,<PCI.DSS>".
				resultStr = tStr + resultStr;
				if(tIndex>0){
					resultStr = "," + resultStr;
				}
			}
		}
		
		return resultStr;
	}
	
	public ArrayList getActionList(){
		ArrayList list = new ArrayList();
		RuleAction action;
		// Virus rules describe the virus object's default action; other rules describe this rule's
		// own action.
		if(this.virusRule){
			action = virus.defaultAction;
		}else{
			action = this.action; 
		}
		// Each recognized selected action code adds one localized line. Empty codes are skipped
		// and unlisted codes add nothing.
		for(int i=0;i<action.getSelectedActions().length;++i){
			String str = action.getSelectedActions()[i];
			if(str.length() > 0){
				String actionStr = "";
				switch(Integer.parseInt(str)){
				case 0:
					actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actArchive");
					list.add(actionStr);
					break;
				case 4:
					// For virus rules the text depends on the default virus action type and its
					// delete sub-type, and a line is added only when some text was chosen. Both
					// branches end in break, so control never falls into case 7.
					if(this.virusRule){
						if(virus.defaultVirusActionType.equals("activeAction")){
							actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actActiveAction");
						}else if(virus.defaultVirusActionType.equals("clean")){
							if(virus.defaultVirusCleanDeleteType.equals("deleteMatch")){
								actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actCleanDeleteMatch");
							}else if(virus.defaultVirusCleanDeleteType.equals("deleteAll")){
								actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actCleanDeleteAll");
							}
						}else if(virus.defaultVirusActionType.equals("delete")){
							if(virus.defaultVirusDeleteType.equals("deleteMatch")){
								actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actDeleteMatch");
							}else if(virus.defaultVirusDeleteType.equals("deleteAll")){
								actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actDeleteAll");
							}
						}
						if(actionStr.length() > 0)
							list.add(actionStr);
						break;
					}else{
						if(action.getDeleteAttchType().equals("deleteAll")){
							actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actDeleteAll");
						}else if(action.getDeleteAttchType().equals("deleteMatch")){
							actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actDeleteMatch");
						}
						list.add(actionStr);
						break;
					}
				case 7:
					actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actTagSub");
					list.add(actionStr);
					break;
				case 8:
					actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actInsStamp");
					list.add(actionStr);
					break;
				case 9:
					actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actBcc");
					actionStr = actionStr + " " + action.getBccAddr();
					list.add(actionStr);
					break;
				case 10:
					actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actSendNoti");
					list.add(actionStr);
					break;
				case 12:
					actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actPostPone");
					list.add(actionStr);
					break;
				
				case 17:
					actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actInsSafeStamp");
					list.add(actionStr);
					break;
	
				case 18:
					actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actXheader");
					list.add(actionStr);
					break;
					
				case 21:
					actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actIbeEncryption");
					actionStr = actionStr  + " " ;
					list.add(actionStr);
					break;
					
				default:
					break;
				}
			}
		}
		
		String actionStr = "";
		// The intercept code adds one more line. Code 15 ("no intercept") is listed only when no
		// other action produced a line, and a non-numeric intercept value throws
		// NumberFormatException.
		switch(Integer.parseInt(action.getIntercept())){
		case 1:
			actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actDelete");
			list.add(actionStr);
			break;
		case 2:
			actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actQt");
			list.add(actionStr);
			break;
		case 3:
			actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actReAddr");
			actionStr = actionStr + " " + action.getChangedRecp();
			list.add(actionStr);
			break;
		case 11:
			actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actHandoff");
			actionStr = actionStr + " " + action.getHandoffHost() + ":" + action.getHandoffPort();
			list.add(actionStr);
			break;
		case 15:
			actionStr = actionStr + policyRB.getMessage(localVal, "ruleDetail.desc.actNoIntercept");
			if(list.size() == 0)
				list.add(actionStr);
			break;
		default:
			break;
		}
		
		// A BATV reject setting of "on" discards every line gathered so far and leaves only the
		// BATV reject text.
		if(action.getBatvRejectAction().equals("on")){
			list.clear();
			list.add(this.policyRB.getMessage(this.localVal, "ruleDetail.desc.batvReject"));
		}
		
		// These notes are added after the BATV step, so for virus rules they remain even when the
		// list was just cleared.
		if(this.virusRule){
			if(this.virus.isEnableVirusMassMailAction()){
				list.add(policyRB.getMessage(localVal, "ruleDetail.desc.massmailingCustomize"));
			}
			if(this.virus.isEnableVirusSpywareAction()){
				list.add(policyRB.getMessage(localVal, "ruleDetail.desc.spywareCustomize"));
			}
			if(this.virus.isEnableVirusIntellitrapAction()){
				list.add(policyRB.getMessage(localVal, "ruleDetail.desc.intellitrapCustomize"));
			}
		}

		
		return list;
	}
	
	/**
	 * Cuts out the attribute part of the value.
	 * @return
	 */
	public String getAttrValue(){
		// Finds the third ';', which ends the enabled, direction and version fields. Each of the
		// six address lists (2 rows by 3 types) is then skipped as a count field plus that many
		// entries. A count of 0 is followed by one extra ';', which index++ steps over, matching
		// the "0;;" that serializeCommonField writes.
		int skiped = 0;
		int index = 0;
		while(index < value.length()){
			if(value.charAt(index) != ';'){
				index ++;
				continue;
			}
			skiped++;
			if(skiped == 3){
				break;
			}
			index++;
		}
		
		index++;
		int num;
		// skip the six address lists
		for(int i=0;i<6;++i){
			// Example: at "1;*@*;0;;", num is 1, index moves past "1;" and then past "*@*;"; the
			// next list reads 0, moves past "0;", and index++ skips the empty ";".
			num = Integer.parseInt(value.substring(index, value.indexOf(';',index)));
			index = value.indexOf(';',index) + 1;
			if(num == 0){
				index++;
			}else{
				for(int j=0;j<num;++j){
					index = value.indexOf(';',index) + 1;
				}
			}
		}
		
		// skip the exception pairs
		int excpNum = Utility.getIntFromStr(value.substring(index, value.indexOf(';',index)));
		index = value.indexOf(';',index) + 1;
		if(excpNum == 0){
			index++;
		}else{
			for(int i=0;i<excpNum;++i){
				for(int j=0;j<4;++j){
					index = value.indexOf(';',index) + 1;
				}
			}
		}
			
		return value.substring(index);
	}
	
	/**
	 * 剪切出ActionValue的场合
	 * @return
	 */
	public String getActionValue(){
		// Skips the first field of the attribute segment and reads the next field as the number of
		// entries that follow.
		String strLeft = getAttrValue();
		int index = strLeft.indexOf(';') + 1;
		int num = Integer.parseInt(strLeft.substring(index, strLeft.indexOf(';',index)));
		index = strLeft.indexOf(';',index) + 1;
		strLeft = Utility.getUTF8TailSubString(strLeft, index);
		
		// Each entry is two fields, a length field, then that many characters plus one separator.
		// For example, "a;b;3;xyz;" moves past "a;" and "b;", reads 3, and then jumps 3 + 1
		// characters past "xyz;".
		for(int i=0;i<num;++i){
			index = strLeft.indexOf(';') + 1;
			index = strLeft.indexOf(';',index) + 1;
			int size = Integer.parseInt(strLeft.substring(index, strLeft.indexOf(';',index)));
			index = strLeft.indexOf(';',index) + 1;
			index = index + size + 1;
			strLeft = Utility.getUTF8TailSubString(strLeft, index);
		}
		
		return strLeft;
	}
	
	public String getIntegrityErrorString(){
		return integrityErrorString;
	}
	
	public int getVirusActionErrorType(){
		return virus.getActionErrorType();
	}
	
	public boolean checkRouteIntegrity(Locale locale){
		// The anyone flags are kept in the UI's sender and recipient sense, and parseCommonField
		// swapped them for outbound rules. Case 2 therefore swaps them back and, with no break,
		// falls into case 1, so rs applies to row 0 and ss to row 1.
		boolean rs = this.isRecipientsAnyoneSelected();
		boolean ss = this.isSenderAnyoneSelected();
		
		switch (this.routeDirection) {
		case  2: { boolean tmp = rs; rs=ss; ss=tmp; }
		case  1:
			// When a side is not set to "anyone", at least one of its three lists must hold an
			// entry. The recipient side is checked first, so only its message is reported when
			// both sides fail.
			if ( !rs &&  getAddrList(0,0).size() == 0 &&  getAddrList(0,1).size() == 0 &&  getAddrList(0,2).size() == 0 ){
				integrityErrorString = errorsRB.getMessage(locale, "errors.policy.addr.promptRcpt");
				return false;
			}
			if ( !ss &&  getAddrList(1,0).size() == 0 &&  getAddrList(1,1).size() == 0 &&  getAddrList(1,2).size() == 0 ){
				integrityErrorString = errorsRB.getMessage(locale, "errors.policy.addr.promptSender");
				return false;
			}
			break;
		case 3:
	    	// Inner rules need only row 0, because serializeCommonField writes row 0's lists for
	    	// both rows of an inner rule. Other directions pass without route checks.
	    	if ( getAddrList(0,0).size() == 0 &&  getAddrList(0,1).size() == 0 &&  getAddrList(0,2).size() == 0 ) {
	    		integrityErrorString = errorsRB.getMessage(locale, "errors.policy.addr.promptToFromAddr");
	    		return false;
	    	}
	    	break ;
		default : break ;
		}

		return true;
	}
	
	public boolean checkAttributeIntegrity(Locale locale){
		// Virus rules are checked only by the virus object and other rules only by the attribute
		// object; the failing object's message is copied so getIntegrityErrorString can show it.
		if (virusRule) {
			if(!virus.checkAttributeIntegrity(locale)){
				integrityErrorString = virus.getIntegrityErrorString();
				return false;
			}
		} else {
			if (!attribute.checkIntegrity(locale)) {
				integrityErrorString = attribute.getIntegrityErrorString();
	    		return false ;
			}
			
		}
		
		return true;
	}
	
	public boolean checkActionIntegrity(Locale locale){
		// Same split as checkAttributeIntegrity, applied to the action settings.
		if (virusRule) {
			if (!virus.checkActionIntegrity(locale)) {
				integrityErrorString = virus.getIntegrityErrorString();
				return false;
			}
		}else {
			if ( !action.checkIntegrity(locale) ) {
				integrityErrorString = action.getIntegrityErrorString();
				return false ;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns 0 when valid, 1 for a bad name or order, and 2 for overlong notes; checking stops at
	 * the first failure. The name must trim to 1 to 256 characters, so "  " fails with 1.
	 */
	public int checkConfirmIntegrity(Locale locale){
		
		int len = ruleName.trim().length();
		
		if (len == 0) {
			integrityErrorString = errorsRB.getMessage(locale, "errors.policy.invalidRuleName");
			return 1;
		}else if (len > 256) {
			integrityErrorString = errorsRB.getMessage(locale, "errors.policy.longRuleName");
			return 1;
		}
		
		int order = Utility.getIntFromStr(ruleOrder);
		
		// The order must parse to a positive number, except that the values -50 and -75 are also
		// accepted.
		if( ( order != -50 ) && ( order != -75 ) && ( order <= 0 || order > Integer.MAX_VALUE ) ){
			integrityErrorString = errorsRB.getMessage(locale, "errors.policy.invalidRuleOrder");
			return 1;
		}
		
		if(ruleNotes.length() > 1000){
			integrityErrorString = errorsRB.getMessage(locale, "errors.policy.longRuleNotes");
			return 2;
		}
		
		return 0;
	}
	
	public int getShownAction(){
		// For virus rules, shown action 4 becomes 100 when the default virus action type is
		// "activeAction" and 5 when it is "clean"; any other type keeps 4.
		int actionShown = 0;
		if(virusRule){
			actionShown = virus.defaultAction.getShownAction();
			if(actionShown == 4){
				if(virus.defaultVirusActionType.equals("activeAction")){
					actionShown = 100;
				}else if(virus.defaultVirusActionType.equals("clean")){
					actionShown = 5;
				}
			}
		}else{
			actionShown = action.getShownAction();
		}
		return actionShown;
	}
	
	public boolean isHasMultiActions(){
		// Asks the virus default action for virus rules and the rule's own action otherwise.
		return virusRule?virus.defaultAction.isHasMultiActions():action.isHasMultiActions();
	}
	
	public boolean isUsedAddressGroup(int id){
		int group_id;
		// check recipient filters
		for(int i=0;i<ROUTETYPENUM;++i){
			ArrayList list = addrListArray[i][2];
			for(int j=0;j<list.size();++j){
				String groupStr = (String)list.get(j);
				// Group entries have the "id:name" form, or a bare id when the name lookup failed.
				group_id = Utility.getIntFromStr(groupStr.indexOf(":") < 0 ? groupStr : groupStr.substring(0, groupStr.indexOf(":")));
				
				if(group_id == id){
					return true;
				}
			}
		}
		
		// check exception
		for(int i=0;i<exceptionPairList.size();++i){
			ExceptionPair excp = (ExceptionPair)exceptionPairList.get(i);
			if(excp.getFrom().getType() == 2 && excp.getFrom().getGroupId() == id){
				return true;
			}
			if(excp.getTo().getType() == 2 && excp.getTo().getGroupId() == id){
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isUsedKeyword(int id){
		return attribute.isUsedKeyword(id);
	}
	
	// Parse common field from the value
	// If failed, it means the input value is invalid
	public String parseCommonField(String str){
		// Expected layout: enabled;direction;version; then six lists of "count;" plus count
		// "entry;" fields (a count of 0 is followed by one empty field), then the exception count
		// and "fromType;from;toType;to;" per pair. For example, "1;1;0;1;*@*;0;;0;;0;;0;;0;;0;;"
		// yields enabled, direction 1, version 0, recipients ["*@*"], all other lists empty, no
		// exceptions, and an empty remainder.
		String strLeft = str;
		String[] name = new String[1];
		
		// The lists are emptied before any reading, so they are left partly filled if parsing
		// stops partway through.
		for(int i=0;i<ROUTETYPENUM;++i){
			for(int j=0;j<ADDRTYPENUM;++j){
				addrListArray[i][j].clear();
			}
		}
		
		// A missing ';' makes indexOf return -1 and substring throw, and a non-number makes
		// parseInt throw. Both are caught below, and the method returns null.
		try{
			// Get route enable state
			int index = strLeft.indexOf(";");
			String tempStr = strLeft.substring(0, index);
			// Only 1 and 0 are accepted for the enabled field; any other number logs an error and
			// returns null.
			if(Integer.parseInt(tempStr) == 1){
				this.enabled = true;
			}else if(Integer.parseInt(tempStr) == 0){
				this.enabled = false;
			}else{
				debugLog.error("get enabled or not state from blob failed, it's value=" + tempStr);
				return null;
			}
			strLeft = strLeft.substring(index + 1);
			debugLog.debug("enabled=" + this.enabled);
			
			// Get route direction
			index = strLeft.indexOf(";");
			tempStr = strLeft.substring(0, index);
			this.routeDirection = Integer.parseInt(tempStr);
			strLeft = strLeft.substring(index + 1);
			debugLog.debug("routeDirection=" + this.routeDirection);
	
			// Get version number
			index = strLeft.indexOf(";");
			tempStr = strLeft.substring(0, index);
			this.versionNumber = Integer.parseInt(tempStr);
			strLeft = strLeft.substring(index + 1);
			debugLog.debug("versionNumber=" + this.versionNumber);
			
			// Get from, to address list
			for(int i=0;i<ROUTETYPENUM;++i){
				for(int j=0;j<ADDRTYPENUM;++j){
					// Get the size of current address list
					index = strLeft.indexOf(";");
					tempStr = strLeft.substring(0, index);
					int size = Integer.parseInt(tempStr);
					strLeft = strLeft.substring(index + 1);
					
					// An empty list is stored as "0;;", so after the count one more separator
					// character is dropped.
					if(size == 0){
						strLeft = strLeft.substring(1);
						continue;
					}
					
					for(int k=0;k<size;++k){
						index = strLeft.indexOf(";");
						tempStr = strLeft.substring(0, index);
						// For groups only the id is stored. It is turned into "id:name" for the
						// UI, but if the name lookup fails the bare id is kept.
						if(j == 2){			// add id:groupname's pair to list
							int group_id = Integer.parseInt(tempStr);
							// getAddrGroupName is treated as successful only when it returns 1 and
							// fills name[0]. On failure the entry keeps the bare id string.
							if(AddressGroupDAO.getAddrGroupName(group_id, name) != 1){
								debugLog.debug("Get address group content failed in parseCommonField() in Rule.java.");
							}else{
								tempStr = group_id + ":" + name[0];
							}
						}
						
						addrListArray[i][j].add(tempStr);
						
						strLeft = strLeft.substring(index + 1);
					}
				}
			}
			
			// adjust send set anyone state
			if(addrListArray[1][0].size() == 1 && addrListArray[1][0].get(0).equals("*@*") && 
			   addrListArray[1][1].size() == 0 && 
			   addrListArray[1][2].size() == 0	){
				// The anyone flag is not stored in the value; it is derived here. It is true only
				// when the row holds exactly the single typed entry "*@*" and no LDAP or group
				// entries.
				senderAnyoneSelected = true;
			}else{
				senderAnyoneSelected = false;
			}
			
			// adjust recipient set anyone state
			if(addrListArray[0][0].size() == 1 && addrListArray[0][0].get(0).equals("*@*") && 
			   addrListArray[0][1].size() == 0 &&
			   addrListArray[0][2].size() == 0	){
				recipientsAnyoneSelected = true;
			}else{
				recipientsAnyoneSelected = false;
			}
			
			// outbound rules store sender and recipient swapped
			if(this.routeDirection == 2){
				// Outbound rules keep senders and recipients in the opposite rows, so the derived
				// flags are swapped to match the UI's meaning.
				boolean tmp = recipientsAnyoneSelected;
				recipientsAnyoneSelected = senderAnyoneSelected;
				senderAnyoneSelected = tmp;
			}

			// get exception pair
			// exception pair num
			exceptionPairList.clear();
			// The exception count comes next; when it is 0, the one empty field after it is
			// dropped.
			index = strLeft.indexOf(";");
			tempStr = strLeft.substring(0, index);
			int excpSize = Integer.parseInt(tempStr);
			strLeft = strLeft.substring(index + 1);
			debugLog.debug("exception pair num=" + excpSize);
			
			if(excpSize == 0){
				strLeft = strLeft.substring(1);
			}else{
				
			for(int j=0;j<excpSize;++j){
				// next exception
				// from address type
				index = strLeft.indexOf(";");
				tempStr = strLeft.substring(0, index);
				int fromType = Integer.parseInt(tempStr);
				strLeft = strLeft.substring(index + 1);
				// Each side becomes an AddrShowObj carrying its type. For type 2 the stored value
				// is a group id, which is kept as the group id while the looked-up name, or the
				// raw id when the lookup fails, becomes the display string.
				AddrShowObj showObj = new AddrShowObj();
				showObj.setType(fromType);
				// from address
				index = strLeft.indexOf(";");
				String fromStr = strLeft.substring(0, index);
				strLeft = strLeft.substring(index + 1);
				
				if(fromType == 2){
					int group_id = Integer.parseInt(fromStr);
					if(AddressGroupDAO.getAddrGroupName(group_id, name) != 1){
						debugLog.debug("Get address group content failed in parseCommonField() in Rule.java.");
						showObj.setGroupId(group_id);
						showObj.setNameString(fromStr);
					}else{
						showObj.setGroupId(group_id);
						showObj.setNameString(name[0]);
					}
				}else{
					showObj.setNameString(fromStr);
				}
				
				// The pair records each side's type as well as its AddrShowObj.
				// serializeCommonField writes the pair's types, while isUsedAddressGroup reads the
				// AddrShowObj types.
				ExceptionPair excp = new ExceptionPair();
				excp.setFromType(fromType);
				excp.setFrom(showObj);
				
				// to address type
				index = strLeft.indexOf(";");
				tempStr = strLeft.substring(0, index);
				int toType = Integer.parseInt(tempStr);
				strLeft = strLeft.substring(index + 1);
				
				showObj = new AddrShowObj();
				showObj.setType(toType);
				
				// to address
				index = strLeft.indexOf(";");
				String toStr = strLeft.substring(0, index);
				strLeft = strLeft.substring(index + 1);
				if(toType == 2){
					int group_id = Integer.parseInt(toStr);
					if(AddressGroupDAO.getAddrGroupName(group_id, name) != 1){
						debugLog.debug("Get address group content failed in parseCommonField() in Rule.java.");
						showObj.setGroupId(group_id);
						showObj.setNameString(toStr);
					}else{
						showObj.setGroupId(group_id);
						showObj.setNameString(name[0]);
					}
				}else{
					showObj.setNameString(toStr);
				}
				
				excp.setToType(toType);
				excp.setTo(showObj);
				exceptionPairList.add(excp);
			}
			}

		}catch(Exception ex){
			debugLog.error(ex.getMessage());
			return null;
		}
		
		return strLeft;
	}
	
	public String parseAttributeField(String str){
		// Virus rules parse the attribute segment through RuleVirus, other rules through
		// RuleAttribute; both return the remainder or null.
		return virusRule ? virus.parseAttributeField(str) : attribute.parseAttributeField(str);
	}
	
	public String quickParseEnabledFilterList(String str){
		// Virus rules have no quick path and run the full virus attribute parse.
		return virusRule ? virus.parseAttributeField(str) : attribute.quickParseEnabledFilterList(str);
	}
	
	public int getConditionType(String str){
		// Virus rules report type 1. Otherwise the number before the first ';' of str is used, and
		// a string without ';' makes substring throw.
		if(virusRule){
			return 1;
		}else{
			int index = str.indexOf(";");
			String tempStr = str.substring(0, index);
			return Utility.getIntFromStr(tempStr);
		}
	}
	
	private String parseActionField(String str){
		// The first 8 characters skipped for non-virus rules are the fixed "1;0;0;0;" prefix that
		// serializeActionField writes before the action data.
		return virusRule ? virus.parseActionField(str) : action.parseActionField(str.substring(8));
	}
	
	/**
	 * Appends the route segment in exactly the order parseCommonField reads it, so any change to
	 * one side must be made in the other.
	 */
	private String serializeCommonField(String value){
		value = value + (enabled?"1":"0") + ";";
		value = value + routeDirection + ";";
		value = value + versionNumber + ";";
		
		for(int i=0;i<ROUTETYPENUM;++i){
			// Fix the from in rule which is anyone, with *@* only
			// -- first adjust the anyone state
			// For outerbound rule, swith the anyone state
			boolean ss = senderAnyoneSelected;
			boolean rs = recipientsAnyoneSelected;
			if(routeDirection == 2){
				boolean tmp = ss; ss = rs; rs = tmp;
			}
			// A row set to "anyone" in inbound or outbound rules, and both rows of any-to-any
			// rules (direction 5), are written as the fixed "*@*" form. "*@*" is also added to the
			// in-memory typed list if it is missing, while other entries already in the lists are
			// not written.
			if( ((routeDirection == 2 || routeDirection == 1) && ss && i == 1) ||
			    ((routeDirection == 2 || routeDirection == 1) && rs && i == 0) ||
			    (routeDirection == 5 && (i==0 || i==1)) ){
				if(routeDirection == 5){
					if(!addrListArray[i][0].contains("*@*")){
						addrListArray[i][0].add("*@*");
					}
				}else{
					if(!addrListArray[i][0].contains("*@*")){
						addrListArray[i][0].add("*@*");
					}
				}
				// Written as typed count 1 with "*@*", then empty LDAP and group lists, which
				// parseCommonField reads back as "anyone".
				value = value + "1;*@*;0;;0;;";	// format of from address *@*
				continue;
			}
			
			int iMakeup = i;
			// For inner rules (direction 3) row 1 is written from row 0's data, so both rows in
			// the value are identical.
			if(routeDirection == 3 && i==1) iMakeup = 0;		// both from and to use to's data for inner rule.
			
			for(int j=0;j<ADDRTYPENUM;++j){
					int size = addrListArray[iMakeup][j].size();
					// An empty list is written as "0;;", the extra empty field that the parsers
					// skip.
					value = value + size + ";";
					if(size == 0){
						value = value + ";";
						continue;
					}
					
					for(int k=0;k<size;++k){
						String str = (String)addrListArray[iMakeup][j].get(k);
						// in group case, only group id store in blob.
						if(j==2 && str.indexOf(':') >= 0) str = str.substring(0,str.indexOf(':'));
						value = value + str + ";";
					}
			}
		}
		
		// exception pair serialize
		value = value + exceptionPairList.size() + ";";
		// Each pair is written as from type, from value, to type, to value; type 2 sides store the
		// group id instead of the display name, and no pairs are written as "0;;".
		if(exceptionPairList.size() == 0){
			value = value + ";";
		}else{
			for(int i=0;i<exceptionPairList.size();++i){
				ExceptionPair excp = (ExceptionPair)exceptionPairList.get(i);
				// from
				value = value + excp.getFromType() + ";";
				if(excp.getFromType() == 2){
					value = value + excp.getFrom().getGroupId() + ";";
				}else{
					value = value + excp.getFrom().getNameString() + ";";
				}
				// to
				value = value + excp.getToType() + ";";
				if(excp.getToType() == 2){
					value = value + excp.getTo().getGroupId() + ";";
				}else{
					value = value + excp.getTo().getNameString() + ";";
				}
			}
		}
		
		return value;
	}

	
	private String serializeAttributeField(String value){
		return virusRule ? virus.serializeAttributeField(value) : attribute.serializeAttributeField(value);
	}
	
	private String serializeActionField(String value){
		// Non-virus action data is preceded by the fixed "1;0;0;0;" prefix, which parseActionField
		// removes again before handing the data to RuleAction.
		return virusRule ? virus.serializeActionField(value) : action.serializeActionField(value + "1;0;0;0;",3,true,null);
	}
	
// {{ attributes
	private static final int ROUTETYPENUM = 2;
	/**
	 * Row 0 of addrListArray is recipients and row 1 senders; the columns are typed, LDAP and
	 * group entries.
	 */
	private static final int ADDRTYPENUM = 3;

	// Input field from UI
	public RuleVirus virus = new RuleVirus();
	/**
	 * These sub-objects are public and are emptied by clear() rather than replaced. Virus rules
	 * use only virus, and other rules use attribute and action.
	 */
	public RuleAttribute attribute = new RuleAttribute();
	public RuleAction action = new RuleAction();
	// Other
	private boolean changed;		// record whether this rule has been changed, ugly
	/**
	 * Serialized form of the whole rule: the input for every parse and restore method and the
	 * output of serializeValue.
	 */
	private String value;
	/**
	 * Changed only by clear(), which zeroes it, and by setInfoLevel, which can only raise it.
	 */
	private int ruleInfoLevel;
	private int ruleId;
	private int policyId;
	private int versionNumber;
	private String creationTime;// biz
	private String lastModifyTime; // biz
	private String createBy;	// biz
	private String modifyBy;	// biz
	
	private boolean virusRule;	// FACTUAL
	/**
	 * Set by the most recent failed check method; a passing check leaves the previous text in
	 * place.
	 */
	private String integrityErrorString; // for use in UI
	
	// {{ route's attributes -- Input field from UI
	
	private int routeDirection;	// FACTUAL	// 1 inbound , 2 outbound, 3 inner, 4 POP3, 5 any to any
	// for any to any, it's true if any to any and some priority.
	private boolean senderAnyoneSelected;		// for use in UI
	/**
	 * Both anyone flags are derived by parseCommonField and used by serializeCommonField and
	 * checkRouteIntegrity, all in sender/recipient terms with the outbound swap applied.
	 */
	private boolean recipientsAnyoneSelected;	// for use in UI
	/**
	 * Group entries hold "id:name" in memory, or a bare id when the name lookup failed; only the
	 * id is written to the value.
	 */
	private ArrayList[][] addrListArray = new ArrayList[ROUTETYPENUM][ADDRTYPENUM];			// FACTUAL
	/**
	 * Holds ExceptionPair objects, read and written by parseCommonField and serializeCommonField.
	 */
	private ArrayList exceptionPairList;						// FACTUAL
	// }}
	
	// {{ Properties - Input field from UI
	private boolean enabled;
	private String ruleName;
	/**
	 * Kept as text; checkConfirmIntegrity parses it to check the allowed range.
	 */
	private String ruleOrder;
	private String ruleNotes;
	// }}
// }}
	
	private static final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	public boolean isRecipientsAnyoneSelected() {
		return recipientsAnyoneSelected;
	}
	public void setRecipientsAnyoneSelected(boolean recipientsAnyoneSelected) {
		this.recipientsAnyoneSelected = recipientsAnyoneSelected;
	}
	public boolean isSenderAnyoneSelected() {
		return senderAnyoneSelected;
	}
	public void setSenderAnyoneSelected(boolean senderAnyoneSelected) {
		this.senderAnyoneSelected = senderAnyoneSelected;
	}
	
	public boolean isAny2Any(){
		// Direction 5 is the any-to-any route; all other directions return false.
		if(routeDirection == 5){
			return true;
		}else{
			return false;
		}
	}
	
	public RuleAction getRuleAction() {
		return this.action;
	}
	
	public RuleAction getDefaultVirusAction(){
		// These getters return the virus object's own RuleAction instances, so changes made
		// through them affect the rule directly.
		return this.virus.defaultAction;
	}
	
	public RuleAction getSpywareAction(){
		return this.virus.spywareAction;
	}
	
	public RuleAction getMassmailingAction(){
		return this.virus.massmailingAction;
	}
	
	public RuleAction getIntellitrapAction(){
		return this.virus.intellitrapAction;
	}
	
}
