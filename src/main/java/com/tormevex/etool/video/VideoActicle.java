package com.tormevex.etool.video;

/**
 * The video of one feed row: landpage is the video's url, imgUrl its cover.
 */
public class VideoActicle {

	private String landpage;
	private String imgUrl;
	private String title;
	private Long id;
	private String userName;

	public VideoActicle(String landpage, String imgUrl, String title, Long id, String userName) {
		this.landpage = landpage;
		this.imgUrl = imgUrl;
		this.title = title;
		this.id = id;
		this.userName = userName;
	}

	public String getLandpage() {
		return landpage;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
