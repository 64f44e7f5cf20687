/*
 * Holds one login or logout entry as six strings: account, app type and version, date, state and
 * remark. They are set together by the constructor and can be changed one at a time through the
 * setters.
 */
package com.elnolor.ecosphere.xianbot.entity;

public class LoginRecord {
	private String Account;
	private String AppType;
	private String AppVersion;
	private String LoginOrOutDate;
	private String State;
	private String Remark;

	/**
	 * Values are stored exactly as passed, with no parsing or checks, so the date stays text and
	 * nulls are kept.
	 */
	public LoginRecord(String account,String appType,String appVersion,String loginOrOutDate,
			String state,String remark) {
		super();
		Account=account;
		AppType=appType;
		AppVersion=appVersion;
		LoginOrOutDate=loginOrOutDate;
		State=state;
		Remark=remark;
		
	}

	public void setAccount(String Account) {
		this.Account = Account;
	}

	public String getAccount() {
		return Account;
	}

	public void setAppType(String appType) {
		this.AppType = appType;
	}

	public String getAppType() {
		return AppType;
	}

	public void setAppVersion(String appVersion) {
		this.AppVersion = appVersion;
	}

	public String getAppVersion() {
		return AppVersion;
	}

	public void setLoginOrOutDate(String loginOrOutDate) {
		this.LoginOrOutDate = loginOrOutDate;
	}

	public String getLoginOrOutDate() {
		return LoginOrOutDate;
	}

	public void setState(String state) {
		this.State = state;
	}

	public String getState() {
		return State;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}

	public String getRemark() {
		return Remark;
	}

}
