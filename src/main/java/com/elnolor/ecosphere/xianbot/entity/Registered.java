/*
 * Holds one registration record of ten strings: account, nickname, sex, age, region, app type and
 * version, contact number, a third-platform marker and a remark. Every field, even age and the
 * third-platform marker, is text, so callers must format numbers and flags themselves.
 */
package com.elnolor.ecosphere.xianbot.entity;

public class Registered {
	private String Account;
	private String Nickname;
	private String Sex;
	private String Age;
	private String Region;
	private String AppType;
	private String AppVersion;
	private String ContactNumber;
	private String IsThirdPlatform;
	private String Remark;

	/**
	 * Leaves every field null; values come later through the setters.
	 */
	public Registered() {
		super();
	}

	/**
	 * Arguments are copied in declared order with no checks, so swapping two adjacent strings
	 * compiles and goes unnoticed.
	 */
	public Registered(String account, String nickname, String sex, String age, String region, String appType,
			String appVersion, String contactNumber, String isThirdPlatform, String remark) {
		super();
		this.Account = account;
		this.Nickname = nickname;
		this.Sex = sex;
		this.Age = age;
		this.Region = region;
		this.AppType = appType;
		this.AppVersion = appVersion;
		this.ContactNumber = contactNumber;
		this.IsThirdPlatform = isThirdPlatform;
		this.Remark = remark;
	}

	public void setAccount(String account) {
		this.Account = account;
	}

	public String getAccount() {
		return Account;
	}

	public void setNickname(String nickname) {
		this.Nickname = nickname;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setSex(String sex) {
		this.Sex = sex;
	}

	public String getSex() {
		return Sex;
	}

	public void setAge(String age) {
		this.Age = age;
	}

	public String getAge() {
		return Age;
	}

	public void setRegion(String region) {
		this.Region = region;
	}

	public String getRegion() {
		return Region;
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

	public void setContactNumber(String contactNumber) {
		this.ContactNumber = contactNumber;
	}

	public String getContactNumber() {
		return ContactNumber;
	}

	public void setIsThirdPlatform(String isThirdPlatform) {
		this.IsThirdPlatform = isThirdPlatform;
	}

	public String getIsThirdPlatform() {
		return IsThirdPlatform;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}

	public String getRemark() {
		return Remark;
	}

}
