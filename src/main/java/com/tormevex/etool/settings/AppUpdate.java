/*
 * Holder for the latest release info: title, download url, remark text, the display version string
 * ver, and verCode. verCode is an int like the versionCode that AndroidUtils.isUpdate compares
 * against the installed app.
 */
package com.tormevex.etool.settings;

/**
 * The newest version the backend offers.
 */
public class AppUpdate {

	private String title;
	private String url;
	private String remark;
	private String ver;
	private int verCode;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}
}
