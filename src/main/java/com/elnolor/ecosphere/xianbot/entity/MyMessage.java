/*
 * Wraps a list of messages under ds. Each is a MessageDetail holding id, name, content, active
 * status and creation date in private fields behind getters and setters.
 */
package com.elnolor.ecosphere.xianbot.entity;

import java.io.Serializable;
import java.util.List;

public class MyMessage implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<MessageDetail> ds;

	public void setDs(List<MessageDetail> ds) {
		this.ds = ds;
	}

	public List<MessageDetail> getDs() {
		return ds;
	}

	/**
	 * This is a non-static inner class, so each instance belongs to an enclosing MyMessage.
	 */
	public class MessageDetail {
		private String Guid;
		private String MessagelName;
		private String MessageContent;
		/**
		 * Kept as an int, so an unset status reads as 0.
		 */
		private int ActiveStatus;
		private String CreateDate;

		public String getGuid() {
			return Guid;
		}

		public void setGuid(String guid) {
			Guid = guid;
		}

		public String getMessagelName() {
			return MessagelName;
		}

		public void setMessagelName(String messagelName) {
			MessagelName = messagelName;
		}

		public String getMessageContent() {
			return MessageContent;
		}

		public void setMessageContent(String messageContent) {
			MessageContent = messageContent;
		}

		public int getActiveStatus() {
			return ActiveStatus;
		}

		public void setActiveStatus(int activeStatus) {
			ActiveStatus = activeStatus;
		}

		public String getCreateDate() {
			return CreateDate;
		}

		public void setCreateDate(String createDate) {
			CreateDate = createDate;
		}

	}
}
