package com.elnolor.ecosphere.dbutil;

/**
 * A push message kept in the local message table.
 */
public class MessageEntity {

	// null until stored, so SQLite assigns the id
	private String id;
	private String title;
	private String content;
	// 1 unread, 0 read
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
