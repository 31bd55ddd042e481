package com.pelsavio.imss.ui.modelobjects.admin;

import javax.servlet.http.HttpServletRequest;

/**
 * The licences of the products (kept per session as "imssPr"): virus scan (1), spam (2), NRS (3),
 * prefilter (4), IBE (5) and compliance (6), read from the stored registration settings.
 */
public class ImssPr {
	/**
	 * Seven slots so that the product type is the index. Slot 0 stays null, and the getters read
	 * only 1 to 6.
	 */
	private final TmLicense[] licenses = new TmLicense[7];

	public ImssPr(HttpServletRequest request) {
		for (int type = 1; type < licenses.length; type++) {
			licenses[type] = new TmLicense(type);
		}
		init(request);
	}

	/** Reads every licence again. */
	public void init(HttpServletRequest request) {
		for (int type = 1; type < licenses.length; type++) {
			reload(request, type);
		}
	}

	/** Reads one product's licence again (after an activation). */
	public void reload(HttpServletRequest request, int type) {
		// Types outside 1 to 6 are ignored without error.
		if (type > 0 && type < licenses.length) {
			// With no request, the licence keeps the locale it already has.
			if (request != null) {
				licenses[type].setLocale(request.getLocale());
			}
			licenses[type].load();
		}
	}

	public TmLicense getVsapiPr() {
		return licenses[1];
	}

	public TmLicense getSpsPr() {
		return licenses[2];
	}

	public TmLicense getNrsPr() {
		return licenses[3];
	}

	public TmLicense getPrefilterPr() {
		return licenses[4];
	}

	public TmLicense getIbePr() {
		return licenses[5];
	}

	public TmLicense getCompliancePr() {
		return licenses[6];
	}
}
