/*
 * Carries the search page's values between request and action as Struts form properties, most kept
 * as the raw strings the page sends. Each end of the time window is split into a date string plus
 * separate hour and minute strings. The scanner and area option lists are appended to by the
 * action through appendCompList and appendAreaList and read back by the page. reset leaves those
 * lists and the filters as they are and clears only the selection state.
 */
package com.pelsavio.imss.ui.quarantines;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 * The quarantine, archive and postponed message search form: the time window (date, hour and
 * minute fields), the filters, the page size, the records ticked for delete or resend, and the
 * scanner and area drop-down lists the action fills.
 */
public class QtQueryForm extends ActionForm {
	private static final long serialVersionUID = 1L;

	private String fromDate;
	private String fromHH;
	private String fromMM;
	private String toDate;
	private String toHH;
	private String toMM;
	private String areaId;
	private String compId;
	/**
	 * Starts at 1 until a request sets another value.
	 */
	private int eventType = 1;
	private String sender;
	private String recipient;
	private String rule;
	private String msgID;
	private String subject;
	private String attachment;
	/**
	 * Starts at 15 rows. setPageSize stores whatever int it is given.
	 */
	private int pageSize = 15;
	/**
	 * The ids of the ticked records. It is null, not an empty array, when nothing is ticked.
	 */
	private String[] selectedRec;
	private boolean selectedAllItem;
	/**
	 * Each list is created once per form instance and nothing here clears it, so if an instance is
	 * reused, each append adds to the items from earlier fills.
	 */
	private ArrayList compList = new ArrayList();
	private ArrayList areaList = new ArrayList();

	/** Check boxes send nothing when unticked, so they are cleared before each submit. */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		selectedRec = null;
		selectedAllItem = false;
	}

	@SuppressWarnings("unchecked")
	public void appendCompList(LabelValueBean item) {
		// Items are LabelValueBean objects; the page takes each option's label and value from
		// them.
		compList.add(item);
	}

	@SuppressWarnings("unchecked")
	public void appendAreaList(LabelValueBean item) {
		areaList.add(item);
	}

	public ArrayList getCompList() {
		return compList;
	}

	public ArrayList getAreaList() {
		return areaList;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getFromHH() {
		return fromHH;
	}

	public void setFromHH(String fromHH) {
		this.fromHH = fromHH;
	}

	public String getFromMM() {
		return fromMM;
	}

	public void setFromMM(String fromMM) {
		this.fromMM = fromMM;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public String getToHH() {
		return toHH;
	}

	public void setToHH(String toHH) {
		this.toHH = toHH;
	}

	public String getToMM() {
		return toMM;
	}

	public void setToMM(String toMM) {
		this.toMM = toMM;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String[] getSelectedRec() {
		return selectedRec;
	}

	public void setSelectedRec(String[] selectedRec) {
		// The array is stored as given.
		this.selectedRec = selectedRec;
	}

	public boolean isSelectedAllItem() {
		return selectedAllItem;
	}

	public void setSelectedAllItem(boolean selectedAllItem) {
		this.selectedAllItem = selectedAllItem;
	}
}
