/*
 * Holds the policy server and scanner agent connection settings as trimmed strings, with defaults
 * filled in by the constructor. setValue and setAgentPort each raise their own change flag when a
 * new value differs from the old one, ignoring case and surrounding spaces. Callers read the flags
 * and then clear both with resetChangedStatus. isValid parses the stored values and, on a range
 * failure, puts a localized message in the request attribute saveErr.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class ConnBasic extends BaseObject {
	public  HashMap mapSetting = null;
	public static final String strIniFile = "imss.ini";
	public static final String strSection = "policy_server";
	public static final String strSectionAgentPort = "imss_manager";
	public static final String strSectionAdminUi = "adminui";
	public static final String keyShowAllAttachmentsOnQueueQueryPage = "ShowAllAttachmentsOnQueueQueryPage";
	public final String keyPolicyServerPort = "PolicyServerPort";
	public static final String keyScannerAgentPort = "listen_port";
	public final String keyProtocol= "protocol";
	public final String keyKeepAlive= "keep-alive";
	public final String keyBacklog= "backlog";

	/**
	 * Held outside mapSetting with its own flag, isChangedPort; getAgentPortKeyName returns
	 * keyScannerAgentPort as its key name.
	 */
	private String agentPort;

	// tracks whether settings changed since the last reset
	private boolean isChanged = false;
	private boolean isChangedPort = false;

	@SuppressWarnings("rawtypes")
	public ConnBasic() {
		mapSetting = new HashMap();
		// On an appliance no policy server port is put, so getValue(keyPolicyServerPort) returns
		// an empty string unless it is set later.
		if(!GlobalAccess.isAppliance()){
			mapSetting.put(keyPolicyServerPort, "5060");
		}
		mapSetting.put(keyProtocol, "HTTP");
		mapSetting.put(keyKeepAlive, "on");
		mapSetting.put(keyBacklog, "100");

		agentPort = "15505";
		isChanged = false;
		isChangedPort = false;
	}

	public boolean isChanged() {
		return isChanged;
	}

	public boolean isChangedPort() {
		return isChangedPort;
	}

	public void resetChangedStatus() {
		isChanged = false;
		isChangedPort = false;
	}

	public String getValue(final String keyName){
		String tmpVal = (String)mapSetting.get(keyName);
		return tmpVal == null ? "" : tmpVal.trim();
	}

	/**
	 * With HTTP stored, setValue(keyProtocol, " http ") leaves isChanged false yet stores http; a
	 * null value stores an empty string and counts as a change only if a value was present.
	 */
	public void setValue(final String keyName, final String strVal){
		String tmp = getValue(keyName);
		if(strVal == null) {
			if(tmp.length() > 0) {
				isChanged = true;
			}
		} else if (!tmp.equalsIgnoreCase(strVal.trim())) {
			isChanged = true;
		}
		mapSetting.put(keyName, strVal == null ? "" : strVal.trim());
	}

	public String getAgentPort() {
		return agentPort;
	}

	public void setAgentPort(final String strVal){
		String tmp = agentPort;
		if(strVal == null) {
			if(tmp.length() > 0) {
				isChangedPort = true;
			}
		} else if (!tmp.equalsIgnoreCase(strVal.trim())) {
			isChangedPort = true;
		}
		// A null value falls back to the default port, so getAgentPort never returns null.
		agentPort = strVal == null ? "15505" : strVal.trim();
	}

	public String getAgentPortKeyName() {
		return keyScannerAgentPort;
	}

	/**
	 * An empty or non-numeric value throws into the catch, which returns false without setting
	 * saveErr.
	 */
	public boolean isValid(HttpServletRequest request){
		try{
			// On an appliance the backlog only has to parse; its range is not checked.
			if(GlobalAccess.isAppliance()){
				String tmpVal = getValue(keyBacklog);
				int val = Integer.parseInt(tmpVal);
				return true;
			}else{
				String tmpVal = getAgentPort();
				int val = Integer.parseInt(tmpVal);
				if(val < 1 || val > 65535){
					request.setAttribute("saveErr", getLocaleMessage(errorsRB,"errors.sys.conn.comp.invalid.mgrPort",localVal));
					return false;
				}
				tmpVal = getValue(keyPolicyServerPort);
				val = Integer.parseInt(tmpVal);
				if(val < 1 || val > 65535){
					request.setAttribute("saveErr", getLocaleMessage(errorsRB,"errors.sys.conn.comp.invalid.polPort",localVal));
					return false;
				}
				tmpVal = getValue(keyBacklog);
				val = Integer.parseInt(tmpVal);
				if(val < 1 || val > 2048){
					request.setAttribute("saveErr", getLocaleMessage(errorsRB,"errors.sys.conn.comp.invalid.backlog",localVal));
					return false;
				}

				return true;
			}
		}catch(Exception e){
			debugLog.error(e.getMessage());
			return false;
		}
	}
}
