/*
 * Record of a user action. type holds one of the TYPE_ constants, title and desc are display text,
 * targetId and imgUrl are set for listen footprints, and time is the creation time in epoch
 * milliseconds.
 */
package com.tormevex.etool.user;

/**
 * One thing the user did (listened to an article, looked up or saved a word), kept for the
 * profile screen.
 */
public class FootPrint {

	public static final int TYPE_LISTEN = 1;
	public static final int TYPE_LOOKUP_WORD = 2;
	public static final int TYPE_SAVE_WORD = 3;

	private Integer type;
	private String title;
	private String desc;
	private Long targetId;
	private String imgUrl;
	/**
	 * Set by FootPrintFactory from System.currentTimeMillis and formatted on the profile screen
	 * with TimeUtil.
	 */
	private long time;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
