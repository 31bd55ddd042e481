/*
 * Carries one uploaded patch package's description between the database and the console, together
 * with display-only progress flags. PatchInfoDAO fills it from the package row and writes back
 * only the package fields, from filename to eula. The string fields start as "" but may become
 * null when a column read back is null.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The uploaded patch package as described by its patchinfo.ini, plus the progress shown while it is
 * applied.
 */
public class PatchInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String filename = "";
	private int type;
	private int order;
	private String build = "";
	private String title = "";
	/**
	 * Set two ways: the public no-argument setter stamps the current time at upload, and the
	 * package-private one restores the stored value on read.
	 */
	private Timestamp uploadTime;
	/**
	 * Null until set; writePatchInfo stores null as 0, and reading back gives Integer 0, never
	 * null.
	 */
	private Integer timeout;
	private String description = "";
	private String interruption = "";
	private String eula = "";
	/**
	 * progressStr and the three flags after it are never written to the database, so they live
	 * only as long as this object.
	 */
	private String progressStr = "";
	private boolean showCancel;
	private boolean disableCancel;
	private boolean uiRestarting;

	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }
	/** 1 application, 2 operating system. */
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	/** 2 parent (master) first, 1 children first, 0 any. */
	public int getOrder() { return order; }
	public void setOrder(int order) { this.order = order; }
	public String getBuild() { return build; }
	public void setBuild(String build) { this.build = build; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public Timestamp getUploadTime() { return uploadTime; }
	public void setUploadTime() { this.uploadTime = new Timestamp(System.currentTimeMillis()); }
	void setUploadTime(Timestamp uploadTime) { this.uploadTime = uploadTime; }
	public Integer getTimeout() { return timeout; }
	public void setTimeout(Integer timeout) { this.timeout = timeout; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getInterruption() { return interruption; }
	public void setInterruption(String interruption) { this.interruption = interruption; }
	public String getEula() { return eula; }
	public void setEula(String eula) { this.eula = eula; }
	public String getProgressStr() { return progressStr; }
	public void setProgressStr(String progressStr) { this.progressStr = progressStr; }
	public boolean isShowCancel() { return showCancel; }
	public void setShowCancel(boolean showCancel) { this.showCancel = showCancel; }
	public boolean isDisableCancel() { return disableCancel; }
	public void setDisableCancel(boolean disableCancel) { this.disableCancel = disableCancel; }
	public boolean isUiRestarting() { return uiRestarting; }
	public void setUiRestarting(boolean uiRestarting) { this.uiRestarting = uiRestarting; }
}
