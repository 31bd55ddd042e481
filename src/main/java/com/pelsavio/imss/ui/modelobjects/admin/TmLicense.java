package com.pelsavio.imss.ui.modelobjects.admin;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.jni.PrJNI;

/**
 * The licence of one product (1 virus scan, 2 spam, 3 NRS, 4 prefilter, 5 IBE, 6 compliance): its
 * activation code, kept in imss.ini [Registration] as ActivationCode<type> only once the engine has
 * accepted it. Obtained from ImssPr.
 */
public class TmLicense extends BaseObject {
	static final String INI = "imss.ini";
	static final String SECTION = "Registration";

	/**
	 * Fixed when the object is made; the product this licence reads and checks.
	 */
	private final int type;
	private String activationCode = "";
	private String registryURL = "";

	TmLicense(int type) {
		this.type = type;
	}

	/** Reads the stored activation code and the registration site. */
	void load() {
		// A missing key reads as "", which is how a product that was never activated shows.
		activationCode = read("ActivationCode" + type);
		registryURL = read("RegistryURL");
	}

	private static String read(String key) {
		StringBuffer val = new StringBuffer();
		return GlobalSettingDAO.getGlobalSetting(key, val, SECTION, INI) == 1 ? val.toString().trim() : "";
	}

	/** The stored activation code, "" when the product was never activated. */
	public String getActivationCode() {
		return activationCode;
	}

	/** The product registration site shown beside the activation code fields. */
	public String getRegistryURL() {
		return registryURL;
	}

	/**
	 * Activates product prType with a code: the engine checks it first (PrJNI.checkACcode), and only
	 * a code it accepts is stored. Returns the check's result, 0 when activated.
	 */
	public int activate(int prType, String ac) {
		// prType may differ from this licence's type. The code is then stored under prType's key,
		// but only a matching type updates the code held here; other objects see it after reload.
		int ret = PrJNI.checkACcode(prType, ac);
		if (ret != 0) {
			debugLog.error("activation code for product " + prType + " refused: " + ret);
			return ret;
		}
		if (GlobalSettingDAO.saveGlobalSetting("ActivationCode" + prType, ac, SECTION, INI) != 1) {
			return -1;
		}
		if (prType == type) {
			activationCode = ac;
		}
		return 0;
	}

	/** True only while the stored activation code is one the engine accepts. */
	public boolean isworking() {
		// Asks the engine on every call, so a code the engine later refuses stops counting. An
		// empty code skips the engine.
		return activationCode.length() > 0 && PrJNI.checkACcode(type, activationCode) == 0;
	}
}
