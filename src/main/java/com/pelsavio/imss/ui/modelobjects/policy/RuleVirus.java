/*
 * Holds the virus-scan part of a mail policy rule, converting it between a form model and two
 * semicolon-delimited text fields. parseAttributeField reads CRLF-separated key=value settings
 * (scan mode, file extensions, grayware categories, safe stamp, per-group action codes), and
 * serializeAttributeField writes the same keys back. parseActionField splits a list of action
 * records by priority into four RuleAction objects (0 mass-mailing, 1 spyware, 2 IntelliTrap, 3
 * default), and serializeActionField reassembles them in that order. The check methods validate
 * the combined state and record the message and failing group in integrityErrorString and
 * errorActionType. The string fields start as null until clear() runs, so callers reset before
 * use.
 */
package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * debugLog and errorsRB are used here but not declared in this class, so they come from the
 * BaseObject hierarchy.
 */
public class RuleVirus extends BaseObject {
	
	/**
	 * Keys of the attribute content; parsing matches them ignoring case, and serializing writes
	 * them exactly as spelled here.
	 */
	static final String SCAN_MODE = "mode";
	static final String EXTENSION = "ext";
	static final String INTELLITRAP = "Intellitrap";
	static final String SPYWARE = "spyw";
	static final String ADWARE = "adw";	
	static final String DAILER = "dial";
	static final String JOKE = "joke";
	static final String HACK_TOOL = "hktl";
	static final String REMOTE_ACCESS = "rap";
	static final String PASSWORD_CRACK = "crck";
	static final String OTHERS = "others";
	/**
	 * pwdp and noppc are always written with the fixed values 1 and 0, and parsing skips them as
	 * unknown keys.
	 */
	static final String PASSWORD_PROTECT = "pwdp";
	static final String NO_PPC = "noppc";
	static final String VIRUS_ACTION = "va";
	static final String MASSMAILING_ACTION = "mm";
	static final String GRYWARE_ACTION = "gryware";
	static final String MAILTRAP_ACTION = "mailtrap";
	static final String SAFE_STAMP_ID = "safeStampId";
	/**
	 * addst is skipped on parse; serializeAttributeField derives it from whether action 17 is
	 * selected in defaultAction.
	 */
	static final String SAFE_STAMP_ENABLED = "addst";
	static final String SAFE_STAMP_TEXT = "sttext";
	static final String SAFE_STAMP_POSITION = "stpos";
	static final String SAFE_STAMP_OPTION = "stopt";	
	/**
	 * Checkbox extension groups, 25 entries, matching the 25 slots of specificFlieSelected; a
	 * colon-joined group such as "dll:vxd" is matched only as one whole string.
	 */
	static final String[] UIDefinedType = {"exe:com:bat", 
        "dll:vxd", "class", "lnk", "pdf", "xla:xlam:xls:xlt:xlsx:xlsm:xltx:xltm:xlsb",
        "ppa:ppam:pps:ppt:pptx:pptm:ppsx:ppsm:pot:potx:potm", "mpp", "rtf",
        "doc:dot:docx:docm:dotx:dotm", "wri", "mdb:accdb:accde:accdt", "hlp", "wp",
        "tlb:hta", "arj", "bz2", "tar", "td0", "cab", "lzh", "zip", "rar", "vbx", "7z"};
    /**
     * The field initializer has already created the 25-slot array, so the loop only fills it with
     * empty strings; the equals("") tests elsewhere rely on no slot being null.
     */
    public RuleVirus() {
    	super();
    	for( int i = 0; i < specificFlieSelected.length; ++i ) {
    		specificFlieSelected[i] = new String();
    	}
    	manualFileList = new ArrayList();
    	// Eight category slots in the order spyw, adw, dial, joke, hktl, rap, crck, others; a
    	// selected slot holds its 1-based number as text, for example slot 4 holds "5" for hktl.
    	additionalSelected = new String[8];
    	for( int i = 0; i < additionalSelected.length; ++i ) {
    		additionalSelected[i] = new String();
    	}
    	defaultAction = new RuleAction();
       	massmailingAction = new RuleAction();
       	spywareAction = new RuleAction();
       	intellitrapAction = new RuleAction();
    }    
    /**
     * Resets only the scan settings parseAttributeField fills from mode, ext, Intellitrap and the
     * category keys, and parseAttributeField calls it first. Absent keys therefore fall back to
     * mode 0, IntelliTrap on and no categories. Action types, safe stamp values and the
     * send-sample flag keep their earlier values.
     */
    public void clearAttr() {
    	scanMethod = 0;
    	for( int i = 0; i < specificFlieSelected.length; ++i ) {
    		specificFlieSelected[i] = "";
    	}
    	enableManualFile = false;
    	manualFileList.clear();
    	enableIntelliTrap = true;
    	for( int i = 0; i < additionalSelected.length; ++i ) {
    		additionalSelected[i] = "";
    	}
    }
    /**
     * Full reset: errorActionType goes to 3 (the default group), the safe stamp position to 1,
     * notStampSignedMsg to true, and all four RuleAction objects are cleared through their own
     * clear().
     */
    public void clear() {
    	scanMethod = 0;
    	for( int i = 0; i < specificFlieSelected.length; ++i ) {
    		specificFlieSelected[i] = "";
    	}
    	enableManualFile = false;
    	manualFileList.clear();
    	enableIntelliTrap = true;
    	enableSendSample = false;
    	for( int i = 0; i < additionalSelected.length; ++i ) {
    		additionalSelected[i] = "";
    	}
		defaultVirusActionType = "";
		defaultVirusCleanDeleteType = "";
		defaultVirusDeleteType = "";
		massmailingActionType = "";
		massmailingCleanDeleteType = "";
		massmailingDeleteType = "";
		spywareActionType = "";
		spywareCleanDeleteType = "";
		spywareDeleteType = "";
		intellitrapActionType = "";
		intellitrapCleanDeleteType = "";
		intellitrapDeleteType = "";
		errorActionType = 3;
    	safeStampId = 0;
    	safeStampText = "";
    	safeStampPosition = 1;
    	notStampSignedMsg = true;
    	virusEnableMassMailAction = false;
    	virusEnableSpywareAction = false;
    	virusEnableIntellitrapAction = false;
    	defaultAction.clear();
    	massmailingAction.clear();
    	spywareAction.clear();
    	intellitrapAction.clear();
    }
    public int getScanMethod() {
    	return scanMethod;
    }
    public void setScanMethod(int method) {
    	scanMethod = method;
    }
    /**
     * Returns the live array, so writes by the caller change this object's state.
     */
    public String[] getSpecificFileSelected() {
    	return specificFlieSelected;
    }
    /**
     * Concatenates the three lists into the 25 slots in order and blanks the rest; with 2 app, 3
     * doc and 1 compress entries, slots 0-5 are filled and 6-24 become "". A combined length over
     * 25 throws ArrayIndexOutOfBoundsException.
     */
    public void setSpecificFileSelected(String[] appList, String[] docList, String[] compressList) {
    	int i;
    	for( i = 0; i < appList.length; ++i ) {
    		specificFlieSelected[i] = appList[i];
    	}
    	for( int j = 0; j < docList.length; ++j, ++i ) {
    		specificFlieSelected[i] = docList[j];
    	}
    	for( int j = 0; j < compressList.length; ++j, ++i ) {
    		specificFlieSelected[i] = compressList[j];
    	}
    	for( ; i < specificFlieSelected.length; ++i ) {
    		specificFlieSelected[i] = "";
    	}    	
    }
    public boolean isEnableManualFile() {
    	return enableManualFile;
    }
    public void setEnableManualFile(boolean cond) {
    	enableManualFile = cond;
    }
    /**
     * Returns the live list, and setManualFileList stores the caller's reference, so
     * parseAttributeField and clear() add to or empty a list the caller may still hold.
     */
    public ArrayList getManualFileList() {
    	return manualFileList;
    }
    public void setManualFileList(ArrayList list) {
    	manualFileList = list;
    }
    public boolean isEnableIntelliTrap() {
    	return enableIntelliTrap;
    }
    public void setEnableIntelliTrap(boolean cond) {
    	enableIntelliTrap = cond;
    }
    public boolean isEnableSendSample() {
    	return enableSendSample;
    }
    public void setEnableSendSample(boolean cond) {
    	enableSendSample = cond;
    }    
	/**
	 * True as soon as any category slot is non-empty; all eight empty gives false.
	 */
	public boolean isAdditionalSelected() {
		boolean addi = false;
		for( int i = 0; i < additionalSelected.length; ++i ) {
			if( !additionalSelected[i].equals("" )) {
				addi = true;
				break;
			}
		}
		return addi;
	}
	public String[] getAdditionalSelected() {
		return additionalSelected;
	}
	/**
	 * Copies the given values into the leading slots and blanks the rest; more than eight values
	 * throws ArrayIndexOutOfBoundsException. Serializing searches all slots for each number 1..8,
	 * so the position does not matter: {"3","7"} yields dial=1 and crck=1. Any non-empty value
	 * must parse as an integer.
	 */
	public void setAdditionalSelected(String[] selected) {
		 int i;
		 for( i = 0; i < selected.length; ++i ) {
			 additionalSelected[i] = selected[i];
		 }
		 for( ; i < additionalSelected.length; ++i ) {
			 additionalSelected[i] = "";
		 }
	}	
	public String getDefaultVirusActionType() {
		return defaultVirusActionType;
	}
	public void setDefaultVirusActionType(String type) {
		defaultVirusActionType = type;
	}
	public String getDefaultVirusCleanDeleteType() {
		return defaultVirusCleanDeleteType;
	}
	public void setDefaultVirusCleanDeleteType(String type) {
		defaultVirusCleanDeleteType = type;
	}
	public String getDefaultVirusDeleteType() {
		return defaultVirusDeleteType;
	}
	public void setDefaultVirusDeleteType(String type) {
		defaultVirusDeleteType = type;
	}
	public String getMassmailingActionType() {
		return massmailingActionType;
	}
	public void setMassmailingActionType(String type) {
		massmailingActionType = type;
	}
	public String getMassmailingCleanDeleteType() {
		return massmailingCleanDeleteType;
	}
	public void setMassmailingCleanDeleteType(String type) {
		massmailingCleanDeleteType = type;
	}
	public String getMassmailingDeleteType() {
		return massmailingDeleteType;
	}
	public void setMassmailingDeleteType(String type) {
		massmailingDeleteType = type;
	}	
	public String getSpywareActionType() {
		return spywareActionType;
	}
	public void setSpywareActionType(String type) {
		spywareActionType = type;
	}
	public String getSpywareCleanDeleteType() {
		return spywareCleanDeleteType;
	}
	public void setSpywareCleanDeleteType(String type) {
		spywareCleanDeleteType = type;
	}
	public String getSpywareDeleteType() {
		return spywareDeleteType;
	}
	public void setSpywareDeleteType(String type) {
		spywareDeleteType = type;
	}	
	public String getIntellitrapActionType() {
		return intellitrapActionType;
	}
	public void setIntellitrapActionType(String type) {
		intellitrapActionType = type;
	}
	public String getIntellitrapCleanDeleteType() {
		return intellitrapCleanDeleteType;
	}
	public void setIntellitrapCleanDeleteType(String type) {
		intellitrapCleanDeleteType = type;
	}
	public String getIntellitrapDeleteType() {
		return intellitrapDeleteType;
	}
	public void setIntellitrapDeleteType(String type) {
		intellitrapDeleteType = type;
	}
	public int getSafeStampId() {
		return safeStampId;
	}
	public void setSafeStampId( int id ) {
		safeStampId = id;
	}
	public String getSafeStampText() {
		return safeStampText;
	}
	/**
	 * The conversion matters because serializeAttributeField writes the text on an sttext= line
	 * and parseAttributeField splits the content at every CR or LF. A raw line break would cut the
	 * stamp text short.
	 */
	public void setSafeStampText( String text ) {
		safeStampText = text;
		// replace each CRLF with the 0x03 control character
		safeStampText = safeStampText.replaceAll("\r\n", "" + (char)0x03);
	}	
	public int getSafeStampPosition() {
		return safeStampPosition;
	}
	public void setSafeStampPosition(int position) {
		safeStampPosition = position;
	}	
	public boolean isNotStampSignedMsg() {
		return notStampSignedMsg;
	}
	public void setNotStampSignedMsg(boolean cond) {
		notStampSignedMsg = cond;
	}	
	public boolean isEnableVirusMassMailAction() {
		return virusEnableMassMailAction;
	}
	public void setEnableVirusMassMailAction(boolean cond) {
		virusEnableMassMailAction = cond;
	}	
	public boolean isEnableVirusSpywareAction() {
		return virusEnableSpywareAction;
	}
	public void setEnableVirusSpywareAction(boolean cond) {
		virusEnableSpywareAction = cond;
	}	
	public boolean isEnableVirusIntellitrapAction() {
		return virusEnableIntellitrapAction;
	}
	public void setEnableVirusIntellitrapAction(boolean cond) {
		virusEnableIntellitrapAction = cond;
	}	
	/**
	 * Expects "f1;f2;f3;f4;size;content;rest". The first four fields are read but not checked;
	 * size is the content length as measured by Utility's UTF8 helpers. The content's lines become
	 * fields. Returns the text after the content and its trailing ';' (hence size + 1), or null on
	 * a line without '=' or on any exception. Settings applied before a failure stay in place.
	 * Example: "1;1;1;1;6;mode=0;x" sets scanMethod to 0 and returns what follows the content.
	 */
	public String parseAttributeField( String attributeField ) {
		String strLeft = attributeField;
		clearAttr();
		String contentLeft, content, tempStr;
		int index, index1, index2;
		String key, value;
		try {
			 // With no ';' the index is -1, and substring(0, -1) throws; the catch below turns
			 // that into a null result.
			 index = strLeft.indexOf(";");
			 tempStr = strLeft.substring( 0, index );
			 //first field must be 1
			 strLeft = strLeft.substring( index + 1 );
			 debugLog.debug( "strLeft=" + strLeft );
			 index = strLeft.indexOf(";");
			 tempStr = strLeft.substring( 0, index );
			 //second field must be 1
			 strLeft = strLeft.substring( index + 1 );
			 debugLog.debug( "strLeft=" + strLeft );
			 index = strLeft.indexOf(";");
			 tempStr = strLeft.substring( 0, index );
			 //third field must be 1
			 strLeft = strLeft.substring( index + 1 );
			 debugLog.debug( "strLeft=" + strLeft );
			 index = strLeft.indexOf(";");
			 tempStr = strLeft.substring( 0, index );
			 //fourth field must be 1
			 strLeft = strLeft.substring( index + 1 );
			 debugLog.debug( "strLeft=" + strLeft );			 
			 index = strLeft.indexOf(";");
			 tempStr = strLeft.substring( 0, index );
			 //fifth field is the content length
			 int size = Integer.parseInt( tempStr );
			 strLeft = strLeft.substring( index + 1 );
			 debugLog.debug( "strLeft=" + strLeft );			 
			 content = Utility.getUTF8HeadSubString( strLeft, size );
			 strLeft = Utility.getUTF8TailSubString( strLeft, size + 1 );
			 contentLeft = content;
			 debugLog.debug( "contentLeft=" + contentLeft );
			 // Each pass cuts the text at the earliest CR or LF, then drops the whole run of CR/LF
			 // characters, so CRLF pairs and blank lines are skipped. "mode=2\r\next=zip;\r\n"
			 // yields "mode=2", then "ext=zip;".
			 while( contentLeft.length() > 0 ) {
				index1 = contentLeft.indexOf( '\r' );
				index2 = contentLeft.indexOf( '\n' ); 
				if( index1 != -1 || index2 != -1 ) {
					if( index1 == -1 ) index = index2;
					else if( index2 == -1 ) index = index1;
					else index = ( index1 < index2 ? index1 : index2 );
					tempStr = contentLeft.substring( 0, index );
					contentLeft = contentLeft.substring( index );
					// The length check after each removal stops charAt(0) from being called on an
					// empty string when the content ends in line breaks.
					while( contentLeft.charAt(0) == '\r' || contentLeft.charAt(0) == '\n' ) {
						contentLeft = contentLeft.substring( 1 );
						if( contentLeft.length() == 0 ) break;
					}
					debugLog.debug( "tempStr=" + tempStr );
					debugLog.debug( "contentLeft=" + contentLeft );
				}
				else {
					tempStr = contentLeft;
					contentLeft = "";
				}
				// A line without '=' ends the whole parse with null, even though clearAttr and the
				// earlier lines have already changed the fields.
				index = tempStr.indexOf( '=' );
				if( index < 0 ) {
					debugLog.error( "Attribute wrong: " + tempStr );
					return null;
				}
				// Only the key is trimmed. Values are compared untrimmed, so "Intellitrap= 1" is
				// not "1" and turns IntelliTrap off.
				key = tempStr.substring( 0, index ).trim();
				value = tempStr.substring( index + 1 );
				debugLog.debug( "key=" + key );
				debugLog.debug( "value=" + value );
				// Keys not listed in this chain, such as pwdp and noppc, fall through and are
				// ignored.
				if( key.equalsIgnoreCase( SCAN_MODE )) {
					scanMethod = Integer.parseInt( value.trim() );
				}
				else if( key.equalsIgnoreCase( EXTENSION )) {
					// Extension entries that exactly match an entry of UIDefinedType, including
					// its whole colon-joined group, are treated as checkbox choices; all other
					// entries go to the manual list and turn manual mode on. The first 25 checkbox
					// choices are copied into specificFlieSelected, and the rest of the slots are
					// blanked.
					String[] extensions = value.split( ";", 0 );
					int k = 0;
					for( int i = 0; i < extensions.length; ++i ) {
						boolean finded = false;
						for( int j = 0; j < UIDefinedType.length; ++j ) {
							if( UIDefinedType[j].equals( extensions[i] ) ) {
								finded = true;
								break;
							}
						}
						if( !finded ) {
							manualFileList.add( extensions[i] );
							enableManualFile = true;
						}
						else if( k < specificFlieSelected.length ) {
							specificFlieSelected[k++] = extensions[i];
						}
					}
					for( ; k < specificFlieSelected.length; ++k ) {
						specificFlieSelected[k] = "";
					}
				}
				else if( key.equalsIgnoreCase( INTELLITRAP )) {
					// Only the exact value "1" enables IntelliTrap; any other value disables it.
					enableIntelliTrap = value.equals( "1" );
				}
				else if( key.equalsIgnoreCase( SPYWARE )) {
					// Each category key stores its 1-based number in its own slot;
					// serializeAttributeField searches for exactly these numbers.
					if( value.equals( "1" )) {
						additionalSelected[0] = Integer.toString( 1 );
					}
					else {
						additionalSelected[0] = "";
					}
				}
				else if( key.equalsIgnoreCase( ADWARE )) {
					if( value.equals( "1" )) {
						additionalSelected[1] = Integer.toString( 2 );
					}
					else {
						additionalSelected[1] = "";
					}
				}
				else if( key.equalsIgnoreCase( DAILER )) {
					if( value.equals( "1" )) {
						additionalSelected[2] = Integer.toString( 3 );
					}
					else {
						additionalSelected[2] = "";
					}
				}
				else if( key.equalsIgnoreCase( JOKE )) {
					if( value.equals( "1" )) {
						additionalSelected[3] = Integer.toString( 4 );
					}
					else {
						additionalSelected[3] = "";
					}
				}
				else if( key.equalsIgnoreCase( HACK_TOOL )) {
					if( value.equals( "1" )) {
						additionalSelected[4] = Integer.toString( 5 );
					}
					else {
						additionalSelected[4] = "";
					}
				}
				else if( key.equalsIgnoreCase( REMOTE_ACCESS )) {
					if( value.equals( "1" )) {
						additionalSelected[5] = Integer.toString( 6 );
					}
					else {
						additionalSelected[5] = "";
					}
				}
				else if( key.equalsIgnoreCase( PASSWORD_CRACK )) {
					if( value.equals( "1" )) {
						additionalSelected[6] = Integer.toString( 7 );
					}
					else {
						additionalSelected[6] = "";
					}
				}
				else if( key.equalsIgnoreCase( OTHERS )) {
					if( value.equals( "1" )) {
						additionalSelected[7] = Integer.toString( 8 );
					}
					else {
						additionalSelected[7] = "";
					}
				}					
				else if( key.equalsIgnoreCase( SAFE_STAMP_ID )) {
					safeStampId = Utility.getIntFromStr( value );
				}
				else if( key.equalsIgnoreCase( SAFE_STAMP_ENABLED )) {
				}
				else if( key.equalsIgnoreCase( SAFE_STAMP_TEXT )) {
					// Stored as read, with no conversion back from the 0x03 character that
					// setSafeStampText writes.
					safeStampText = value;
				}
				else if( key.equalsIgnoreCase( SAFE_STAMP_POSITION )) {
					safeStampPosition = Utility.getIntFromStr( value );
				}
				else if( key.equalsIgnoreCase( SAFE_STAMP_OPTION )) {
					// serializeAttributeField writes 1 or 2 here, and every value other than "1"
					// maps to false, so 2 round-trips to false.
					if( value.equals( "1" )) {
						notStampSignedMsg = true;
					}
					else {
						notStampSignedMsg = false;
					}
				}				
				else if( key.equalsIgnoreCase( VIRUS_ACTION )){
					debugLog.debug("key=" + key + ", value=" + value);
					int intValue = Integer.parseInt( value );
					switch(intValue) 
					{
						case 1:
						case 2:
							defaultVirusActionType = "delete";
							defaultVirusDeleteType = 
								 (intValue == 1) ? "deleteAll" : "deleteMatch";
							defaultAction.selectedActions[0] = Integer.toString(4);
							break;
						case 3:
						case 4:
							defaultVirusActionType = "clean";
							defaultVirusCleanDeleteType = 
								 (intValue == 3) ? "deleteAll" : "deleteMatch";
							defaultAction.selectedActions[0] = Integer.toString(4);
							break;
						case 5:
							defaultVirusActionType = "activeAction";
							defaultAction.selectedActions[0] = Integer.toString(4);
							break;	
						case 6:
							break;
					default:
						break;
					}
				}
				else if( key.equalsIgnoreCase(MASSMAILING_ACTION) ){
					debugLog.debug("key=" + key + ", value=" + value);
					int intValue = Integer.parseInt( value );
					switch(intValue) 
					{
						case 1:
						case 2:
							massmailingActionType = "delete";
							massmailingDeleteType = 
								 (intValue == 1) ? "deleteAll" : "deleteMatch";
							massmailingAction.selectedActions[0] = Integer.toString(4);
							break;
						case 3:
						case 4:
							massmailingActionType = "clean";
							massmailingCleanDeleteType = 
								 (intValue == 3) ? "deleteAll" : "deleteMatch";
							massmailingAction.selectedActions[0] = Integer.toString(4);
							break;
						case 5:
							massmailingActionType = "activeAction";
							massmailingAction.selectedActions[0] = Integer.toString(4);
							break;	
						case 6:
							break;
						default:
							break;
					}
				}
				else if( key.equalsIgnoreCase(GRYWARE_ACTION) ){
					debugLog.debug("key=" + key + ", value=" + value);
					int intValue = Integer.parseInt( value );
					switch(intValue) 
					{
						case 1:
						case 2:
							spywareActionType = "delete";
							spywareDeleteType = 
								 (intValue == 1) ? "deleteAll" : "deleteMatch";
							spywareAction.selectedActions[0] = Integer.toString(4);
							break;
						case 3:
						case 4:
							spywareActionType = "clean";
							spywareCleanDeleteType = 
								 (intValue == 3) ? "deleteAll" : "deleteMatch";
							spywareAction.selectedActions[0] = Integer.toString(4);
							break;
						case 5:
							spywareActionType = "activeAction";
							spywareAction.selectedActions[0] = Integer.toString(4);
							break;	
						case 6:
							break;
						default:
							break;
					}
				}
				else if( key.equalsIgnoreCase(MAILTRAP_ACTION) ){
					debugLog.debug("key=" + key + ", value=" + value);
					int intValue = Integer.parseInt( value );
					switch(intValue) 
					{
						case 1:
						case 2:
							intellitrapActionType = "delete";
							intellitrapDeleteType = 
								 (intValue == 1) ? "deleteAll" : "deleteMatch";
							intellitrapAction.selectedActions[0] = Integer.toString(4);
							break;
						case 3:
						case 4:
							intellitrapActionType = "clean";
							intellitrapCleanDeleteType = 
								 (intValue == 3) ? "deleteAll" : "deleteMatch";
							intellitrapAction.selectedActions[0] = Integer.toString(4);
							break;
						case 5:
							intellitrapActionType = "activeAction";
							intellitrapAction.selectedActions[0] = Integer.toString(4);
							break;	
						case 6:
							break;
					default:
						break;
					}
				}				
			}
			return strLeft;
		}
		catch( Exception e ) {
			debugLog.error( "Exception: " + e.getMessage() );
		}
		return null;
	}
	/**
	 * Expects "base;mm;spy;it;total;" followed by total records of
	 * "enabled;priority;type;length;blob;". The three group flags are stored; the base flag is
	 * read but not kept. The returned text still begins at the first record, because the record
	 * loops walk a copy (actionStr) and strLeft is not advanced past the records. Returns null on
	 * any exception, leaving the flags already set.
	 */
	public String parseActionField( String actionField ) {
		debugLog.debug("Enter parseActionField() in RuleVirus.java");
		String strLeft = actionField;
		// Reset first, so the flag reflects only type-16 records in this field.
		enableSendSample = false;
		try {
			int enableBaseAction = 0;
			int index = strLeft.indexOf(";");
			String tempStr = strLeft.substring( 0, index );
			enableBaseAction = Integer.parseInt( tempStr );
			strLeft = strLeft.substring( index + 1 );

			int enableMassMailing = 0;
			index = strLeft.indexOf(";");
			tempStr = strLeft.substring( 0, index );
			enableMassMailing = Integer.parseInt( tempStr );
			strLeft = strLeft.substring( index + 1 );
			if( enableMassMailing == 1 ) {
				virusEnableMassMailAction = true;
			}
			else {
				virusEnableMassMailAction = false;
			}			
			
			int enableSpyware = 0;
			index = strLeft.indexOf(";");
			tempStr = strLeft.substring( 0, index );
			enableSpyware = Integer.parseInt( tempStr );
			strLeft = strLeft.substring( index + 1 );
			if( enableSpyware == 1 ) {
				virusEnableSpywareAction = true;
			}
			else {
				virusEnableSpywareAction = false;
			}			
			
			int enableIntellitrap = 0;
			index = strLeft.indexOf(";");
			tempStr = strLeft.substring( 0, index );
			enableIntellitrap = Integer.parseInt( tempStr );
			strLeft = strLeft.substring( index + 1 );
			if( enableIntellitrap == 1 ) {
				virusEnableIntellitrapAction = true;
			}
			else {
				virusEnableIntellitrapAction = false;
			}
			
			index = strLeft.indexOf(";");
			tempStr = strLeft.substring( 0, index );
			int totalAction = Integer.parseInt( tempStr );
			strLeft = strLeft.substring( index + 1 );
			// Walks the whole record list once per priority 0..3. Records with other priorities
			// are never passed on. Example: three records with priority/type 3/4, 0/5, 3/16 give
			// "1;<record 2>" to massmailingAction and "1;<record 1>" to defaultAction. The third
			// record only sets enableSendSample.
			for( int i = 0; i <= 3; ++i ) {
				String fakeActionStr = "";
				String actionStr = strLeft;
				int count = 0;
				for( int j = 0; j < totalAction; ++j ) {
					index = actionStr.indexOf(";");
					String enabledStr = actionStr.substring( 0, index );
					int enabled = Integer.parseInt( enabledStr );
					actionStr = actionStr.substring( index + 1 );
					
					index = actionStr.indexOf(";");
					String priorityStr = actionStr.substring( 0, index );
					int priority = Integer.parseInt( priorityStr );
					actionStr = actionStr.substring( index + 1 );
					debugLog.debug("action priority=" + priority);

					index = actionStr.indexOf(";");
					String typeStr = actionStr.substring( 0, index );
					int type = Integer.parseInt( typeStr );
					actionStr = actionStr.substring( index + 1 );
					
					if( type == 16 ) {
						enableSendSample = true;
					}
					
					if( priority == i && type != 16 ) {
						++count;
						// enabled is written back from the parsed int, while priority, type and
						// length keep their original text.
						fakeActionStr += enabled;
						fakeActionStr += ";";
						fakeActionStr += priorityStr;
						fakeActionStr += ";";
						fakeActionStr += typeStr;
						fakeActionStr += ";";
					}
					debugLog.debug("action type=" + type);
					
					index = actionStr.indexOf(";");
					tempStr = actionStr.substring( 0, index );
					// length counts the blob in Utility's UTF8 units; skipping length + 1 also
					// passes the ';' after the blob.
					int length = Integer.parseInt( tempStr );
					actionStr = actionStr.substring( index + 1 );
					if( priority == i && type != 16 ) {
						fakeActionStr += tempStr;
						fakeActionStr += ";";
					}
					debugLog.debug("action length=" + length);
					
					tempStr = Utility.getUTF8HeadSubString( actionStr, length );
					actionStr = Utility.getUTF8TailSubString( actionStr, length + 1 );
					if( priority == i && type != 16 ) {
						fakeActionStr += tempStr;
						fakeActionStr += ";";
					}
					debugLog.debug("action blob=" + tempStr);
					
				}
				// A group with no records for its priority is not called at all, so that
				// RuleAction keeps whatever it held before this parse.
				if( count > 0 ) {
					fakeActionStr = Integer.toString( count ) + ";" + fakeActionStr;
					debugLog.debug("fake action string = " + fakeActionStr);
					switch( i ) {
						case 0:
							massmailingAction.parseActionField( fakeActionStr );
							break;
						case 1:
							spywareAction.parseActionField( fakeActionStr );
							break;
						case 2:
							intellitrapAction.parseActionField( fakeActionStr );
							break;
						case 3:
							defaultAction.parseActionField( fakeActionStr );
							break;
						default:
							break;
					}
				}
			}
			return strLeft;
		}
		catch( Exception e ) {
			debugLog.error( e.getMessage() );
		}
		return null;
	}
	/**
	 * Appends "1;1;1;1;" to the given prefix (the four fields parseAttributeField skips). It then
	 * appends the UTF-8 length of the content, the content itself and a closing ';' that the
	 * parser's size + 1 skips. Every content line ends in CRLF. String fields must be non-null,
	 * which clear() ensures.
	 */
	public String serializeAttributeField(String value) {
		debugLog.debug("Enter serializeVirusAttributeField() in RuleVirus()");
		value = value + Integer.toString( 1 ) + ";";
		value = value + "1;";
		value = value + "1;";
		value = value + "1;";
		String valueStr = "";
		valueStr += SCAN_MODE + "=" + scanMethod + "\r\n";
		// The ext line is written only in mode 2, the only mode checkAttributeIntegrity validates.
		// Checkbox entries come first and manual entries follow only while manual mode is on, each
		// ended by ';'. Manual entries are dropped when the flag is off, even if the list is not
		// empty.
		if( scanMethod == 2 ) {
			valueStr += EXTENSION + "=";
			for( int i = 0; i < specificFlieSelected.length; ++i ) {
				if( !specificFlieSelected[i].equals( "" )) {
					valueStr += specificFlieSelected[i] + ";";
				}
			}
			if( enableManualFile ) {
				for( int i = 0; i < manualFileList.size(); ++i ) {
					valueStr += (String) manualFileList.get(i) + ";";
				}
			}
			valueStr += "\r\n";
		}
		valueStr += INTELLITRAP + "=" + ( enableIntelliTrap ? 1 :0 ) + "\r\n";
		// For each category number 1..8, writes key=1 if any slot holds that number and key=0
		// otherwise. A non-empty slot that is not numeric throws NumberFormatException out of this
		// method.
		for( int i = 1; i <= 8; ++i ) {
			boolean finded = false;
			for( int j = 0; j < additionalSelected.length; ++j ) {
				if( !additionalSelected[j].equals( "" ) ) { 
					if( Integer.parseInt( additionalSelected[j] ) == i ) {
						finded = true;
						break;
					}
				}
			}
			switch( i ) {
				case 1:
					valueStr += SPYWARE + "=";
					break;
				case 2:
					valueStr += ADWARE + "=";
					break;
				case 3:
					valueStr += DAILER + "=";
					break;
				case 4:
					valueStr += JOKE + "=";
					break;
				case 5:
					valueStr += HACK_TOOL + "=";
					break;
				case 6:
					valueStr += REMOTE_ACCESS + "=";
					break;
				case 7:
					valueStr += PASSWORD_CRACK + "=";
					break;
				case 8:
					valueStr += OTHERS + "=";
					break;
				default:
					break;				
			}
			valueStr += ( finded ? 1 : 0 ) + "\r\n";
		}		
		valueStr += PASSWORD_PROTECT + "=1\r\n";
		valueStr += NO_PPC + "=0\r\n";
		valueStr += SAFE_STAMP_ID + "=" + safeStampId + "\r\n";
		// addst=1 only when the default action list contains action 17; empty slots are skipped
		// before parseInt.
		boolean enableSafeStamp = false;
		for( int i = 0; i < defaultAction.selectedActions.length; ++i ) {
			if( !defaultAction.selectedActions[i].equals( "" ) ) { 
				if( Integer.parseInt( defaultAction.selectedActions[i] ) == 17 ) {
					enableSafeStamp = true;
					break;
				}
			}
		}		
		valueStr += SAFE_STAMP_ENABLED + "=";
		valueStr += ( enableSafeStamp ? "1\r\n" : "0\r\n" );
		valueStr += SAFE_STAMP_TEXT + "=" + safeStampText + "\r\n";
		valueStr += SAFE_STAMP_POSITION + "=" + safeStampPosition + "\r\n";
		valueStr += SAFE_STAMP_OPTION + "=";
		valueStr += ( notStampSignedMsg ? "1\r\n" : "2\r\n" );
		valueStr += VIRUS_ACTION + "=";
		boolean hasVirusAction = false;
		// Action 4 in the default list decides whether va carries a real code; empty slots are
		// skipped before parseInt.
		for( int i = 0; i < defaultAction.selectedActions.length; ++i ) {
			if( !defaultAction.selectedActions[i].equals( "" ) ) { 
				if( Integer.parseInt( defaultAction.selectedActions[i] ) 
					== 4 ) {
					hasVirusAction = true;
					break;
				}
			}
		}
		// If action 4 is not selected, code 6 is written whatever the stored type. If the type is
		// clean or delete but the sub-type is neither deleteAll nor deleteMatch, code 6 is
		// written as well.
		if( !hasVirusAction ) {
			valueStr += "6\r\n";
		}
		else if( defaultVirusActionType.equals( "activeAction" ) ) {
			valueStr += "5\r\n";
		}
		else if( defaultVirusActionType.equals( "clean" ) ) {
			if( defaultVirusCleanDeleteType.equals( "deleteAll" ) ) {
				valueStr += "3\r\n";
			}
			else if( defaultVirusCleanDeleteType.equals( "deleteMatch" ) ) {
				valueStr += "4\r\n";
			}
			else {
				valueStr += "6\r\n";
			}
		}
		else if( defaultVirusActionType.equals( "delete" ) ) {
			if( defaultVirusDeleteType.equals( "deleteAll" ) ) {
				valueStr += "1\r\n";
			}
			else if( defaultVirusDeleteType.equals( "deleteMatch" ) ) {
				valueStr += "2\r\n";
			}
			else {
				valueStr += "6\r\n";
			}
		}
		else {
			valueStr += "6\r\n";
		}
		// Unlike va, the three optional groups write 0 both when the group is disabled and when
		// the type or subtype is unrecognized; 6 still marks a missing action 4. On parse, 0 falls
		// to the default case and changes nothing.
		valueStr += MASSMAILING_ACTION + "=";
		if( virusEnableMassMailAction ) {
			hasVirusAction = false;
			for( int i = 0; i < massmailingAction.selectedActions.length; ++i ) {
				if( !massmailingAction.selectedActions[i].equals( "" ) ) { 
					if( Integer.parseInt( massmailingAction.selectedActions[i] ) 
						== 4 ) {
						hasVirusAction = true;
						break;
					}
				}
			}
			if( !hasVirusAction ) {
				valueStr += "6\r\n";
			}
			else if( massmailingActionType.equals( "activeAction" ) ) {
				valueStr += "5\r\n";
			}
			else if( massmailingActionType.equals( "clean" ) ) {
				if( massmailingCleanDeleteType.equals( "deleteAll" ) ) {
					valueStr += "3\r\n";
				}
				else if( massmailingCleanDeleteType.equals( "deleteMatch" ) ) {
					valueStr += "4\r\n";
				}				
				else {
					valueStr += "0\r\n";
				}
			}
			else if( massmailingActionType.equals( "delete" ) ) {
				if( massmailingDeleteType.equals( "deleteAll" ) ) {
					valueStr += "1\r\n";
				}
				else if( massmailingDeleteType.equals( "deleteMatch" ) ) {
					valueStr += "2\r\n";
				}
				else {
					valueStr += "0\r\n";
				}
			}
			else {
				valueStr += "0\r\n";
			}
		}
		else {
			valueStr += "0\r\n";
		}
		valueStr += GRYWARE_ACTION + "=";
		if( virusEnableSpywareAction ) {
			hasVirusAction = false;
			for( int i = 0; i < spywareAction.selectedActions.length; ++i ) {
				if( !spywareAction.selectedActions[i].equals( "" ) ) { 
					if( Integer.parseInt( spywareAction.selectedActions[i] ) 
						== 4 ) {
						hasVirusAction = true;
						break;
					}
				}
			}
			if( !hasVirusAction ) {
				valueStr += "6\r\n";
			}			
			else if( spywareActionType.equals( "activeAction" ) ) {
				valueStr += "5\r\n";
			}
			else if( spywareActionType.equals( "clean" ) ) {
				if( spywareCleanDeleteType.equals( "deleteAll" ) ) {
					valueStr += "3\r\n";
				}
				else if( spywareCleanDeleteType.equals( "deleteMatch" ) ) {
					valueStr += "4\r\n";
				}
				else {
					valueStr += "0\r\n";
				}
			}
			else if( spywareActionType.equals( "delete" ) ) {
				if( spywareDeleteType.equals( "deleteAll" ) ) {
					valueStr += "1\r\n";
				}
				else if( spywareDeleteType.equals( "deleteMatch" ) ) {
					valueStr += "2\r\n";
				}
				else {
					valueStr += "0\r\n";
				}
			}
			else {
				valueStr += "0\r\n";
			}
		}
		else {
			valueStr += "0\r\n";
		}		
		valueStr += MAILTRAP_ACTION + "=";
		if( virusEnableIntellitrapAction ) {
			hasVirusAction = false;
			for( int i = 0; i < intellitrapAction.selectedActions.length; ++i ) {
				if( !intellitrapAction.selectedActions[i].equals( "" ) ) { 
					if( Integer.parseInt( intellitrapAction.selectedActions[i] ) == 4 ) {
						hasVirusAction = true;
						break;
					}
				}
			}
			if( !hasVirusAction ) {
				valueStr += "6\r\n";
			}			
			else if( intellitrapActionType.equals( "activeAction" )) {
				valueStr += "5\r\n";
			}
			else if( intellitrapActionType.equals( "clean" ) ) {
				if( intellitrapCleanDeleteType.equals( "deleteAll" ) ) {
					valueStr += "3\r\n";
				}
				else if( intellitrapCleanDeleteType.equals( "deleteMatch" ) ) {
					valueStr += "4\r\n";
				}
				else {
					valueStr += "0\r\n";
				}
			}
			else if( intellitrapActionType.equals( "delete" )) {
				if( intellitrapDeleteType.equals( "deleteAll" ) ) {
					valueStr += "1\r\n";
				}
				else if( intellitrapDeleteType.equals( "deleteMatch" ) ) {
					valueStr += "2\r\n";
				}
				else {
					valueStr += "0\r\n";
				}
			}
			else {
				valueStr += "0\r\n";
			}
		}
		else {
			valueStr += "0\r\n";
		}
		// The length is taken before the content is appended, so it covers the content only, not
		// the trailing ';'.
		value = value + Utility.getUTF8Length( valueStr ) + ";";
		value = value + valueStr + ";";	
		return value;
	}
	/**
	 * Emits records in priority order 0, 1, 2, 3 by letting each RuleAction append its own records
	 * with its priority; every group is serialized whether or not its flag is on. When send-sample
	 * is on, a type-16 record "1;p;16;0;;" with an empty blob follows each enabled group and
	 * always follows the default group. The header "1;mm;spy;it;total;" is added last so that
	 * total counts every record.
	 */
	public String serializeActionField( String value ) {
		// One-element array used as an out-parameter: each RuleAction call stores the number of
		// records it appended in num[0].
		int[] num = new int[1];
		int totalAction = 0;
		String tempStr = "";
		tempStr = massmailingAction.serializeActionField( tempStr, 0, false, num );
		totalAction += num[0];
		if( virusEnableMassMailAction && enableSendSample ) {
			tempStr += "1;";
			tempStr += Integer.toString(0) + ";";
			tempStr += Integer.toString(16) + ";";
			tempStr += "0;";
			tempStr += ";";
			totalAction ++;			
		}
		tempStr = spywareAction.serializeActionField( tempStr, 1, false, num );
		totalAction += num[0];
		if( virusEnableSpywareAction && enableSendSample ) {
			tempStr += "1;";
			tempStr += Integer.toString(1) + ";";
			tempStr += Integer.toString(16) + ";";
			tempStr += "0;";
			tempStr += ";";
			totalAction++;
		}
		tempStr = intellitrapAction.serializeActionField( tempStr, 2, false, num );
		totalAction += num[0];
		if( virusEnableIntellitrapAction && enableSendSample ) {
			tempStr += "1;";
			tempStr += Integer.toString(2) + ";";
			tempStr += Integer.toString(16) + ";";
			tempStr += "0;";
			tempStr += ";";
			totalAction ++;			
		}
		debugLog.debug( "DEFAULTACTION:[" + defaultAction.getIntercept() + "]!" );
		tempStr = defaultAction.serializeActionField( tempStr, 3, false, num );
		totalAction += num[0];
		// If each RuleAction call reported one record and only mass-mailing is enabled with
		// send-sample on, the total is 4 + 2 = 6.
		if( enableSendSample ) {
			tempStr += "1;";
			tempStr += Integer.toString(3) + ";";
			tempStr += Integer.toString(16) + ";";
			tempStr += "0;";
			tempStr += ";";
			totalAction ++;				
		}
		int baseEnable = 1;
		int massMailingEnable = virusEnableMassMailAction ? 1 : 0;
		int spywareEnable = virusEnableSpywareAction ? 1 : 0;
		int intellitrapEnable = virusEnableIntellitrapAction ? 1 : 0;
		value += baseEnable + ";";
		value += massMailingEnable + ";";
		value += spywareEnable + ";";
		value += intellitrapEnable + ";";
		value += Integer.toString( totalAction ) + ";";
		value += tempStr;		
		return value;
	}
	/**
	 * Set only by a failing check and never cleared on success, so it holds the last failure
	 * message.
	 */
	public String getIntegrityErrorString() {
		return integrityErrorString;
	}
	/**
	 * Uses the priority numbering (0 mass-mailing, 1 spyware, 2 IntelliTrap, 3 default) for the
	 * group whose check failed last; clear() sets it to 3.
	 */
	public int getActionErrorType() {
		return errorActionType;
	}
	/**
	 * Only mode 2 has a rule: at least one checkbox extension, or manual mode on with a non-empty
	 * manual list. Every other mode passes.
	 */
	public boolean checkAttributeIntegrity( Locale locale ) {
		if( scanMethod == 2 ) {
			boolean empty = true;
			for( int i = 0; i < specificFlieSelected.length; ++i ) {
				if( specificFlieSelected[i].length() > 0 ) {
					empty = false;
					break;
				}
			}
			if( empty ) {
				if( enableManualFile && manualFileList.size() > 0 ) {
					empty = false;
				}
			}
			if( empty ) {
				integrityErrorString = errorsRB.getMessage(locale, "errors.virusAttr.emptyFileExt" );
				return false;
			}
			return true;
		}
		else {
			return true;
		}
	}
	/**
	 * Checks the default group first and always, then each enabled optional group in the order
	 * mass-mailing, spyware, IntelliTrap, and stops at the first failure. In each group,
	 * RuleAction's own check comes first, then action 4 requires a non-blank action type. Only the
	 * default group also requires a selected stamp when action 17 is chosen.
	 */
	public boolean checkActionIntegrity( Locale locale ) {
		if( !defaultAction.checkIntegrity( locale ) ) {
			integrityErrorString = defaultAction.getIntegrityErrorString();
			errorActionType = 3;
			return false;
		}
		String[] selectedActions = defaultAction.getSelectedActions();
		boolean virusFoundChecked = false;
		boolean safeStampChecked = false;
		for( int i = 0; i < selectedActions.length; ++i ) {
			if( Utility.getIntFromStr( selectedActions[i] ) == 4 ) {
				virusFoundChecked = true;
			}
			if( Utility.getIntFromStr( selectedActions[i] ) == 17 ) {
				safeStampChecked = true;
			}
			// The scan ends early once both actions are found; otherwise it covers every slot.
			if( virusFoundChecked && safeStampChecked ) {
				break;
			}
		}		
		if( virusFoundChecked ) {
			if( defaultVirusActionType.trim().length() == 0 ) {
				integrityErrorString = errorsRB.getMessage(locale, "errors.virusAttr.emptyVirusAction" );
				errorActionType = 3;
				return false;
			}
		}
		if( safeStampChecked ) {
			if( defaultAction.getSelectedStamp().length() == 0 ) {
				integrityErrorString = errorsRB.getMessage(locale, "errors.ruleAction.noSafeStamp");
				errorActionType = 3;
				return false;
			}
		}
		if( virusEnableMassMailAction ) {
			if( !massmailingAction.checkIntegrity( locale ) ) {
				integrityErrorString = massmailingAction.getIntegrityErrorString();
				errorActionType = 0;
				return false;
			}
			selectedActions = massmailingAction.getSelectedActions();
			virusFoundChecked = false;
			for( int i = 0; i < selectedActions.length; ++i ) {
				if( Utility.getIntFromStr( selectedActions[i] ) == 4 ) {
					virusFoundChecked = true;
					break;
				}
			}			
			if( virusFoundChecked ) {
				if( massmailingActionType.trim().length() == 0 ) {
					integrityErrorString = errorsRB.getMessage(locale, "errors.virusAttr.emptyVirusAction" );
					errorActionType = 0;
					return false;
				}
			}
		}		
		if( virusEnableSpywareAction ) {
			if( !spywareAction.checkIntegrity( locale ) ) {
				integrityErrorString = spywareAction.getIntegrityErrorString();
				errorActionType = 1;
				return false;
			}
			selectedActions = spywareAction.getSelectedActions();
			virusFoundChecked = false;
			for( int i = 0; i < selectedActions.length; ++i ) {
				if( Utility.getIntFromStr( selectedActions[i] ) == 4 ) {
					virusFoundChecked = true;
					break;
				}
			}			
			if( virusFoundChecked ) {
				if( spywareActionType.trim().length() == 0 ) {
					integrityErrorString = errorsRB.getMessage(locale, "errors.virusAttr.emptyVirusAction" );
					errorActionType = 1;
					return false;
				}
			}
		}
		if( virusEnableIntellitrapAction ) {
			if( !intellitrapAction.checkIntegrity( locale ) ) {
				integrityErrorString = intellitrapAction.getIntegrityErrorString();
				errorActionType = 2;
				return false;
			}
			selectedActions = intellitrapAction.getSelectedActions();
			virusFoundChecked = false;
			for( int i = 0; i < selectedActions.length; ++i ) {
				if( Utility.getIntFromStr( selectedActions[i] ) == 4 ) {
					virusFoundChecked = true;
					break;
				}
			}			
			if( virusFoundChecked ) {
				if( intellitrapActionType.trim().length() == 0 ) {
					integrityErrorString = errorsRB.getMessage(locale, "errors.virusAttr.emptyVirusAction" );
					errorActionType = 2;
					return false;
				}
			}
		}
		return true;
	}
	private int scanMethod;
	/**
	 * One slot per UIDefinedType entry; empty strings mark unused slots.
	 */
	private String[] specificFlieSelected = new String[25];   
    private boolean enableManualFile;
    private ArrayList manualFileList;
    private boolean enableIntelliTrap;
    private boolean enableSendSample;
    private String[] additionalSelected;
    /**
     * The four action groups, matched by priority 0 to 3 in the action field, are public and are
     * cleared through clear().
     */
    public RuleAction defaultAction;
    public RuleAction massmailingAction;
    public RuleAction spywareAction;
    public RuleAction intellitrapAction;
   	/**
   	 * For each group, the type holds "delete", "clean", "activeAction" or "". The CleanDeleteType
   	 * field applies with "clean" and the DeleteType field with "delete", each holding "deleteAll"
   	 * or "deleteMatch".
   	 */
   	public String defaultVirusActionType;
	public String defaultVirusCleanDeleteType;
	public String defaultVirusDeleteType;
	public String massmailingActionType;
	public String massmailingCleanDeleteType;
	public String massmailingDeleteType;
	public String spywareActionType;
	public String spywareCleanDeleteType;
	public String spywareDeleteType;
	public String intellitrapActionType;
	public String intellitrapCleanDeleteType;
	public String intellitrapDeleteType;
	private int errorActionType;
	// safe stamp
	private int safeStampId;
	/**
	 * When set through setSafeStampText, line breaks are stored as 0x03; parsing stores the text
	 * unchanged.
	 */
	private String safeStampText;
	private int safeStampPosition;
	private boolean notStampSignedMsg;
	/**
	 * Set from the action field header; they decide whether mm, gryware and mailtrap get real
	 * codes, whether send-sample records follow those groups, and whether those groups are
	 * validated.
	 */
	private boolean virusEnableMassMailAction;
	private boolean virusEnableSpywareAction;
	private boolean virusEnableIntellitrapAction;
	private String integrityErrorString;
}
