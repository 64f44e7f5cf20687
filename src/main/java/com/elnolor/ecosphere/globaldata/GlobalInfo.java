/*
 * Holds one shared instance, created on the first getInstance call, that keeps the current user
 * id, user, address list and account info for the rest of the code to read and replace. reset
 * clears the id, user and account info but keeps the address list.
 */
package com.elnolor.ecosphere.globaldata;

import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.xianbot.entity.AddressList;
import com.elnolor.ecosphere.xianbot.entity.User;

public class GlobalInfo {
	private static GlobalInfo globalInfo;
	private String userId;
	private User user;
	/**
	 * Starts as an empty AddressList, so getAddressList returns a non-null list until
	 * setAddressList is given null.
	 */
	private AddressList addressList = new AddressList();
	private AccountInfo accountInfo;
	
	public static GlobalInfo getInstance(){
		if(globalInfo==null){
			globalInfo = new GlobalInfo();
		}
		return globalInfo;
	}

	public User getUser() {
		return user;
	}
	
	/**
	 * True when no user is set or the user carries no user info, so callers can check both in one
	 * call.
	 */
	public boolean isEmptyUserInfo(){
		return getUser() == null || getUser().getUserInfo() == null;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public AddressList getAddressList() {
		return addressList;
	}

	public void setAddressList(AddressList addressList) {
		this.addressList = addressList;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}
	
	public void reset(){
		userId = null;
		user = null;
		accountInfo = null;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	
}
