/*
 * Copies the stored user row into an AccountInfo held in memory.
 */
package com.elnolor.ecosphere.common;

import com.elnolor.ecosphere.dbdao.UserInfo;
import com.elnolor.ecosphere.dbdao.UserInfoDao;
import com.elnolor.ecosphere.manager.user.AccountInfo;

import java.util.List;

public class AssignmentData {

	/**
	 * 将数据库用户信息转换成内存用户信息
	 */
	public AccountInfo toAccountInfo(UserInfoDao userInfoDao) {
		AccountInfo accountInfo = null;
		UserInfo userInfo = null;
		// Only the first row returned by loadAll is used; with no rows the method returns null.
		List<UserInfo> userInfoList = userInfoDao.loadAll();
		if(!ListUtils.isEmpty(userInfoList)){
			userInfo = userInfoList.get(0);
		}
		if (userInfo != null) {
			accountInfo = new AccountInfo();
			accountInfo.setAppid(userInfo.getAppid());
			// The boolean third-party flag becomes an int: true gives 1 and false gives 0.
			accountInfo.setIsThirdParty(userInfo.getIsThird()?1:0);
			accountInfo.setPassword(userInfo.getPassword());
			accountInfo.setResourceId(userInfo.getResourceId());
			accountInfo.setToken(userInfo.getToken());
			accountInfo.setUserId(userInfo.getUserId());
			accountInfo.setUserName(userInfo.getUsername());
		}
		return accountInfo;
	}

}
