package com.pelsavio.imss.ui.modelobjects.common;

/**
 * What a DWR call returns to the page: the object acted on, the new state, whether it worked,
 * whether the session had timed out, and the new modification time.
 */
public class RtnParams {
	private int objId;
	/**
	 * Boxed, so it stays null until a call sets a state.
	 */
	private Boolean isOff;
	private boolean success;
	private boolean timeOut;
	/**
	 * Starts as "" rather than null, so the page always gets a string.
	 */
	private String lastModifiedTime = "";

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public Boolean getIsOff() {
		return isOff;
	}

	public void setIsOff(Boolean isOff) {
		this.isOff = isOff;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isTimeOut() {
		return timeOut;
	}

	public void setTimeOut(boolean timeOut) {
		this.timeOut = timeOut;
	}

	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
}
