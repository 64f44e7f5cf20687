/*
 * Serializable holder for one device entry: the jid, nickname and device class that
 * PrivateDataUtil reads from and writes to the private-data XML, plus an online flag and a nested
 * PrivateData for a group device, neither of which the parser or generator touches.
 */
package com.elnolor.ecosphere.engine.http.privatedata;

import java.io.Serializable;

public class PrivateData implements Serializable {
	private String jid;
	private String nickName;
	private String deviceClass;
	private boolean isOnline;
	
	/**
	 * Nested entry of the same type; toString leaves it out, so printing an entry shows only its
	 * own fields.
	 */
	private PrivateData groupDevice;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDeviceClass() {
		return deviceClass;
	}

	public void setDeviceClass(String deviceClass) {
		this.deviceClass = deviceClass;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public PrivateData getGroupDevice() {
		return groupDevice;
	}

	public void setGroupDevice(PrivateData groupDevice) {
		this.groupDevice = groupDevice;
	}

	@Override
	public String toString() {
		return "PrivateData [jid=" + jid + ", nickName=" + nickName
				+ ", deviceClass=" + deviceClass + ", isOnline=" + isOnline
				+ "]";
	}
	
}
