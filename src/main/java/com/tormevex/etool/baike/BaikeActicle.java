package com.tormevex.etool.baike;

import java.io.Serializable;

/**
 * One article of the feed. type is "text", "pic" or "video"; for a video landpage is the video's
 * url.
 */
public class BaikeActicle implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String title;
	private String type;
	private String imgUrl;
	private String photoUrl;
	private String userName;
	private String landpage;
	private String rawUrl;

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getLandpage() {
		return landpage;
	}

	public String getRawUrl() {
		return rawUrl;
	}

	public boolean isVideoType() {
		return "video".equals(type);
	}

	public boolean isImageType() {
		return "pic".equals(type);
	}
}
