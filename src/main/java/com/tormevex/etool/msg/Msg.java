package com.tormevex.etool.msg;

/**
 * A message to the user from the backend, e.g. a reply to one of their comments.
 */
public class Msg {

	private Long id;
	private String content;
	private long createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
