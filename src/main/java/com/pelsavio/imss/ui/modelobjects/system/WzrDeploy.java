/*
 * Holds three wizard settings from the general section, each starting as an empty string.
 * setEdgeValue and setEuqValue store a trimmed value and raise separate flags, isEdgeChanged or
 * isEuqChanged, when it differs from the old one ignoring case. Each flag is cleared by its own
 * reset method. Either setter accepts any key, so which flag moves depends on the setter called,
 * not on the key.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.util.HashMap;

public class WzrDeploy extends BaseObject {
	public  HashMap mapSetting = null;
	public static final String strIniFile = "imss.ini";
	public static final String strSection = "general";
	public final String keyWzrDeployAtEdge= "deployed_at_edge";
	public final String keyWzrEuqEnabled= "enable_euq";
	public final String keyWzrEuqAuthType= "euq_auth_type";

	public WzrDeploy() {
		mapSetting = new HashMap();
		
		mapSetting.put(keyWzrDeployAtEdge, "");
		mapSetting.put(keyWzrEuqEnabled, "");
		mapSetting.put(keyWzrEuqAuthType, "");
	}
	
	// tracks whether settings changed since the last reset
	private boolean isEdgeChanged = false;
	private boolean isEuqChanged = false;
	
	public boolean isEdgeChanged() {
		return isEdgeChanged;
	}

	public boolean isEuqChanged() {
		return isEuqChanged;
	}
	
	
	public void resetEdgeChangedStatus() {
		isEdgeChanged = false;		
	}
	
	public void resetEuqChangedStatus() {
		isEuqChanged = false;		
	}
	
	public String getValue(final String keyName){
		String tmpVal = (String)mapSetting.get(keyName);
		return tmpVal == null ? "" : tmpVal.trim();
	}

	/**
	 * Logs the old and new values at error level on every call, whether or not they differ; a null
	 * value is stored as an empty string and flags a change only if the old value was non-empty.
	 */
	public void setEdgeValue(final String keyName, final String strVal){
		String tmp = getValue(keyName);
		if(strVal == null) {
			if(tmp.length() > 0) {
				isEdgeChanged = true;
			}
		} else if (!tmp.equalsIgnoreCase(strVal.trim())) {
			isEdgeChanged = true;
		}
		debugLog.error("WzrDeploy.java " + keyName + ": Old ["+tmp+"] New ["+strVal+"] - "+isEdgeChanged);
		
		mapSetting.put(keyName, strVal == null ? "" : strVal.trim());
	}
	
	public void setEuqValue(final String keyName, final String strVal){
		String tmp = getValue(keyName);
		if(strVal == null) {
			if(tmp.length() > 0) {
				isEuqChanged = true;
			}
		} else if (!tmp.equalsIgnoreCase(strVal.trim())) {
			isEuqChanged = true;
		}
		debugLog.error("WzrDeploy.java " + keyName + ": Old ["+tmp+"] New ["+strVal+"] - "+isEuqChanged);
		
		mapSetting.put(keyName, strVal == null ? "" : strVal.trim());
	}
	
}
