package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @brief This class deal with rule criteria, encode, decode them from blob format.
 *
 */

public class RuleAttribute extends BaseObject {
	
	/**
	 * Construct Method.
	 */
	public RuleAttribute() {
		for (int i = 0; i < this.selectedCriteria.length; i ++) {
			this.selectedCriteria[i] = new String();
		}
		
		this.spamSelectedList = new String[3];
		for (int i = 0; i < this.spamSelectedList.length; i ++) {
			this.spamSelectedList[i] = new String();
		}
		this.spamAddrList = new ArrayList[3];
		for (int i = 0; i < this.spamAddrList.length; i ++) {
			this.spamAddrList[i] = new ArrayList();
		}
		this.nameManualNameList = new ArrayList();
		this.nameSelected = new String[73];
		for (int i = 0; i < this.nameSelected.length; i ++) {
			this.nameSelected[i] = new String();
		}
		this.MIMESelected = new String[15];
		for (int i = 0; i < this.MIMESelected.length; i ++) {
			this.MIMESelected[i] = new String();
		}
		this.trueFileSelected = new String[31];
		for (int i = 0; i < this.trueFileSelected.length; i ++) {
			this.trueFileSelected[i] = new String();
		}
		this.selectedHeaderType = new String[5];
		for (int i = 0; i < this.selectedHeaderType.length; i ++) {
			this.selectedHeaderType[i] = new String();
		}
		this.keywordList = new ArrayList[4];
		for (int i = 0; i < this.keywordList.length; i ++) {
			this.keywordList[i] = new ArrayList();
		}

		this.complianceTemplates = new ArrayList<String>();
		this.timeRangeList = new ArrayList();		
		this.batvExcludeList = new ArrayList();
		this.batvDomainList = new ArrayList();
		this.antiSpoofTrustedIntIPList = new ArrayList<String>();
	}
	
	public void reset () {
		this.hasSpamFilter = false;
		this.hasWrsFilter = false;
		this.hasAttachFilter = false;
		this.hasContentFilter = false;
		this.hasSizeFilter = false;
		this.hasTimeRangeFilter = false;
		this.hasAntiSpoofFilter = false;
		this.hasOtherFilter = false;
		this.hasDKIMFilter = false;
		this.hasEncryptedMsgFilter = false;
		this.hasComplianceFilter = false;
		this.hasBATVFilter = false;
		this.conditionType = 0;
		this.msgSizeCond = 1;
		this.msgSize = 10;
		this.msgSizeUnit = 3;
		this.rcptNumCond = 1;
		this.rcptNum = 50;
		this.attachSizeCond = 1;
		this.attachSize = 5;
		this.attachSizeUnit = 3;
		this.attachNumCond = 1;
		this.attachNum = 20;
	    for (int i = 0; i < this.selectedCriteria.length; i ++) {
	    	this.selectedCriteria[i] = "";
	    }
	}
	
	/**
	 * clear all the values of this object
	 */
	public void clear () {
		this.hasSpamFilter = false;
		this.hasWrsFilter = false;
		this.hasAttachFilter = false;
		this.hasContentFilter = false;
		this.hasSizeFilter = false;
		this.hasTimeRangeFilter = false;
		this.hasAntiSpoofFilter = false;
		this.hasOtherFilter = false;
		this.hasDKIMFilter = false;
		this.hasEncryptedMsgFilter = false;
		this.hasComplianceFilter = false;
		this.hasBATVFilter = false;
		this.conditionType = 0;
		this.msgSizeCond = 1;
		this.msgSize = 10;
		this.msgSizeUnit = 3;
		this.rcptNumCond = 1;
		this.rcptNum = 50;
		this.attachSizeCond = 1;
		this.attachSize = 5;
		this.attachSizeUnit = 3;
		this.attachNumCond = 1;
		this.attachNum = 20;
	    for (int i = 0; i < this.selectedCriteria.length; i ++) {
	    	this.selectedCriteria[i] = "";
	    }
	    for (int i = 0; i < this.spamSelectedList.length; i ++) {
	    	this.spamSelectedList[i] = "";
	    }
	    this.enableSpamScore = true;
	    this.spamLevel = 2;
	    this.manualSpamScore = "5.0";
	    for (int i = 0; i < this.spamAddrList.length; i ++) {
	    	this.spamAddrList[i].clear();
	    }
	    this.setWrsLevel(2);
	    this.setWrsEnableWhiteList(false);
	    this.setWrsWhiteListId(-1);
		this.nameMatchMethod = 0;
		this.nameHasOtherName = false;
		this.nameManualNameList.clear();
	    for (int i = 0; i < this.nameSelected.length; i ++) {
	    	this.nameSelected[i] = "";
	    }
		this.MIMEMatchMethod = 0;
	    for (int i = 0; i < this.MIMESelected.length; i ++) {
	    	this.MIMESelected[i] = "";
	    }
	    this.MIMEOtherType = "";
		this.MIMEHasOtherMIME= false;
		this.trueFileMatchMethod = 0;
	    for (int i = 0; i < this.trueFileSelected.length; i ++) {
	    	this.trueFileSelected[i] = "";
	    }
	    for (int i = 0; i < this.selectedHeaderType.length; i ++) {
	    	this.selectedHeaderType[i] = "";
	    }
		this.otherHeader = "";
	    for (int i = 0; i < this.keywordList.length; i ++) {
	    	this.keywordList[i].clear();
	    }
	    this.complianceTemplates.clear();
		this.timeRangeMatchMethod = 1;
		this.timeRangeList.clear();
		this.integrityErrorString = "";
		this.dkimEnforcementDomainObjID = "";
		this.batvExcludeList.clear();
		this.batvDomainList.clear();
		this.antiSpoofTrustedIntIPList.clear();
	}
		
	/**
	 * @return: has spam filter
	 */
	public boolean isHasSpamFilter() {
		return this.hasSpamFilter;
	}
	
	/**
	 * @return: has Web Reputation Service filter
	 */
	public boolean isHasWrsFilter() {
		return this.hasWrsFilter;
	}
	
	/**
	 * @return: has attachment filter
	 */
	public boolean isHasAttachmentFilter() {
		return this.hasAttachFilter;
	}
	
	/**
	 * @return: has content filter
	 */
	public boolean isHasContentFilter() {
		return this.hasContentFilter;
	}
	
	/**
	 * @return: has size filter
	 */
	public boolean isHasSizeFilter() {
		return this.hasSizeFilter;
	}
	
	/**
	 * @return: has time range filter
	 */
	public boolean isHasTimeRangeFilter() {
		return this.hasTimeRangeFilter;
	}

	/**
	 * @return: has other filter
	 */
	public boolean isHasOtherFilter() {
		return this.hasOtherFilter;
	}

	/**
	 * @return: has DKIM filter
	 */
	public boolean isHasDKIMFilter() {
		return this.hasDKIMFilter;
	}
	
	/**
	 * Set DKIM filter
	 * @param cond: true or false
	 */
	public void setHasDKIMFilter(boolean cond) {
		this.hasDKIMFilter = cond;
	}
	
	/**
	 * @return: has Encrypted or Protected Message filter
	 */
	public boolean isHasEncryptedMsgFilter() {
		return this.hasEncryptedMsgFilter;
	}

	/**
	 * Set BATV filter
	 * @param cond: true or false
	 */
	public void setHasBATVFilter(boolean cond) {
		this.hasBATVFilter = cond;		
	}
	
	/**
	 * Get BATV filter
	 */
	public boolean isHasBATVFilter() {
		return this.hasBATVFilter;
	}
	
	/**
	 * Get compliance filter status
	 */
	public boolean isHasComplianceFilter() {
		return this.hasComplianceFilter;
	}
			
	/**
	 * @return: condition type of the criteria
	 */
	public int getConditionType(){
		return this.conditionType;
	}
	
	/**
	 * @brief: set the condition type of the criteria
	 * @param: type: condition type
	 */
	public void setConditionType(int type){
		this.conditionType = type;
	}
	
	/**
	 * @return: enabled criteria list, each entry is a filter type number.
	 */
	public String[] getSelectedCriteria(){
		return selectedCriteria;
	}
	
	/**
	 * @brief: set the enabled criteria list
	 * @param: criterias: the enabled criteria list
	 */
	public void setSelectedCriteria(String[] criterias) {
		int i;
		for (i = 0; i < criterias.length; i ++) {
			this.selectedCriteria[i] = criterias[i];
		}
		for (; i < this.selectedCriteria.length; i ++) {
			this.selectedCriteria[i] = "";
		}
	}
	
	/**
	 * @return: condition type of message size
	 */
	public int getMsgSizeCond(){
		return msgSizeCond;
	}
	
	/**
	 * @brief: set the condition type of message size
	 * @param: cond: message size condition
	 */
	public void setMsgSizeCond(int cond){
		this.msgSizeCond = cond;
	}
	
	/**
	 * @return: msg size
	 */
	public int getMsgSize(){
		return this.msgSize;
	}
	
	/**
	 * @brief: set msg size
	 * @param: size: message size
	 */
	public void setMsgSize(int size) {
		this.msgSize = size;
	}
	
	/**
	 * @return: msg size unit
	 */
	public int getMsgSizeUnit() {
		return this.msgSizeUnit;
	}
	
	/**
	 * @brief: set msg size unit
	 * @param: unit: unit
	 */
	public void setMsgSizeUnit(int unit) {
		this.msgSizeUnit = unit;
	}
	
	/**
	 * @return: condition type of Recipient Number
	 */
	public int getRcptNumCond(){
		return this.rcptNumCond;
	}
	
	/**
	 * @brief: set condition type of Recipient Number
	 * @param: cond: condition
	 */
	public void setRcptNumCond(int cond){
		this.rcptNumCond = cond;
	}
	
	/**
	 * @return: recipient number
	 */
	public int getRcptNum() {
		return this.rcptNum;
	}
	
	/**
	 * @brief: set recipient number
	 * @param: num: recipient number
	 */
	public void setRcptNum(int num) {
		this.rcptNum = num;
	}
	
	/**
	 * @return: condition type of attachment size
	 */
	public int getAttachSizeCond(){
		return this.attachSizeCond;
	}
	
	/**
	 * @brief: set condition type of attachment size
	 * @param: cond: condition
	 */
	public void setAttachSizeCond(int cond){
		this.attachSizeCond = cond;
	}
	
	/**
	 * @return: attachment size
	 */
	public int getAttachSize() {
		return this.attachSize;
	}
	
	/**
	 * @brief: set attachment size
	 * @param: size: attachment size
	 */
	public void setAttachSize(int size) {
		this.attachSize = size;
	}
	
	/**
	 * @return: attachment size unit
	 */
	public int getAttachSizeUnit() {
		return this.attachSizeUnit;
	}
	
	/**
	 * @brief: set attachment size unit
	 * @param: unit: unit
	 */
	public void setAttachSizeUnit(int unit) {
		this.attachSizeUnit = unit;
	}
	
	/**
	 * @return: condition type of attachment number
	 */
	public int getAttachNumCond(){
		return this.attachNumCond;
	}
	
	/**
	 * @brief: set condition type of attachment number.
	 * @param: cond: condition
	 */
	public void setAttachNumCond(int cond){
		this.attachNumCond = cond;
	}
	
	/**
	 * @return: attachment number
	 */
	public int getAttachNum() {
		return this.attachNum;
	}
	
	/**
	 * @brief: set attachment number
	 * @param: num: attach number
	 */
	public void setAttachNum(int num) {
		this.attachNum = num;
	}
	
	/**
	 * @return: if spam score value is enabled
	 */
	public boolean isEnableSpamScore(){
		return enableSpamScore;
	}
	
	/**
	 * @brief: set if spam score value is enabled
	 * @param: cond: spam score value is enabled or not
	 */
	public void setEnableSpamScore(boolean cond){
		enableSpamScore = cond;
	}
	
	/**
	 * @return: spam level
	 */
	public int getSpamLevel(){
		return spamLevel;
	}
	
	/**
	 * @brief: set spam level.
	 * @param: level: spam level
	 */
	public void setSpamLevel(int level){
		this.spamLevel = level;
	}
	
	/**
	 * @return: wrs security level
	 */
	public int getWrsLevel(){
		return this.wrsLevel;
	}
	
	/**
	 * @brief: set wrs security level.
	 * @param: level: wrs security level
	 */
	public void setWrsLevel(int level){
		this.wrsLevel = level;
	}
	
	/**
	 * @return: wrs white list enable flag
	 */
	public boolean getWrsEnableWhiteList(){
		return this.wrsEnableWhiteList;
	}
	
	/**
	 * @brief: set whether wrs white list is enabled.
	 * @param: enabled: if wrs white list is enabled.
	 */
	public void setWrsEnableWhiteList(boolean enabled){
		this.wrsEnableWhiteList = enabled;
	}
	
	/**
	 * @return: wrs white list id
	 */
	public int getWrsWhiteListId(){
		return this.wrsWhiteListId;
	}
	
	/**
	 * @brief: set wrs white list id.
	 * @param: whiteListId: wrs white list id
	 */
	public void setWrsWhiteListId(int whiteListId){
		this.wrsWhiteListId = whiteListId;
	}
	
	/**
	 * @return: manual added spam score value
	 */
	public String getManualSpamScore() {
		return manualSpamScore;
	}
	
	/**
	 * @brief: set manual added spam score value
	 * @param: the manual added spam score value
	 */
	public void setManualSpamScore(String score) {
		manualSpamScore = score;
	}
	
	/**
	 * @return: enabled spam setting list: approved, blocked or exclude lists
	 */
	public String[] getSpamSelectedList() {
		return spamSelectedList;
	}
	
	/**
	 * @brief: set enabled spam setting list: approved, blocked or exclude lists
	 * @param: list: enabled spam setting list
	 */
	public void setSpamSelectedList(String[] list) {
		this.debugLog.debug("list length=" + list.length);
		int i;
		for (i = 0; i < list.length; i ++) {
			this.debugLog.debug("value in list=" + list[i]);
			this.spamSelectedList[i] = list[i];
		}
		this.debugLog.debug("here i=" + i);
		for (; i < spamSelectedList.length; i ++) {
			this.spamSelectedList[i] = "";
		}
	}
	
	/**
	 * @return: the approved, blocked or exclude list
	 * @param: listType: 0: approved, 1: blocked, 2: exclude
	 */
	public ArrayList getSpamAddrList(int listType) {
		return spamAddrList[listType];
	}
	
	/**
	 * @brief: set the approved, blocked or exclude list
	 * @param: listType: 0: approved, 1: blocked, 2: exclude
	 * @param: list: the list items
	 */
	public void setSapmAddrList(int listType, ArrayList list) {
		this.spamAddrList[listType].clear();
		for (int i = 0; i < list.size(); i ++) {
			this.spamAddrList[listType].add(list.get(i));
		}
	}
	
	/**
	 * @return: match or mismatch method of message name: 0: match, 1: mismatch
	 */
	public int getNameMatchMethod() {
		return this.nameMatchMethod;
	}
	
	/**
	 * @brief: set match or mismatch method of message name: 0: match, 1: mismatch
	 * @param: method: match or mismatch method
	 */
	public void setNameMatchMethod(int method) {
		this.nameMatchMethod = method;
	}
	
	/**
	 * @return: enabled name list: both recommend and common
	 */
	public String[] getNameSelected() {
		return this.nameSelected;
	}
	
	/**
	 * @brief: set enabled name list: both recommend and common
	 * @param: recommendList: recommend list
	 * @param: commonList: common list
	 */
	public void setNameSelected(String[] recommendList, String[] commonList) {
		int i;
		for (i = 0; i < recommendList.length; i ++) {
			this.nameSelected[i] = recommendList[i];
		}
		for (int j = 0; j < commonList.length; j ++) {
			this.nameSelected[i] = commonList[j];
			i ++;
		}
		for (; i < this.nameSelected.length; i ++) {
			this.nameSelected[i] = "";
		}
	}
	
	/**
	 * @return: if name list has other name
	 */
	public boolean isNameHasOtherName() {
		return this.nameHasOtherName;
	}
	
	/**
	 * @brief: set if name list has other name
	 * @param: hasOrNot: has other name or not
	 */
	public void setNameHasOtherName(boolean hasOrNot) {
		this.nameHasOtherName = hasOrNot;
	}
	
	/**
	 * @return: manual name list
	 */
	public ArrayList getNameManualNameList() {
		return this.nameManualNameList;
	}
	
	/**
	 * @brief: set manual name list
	 * @param: list: the manual name list
	 */
	public void setNameManualNameList(ArrayList list) {
		this.nameManualNameList = list;
	}
	
	/**
	 * @return: MIME match or mismatch method
	 */
	public int getMIMEMatchMethod() {
		return this.MIMEMatchMethod;
	}
	
	/**
	 * @brief: set match or mismatch method of MIME
	 * @param: method: match or mismatch method of MIME
	 */
	public void setMIMEMatchMethod(int method) {
		this.MIMEMatchMethod = method;
	}
	
	/**
	 * @return: enabled MIME list: includes 4 kinds of MIMEs: Audio, Document, Image, Video
	 */
	public String[] getMIMESelected() {
		return this.MIMESelected;
	}
	
	/**
	 * @brief: set enabled MIME list
	 * @param: audio, doc, img, video: MIME lists
	 */
	public void setMIMESelected(String[] audio, String[] doc, String[] img, String[] video) {
		int i;
		for (i = 0; i < audio.length; i ++) {
			this.MIMESelected[i] = audio[i];
		}
		for (int j = 0; j < doc.length; j ++) {
			this.MIMESelected[i] = doc[j];
			i ++;
		}
		for (int j = 0; j < img.length; j ++) {
			this.MIMESelected[i] = img[j];
			i ++;
		}
		for (int j = 0; j < video.length; j ++) {
			this.MIMESelected[i] = video[j];
			i ++;
		}
		for(; i < this.MIMESelected.length; i ++) {
			this.MIMESelected[i] = "";
		}
	}
	
	/**
	 * @return: manual added MIME type
	 */
	public String getMIMEOthterType() {
		return this.MIMEOtherType;
	}
	
	/**
	 * @brief: set manual added MIME type.
	 * @param: typeStr: manual added MIME type.
	 */
	public void setMIMEOtherType(String typeStr) {
		this.MIMEOtherType = typeStr;
	}
	
	/**
	 * @return: other MIME flag
	 */
	public boolean isMIMEHasOtherMIME() {
		return this.MIMEHasOtherMIME;
	}
	
	/**
	 * @brief: set other MIME flag
	 * @param: hasOrNot: has other MIME or not
	 */
	public void setMIMEHasOtherMIME(boolean hasOrNot) {
		this.MIMEHasOtherMIME = hasOrNot;
	}
	
	/**
	 * @return: true file match method
	 */
	public int getTrueFileMatchMethod() {
		return this.trueFileMatchMethod;
	}
	
	/**
	 * @brief: set true file match method
	 * @param: method: true file match type
	 */
	public void setTrueFileMatchMethod(int method) {
		this.trueFileMatchMethod = method;
	}
	
	/**
	 * @return: enabled true file list
	 */
	public String[] getTrueFileSelected() {
		return this.trueFileSelected;
	}
	
	/**
	 * @brief: set enabled true file list
	 * @param: exe, doc, img, media, compress: exe, doc, image, media, compress file lists
	 */
	public void setTrueFileSelected(String[] exe, String[] doc, String[] img, String[] media, String[] compress) {
		int i;
		for (i = 0; i < exe.length; i ++) {
			this.trueFileSelected[i] = exe[i];
		}
		for (int j = 0; j < doc.length; j ++) {
			this.trueFileSelected[i] = doc[j];
			i ++;
		}
		for (int j = 0; j < img.length; j ++) {
			this.trueFileSelected[i] = img[j];
			i ++;
		}
		for (int j = 0; j < media.length; j ++) {
			this.trueFileSelected[i] = media[j];
			i ++;
		}
		for (int j = 0; j < compress.length; j ++) {
			this.trueFileSelected[i] = compress[j];
			i ++;
		}
		for(; i < this.trueFileSelected.length; i ++) {
			this.trueFileSelected[i] = "";
		}
	}
	
	/**
	 * @return: enabled header type list
	 */
	public String[] getSelectedHeaderType() {
		return this.selectedHeaderType;
	}
	
	/**
	 * @brief: set enabled header type list
	 * @param: selected: header type list
	 */
	public void setSelectedHeaderType(String[] selected) {
		int i;
		for (i = 0; i < selected.length; i ++) {
			this.selectedHeaderType[i] = selected[i];
		}
		for (; i < this.selectedHeaderType.length; i ++) {
			this.selectedHeaderType[i] = "";
		}
	}
	
	/**
	 * @return: other header name
	 */
	public String getOtherHeader() {
		return this.otherHeader;
	}
	
	/**
	 * @brief: set other header name
	 * @param: header: header name
	 */
	public void setOtherHeader(String header) {
		this.otherHeader = header;
	}
	
	/**
	 * @return: keyword list
	 * @param: listType: list type, represent the keyword area, Subject, Body, Header, Message
	 */
	public ArrayList getKeywordList(int listType) {
		return this.keywordList[listType];
	}
	
	/**
	 * @brief: set keyword list
	 * @param: listType: list type, represent the keyword area, Subject, Body, Header, Message
	 * @param: list: keyword list
	 */
	public void setKeywordList(int listType, ArrayList list) {
		this.keywordList[listType].clear();
		for (int i = 0; i < list.size(); i ++) {
			this.keywordList[listType].add((Keyword)list.get(i));
		}
	}

	/**
	 * @return: compliance filter list
	 */
	public ArrayList<String> getComplianceTemplates() {
		return this.complianceTemplates;
	}	
		
	/**
	 * @brief: set compliance filter list
	 * @param: templateList: compliance filter list
	 */
	public void setComplianceTemplates(ArrayList<String> templateList) {
		this.complianceTemplates.clear();
		this.complianceTemplates.addAll(templateList);
	}
	
	/**
	 * @return: time range match method
	 */
	public int getTimeRangeMatchMethod() {
		return this.timeRangeMatchMethod;
	}
	
	/**
	 * @brief: set time range match method
	 * @param: method: time range match method
	 */
	public void setTimeRangeMatchMethod(int method) {
		this.timeRangeMatchMethod = method;
	}
	
	/**
	 * @return: time range list
	 */
	public ArrayList getTimeRangeList() {
		return this.timeRangeList;
	}
	
	/**
	 * @brief: set time range list
	 * @param: list: time range list
	 */
	public void setTimeRangeList(ArrayList list) {
		this.timeRangeList.clear();
		this.timeRangeList.addAll(list);
	}

	/**
	 * @return: DKIM enforcement domain object ID, 0 if it is not a number
	 */
	public int getDKIMEnforcementDomainObjID() {
		int id = 0;
		try {
			id = Integer.parseInt(dkimEnforcementDomainObjID);
		} catch (Exception e) {
			id = 0;
		}
		return id;
	}
	
	/**
	 * @param: id: DKIM enforcement domain object ID
	 */
	public void setDKIMEnforcementDomainObjID(int id) {
		dkimEnforcementDomainObjID = "" + id;
	}
	
	/**
	 * @return: BATV protected domain list
	 */
	public ArrayList getBatvDomainList() {
		return this.batvDomainList;
	}

	/**
	 * @return: BATV exception domain list
	 */
	public ArrayList getBatvExcludeList() {
		return this.batvExcludeList;
	}

	/**
	 * @return: trusted internal IP List
	 */
	public ArrayList<String> getAntiSpoofTrustedIntIPList() {
		return this.antiSpoofTrustedIntIPList;
	}
	
	/**
	 * @param: trustedIntIPList:trusted internal IP List
	 */
	public void setAntiSpoofTrustedIPList(ArrayList<String> trustedIntIPList) {
		this.antiSpoofTrustedIntIPList.clear();
		if (null != trustedIntIPList) {
			this.antiSpoofTrustedIntIPList.addAll(trustedIntIPList);
		}
	}
	
	/**
	 * @brief get the integrity error string
	 * @return: error string
	 */
	public String getIntegrityErrorString() {
		return this.integrityErrorString;
	}
	
	/**
	 * @brief check integrity for message rule criteria.
	 * Check Integrity for user input values.
	 * @param: locale: locale
	 * @return: true or false: the integrity is OK or not
	 * @see: integrityErrorString value, for error describe
	 */
	public boolean checkIntegrity (Locale locale) {
		boolean nameChecked = false;
		boolean MIMEChecked = false;
		boolean trueFileChecked = false;
		boolean subjectKeywordChecked = false;
		boolean bodyKeywordChecked = false;
		boolean headerKeywordChecked = false;
		boolean contentKeywordChecked = false;
		boolean timeRangeChecked = false;
		boolean antiSpoofChecked = false;
		boolean complianceChecked = false;
		
		//
		// do integrity check
		//

		// find which of the checked criteria need values
		for (int i = 0; i < this.selectedCriteria.length; i ++) {
			switch (Utility.getIntFromStr(this.selectedCriteria[i])) {
				case 4:
					nameChecked = true;
					break;
				case 3:
					MIMEChecked = true;
					break;
				case 2:
					trueFileChecked = true;
					break;
				case 9:
					subjectKeywordChecked = true;
					break;
				case 11:
					bodyKeywordChecked = true;
					break;	
				case 12:
					headerKeywordChecked = true;
					break;
				case 13:
					contentKeywordChecked = true;
					break;
				case 15:
					timeRangeChecked = true;
					break;
				case 22:
					antiSpoofChecked = true;
					break;
				case 23:
					complianceChecked = true;
					break;
			}
		}
		
		if (nameChecked) {
			boolean empty = true;
			for (int i = 0; i < nameSelected.length; i ++) {
				if (nameSelected[i].length() != 0)
					empty = false;
			}
			if (empty && nameHasOtherName && nameManualNameList.size() != 0) {
				empty = false;
			}
			if (empty) {
				this.integrityErrorString = this.errorsRB.getMessage(locale, "errors.ruleCri.attach.noName");
				return false;
			}
		}

		if (MIMEChecked) {
			boolean empty = true;
			for (int i = 0; i < MIMESelected.length; i ++) {
				if (MIMESelected[i].length() != 0)
					empty = false;
			}
			if (empty && MIMEOtherType.length() != 0) {
				empty = false;
			}
			if (empty) {
				this.integrityErrorString = this.errorsRB.getMessage(locale, "errors.ruleCri.attach.noMIME");
				return false;
			}
		}

		if (trueFileChecked) {
			boolean empty = true;
			for (int i = 0; i < trueFileSelected.length; i ++) {
				if (trueFileSelected[i].length() != 0)
					empty = false;
			}
			if (empty) {
				this.integrityErrorString = this.errorsRB.getMessage(locale, "errors.ruleCri.attach.noTrue");
				return false;
			}
		}

		if (subjectKeywordChecked && keywordList[0].size() == 0) {
			this.integrityErrorString = this.errorsRB.getMessage(locale, "errors.ruleCri.KW.noSubKW");
			return false;
		}

		if (bodyKeywordChecked && keywordList[1].size() == 0) {
			this.integrityErrorString = this.errorsRB.getMessage(locale, "errors.ruleCri.KW.noBodyKW");
			return false;
		}

		if (headerKeywordChecked && keywordList[2].size() == 0) {
			this.integrityErrorString = this.errorsRB.getMessage(locale, "errors.ruleCri.KW.noHdrKW");
			return false;
		}

		if (contentKeywordChecked && keywordList[3].size() == 0) {
			this.integrityErrorString = this.errorsRB.getMessage(locale, "errors.ruleCri.KW.noContentKW");
			return false;
		}

		if (timeRangeChecked && timeRangeList.size() == 0) {
			this.integrityErrorString = this.errorsRB.getMessage(locale, "errors.ruleCri.TimeRange.noTR");
			return false;
		}

		if (antiSpoofChecked && this.antiSpoofTrustedIntIPList.size() == 0) {
			this.integrityErrorString = this.errorsRB.getMessage(locale, "errors.ruleCri.AntiSpoof.noIP");
			return false;
		}

		if (complianceChecked && this.complianceTemplates.isEmpty()) {
			this.integrityErrorString = this.errorsRB.getMessage(locale, "errors.ruleCri.Compliance.noTemplates");
			return false;
		}
		
		return true;
	}
	
	/**
	 * @brief: parse criteria from blob.
	 * @param: str: the blob
	 * @return: str_left: the left blob that not parsed
	 */
	public String parseAttributeField (String str) {
		String strLeft = str;
		clear();
		
		try {
			int index = strLeft.indexOf(";");
			String tempStr = strLeft.substring(0, index);
			this.conditionType = Integer.parseInt(tempStr);
			strLeft = strLeft.substring(index + 1);
			
			index = strLeft.indexOf(";");
			tempStr = strLeft.substring(0, index);
			int size = Integer.parseInt(tempStr);
			strLeft = strLeft.substring(index + 1);
			
			for (int i = 0; i < size; i ++) {
				int enabled = 0;
				index = strLeft.indexOf(";");
				tempStr = strLeft.substring(0, index);
				enabled = Integer.parseInt(tempStr);
				strLeft = strLeft.substring(index + 1);
				
				index = strLeft.indexOf(";");
				tempStr = strLeft.substring(0, index);
				int type = Integer.parseInt(tempStr);
				strLeft = strLeft.substring(index + 1);
				if (enabled == 1) {
					this.selectedCriteria[i] = Integer.toString(type);
				}
				
				this.debugLog.debug("parse attribute, type=" + type);
				
				index = strLeft.indexOf(";");
				tempStr = strLeft.substring(0, index);
				int length = Integer.parseInt(tempStr);
				strLeft = strLeft.substring(index + 1);
				this.debugLog.debug("parse attribute, blob length=" + length);
				
				tempStr = Utility.getUTF8HeadSubString(strLeft, length);									// get the filter blob data
				this.debugLog.debug("parse attribute, blob =" + tempStr);
				strLeft = Utility.getUTF8TailSubString(strLeft, length + 1);
				
				switch (type) {
					case 8:
						if (parseAttrSpam(tempStr) == null) return null;
						break;
					case 17:
						if (parseAttrWrs(tempStr) == null) return null;
						break;
					case 4:
						if (parseAttrName(tempStr) == null) return null;
						break;
					case 3:
						if (parseAttrMIME(tempStr) == null) return null;
						break;
					case 2:
						if (parseAttrTrueFile(tempStr) == null) return null;
						break;
					case 5:
						if (parseAttrAttachNum(tempStr) == null) return null;
						break;
					case 6:
						if (parseAttrSize(6, tempStr) == null) return null;
						break;
					case 7:
						if (parseAttrSize(7, tempStr) == null) return null;
						break;
					case 14:
						if (parseAttrRecipientNum(tempStr) == null) return null;
						break;
					case 9:
						if (parseAttrKeyword(0, tempStr) == null) return null;
						break;
					case 11:
						if (parseAttrKeyword(1, tempStr) == null) return null;
						break;
					case 12:
						if (parseAttrKeyword(2, tempStr) == null) return null;
						break;
					case 13:
						if (parseAttrKeyword(3, tempStr) == null) return null;
						break;
					case 15:
						if (parseAttrTimeRange(tempStr) == null) return null;
						break;
					case 18:
						this.hasDKIMFilter = true;
						if (parseDKIMEnforcement(tempStr) == null) return null;
						break;
					case 20:
						if (enabled == 1) {
							this.hasEncryptedMsgFilter = true;
						} else {
							this.hasEncryptedMsgFilter = false;
						}
						break;
					case 21:
						this.hasBATVFilter = true;
						if (!parseAttrBATV()) return null;
						break;
					case 22:
						if (enabled == 1) {
							this.hasAntiSpoofFilter = true;
							this.hasOtherFilter = true;
						}
						if (!parseAttrAntiSpoof(tempStr)) return null;
						break;
					case 23:
						if (parseAttrCompliance(0, tempStr) == null) return null;
						break;
				} // end of switch
			} // end of for
			
			return strLeft;
		}
		catch (Exception e) {
			debugLog.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * @brief: only reads which filters are enabled, the filter blobs are not parsed.
	 * @param: str: blob string
	 * @return: str_left: left blob that not parsed
	 */
	public String quickParseEnabledFilterList (String str)
	{
		String strLeft = str;
		clear();
		
		try
		{
			int index = strLeft.indexOf(";");
			String tempStr = strLeft.substring(0, index);
			this.conditionType = Integer.parseInt(tempStr);
			strLeft = strLeft.substring(index + 1);
			
			index = strLeft.indexOf(";");
			tempStr = strLeft.substring(0, index);
			int size = Integer.parseInt(tempStr);
			strLeft = strLeft.substring(index + 1);
			
			for (int i = 0; i < size; i ++) {
				int enabled = 0;
				index = strLeft.indexOf(";");
				tempStr = strLeft.substring(0, index);
				enabled = Integer.parseInt(tempStr);
				strLeft = strLeft.substring(index + 1);
				
				index = strLeft.indexOf(";");
				tempStr = strLeft.substring(0, index);
				int type = Integer.parseInt(tempStr);
				strLeft = strLeft.substring(index + 1);
				if (enabled == 1) {
					this.selectedCriteria[i] = Integer.toString(type);
				}
				
				index = strLeft.indexOf(";");
				tempStr = strLeft.substring(0, index);
				int length = Integer.parseInt(tempStr);
				strLeft = strLeft.substring(index + 1);
				
				tempStr = Utility.getUTF8HeadSubString(strLeft, length);
				strLeft = Utility.getUTF8TailSubString(strLeft, length + 1);
				
				switch (type) {
					case 8:
						if (enabled == 1) {this.hasSpamFilter = true;}
						break;
					case 17:
						if (enabled == 1) {this.hasWrsFilter = true;}
						break;
					case 4:
						if (enabled == 1) {this.hasAttachFilter = true;}
						break;
					case 3:
						if (enabled == 1) {this.hasAttachFilter = true;}
						break;
					case 2:
						if (enabled == 1) {this.hasAttachFilter = true;}
						break;
					case 5:
						if (enabled == 1) {this.hasAttachFilter = true;}
						break;
					case 6:
						if (enabled == 1) {this.hasSizeFilter = true;}
						break;
					case 7:
						if (enabled == 1) {this.hasAttachFilter = true;}
						break;
					case 14:
						if (enabled == 1) {this.hasOtherFilter = true;}
						break;
					case 9:
						if (enabled == 1) {this.hasContentFilter = true;}
						break;
					case 11:
						if (enabled == 1) {this.hasContentFilter = true;}
						break;
					case 12:
						if (enabled == 1) {this.hasContentFilter = true;}
						break;
					case 13:
						if (enabled == 1) {this.hasContentFilter = true;}
						break;
					case 15:
						if (enabled == 1) {this.hasTimeRangeFilter = true;}
						break;
					case 18:
						this.hasDKIMFilter = true;
						break;
					case 20:
						if (enabled == 1) {
							this.hasEncryptedMsgFilter = true;
						} else {
							this.hasEncryptedMsgFilter = false;
						}
						break;
					case 21:
						this.hasBATVFilter = true;
						break;
					case 22:
						if (enabled == 1) {
							this.hasAntiSpoofFilter = true;
							this.hasOtherFilter = true;
						}
						break;
					case 23:
						if (enabled == 1) {this.hasComplianceFilter = true;}
						break;
				}
			}
			
			return strLeft;
		}
		catch (Exception e)
		{
			debugLog.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * @brief: serialize the criteria parsed
	 * @param: value: the blob string
	 * @return: value: the blob string added with the serialized criteria
	 */
	public String serializeAttributeField(String value) {

 		if (this.hasDKIMFilter) //Is there DKIM filter?
            return serializeDKIMAttribute(value);
        if (this.hasBATVFilter) //Is there BATV filter?
            return serializeBATVAttribute(value);
        return serializeOtherAttributeField(value);
	}
	
	public String serializeOtherAttributeField(String value) {
		
		this.debugLog.debug("Enter serializeNonVirusAttributeField() in RuleAttribute");
		
		value += conditionType + ";";
		int size = this.FilterTypeNum;
		value += size + ";";
		boolean spamWriteDone = false;
		boolean phishWriteDone = false;
		boolean wrsWriteDone = false;
		boolean nameWriteDone = false;
		boolean MIMEWriteDone = false;
		boolean trueFileWriteDone = false;
		boolean attachSizeWriteDone = false;
		boolean attachNumWriteDone = false;
		boolean msgSizeWriteDone = false;
		boolean subjectKWWriteDone = false;
		boolean subjectBlankWriteDone = false;
		boolean bodyKWWriteDone = false;
		boolean headerKWWriteDone = false;
		boolean contentKWWriteDone = false;
		boolean complianceFilterWriteDone = false;
		boolean recipientNumWriteDone = false;
		boolean timeRangeWriteDone = false;
		boolean dkimEnforcementWriteDone = false;
		boolean pwdProtectedWriteDone = false;
		boolean encryptedWriteDone = false;
		boolean antiSpoofWriteDone = false;

		this.hasSpamFilter = false;
		this.hasWrsFilter = false;
		this.hasAttachFilter = false;
		this.hasContentFilter = false;
		this.hasSizeFilter = false;
		this.hasTimeRangeFilter = false;
		this.hasOtherFilter = false;
		this.hasAntiSpoofFilter = false;
		this.hasComplianceFilter = false;
		
		for (int i = 0; i < selectedCriteria.length; i ++) {
			if (selectedCriteria[i].equals("")) {continue;}
			value += "1;";
			value += selectedCriteria[i] + ";";
			
			switch (Utility.getIntFromStr(selectedCriteria[i])) {
				case 8:
					spamWriteDone = true;
					if ((value = serializeAttrSpam(value)) == null) return null;
					hasSpamFilter = true;
					break;
				case 17:
					wrsWriteDone = true;
					if ((value = serializeAttrWrs(value)) == null) return null;
					hasWrsFilter = true;
					break;
				case 4:
					nameWriteDone = true;
					if ((value = serializeAttrName(value)) == null) return null;
					hasAttachFilter = true;
					break;
				case 3:
					MIMEWriteDone = true;
					if ((value = serializeAttrMIME(value)) == null) return null;
					hasAttachFilter = true;
					break;
				case 2:
					trueFileWriteDone = true;
					if ((value = serializeAttrTrueFile(value)) == null) return null;
					hasAttachFilter = true;
					break;
				case 5:
					attachNumWriteDone = true;
					if ((value = serializeAttrAttachNum(value)) == null) return null;
					hasAttachFilter = true;
					break;
				case 6:
					msgSizeWriteDone = true;
					if ((value = serializeAttrSize(6, value)) == null) return null;
					hasSizeFilter = true;
					break;
				case 7:
					attachSizeWriteDone = true;
					if ((value = serializeAttrSize(7, value)) == null) return null;
					hasAttachFilter = true;
					break;
				case 14:
					recipientNumWriteDone = true;
					if ((value = serializeAttrRecipientNum(value)) == null) return null;
					this.hasOtherFilter = true;
					break;
				case 9:
					subjectKWWriteDone = true;
					if ((value = serializeAttrKeyword(0, value)) == null) return null;
					this.hasContentFilter = true;
					break;
				case 10:
					subjectBlankWriteDone = true;
					value += "0;" + ";";
					this.hasContentFilter = true;
					break;
				case 11:
					bodyKWWriteDone = true;
					if ((value = serializeAttrKeyword(1, value)) == null) return null;
					this.hasContentFilter = true;
					break;
				case 12:
					headerKWWriteDone = true;
					if ((value = serializeAttrKeyword(2, value)) == null) return null;
					this.hasContentFilter = true;
					break;
				case 13:
					contentKWWriteDone = true;
					if ((value = serializeAttrKeyword(3, value)) == null) return null;
					this.hasContentFilter = true;
					break;
				case 15:
					timeRangeWriteDone = true;
					if ((value = serializeAttrTimeRange(value)) == null) return null;
					this.hasTimeRangeFilter = true;
					break;
				case 16:
					phishWriteDone = true;
					value += "0;" + ";";
					hasSpamFilter = true;
					break;
				case 19:
					pwdProtectedWriteDone = true;
					value += "0;" + ";";
					hasAttachFilter = true;
					break;
				case 20:
					encryptedWriteDone = true;
					value += "0;" + ";";
					hasOtherFilter = true;
					break;
				case 22:
					antiSpoofWriteDone = true;
					if ((value = serializeAttrAntiSpoof(value)) == null) return null;
					this.hasAntiSpoofFilter = true;
					this.hasOtherFilter = true;
					break;
				case 23:
					complianceFilterWriteDone = true;
					if ((value = serializeComplianceFilter(0, value)) == null) return null;
					this.hasComplianceFilter = true;
					break;
				default:
					value += "0;" + ";";
					break;
					
			} // end of switch
			this.debugLog.debug("value=" + value);
		} // end of for
		
		// write the criteria that are not selected as disabled entries
		if (!spamWriteDone) {
			value += "0;8;";
			if ((value = serializeAttrSpam(value)) == null) return null;
		}
		
		if (!phishWriteDone) {
			value += "0;" + 16 + ";";
			value += "0;" + ";";	
		}
		if (!wrsWriteDone) {
			value += "0;17;";
			if ((value = serializeAttrWrs(value)) == null) return null;
		}
		if (!nameWriteDone) {
			value += "0;4;";
			if ((value = serializeAttrName(value)) == null) return null;
		}
		if (!MIMEWriteDone) {
			value += "0;3;";
			if ((value = serializeAttrMIME(value)) == null) return null;
		}
		if (!trueFileWriteDone) {
			value += "0;2;";
			if ((value = serializeAttrTrueFile(value)) == null) return null;
		}
		if (!msgSizeWriteDone) {
			value += "0;6;";
			if ((value = serializeAttrSize(6, value)) == null) return null;
		}
		if (!subjectKWWriteDone) {
			value += "0;9;";
			if ((value = serializeAttrKeyword(0, value)) == null) return null;
		}
		if (!subjectBlankWriteDone) {
			value += "0;" + 10 + ";";
			value += "0;" + ";";	
		}
		if (!bodyKWWriteDone) {
			value += "0;11;";
			if ((value = serializeAttrKeyword(1, value)) == null) return null;
		}
		if (!headerKWWriteDone) {
			value += "0;12;";
			if ((value = serializeAttrKeyword(2, value)) == null) return null;
		}
		if (!recipientNumWriteDone) {
			value += "0;14;";
			if ((value = serializeAttrRecipientNum(value)) == null) return null;
		}
		if (!contentKWWriteDone) {
			value += "0;13;";
			if ((value = serializeAttrKeyword(3, value)) == null) return null;
		}
		if (!attachSizeWriteDone) {
			value += "0;7;";
			if ((value = serializeAttrSize(7, value)) == null) return null;
		}
		if (!attachNumWriteDone) {
			value += "0;5;";
			if ((value = serializeAttrAttachNum(value)) == null) return null;
		}
		if (!timeRangeWriteDone) {
			value += "0;15;";
			if ((value = serializeAttrTimeRange(value)) == null) return null;
		}
		
		if (!antiSpoofWriteDone) 
		{
			value += "0;" + 22 + ";";
			if ((value = serializeAttrAntiSpoof(value)) == null) return null;
		}
		
		if (!pwdProtectedWriteDone) {
			value += "0;19;";
			value += "0;" + ";";
		}
		if (!encryptedWriteDone) {
			value += "0;20;";
			value += "0;" + ";";
		}
		if (!complianceFilterWriteDone) {
			value += "0;23;";
			if ((value = serializeComplianceFilter(0, value)) == null) return null;
		}
		
		return value;
	}
	
	/**
	 * @brief: If one of the keywords is being used by this rule
	 * @param: id: the keyword id
	 * @return: used by rule
	 */
	public boolean isUsedKeyword(int id) {	
		for (int i = 0; i < 4; i ++) {
			ArrayList list = keywordList[i];
			for (int j = 0; j < list.size(); j ++) {
				Keyword key = (Keyword)list.get(j);
				if (id == key.getId()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @brief: if any none POP3 setting has been checked
	 * @return: if any none POP3 setting has been checked
	 */
	public boolean isNonePOP3SettingChecked() {
		for (int i = 0; i < spamSelectedList.length; i ++) {
			if (spamSelectedList[i].equals("approvedList") || spamSelectedList[i].equals("blockedList"))
				return true;
		}
		
		for (int i = 0; i < this.selectedCriteria.length; i ++) {
			if (selectedCriteria[i].equals("14") || selectedCriteria[i].equals("15")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * If this is a POP3 rule, but there are none POP3 settings checed, then discard them. 
	 */
	public void adjustForPOP3Rule() {
		// adjust approved list or blocked list
		for (int i = 0; i < spamSelectedList.length; i ++) {
			if (spamSelectedList[i].equals("approvedList") || spamSelectedList[i].equals("blockedList")) 
				spamSelectedList[i] = "";
		}
		
		// adjust other none POP3 settings
		for (int i = 0; i < selectedCriteria.length; i ++) {
			if (selectedCriteria[i].equals("14") || selectedCriteria[i].equals("15")) {
				selectedCriteria[i] = "";
			}
		}
	}
	
	
	static String intType = "0008";
	static String boolType = "0002";
	
	// operation values
	private boolean hasSpamFilter;
	private boolean hasWrsFilter;
	private boolean hasAttachFilter;
	private boolean hasContentFilter;
	private boolean hasSizeFilter;
	private boolean hasTimeRangeFilter;
	private boolean hasOtherFilter;
	private boolean hasDKIMFilter;
	private boolean hasEncryptedMsgFilter;
	private boolean hasBATVFilter;
	private boolean hasAntiSpoofFilter;
	private boolean hasComplianceFilter;
	
	/** the condition should be satisfied for the policy to apply to one message */
	private int conditionType;
	private int FilterTypeNum = 20;

	/** the selected criteria */
	private String[] selectedCriteria = new String[this.FilterTypeNum];
	
	private int msgSizeCond;
	private int msgSize;
	private int msgSizeUnit;
	private int rcptNumCond;
	private int rcptNum;
	private int attachSizeCond;
	private int attachSize;
	private int attachSizeUnit;
	private int attachNumCond;
	private int attachNum;
	
	private boolean enableSpamScore;
	private int spamLevel;
	private String manualSpamScore;
	private String spamSelectedList[];
	private ArrayList[] spamAddrList;
	
	private int wrsLevel;
	private boolean wrsEnableWhiteList;
	private int wrsWhiteListId;
	
	private int nameMatchMethod;
	private String[] nameSelected;
	private boolean nameHasOtherName;
	ArrayList nameManualNameList;
	private int MIMEMatchMethod;
	private String[] MIMESelected;
	private String MIMEOtherType;
	private boolean MIMEHasOtherMIME;
	private int trueFileMatchMethod;
	private String[] trueFileSelected;
	
	private String[] selectedHeaderType;
	private String otherHeader;

	private ArrayList[] keywordList;
	
	private int timeRangeMatchMethod;
	private ArrayList timeRangeList;
	
	private String integrityErrorString;
	
	private String dkimEnforcementDomainObjID;
	
	private ArrayList batvDomainList;
	
	private ArrayList batvExcludeList;	
	
	private ArrayList<String> antiSpoofTrustedIntIPList;

	private ArrayList<String> complianceTemplates;
	
	/**
	 * Get Int value from a string
	 * @param str: string
	 * @return: int value
	 */
	private int getIntValue(String str) {
		// get Integer value
		String intStr = str.substring(0, 8);
		intStr = "0x" + intStr;
		return Integer.decode(intStr).intValue();
	}
	
	/**
	 * Get String length from a string
	 * @param str: string
	 * @return: int value, the length value
	 */
	private int getLengthValue(String str) {
		// get length value
		String intStr = str.substring(0, 4);
		intStr = "0x" + intStr;
		return Integer.decode(intStr).intValue();
	}
	
	/**
	 * parse spam settings: Spam level threshold, manual added score, approved list, blocked list, exclude list
	 * @param str: string
	 * @return: left string
	 */
	private String parseAttrSpam(String str) {
		String strLeft = str;
		
		// get Spam level value
		if (!strLeft.substring(0, 4).equals(RuleAttribute.intType)) {
			debugLog.error("Int type error when get baseline");
			return null;
		}
		strLeft = strLeft.substring(4);
		this.spamLevel = getIntValue(strLeft);
		strLeft = strLeft.substring(8);
		
		// get manual added score value
		int length = getLengthValue(strLeft);
		strLeft = strLeft.substring(4);
		this.manualSpamScore = strLeft.substring(0, length);
		strLeft = strLeft.substring(length);
		
		// judget if enable spam score and adjust the score
		float score = 0.0f;
		try {
			score = Float.parseFloat(this.manualSpamScore);
		}
		catch (Exception e) {
			debugLog.error("found invalid manual score [" + this.manualSpamScore + "], adjust to 5.0");
			score = 5.0f;
			this.manualSpamScore = "5.0";
		}
		if (score > 10000.0f) {
			score -= 10000.0f;
			this.enableSpamScore = false;
			int i = 1;
			while (i < this.manualSpamScore.length()) {
				if (this.manualSpamScore.charAt(i) != '0')
					break;
				i ++;
			}
			this.manualSpamScore = this.manualSpamScore.substring(i);
			debugLog.debug("disable spam score, adjusted manual score=" + this.manualSpamScore);
		}
		else {
			this.enableSpamScore = true;
		}
		
		// get if approved list is enabled
		if (!strLeft.substring(0, 4).equals(RuleAttribute.boolType)) {
			debugLog.error("Boolean type error when get approved list");
			return null;
		}
		strLeft = strLeft.substring(4);
		String tempStr = strLeft.substring(0, 2);
		if (tempStr.equals("00")) {this.spamSelectedList[0] = "";}
		else if (tempStr.equals("01")) {this.spamSelectedList[0] = "approvedList";}
		else {
			debugLog.error("Boolean value error when get approved list");
			return null;
		}
		strLeft = strLeft.substring(2);
		
		// get approved list size
		if (!strLeft.substring(0, 4).equals(RuleAttribute.intType)) {
			debugLog.error("Int type error when get approved list size");
			return null;
		}
		strLeft = strLeft.substring(4);
		int listSize = getIntValue(strLeft);
		strLeft = strLeft.substring(8);
		
		// get every approved item
		for (int i=0; i < listSize; i ++) {
			length = getLengthValue(strLeft);
			strLeft = strLeft.substring(4);
			spamAddrList[0].add(Utility.getUTF8HeadSubString(strLeft, length));
			strLeft = Utility.getUTF8TailSubString(strLeft, length);
		}
		
		if (!strLeft.substring(0, 4).equals(RuleAttribute.boolType)) {
			debugLog.error("Boolean type error when get blocked list");
			return null;
		}
		strLeft = strLeft.substring(4);
		tempStr = strLeft.substring(0, 2);
		if (tempStr.equals("00")) {this.spamSelectedList[1] = "";}
		else if (tempStr.equals("01")) {this.spamSelectedList[1] = "blockedList";}
		else {
			debugLog.error("Boolean value error when get blocked list");
			return null;
		}
		strLeft = strLeft.substring(2);
		
		if (!strLeft.substring(0, 4).equals(RuleAttribute.intType)) {
			debugLog.error("Int type error when get blocked list size");
			return null;
		}
		strLeft = strLeft.substring(4);
		listSize = getIntValue(strLeft);
		strLeft = strLeft.substring(8);
		
		for (int i=0; i < listSize; i ++) {
			length = getLengthValue(strLeft);
			strLeft = strLeft.substring(4);
			spamAddrList[1].add(Utility.getUTF8HeadSubString(strLeft, length));
			strLeft = Utility.getUTF8TailSubString(strLeft, length);
		}
		
		if (!strLeft.substring(0, 4).equals(RuleAttribute.boolType)) {
			debugLog.error("Boolean type error when get exclude list");
			return null;
		}
		strLeft = strLeft.substring(4);
		tempStr = strLeft.substring(0, 2);
		
		if (tempStr.equals("00")) {this.spamSelectedList[2] = "";}
		else if (tempStr.equals("01")) {this.spamSelectedList[2] = "excludeList";}
		else {
			debugLog.error("Boolean value error when get exclude list");
			return null;
		}
		strLeft = strLeft.substring(2);
		
		if (!strLeft.substring(0, 4).equals(RuleAttribute.intType)) {
			debugLog.error("Int type error when get exclude list size");
			return null;
		}
		strLeft = strLeft.substring(4);
		listSize = getIntValue(strLeft);
		strLeft = strLeft.substring(8);
		
		for (int i=0; i < listSize; i ++) {
			TextExemption exempt = new TextExemption();
			length = getLengthValue(strLeft);
			strLeft = strLeft.substring(4);
			exempt.setName(Utility.getUTF8HeadSubString(strLeft, length));
			strLeft = Utility.getUTF8TailSubString(strLeft, length);
			if (!strLeft.substring(0, 4).equals(RuleAttribute.intType)) {
				debugLog.error("Int type error when get area of text exemption");
				return null;
			}
			strLeft = strLeft.substring(4);
			exempt.setScanArea(getIntValue(strLeft));
			strLeft = strLeft.substring(8);
			
			if (!strLeft.substring(0, 4).equals(RuleAttribute.boolType)) {
				debugLog.error("Boolean type error when get sensitive in exemption");
				return null;
			}
			strLeft = strLeft.substring(4);
			tempStr = strLeft.substring(0, 2);
			
			if (tempStr.equals("00")) {exempt.setCaseSensitive(false);}
			else if (tempStr.equals("01")) {exempt.setCaseSensitive(true);}
			else {
				debugLog.error("Boolean value error when get sensitive in exemption.");
				return null;
			}
			strLeft = strLeft.substring(2);
			
			if (!strLeft.substring(0, 4).equals(RuleAttribute.intType)) {
				debugLog.error("Int type error when get line count of text exemption");
				return null;
			}
			strLeft = strLeft.substring(4);
			int lineNum = getIntValue(strLeft);
			strLeft = strLeft.substring(8);
			
			for (int j=0; j < lineNum; j ++) {
				length = getLengthValue(strLeft);
				strLeft = strLeft.substring(4);
				exempt.setLine(j, Utility.getUTF8HeadSubString(strLeft, length));
				strLeft = Utility.getUTF8TailSubString(strLeft, length);
			}
			exempt.setId(i);
			spamAddrList[2].add(exempt);
		}
		
		return strLeft;
	}

	/**
	 * parse wrs settings: security level, white list enable flag, white list id
	 * @param str: string
	 * @return: the whole string, or null on error
	 */
	private String parseAttrWrs(String str) {
		int index;
		debugLog.debug("Whole wrs filter blob: " + str);
		
		String strLeft = str;
		
		index = strLeft.indexOf(":");
		if (index >= strLeft.length()) {return null;}
		String tmpStr = strLeft.substring(0, index);
		strLeft = strLeft.substring(index + 1);
		debugLog.debug("Wrs security level blob: " + tmpStr);
		this.setWrsLevel(Integer.parseInt(tmpStr));
		
		index = strLeft.indexOf(":");
		if (index >= strLeft.length()) {return null;}
		tmpStr = strLeft.substring(0, index);
		strLeft = strLeft.substring(index + 1);
		debugLog.debug("Wrs enable white list blob: " + tmpStr);
		this.setWrsEnableWhiteList(Integer.parseInt(tmpStr) != 0);
		
		tmpStr = strLeft;
		debugLog.debug("Wrs security level blob: " + tmpStr);
		this.setWrsWhiteListId(Integer.parseInt(tmpStr));
		if (!WrsApproveUrlDAO.existWhiteListId(this.getWrsWhiteListId())) {
			debugLog.error("Cannot get wrs white list");
			return null;
		}
		
		return str;
	}

	/**
	 * parse name & extension settings
	 * @param str: string
	 * @return: left string
	 */
	private String parseAttrName(String str) {
		int index;
		String strLeft = str;
		String tempStr;
		
		index = strLeft.indexOf(";");
		tempStr = strLeft.substring(0, index);
		if (tempStr.equals("TriggerMode:Match")) {
			nameMatchMethod = 0;
		}
		else if (tempStr.equals("TriggerMode:NotMatch")) {
			nameMatchMethod = 1;
		}
		else {
			debugLog.error("blob format error, can not get TriggerMode value when parsing Name attribute.");
			return null;
		}
		strLeft = strLeft.substring(index + 1);

		while (true) {
			String valueStr = "";
			if ((index = strLeft.indexOf(":")) >= 0) {
				tempStr = strLeft.substring(0, index);
				strLeft = strLeft.substring(index + 1);
				index = strLeft.indexOf(4);
				valueStr = strLeft.substring(0, index);
				strLeft = strLeft.substring(index + 1);
			} else {
				if ((index = strLeft.indexOf(";")) >= 0) {
					tempStr = strLeft.substring(0, index);
					strLeft = strLeft.substring(index + 1);
				} else {
					debugLog.error("blob format error, when parsing Name attribute.");
					return null;
				}
			}

			if (tempStr.equals("FileExts")) {
				String pattern = "HTM\u0003HTML"; // the predefined extension HTM* is stored as HTM and HTML
				String replace = "HTM*";
				int s = 0;
				int e = 0;
				StringBuffer result = new StringBuffer();
				while ((e = valueStr.indexOf(pattern, s)) >= 0) {
				  result.append(valueStr.substring(s, e));
				  result.append(replace);
				  s = e + pattern.length();
				}
				result.append(valueStr.substring(s));
				valueStr = result.toString();

				String[] list = valueStr.split("\u0003",0);
				if (nameSelected.length < list.length) {
					nameSelected = new String[list.length];
					for (int i = 0; i < nameSelected.length; i ++) {nameSelected[i] = new String();}
				}
				
				for (int i = 0; i < list.length; i ++) {
					if (list[i].trim().length() > 0) {
						String val = list[i].trim();
						val = val.replace('\u0002', ' ');
						nameSelected[i] = val;
					}
				}

			} else if (tempStr.equals("OtherFileExts")) {
				nameHasOtherName = true;
				String[] list = valueStr.split("\u0003",0);
				for (int i = 0; i < list.length; i ++) {
					if (list[i].trim().length() > 0) {
						nameManualNameList.add(list[i]);
					}
				}
				break;
			} else if (tempStr.equals("OtherFileExtsDisable")) {
				nameHasOtherName = false;
				break;
			}
		}
		 
		return strLeft;
	}
	
	/**
	 * parse MIME settings
	 * @param str: string
	 * @return: left string
	 */
	private String parseAttrMIME(String str) {
		int index;
		String strLeft = str;
		String tempStr;
		
		index = strLeft.indexOf(";");
		tempStr = strLeft.substring(0, index);
		if (tempStr.equals("TriggerMode:Match")) {
			MIMEMatchMethod = 0;
		}
		else if (tempStr.equals("TriggerMode:NotMatch")) {
			MIMEMatchMethod = 1;
		}
		else {
			debugLog.error("blob format error, can not get TriggerMode value when parsing MIME attribute.");
		}
		strLeft = strLeft.substring(index + 1);

		while (true) {
			String valueStr = "";
			if ((index = strLeft.indexOf(":")) >= 0) {
				tempStr = strLeft.substring(0, index);
				strLeft = strLeft.substring(index + 1);
				index = strLeft.indexOf(4);
				valueStr = strLeft.substring(0, index);
				strLeft = strLeft.substring(index + 1);
			} else {
				break;
			}

			if (tempStr.equals("MimeTypes")) {
				String[] list = valueStr.split("\u0003",0);
				if (MIMESelected.length < list.length) {
					MIMESelected = new String[list.length];
					for (int i = 0; i < MIMESelected.length; i ++) {MIMESelected[i] = new String();}
				}
				for (int i = 0; i < list.length; i ++) {
					if (list[i].trim().length() > 0) {
						String val = list[i].trim();
						val = val.replace('\u0002', ' ');
						MIMESelected[i] = val;
					}
				}
			} else if (tempStr.equals("OtherMimeTypes")) {
				MIMEHasOtherMIME = true;
				String[] list = valueStr.split("\u0003",0);
				for (int i = 0; i < list.length; i ++) {
					if (list[i].trim().length() > 0) {
						MIMEOtherType += list[i] + ";";
					}
				}
				break;
			}
		}
		
		return strLeft;
	}
	
	/**
	 * parse true file settings
	 * @param str: string
	 * @return: left string
	 */
	private String parseAttrTrueFile(String str) {
		int index;
		String strLeft = str;
		String tempStr;
		
		debugLog.debug("length of true file blob=" + str.length());
		index = strLeft.indexOf(";");
		tempStr = strLeft.substring(0, index);
		if (tempStr.equals("TriggerMode:Match")) {
			trueFileMatchMethod = 0;
		}
		else if (tempStr.equals("TriggerMode:NotMatch")) {
			trueFileMatchMethod = 1;
		}
		else {
			debugLog.error("blob format error, can not get TriggerMode value when parsing MIME attribute.");
		}
		strLeft = strLeft.substring(index + 1);
		
		tempStr = strLeft.substring(0, 10);
		strLeft = strLeft.substring(10);
		if (!tempStr.equals("TrueTypes:")) {
			debugLog.error("blob format error, can not get MimeTypes flag when parsing MIME attribute.");
		}
		index = strLeft.indexOf(4);
		tempStr = strLeft.substring(0, index);
		String[] list = tempStr.split("\u0003",0);
		if (trueFileSelected.length < list.length) {
			this.trueFileSelected = new String[list.length];
			for (int i = 0; i < this.trueFileSelected.length; i ++) {
				this.trueFileSelected[i] = new String();
			}
		}
		for (int i = 0; i < list.length; i ++) {
			if (list[i].length() > 0)
				trueFileSelected[i] = list[i];
		}
		
		return strLeft;
	}
	
	/**
	 * parse size settings
	 * @param str: string
	 * @return: left string
	 */
	private String parseAttrSize(int type, String str) {
		String strLeft = str;
		String tempStr;
		
		int cond = 1;
		try {
			tempStr = strLeft.substring(0, 2);
			
			if (tempStr.equals("g:")) {
				cond = 1;
			} else if (tempStr.equals("l:")) {
				cond = 2;
			} else if (tempStr.equals("e:")) {
				cond = 3;
			}
			tempStr = strLeft.substring(2);
			debugLog.debug("tempStr=" + tempStr);
			
			long ByteSize = Long.parseLong(tempStr);
			debugLog.debug("byteSize=" + ByteSize);
			
			//
			// change Bytes to max KB, or max MB
			//
			long size;
			int unit = 3;
			if (ByteSize < 1024l) {
				size = ByteSize;
				unit = 1;
			} else if (ByteSize >= 1024l && ByteSize < 1024l * 1024l){
				if (ByteSize % 1024l == 0l) {
					size = ByteSize / 1024l;
					unit = 2;
				} else {
					size = ByteSize;
					unit = 1;
				}
			} else {
				if (ByteSize % (1024l * 1024l) == 0l) {
					size = ByteSize / (1024l * 1024l);
					unit = 3;
				} else {
					size = ByteSize / 1024l;
					unit = 2;
				}
			}
			debugLog.debug("size=" + size);
			
			//
			// set value of the two members
			//
			if (type == 6) {
				this.msgSize = (int)size;
				this.msgSizeUnit = unit;
				this.msgSizeCond = cond;
			} else if (type == 7) {
				this.attachSize = (int)size;
				this.attachSizeUnit = unit;
				this.attachSizeCond = cond;
			}
			
			return strLeft;
		} catch (Exception e) {
			debugLog.error(e.getMessage());
			return null;
		}
	}

	/**
	 * parse recipient number settings
	 * @param str: string
	 * @return: left string
	 */
	private String parseAttrRecipientNum(String str) {
		String strLeft = str;
		String tempStr;
		
		try {
			tempStr = strLeft.substring(0, 17);
			if (!tempStr.equals("compareCondition=")) {
				debugLog.error("blob format error, can not get compareCondition flag when parsing Recipient Num");
				return null;
			}
			strLeft = strLeft.substring(17);
			
			int index = strLeft.indexOf("\r\n");
			tempStr = strLeft.substring(0, index);
			this.rcptNumCond = Integer.parseInt(tempStr);
			strLeft = strLeft.substring(index + 2);
			
			tempStr = strLeft.substring(0, 10);
			if (!tempStr.equals("rcptCount=")) {
				debugLog.error("blob format error, can not get rcptCount flag when parsing Recipient Num");
				return null;
			}
			strLeft = strLeft.substring(10);
			
			index = strLeft.indexOf("\r\n");
			tempStr = strLeft.substring(0, index);
			this.rcptNum = Integer.parseInt(tempStr);
			
			return strLeft;
		}
		catch (Exception e) {
			debugLog.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * parse keyword settings
	 * @param type: type of the keyword area
	 * @param str: string
	 * @return: left string
	 */
	private String parseAttrKeyword(int type, String str) {
		this.debugLog.debug("Enter parseAttrKeyword, type=" + type + ", str=" + str);
		String strLeft = str;
		String tempStr;

		try {
			tempStr = strLeft.substring(0, 11);
			if (!tempStr.equals("KeywordIds:")) {
				debugLog.error("blob format error, can not get KeywordIds flag when parsing Keyword");
				return null;
			}
			strLeft = strLeft.substring(11);
			
			int index = strLeft.indexOf(";");
			tempStr = strLeft.substring(0, index);
			String[] list = tempStr.split("\t",0);
			for (int i = 0; i < list.length; i ++) {
				this.debugLog.debug("splitted str i=" + list[i]);
				if (list[i].trim().length() > 0) {
					int id = Integer.parseInt(list[i]);
					this.debugLog.debug("id=" + id);
					Keyword key[] = new Keyword[1];
					this.debugLog.debug("here 1");
					if (KeywordDAO.getKeyword(id, key) != 1) {
						debugLog.error("Get keyword form DB failed, id=" + id);
						return null;
					}
					this.debugLog.debug("here 2");
					keywordList[type].add(key[0]);
					this.debugLog.debug("here 3");
				}
			}
			
			if (type == 2) {
				this.debugLog.debug("here enter header keyword process.");
				strLeft = strLeft.substring(index + 1);
				tempStr = strLeft.substring(0, 8);
				if (!tempStr.equals("Headers:")) {
					debugLog.error("blob format error, can not get KeywordIds flag when parsing Keyword");
					return null;
				}
				strLeft = strLeft.substring(8);
				
				if (strLeft.charAt(0) == 'S') {selectedHeaderType[0] = "0";}
				else if (strLeft.charAt(0) == 's') {selectedHeaderType[0] = "";}
				else {
					debugLog.error("blob format error, can not get selected header flag when parsing Keyword");
					return null;
				}

				if (strLeft.charAt(1) == 'F') {selectedHeaderType[1] = "1";}
				else if (strLeft.charAt(1) == 'f') {selectedHeaderType[1] = "";}
				else {
					debugLog.error("blob format error, can not get selected header flag when parsing Keyword");
					return null;
				}

				if (strLeft.charAt(2) == 'T') {selectedHeaderType[2] = "2";}
				else if (strLeft.charAt(2) == 't') {selectedHeaderType[2] = "";}
				else {
					debugLog.error("blob format error, can not get selected header flag when parsing Keyword");
					return null;
				}

				if (strLeft.charAt(3) == 'C') {selectedHeaderType[3] = "3";}
				else if (strLeft.charAt(3) == 'c') {selectedHeaderType[3] = "";}
				else {
					debugLog.error("blob format error, can not get selected header flag when parsing Keyword");
					return null;
				}

				if (strLeft.charAt(4) == 'O') {selectedHeaderType[4] = "4";}
				else if (strLeft.charAt(4) == 'o') {selectedHeaderType[4] = "";}
				else {
					debugLog.error("blob format error, can not get selected header flag when parsing Keyword");
					return null;
				}
				strLeft = strLeft.substring(5);
				
				index = strLeft.indexOf(";");
				tempStr = strLeft.substring(0, index);
				list = tempStr.split("\t",0);
				for (int i = 0; i < list.length; i ++) {
					if (list[i].length() > 0) {otherHeader += list[i] + ";";}
				}
			}
			
			return strLeft;
		}
		catch (Exception e) {
			debugLog.error(e.getMessage());
			return null;
		}
	}

	/**
	 * parse compliance filter settings
	 * @param type: type of the compliance filter
	 * @param str: string
	 * @return: left string
	 */
	private String parseAttrCompliance(int type, String str) {
		this.debugLog.debug("Enter parseAttrCompliance, type=" + type + ", str=" + str);

		String[] templates = str.trim().split(":");
		ArrayList<String> templatesList = new ArrayList<String>();
		for (int tIndex = 0; tIndex < templates.length; tIndex ++) {
			templatesList.add(templates[tIndex]);
		}
		setComplianceTemplates(templatesList);

		return str;
	}
	
	/**
	 * parse attachment number settings
	 * @param str: string
	 * @return: left string
	 */
	private String parseAttrAttachNum(String str) {
		String strLeft = str;
		String tempStr;
		
		try {
			tempStr = strLeft.substring(0, 2);
			
			if (tempStr.equals("g:")) {
				attachNumCond = 1;
			} else if (tempStr.equals("l:")) {
				attachNumCond = 2;
			} else if (tempStr.equals("e:")) {
				attachNumCond = 3;
			}
			tempStr = strLeft.substring(2);
			this.attachNum = Integer.parseInt(tempStr);
			
			return strLeft;
		} catch (Exception e) {
			debugLog.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * parse time range settings
	 * @param str: string
	 * @return: left string
	 */
	private String parseAttrTimeRange(String str) {
		String strLeft = str;
		String tempStr;
		
		try {
			tempStr = strLeft.substring(0, 17);
			if (!tempStr.equals("compareCondition=")) {
				debugLog.error("blob format error, can not get compareCondition flag when parsing Time Range");
				return null;
			}
			strLeft = strLeft.substring(17);
			
			int index = strLeft.indexOf("\r\n");
			tempStr = strLeft.substring(0, index);
			this.timeRangeMatchMethod = Integer.parseInt(tempStr);
			strLeft = strLeft.substring(index + 2);
			
			//
			// get endTime.0 ~ $(rangnum)
			//
			int minutes;
			while (true) {
				index = strLeft.indexOf(".");
				if (index <= 0) break;
				tempStr = strLeft.substring(0, index);
				if (!tempStr.equals("endTime")) break;
				TimeRange range = new TimeRange();
				
				index = strLeft.indexOf("=");
				strLeft = strLeft.substring(index + 1);
				index = strLeft.indexOf("\r\n");
				tempStr = strLeft.substring(0, index);
				minutes = Integer.parseInt(tempStr);
				range.setToHour(Integer.toString(minutes / 60));
				range.setToMinute(Integer.toString(minutes % 60));
				strLeft = strLeft.substring(index + 2);
				
				this.timeRangeList.add(range);
			}
			
			//
			// get matchDay.0 ~ $(rangnum)
			//
			int i = 0;
			int rangeType;
			while (true) {
				index = strLeft.indexOf(".");
				if (index <= 0) break;
				tempStr = strLeft.substring(0, index);
				if (!tempStr.equals("matchDay")) break;
				TimeRange range = (TimeRange)this.timeRangeList.get(i);
				
				index = strLeft.indexOf("=");
				strLeft = strLeft.substring(index + 1);
				index = strLeft.indexOf("\r\n");
				tempStr = strLeft.substring(0, index);
				rangeType = Integer.parseInt(tempStr);
				range.setDayRange(rangeType);
				strLeft = strLeft.substring(index + 2);
				
				i ++;
			}
			
			//
			// get startTime.0 ~ rangnum
			//
			i = 0;
			while (true) {
				index = strLeft.indexOf(".");
				if (index <= 0) break;
				tempStr = strLeft.substring(0, index);
				if (!tempStr.equals("startTime")) break;
				TimeRange range = (TimeRange)this.timeRangeList.get(i);
				
				index = strLeft.indexOf("=");
				strLeft = strLeft.substring(index + 1);
				index = strLeft.indexOf("\r\n");
				tempStr = strLeft.substring(0, index);
				minutes = Integer.parseInt(tempStr);
				range.setFromHour(Integer.toString(minutes / 60));
				range.setFromMinute(Integer.toString(minutes % 60));
				strLeft = strLeft.substring(index + 2);
				
				i ++;
			}
			
			return strLeft;
		}
		catch (Exception e) {
			debugLog.error(e.getMessage());
			return null;
		}
	}

	/**
	 * parse DKIM enforcement settings: the blob is the domain object ID
	 * @param str: string
	 * @return: the string, or null on error
	 */
	private String parseDKIMEnforcement(String str) {
		try {
			this.dkimEnforcementDomainObjID = str;
			return str;
		} catch (Exception e) {
			debugLog.error(e.getMessage());
			return null;
		}
	}
	
	private boolean parseAttrBATV() {
		//Get BATV domain list
		if (!BATVSetting.getBATVAttrList(batvDomainList, true))
			debugLog.debug("Get BATV domain list failed!");
		
		//Get BATV exclude list
		if (!BATVSetting.getBATVAttrList(batvExcludeList, false))
			debugLog.debug("Get BATV exclude list failed!");

		try {
			if (batvDomainList.size() > 0)
				Utility.sortObjectList(batvDomainList, 1, Class.forName("com.pelsavio.imss.ui.modelobjects.policy.BATVDomain"));
			if (batvExcludeList.size() > 0)
				Utility.sortObjectList(batvExcludeList, 1, Class.forName("com.pelsavio.imss.ui.modelobjects.policy.BATVDomain"));
		} catch (Exception e) {
			debugLog.error(e.getMessage());
			return false;
		}
		
		return true;
	}

	/**
	 * parse anti-spoof filter settings
	 * @param str: string
	 * @return: false if the string is null
	 */
	private boolean parseAttrAntiSpoof(String str) {
		this.antiSpoofTrustedIntIPList.clear();
		if (null == str) {
			return false;
		}
		if (str.equals("")) {
			return true;
		}
		String[] ipList = str.split(":");
		for (int i = 0; i < ipList.length; i ++) {
			this.antiSpoofTrustedIntIPList.add(ipList[i].replace("/", ":"));
		}
		
		return true;
	}

	/**
	 * Form a string, string length: 0001, 0020, 0900...
	 * @param len: length
	 * @return: String length string
	 */
	private String formStrLenStr(int len) {
		String lenStr = Integer.toHexString(len);
		
		switch (lenStr.length()) {
			case 1:
				lenStr = "000" + lenStr;
				break;
			case 2:
				lenStr = "00" + lenStr;
				break;
			case 3:
				lenStr = "0" + lenStr;
				break;
		}
		
		return lenStr;
	}
	
	/**
	 * Form a string, string length: 00000001, 00012340, 12340000...
	 * @param num: number
	 * @return: String length string
	 */
	private String formNumStr(int num) {
		String numStr = Integer.toHexString(num);
		
		switch (numStr.length()) {
			case 1:
				numStr = "0000000" + numStr;
				break;
			case 2:
				numStr = "000000" + numStr;
				break;
			case 3:
				numStr = "00000" + numStr;
				break;
			case 4:
				numStr = "0000" + numStr;
				break;
			case 5:
				numStr = "000" + numStr;
				break;
			case 6:
				numStr = "00" + numStr;
				break;
			case 7:
				numStr = "0" + numStr;
				break;
		}
		
		return numStr;
	}
	
	/**
	 * serialize spam settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeAttrSpam(String value) {
		String tempStr = "";
		boolean apporveList = false;
		boolean blockedList = false;
		boolean excludeList = false;
		
		for (int i = 0; i < this.spamSelectedList.length; i ++) {
			if (spamSelectedList[i].equals("")) continue;
			if (spamSelectedList[i].equals("approvedList")) {
				apporveList = true;
			} else if (spamSelectedList[i].equals("blockedList")) {
				blockedList = true;
			} else if (spamSelectedList[i].equals("excludeList")) {
				excludeList = true;
			}
		}
		
		tempStr += intType + "0000000" + spamLevel;
		
		// if the manual score is not valid, adjust it to default (5.0)
		float score = 0.0f;
		try {
			score = Float.parseFloat(manualSpamScore);
			if (score < 3.0f || score > 99.0f) {
				score = 5.0f;
				manualSpamScore = "5.0";
			}
		}
		catch (Exception e) {
			debugLog.error("found invalid manual score [" + manualSpamScore + "], adjust to 5.0");
			score = 5.0f;
			this.manualSpamScore = "5.0";
		}
		String tempManualScore = this.manualSpamScore;
		if (!enableSpamScore) {
			tempManualScore = "" + (score + 10000.0f);
			debugLog.debug("disable manual score, adjusted manual score=" + tempManualScore);
		}
		
		tempStr += formStrLenStr(tempManualScore.length()) + tempManualScore;
		
		// approved list
		tempStr += boolType;
		if (apporveList) {
			tempStr += "01";
		} else {
			tempStr += "00";
		}
		tempStr += intType;
		ArrayList list = this.spamAddrList[0];
		tempStr += formNumStr(list.size());
		for (int i = 0; i < list.size(); i ++) {
			tempStr += formStrLenStr(Utility.getUTF8Length((String)list.get(i)));
			tempStr += (String)list.get(i);
		}
		
		// blocked list
		tempStr += boolType;
		if (blockedList) {
			tempStr += "01";
		} else {
			tempStr += "00";
		}
		tempStr += intType;
		list = this.spamAddrList[1];
		tempStr += formNumStr(list.size());
		for (int i = 0; i < list.size(); i ++) {
			tempStr += formStrLenStr(Utility.getUTF8Length((String)list.get(i)));
			tempStr += (String)list.get(i);
		}
		
		// text exemption
		tempStr += boolType;
		if (excludeList) {
			tempStr += "01";
		} else {
			tempStr += "00";
		}
		tempStr += intType;
		list = this.spamAddrList[2];
		tempStr += formNumStr(list.size());
		for (int i = 0; i < list.size(); i ++) {
			TextExemption exempt = (TextExemption)list.get(i); 
			String valueStr = exempt.getName();
			tempStr += formStrLenStr(Utility.getUTF8Length(valueStr));
			tempStr += valueStr;
			
			// area
			tempStr += intType;
			tempStr += "0000000" + exempt.getScanArea();
			
			// case sensitive
			tempStr += boolType;
			if (exempt.isCaseSensitive()) {
				tempStr += "01";
			} else {
				tempStr += "00";
			}
			String[] lines = exempt.getLines();
			
			// lines
			tempStr += intType;
			tempStr += formNumStr(lines.length);
			for (int j = 0; j < lines.length; j++) {
				tempStr += formStrLenStr(Utility.getUTF8Length(lines[j]));
				tempStr += lines[j];
			}
		}
		
		value += Utility.getUTF8Length(tempStr) + ";" + tempStr + ";";
		return value;
	}
	
	/**
	 * serialize wrs settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeAttrWrs(String value) {
		debugLog.debug("original blob string before serializeAttrWrs: " + value);
		int whiteListId = WrsApproveUrlDAO.getWhiteListId();
		if (whiteListId < 0) {
			debugLog.error("Cannot get wrs white list id, disable white list");
			this.setWrsEnableWhiteList(false);
		} else {
			this.setWrsWhiteListId(whiteListId);
		}
		String tempStr = Integer.toString(getWrsLevel()) + ":" + (getWrsEnableWhiteList() ? 1 : 0) + ":" + Integer.toString(getWrsWhiteListId());
		value += Utility.getUTF8Length(tempStr) + ";" + tempStr + ";";
		debugLog.debug("original blob string after serializeAttrWrs: " + value);
		return value;
	}
	
	/**
	 * serialize name & extension settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeAttrName(String value) {
		String tempStr = "";
		if (nameMatchMethod == 0) {
			tempStr += "TriggerMode:Match;";
		}
		else if (nameMatchMethod == 1) {
			tempStr += "TriggerMode:NotMatch;";
		}
		else {
			debugLog.error("trigger mode error when serialize name & extension attribute.");
			return null;
		}

		int count = 0;
		for (int i = 0; i < nameSelected.length; i++) {
			if (nameSelected[i].trim().length() > 0) {
				count++;
			}
		}
		if (count > 0) {
			tempStr += "FileExts:";
			int writed = 0;
			for (int i = 0; i < nameSelected.length; i++) {
				if (nameSelected[i].trim().length() > 0) {
					writed++;
					if (nameSelected[i].equals("HTM*")) {
						tempStr += "HTM"; // HTM* is written as the two extensions HTM and HTML
						tempStr += '\u0003';
						tempStr += "HTML";
					} else {
					String val = nameSelected[i];
					val = val.replace(' ', '\u0002');
					tempStr += val;
					}
					if (writed == count) {
						tempStr += (char) 4;
					} else {
						tempStr += (char) 3;
					} 
				}
				
			}
		}
		if (nameHasOtherName) {
			tempStr += "OtherFileExts:";
			boolean selected = false;
			for (int i = 0; i < nameManualNameList.size(); i ++) {
				if (((String)nameManualNameList.get(i)).trim().length() > 0) {
					selected = true;
					tempStr += ((String)nameManualNameList.get(i)).trim() + (char)3;
				}
			}
			if (selected) {
				int len = tempStr.length();
				tempStr = tempStr.substring(0, len - 1) + (char)4;
			} else {
				tempStr += (char)4;
			}
		} else {
			tempStr += "OtherFileExtsDisable;";
		}
		
		value += Utility.getUTF8Length(tempStr) + ";" + tempStr + ";";
		return value;
	}
	
	/**
	 * serialize MIME settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeAttrMIME(String value) {
		String tempStr = "";
		if (MIMEMatchMethod == 0) {
			tempStr += "TriggerMode:Match;";
		}
		else if (MIMEMatchMethod == 1) {
			tempStr += "TriggerMode:NotMatch;";
		}
		else {
			debugLog.error("trigger mode error when serialize MIME attribute.");
			return null;
		}

		int count = 0;
		for (int i = 0; i < this.MIMESelected.length; i ++) {
			if (this.MIMESelected[i].trim().length() > 0) {
				count ++;
			}
		}
		if (count > 0) {
			tempStr += "MimeTypes:";
			int writed = 0;
			for (int i = 0; i < this.MIMESelected.length; i ++) {
				if (this.MIMESelected[i].trim().length() > 0) {
					writed ++;
					String val = MIMESelected[i];
					val = val.replace(' ', '\u0002');
					tempStr += val;
					if (writed == count) {
						tempStr += (char)4;
					} else {
						tempStr += (char)3;
					}
				}
			}
		}
		if (!MIMEOtherType.equals("")) {
			tempStr += "OtherMimeTypes:";
			String[] list = MIMEOtherType.split(";",0);
			boolean selected = false;
			for (int i = 0; i < list.length; i ++) {
				if (list[i].trim().length() > 0) {
					selected = true;
					tempStr += list[i] + (char)3;
				}
			}
			if (selected) {
				int len = tempStr.length();
				tempStr = tempStr.substring(0, len - 1) + (char)4;
			}
		}

		value += Utility.getUTF8Length(tempStr) + ";" + tempStr + ";";
		return value;
	}
	
	/**
	 * serialize true file settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeAttrTrueFile(String value) {
		String tempStr = "";
		if (trueFileMatchMethod == 0) {
			tempStr += "TriggerMode:Match;";
		}
		else if (trueFileMatchMethod == 1) {
			tempStr += "TriggerMode:NotMatch;";
		}
		else {
			debugLog.error("trigger mode error when serialize true file attribute.");
			return null;
		}
		
		tempStr += "TrueTypes:";
		boolean selected = false;
		for (int i = 0; i < this.trueFileSelected.length; i ++) {
			if (this.trueFileSelected[i].trim().length() > 0) {
				selected = true;
				tempStr += trueFileSelected[i] + (char)3;
			}
		}
		if (selected) {
			int len = tempStr.length();
			tempStr = tempStr.substring(0, len - 1) + (char)4;
		} else {
			tempStr += (char)4;
		}

		value += tempStr.length() + ";" + tempStr + ";";
		return value;
	}
	
	/**
	 * serialize size settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeAttrSize(int type, String value) {
		String tempStr = "";
		long ByteSize = 0;
		int unit = 3;
		int cond = 1;
		if (type == 6) {
			ByteSize = this.msgSize;
			unit = this.msgSizeUnit;
			cond = this.msgSizeCond;
		}
		else if (type == 7) {
			ByteSize = this.attachSize;
			unit = this.attachSizeUnit;
			cond = this.attachSizeCond;
		}
		switch (unit) {
			case 1:
				// byte type, don't need change it to byte
				break;
			case 2:
				ByteSize = ByteSize * 1024;
				break;
			case 3:
				ByteSize = ByteSize * 1024 * 1024;
				break;
		}
		
		switch (cond) {
			case 1:
				tempStr = "g:" + ByteSize;
				break;
			case 2:
				tempStr = "l:" + ByteSize;
				break;
			case 3:
				tempStr = "e:" + ByteSize;
				break;
		}
		
		value += tempStr.length() + ";" + tempStr + ";";
		return value;
	}
	
	/**
	 * serialize recipient number settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeAttrRecipientNum(String value) {
		String tempStr = "";
		
		tempStr += "compareCondition=";
		switch (rcptNumCond) {
			case 1:
				tempStr += "1\r\n";
				break;
			case 2:
				tempStr += "2\r\n";
				break;
			case 3:
				tempStr += "3\r\n";
				break;
		}
		tempStr += "rcptCount=" + rcptNum + "\r\n\r\n";
		
		value += tempStr.length() + ";" + tempStr + ";";
		return value;
	}
	
	/**
	 * serialize keyword settings
	 * @param type: type of the keyword area
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeAttrKeyword(int type, String value) {
		String tempStr = "";
		
		tempStr += "KeywordIds:";
		for (int i = 0; i < keywordList[type].size(); i ++) {
			tempStr += "\t" + ((Keyword)keywordList[type].get(i)).getId();
		}
		tempStr += ";";
		
		if (type == 2) {
			tempStr += "Headers:";
			boolean[] headers = new boolean[5];
			for (int i = 0; i < headers.length; i ++) {headers[i] = false;}
			for (int i = 0; i < selectedHeaderType.length; i ++) {
				if (selectedHeaderType[i].length() > 0)
					headers[Utility.getIntFromStr(selectedHeaderType[i])] = true;
			}
			for (int i = 0; i < headers.length; i ++) {
				this.debugLog.debug("headers." + i + "=" + headers[i]);
			}
			tempStr += headers[0] ? "S" : "s";
			tempStr += headers[1] ? "F" : "f";
			tempStr += headers[2] ? "T" : "t";
			tempStr += headers[3] ? "C" : "c";
			tempStr += headers[4] ? "O" : "o";

			if (headers[4]) {
				String[] list = otherHeader.split(";",0);
				for (int i = 0; i < list.length; i ++) {
					if (list[i].length() > 0)
					tempStr += "\t" + list[i];
				}
			}
			tempStr += ";";
		}
		
		value += Utility.getUTF8Length(tempStr) + ";" + tempStr + ";";
		return value;
	}

	/**
	 * serialize attachment number settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeAttrAttachNum(String value) {
		String tempStr = "";
		switch (attachNumCond) {
			case 1:
				tempStr = "g:" + attachNum;
				break;
			case 2:
				tempStr = "l:" + attachNum;
				break;
			case 3:
				tempStr = "e:" + attachNum;
				break;
		}
		
		value += tempStr.length() + ";" + tempStr + ";";
		return value;
	}
	
	/**
	 * serialize time range settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeAttrTimeRange(String value) {
		String tempStr = "";
		tempStr += "compareCondition=";
		switch (timeRangeMatchMethod) {
			case 1:
				tempStr += "1\r\n";
				break;
			case 2:
				tempStr += "2\r\n";
				break;
		}
		
		TimeRange range;
		int endTime;
		for (int i = 0; i < timeRangeList.size(); i ++) {
			range = (TimeRange)timeRangeList.get(i);
			endTime = Integer.parseInt(range.getToHour()) * 60;
			endTime += Integer.parseInt(range.getToMinute());
			tempStr += "endTime." + i + "=" + endTime + "\r\n";
		}
		
		for (int i = 0; i < timeRangeList.size(); i ++) {
			range = (TimeRange)timeRangeList.get(i);
			tempStr += "matchDay." + i + "=" + range.getDayRange() + "\r\n";
		}
		
		int startTime;
		for (int i = 0; i < timeRangeList.size(); i ++) {
			range = (TimeRange)timeRangeList.get(i);
			startTime = Integer.parseInt(range.getFromHour()) * 60;
			startTime += Integer.parseInt(range.getFromMinute());
			tempStr += "startTime." + i + "=" + startTime + "\r\n";
		}
		tempStr += "\r\n";
		
		value += tempStr.length() + ";" + tempStr + ";";
		return value;
	}
	
	private String serializeAttrAntiSpoof(String value) {
		String tempStr = "";

		for (int i = 0; i < getAntiSpoofTrustedIntIPList().size(); i ++) {
			
			// ':' inside an address is stored as '/', see parseAttrAntiSpoof()
			tempStr += getAntiSpoofTrustedIntIPList().get(i).replace(":", "/");
			
			if (i < getAntiSpoofTrustedIntIPList().size() - 1) {
				tempStr += ":";
			}
				
		}
		
		value += tempStr.length() + ";" + tempStr + ";";
		
		return value;
	}
	
	/**
	 * serialize DKIM enforcement filter settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeDKIMAttribute(String value) {
		value += Integer.toString(1) + ";";
		value += "1;";
		value += "1;";
		value += "18;";
		String tempStr ="";
		tempStr += this.dkimEnforcementDomainObjID;
		value += tempStr.length() + ";" + tempStr + ";";
		return value;
	}

	/**
	 * serialize BATV filter settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeBATVAttribute(String value) {
		value += Integer.toString(1) + ";";
		value += "1;";
		value += "1;";
		value += "21;0;;";
		
		return value;
	}

	/**
	 * serialize compliance filter settings
	 * @param value: the blob string
	 * @return: serialized string
	 */
	private String serializeComplianceFilter(int type, String value) {
		String templates = "";

		for(int tIndex = this.complianceTemplates.size() - 1;  tIndex >= 0; tIndex--) {
			templates = this.complianceTemplates.get(tIndex).trim() + templates;
			if (tIndex != 0) templates = ":" + templates;
		}
		value += templates.length() + ";";
		value += templates + ";";
		return value;
	}
}
