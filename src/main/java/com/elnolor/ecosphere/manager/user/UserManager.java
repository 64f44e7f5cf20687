/*
 * Manages a user's login session by relaying through broadcasts. A login method authenticates with
 * a LoginAuthenticater, then broadcasts the XMPP address and the account so that another component
 * opens the connection. The answer comes back as a broadcast, and the receiver set up in the
 * constructor turns it into UserManagerListener callbacks. A listener must be registered before
 * responses arrive, or they are only logged. The latest login call's authenticator backs getUserId
 * and the account info given on success; after close, login and logout send nothing.
 */
package com.elnolor.ecosphere.manager.user;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.engine.xmpp.XmppConfig;

/**
 * 用户控制管理器
 * 
 * 功能：
 * (1)login()；	(2)logout()；	(3)getUserId()；
 * 
 */

public class UserManager {
	private final String LOG_TAG = "UserManager";

	private Context context;
	/**
	 * Set by register and cleared by unregister; while null, incoming responses are dropped.
	 */
	private UserManagerListener userManagerListener;
	/**
	 * Replaced on every login call. The callbacks inside both login methods read this field rather
	 * than a captured copy, so they see the authenticator of the latest call.
	 */
	private LoginAuthenticater loginAuthenticater;
	/**
	 * Receives service responses and also sends the login and logout broadcasts; null after close.
	 */
	private BroadcastMessager broadcastMessager;

	public UserManager(Context context) {
		this.context = context;

		// 广播接收消息
		broadcastMessager = new BroadcastMessager(context,
				BroadcastConst.ACTION_FROM_SERVICE_TO_USERMANAGER,
				new BroadcastMessager.BroadcastMessagerListener() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Without a listener the response is only logged, and nothing replays it
						// if a listener is registered later.
						if (null != userManagerListener) {
							// Extras missing from the intent read as 0; a response matching none
							// of the three cases falls through to the error log.
							int response = intent.getIntExtra(
									BroadcastConst.BROADCAST_KEY_XMPP_RESPONSE, 0);
							int errcode = intent.getIntExtra(
									BroadcastConst.BROADCAST_KEY_XMPP_ERR_CODE, 0);
							switch (response) {
							// 登录成功应答
							case BroadcastConst.XMPP_RESPONSE_OPEN_SUCCESS:
								// Both success overloads fire. The one with account info fires
								// only when an authenticator exists, that is after a login call on
								// this instance, and its default body is empty.
								userManagerListener.onLoginSuccess();
								if (loginAuthenticater != null) {
									userManagerListener
											.onLoginSuccess(loginAuthenticater
													.getAuthenticatedAccountInfo());						
								}
								Log.i(LOG_TAG, "onLoginSuccess...");
								break;
							// 登录失败应答
							case BroadcastConst.XMPP_RESPONSE_OPEN_FAILED:
								// Here errcode comes from the XMPP layer, whereas the account
								// login path below reports authentication result codes through the
								// same onLoginFailed.
								userManagerListener.onLoginFailed(errcode);
								Log.w(LOG_TAG, "^^^^^^onLoginFailed...errcode="
										+ errcode);
								break;
							// 出错关闭应答
							case BroadcastConst.XMPP_RESPONSE_CLOSE_ON_ERR:
								userManagerListener.onCloseOnErr();
								Log.w(LOG_TAG, "^^^^^^XMPP_RESPONSE_CLOSE_ON_ERR...");
								break;
							default:
								Log.e(LOG_TAG, "#######get response error");
								break;
							}
						} else {
							Log.w(LOG_TAG,
									"null userManagerListener, can not deal with...");
						}
					}
				});
	}
	
	/**
	 * @param context 上下文
	 * @param isTest 测试标志（未使用）
	 */
	public UserManager(Context context, boolean isTest) {
		this(context);
	}

	/**
	 * 登录功能
	 * 
	 * @param accountInfo
	 *            登录账号信息
	 */
	public void login(AccountInfo accountInfo) {
		// Account login: authenticateMe starts it, onResult carries the outcome, and onGetXmppUrl
		// triggers getWebAddr; the OAuth callbacks stay empty in this path.
		loginAuthenticater = new LoginAuthenticater(context,
				new LoginAuthenticater.LoginAuthenticaterListener() {
					@Override
					public void onOauthSuccess(String userId, String token,
							String resourceId) {

					}

					@Override
					public void onOauthFailed(int errNo, String errMsg) {

					}

					@Override
					public void onResult(int result) {
						// 1001 为认证成功：广播登录；否则通知登录失败并记录到日志
						if (LoginAuthenticater.AUTH_RESULT_SUCCESS == result) {
							// The authenticator obtained the XMPP address during authentication;
							// it goes into the broadcast so the receiving side knows where to
							// connect.
							XmppConfig xmppConfig = new XmppConfig();
							xmppConfig.setIp(loginAuthenticater.getXmppIp());
							xmppConfig.setPort(loginAuthenticater
									.getXmppPort());
							Log.i(LOG_TAG,
									"ip="
											+ loginAuthenticater.getXmppIp()
											+ "  port="
											+ loginAuthenticater.getXmppPort());

							// After close the broadcast is skipped silently and no listener
							// callback follows.
							if (null != broadcastMessager) {
								broadcastMessager
										.loginBroadcast(
												xmppConfig,
												loginAuthenticater
														.getAuthenticatedAccountInfo(),
												BroadcastConst.ACTION_FROM_DEEBOTMANAGER,
												BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP);
								Log.i(LOG_TAG, "......loginBroadcast");
							}
						} else {
							if (userManagerListener != null) {
								userManagerListener.onLoginFailed(result);
							}
							Log.w(LOG_TAG, "^^^^^^onLoginFailed");
						}
					}
					
					@Override
					public void onGetWebUrl(String ip, int port) {
					}

					@Override
					public void onGetXmppUrl(String ip, int port) {
						loginAuthenticater.getWebAddr();
					}
				});
		// 认证账号信息
		loginAuthenticater.authenticateMe(accountInfo);
	}

	/**
	 * Third-party login chain: getWebAddr, then onGetWebUrl calls getXmppAddr, then onGetXmppUrl
	 * calls doOauth, then onOauthSuccess broadcasts the login.
	 */
	public void login(final String vendor, final String openId,
			final String token, final String appId) {
		// Login through an external vendor's OAuth. The four arguments are final so that
		// onGetXmppUrl can pass them on to doOauth.
		loginAuthenticater = new LoginAuthenticater(context,
				new LoginAuthenticater.LoginAuthenticaterListener() {
					@Override
					public void onOauthSuccess(String userId, String token, String resourceId) {
						if (userManagerListener != null) {
							userManagerListener.onOauthSuccess(userId, token, resourceId);
						}
						// The XMPP address read here was fetched earlier in the chain, before
						// doOauth ran.
						XmppConfig xmppConfig = new XmppConfig();
						xmppConfig.setIp(loginAuthenticater.getXmppIp());
						xmppConfig.setPort(loginAuthenticater.getXmppPort());
						Log.i(LOG_TAG, "ip=" + loginAuthenticater.getXmppIp() + "  port="
										+ loginAuthenticater.getXmppPort());
						// The broadcast account is built from the OAuth answer rather than taken
						// from the authenticator, and is flagged as third-party with 1.
						AccountInfo account = new AccountInfo();
						account.setUserId(userId);
						account.setToken(token);
						account.setResourceId(resourceId);
						account.setIsThirdParty(1);
						if (null != broadcastMessager) {
							broadcastMessager.loginBroadcast(
									xmppConfig,
									account,
									BroadcastConst.ACTION_FROM_DEEBOTMANAGER,
									BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP);
							Log.i(LOG_TAG, "......loginBroadcast");
						}
					}
					
					@Override
					public void onOauthFailed(int errNo, String errMsg) {
						if (userManagerListener != null) {
							userManagerListener.onOauthFailed(errNo, errMsg);
						}
					}
					
					@Override
					public void onResult(int result) {
					}
					
					@Override
					public void onGetWebUrl(String ip, int port) {
						// get xmpp address.
						loginAuthenticater.getXmppAddr();
					}
					
					@Override
					public void onGetXmppUrl(String ip, int port) {
						// do oauth.
						loginAuthenticater.doOauth(vendor, openId, token, appId);
					}
				});
		loginAuthenticater.getWebAddr();
	}
	
	/**
	 * 注销登录
	 */
	public void logout() {
		// 广播退出登录的消息
		if (null != broadcastMessager) {
			// Only broadcasts the request. No listener callback is made here and the authenticator
			// is kept, so getUserId still answers afterwards.
			broadcastMessager.logoutBroadcast(BroadcastConst.ACTION_FROM_DEEBOTMANAGER,
					BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP);
			Log.i(LOG_TAG, "......logoutBroadcast");
		}
	}

	/**
	 * Callbacks for login outcomes. onLoginSuccess(AccountInfo) has an empty default, so
	 * subclasses override it only when they need the account.
	 */
	public static abstract class UserManagerListener {
		public abstract void onLoginSuccess();

		public void onLoginSuccess(AccountInfo accountInfo) {}		
		
		public abstract void onLoginFailed(int errCode);

		public abstract void onCloseOnErr();
		
		public abstract void onOauthSuccess(String userId, String token, String resourceId);
		
		public abstract void onOauthFailed(int errNo, String errMsg);
	}

	public void registerUserManagerListener(
			UserManagerListener userManagerListener) {
		this.userManagerListener = userManagerListener;
	}

	public void unregisterUserManagerListener() {
		this.userManagerListener = null;
	}

	/**
	 * Frees the receiver so no more responses arrive; later login and logout calls broadcast
	 * nothing.
	 */
	public void close() {
		if (null != broadcastMessager) {
			broadcastMessager.free();
			broadcastMessager = null;
		}
	}

	/**
	 * Null until a login call has created an authenticator; afterwards it reflects the latest one.
	 */
	public String getUserId() {
		if (loginAuthenticater != null) {
			return loginAuthenticater.getUserId();
		} else {
			return null;
		}
	}
}
