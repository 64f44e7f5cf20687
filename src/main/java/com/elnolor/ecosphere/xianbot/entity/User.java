/*
 * Pairs a user's info reply with its member-basic reply from CommonReply; both start null and are
 * filled independently through their setters.
 */
package com.elnolor.ecosphere.xianbot.entity;

public class User {

	private CommonReply.Getuserinfo userInfo;
	
	private CommonReply.Getmemberbasic getmemberbasic;

	public CommonReply.Getuserinfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(CommonReply.Getuserinfo userInfo) {
		this.userInfo = userInfo;
	}

	public CommonReply.Getmemberbasic getGetmemberbasic() {
		return getmemberbasic;
	}

	public void setGetmemberbasic(CommonReply.Getmemberbasic getmemberbasic) {
		this.getmemberbasic = getmemberbasic;
	}

}
