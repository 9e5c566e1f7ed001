package com.tormevex.etool.listen;

import java.io.Serializable;

/**
 * A listening article: its mp3 and the text as HTML lines carrying their start times.
 */
public class ListenActicle implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String title;
	private String imgUrl;
	private String mp3path;
	private String content;

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getMp3path() {
		return mp3path;
	}

	public String getContent() {
		return content;
	}
}
