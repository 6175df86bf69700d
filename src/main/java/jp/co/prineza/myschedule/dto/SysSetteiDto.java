/*
 * Mutable holder of settings values with a getter and a setter for every field. Each setter simply
 * replaces the value and does no range checks. Int flags start at 0, strings start empty and
 * autosync starts at 15, so a new object carries these defaults until they are set.
 */
package jp.co.prineza.myschedule.dto;

public class SysSetteiDto {
	/**
	 * Starts at 0. setFontSize stores any int exactly as given.
	 */
	private int fontSize = 0;
	private int appLock = 0;
	/**
	 * A plain int, so any value can be stored; this class gives 0 or 1 no special meaning.
	 */
	private int passwordEntered = 0;
	private String webUserid = "";
	private int calRenkei = 0;
	private String calName = "";
	private String deviceId = "";
	/**
	 * The only default that is neither 0 nor empty. A new instance reports 15 until setAutosync
	 * changes it.
	 */
	private int autosync = 15;
	private String luncheonLoginId = "";
	/**
	 * ePoster and download each keep a PasswordEntered int, a login id and an Agree int. Luncheon
	 * keeps only a login id and an Agree int.
	 */
	private int ePosterPasswordEntered = 0;
	private String ePosterLoginId = "";
	private int downloadPasswordEntered = 0;
	private String downloadLoginId = "";
	private int luncheonAgree = 0;
	private int ePosterAgree = 0;
	private int downloadAgree = 0;
	
	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	public int getAppLock() {
		return appLock;
	}
	public void setAppLock(int appLock) {
		this.appLock = appLock;
	}
	public int getPasswordEntered() {
		return passwordEntered;
	}
	public void setPasswordEntered(int passwordEntered) {
		this.passwordEntered = passwordEntered;
	}
	public String getWebUserid() {
		return webUserid;
	}
	public void setWebUserid(String webUserid) {
		this.webUserid = webUserid;
	}
	public int getCalRenkei() {
		return calRenkei;
	}
	public void setCalRenkei(int calRenkei) {
		this.calRenkei = calRenkei;
	}
	public String getCalName() {
		return calName;
	}
	public void setCalName(String calName) {
		this.calName = calName;
	}
	public String getLuncheonLoginId() {
		return luncheonLoginId;
	}
	public void setLuncheonLoginId(String luncheonLoginId) {
		this.luncheonLoginId = luncheonLoginId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public int getAutosync() {
		return autosync;
	}
	public void setAutosync(int autosync) {
		this.autosync = autosync;
	}
	/**
	 * The getter and setter names keep the lowercase e after get and set, matching the field name
	 * ePosterPasswordEntered.
	 */
	public int getePosterPasswordEntered() {
		return ePosterPasswordEntered;
	}
	public void setePosterPasswordEntered(int ePosterPasswordEntered) {
		this.ePosterPasswordEntered = ePosterPasswordEntered;
	}
	public String getePosterLoginId() {
		return ePosterLoginId;
	}
	public void setePosterLoginId(String ePosterLoginId) {
		this.ePosterLoginId = ePosterLoginId;
	}
	public int getDownloadPasswordEntered() {
		return downloadPasswordEntered;
	}
	public void setDownloadPasswordEntered(int downloadPasswordEntered) {
		this.downloadPasswordEntered = downloadPasswordEntered;
	}
	public String getDownloadLoginId() {
		return downloadLoginId;
	}
	public void setDownloadLoginId(String downloadLoginId) {
		this.downloadLoginId = downloadLoginId;
	}
	public int getLuncheonAgree() {
		return luncheonAgree;
	}
	public void setLuncheonAgree(int luncheonAgree) {
		this.luncheonAgree = luncheonAgree;
	}
	public int getePosterAgree() {
		return ePosterAgree;
	}
	public void setePosterAgree(int ePosterAgree) {
		this.ePosterAgree = ePosterAgree;
	}
	public int getDownloadAgree() {
		return downloadAgree;
	}
	public void setDownloadAgree(int downloadAgree) {
		this.downloadAgree = downloadAgree;
	}
}
