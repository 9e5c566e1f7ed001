package com.tormevex.update;

/**
 * One app download: where from, its title, and whether it is running.
 */
public class AppDData {

	private final String url;
	private final String title;
	private boolean downloading;

	public AppDData(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDownloading() {
		return downloading;
	}

	void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
}
