/*
 * Data bean for one comment or reply; each member only reads or writes its field, except
 * addReplyCount, and nothing here talks to the backend or storage.
 */
package com.tormevex.etool.listen;

/**
 * A comment on an article (or a reply to one, when toTargetId is not "0"). Image and voice hold
 * local paths until uploaded, then the returned urls; speakTime is the voice length in ms.
 */
public class Comment {
	/**
	 * No setter is declared for id or title.
	 */
	private Long id;
	private String source;
	private String content;
	/**
	 * targetId is kept as text, although articles carry a Long id.
	 */
	private String targetId;
	private String fromId;
	private String fromLabel;
	private String fromImgUrl;
	private long createTime;
	/**
	 * contentType and toTargetId are write-only here: they have setters but no getters.
	 */
	private int contentType;
	private String toTargetId;
	private long speakTime;
	private String speakUrl;
	private String imgUrl;
	/**
	 * Starts at zero for a new object and changes only through addReplyCount.
	 */
	private int replyCount;
	private String title;

	public Long getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromLabel() {
		return fromLabel;
	}

	public void setFromLabel(String fromLabel) {
		this.fromLabel = fromLabel;
	}

	public String getFromImgUrl() {
		return fromImgUrl;
	}

	public void setFromImgUrl(String fromImgUrl) {
		this.fromImgUrl = fromImgUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setToTargetId(String toTargetId) {
		this.toTargetId = toTargetId;
	}

	public long getSpeakTime() {
		return speakTime;
	}

	public void setSpeakTime(long speakTime) {
		this.speakTime = speakTime;
	}

	public String getSpeakUrl() {
		return speakUrl;
	}

	public void setSpeakUrl(String speakUrl) {
		this.speakUrl = speakUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void addReplyCount() {
		// Adds one to this object's count only; nothing is sent or saved.
		replyCount++;
	}

	public String getTitle() {
		return title;
	}
}
