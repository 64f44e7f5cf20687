/*
 * Base activity for the two login paths: typed username and password, and a third-party platform
 * account bound to a server user. `login` checks the input and builds a fresh `UserManager` whose
 * listener turns each result into UI on the main thread: saving the account, opening
 * `MainPageActivity`, or showing an error. `thirdLogin` posts the platform open id to the server;
 * when the reply carries a user id, `connectLogin` logs in through `UserManager` with the vendor
 * name and app-id key chosen by `platformIndex`. Both paths share the `userManager`, `accountInfo`
 * and `isLoginFinish` fields, so one attempt replaces the state of the one before. Subclasses must
 * run `initializes_Ccomponent` before either path, since both read `mContext` and `mQueue`.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.dbdao.UserInfo;
import com.elnolor.ecosphere.dbdao.UserInfoDao;
import com.elnolor.ecosphere.engine.CommunicationEngineService;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.manager.user.UserManager;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.DeviceUtil;
import com.elnolor.ecosphere.util.EdittextHelper;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.MD5;
import com.elnolor.ecosphere.util.SharedPrefManager;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.elnolor.ecosphere.xianbot.entity.CommonReply.Getpassword;
import com.elnolor.ecosphere.xianbot.entity.CommonReply.Getuserinfo;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public abstract class CommonLoginActivity extends CommonActivity {
	private static final String TAG = CommonLoginActivity.class.getName();
	/**
	 * Set false when an attempt starts and true by each terminal callback; the timeout task reads
	 * it to decide whether a timeout tip is still due.
	 */
	protected boolean isLoginFinish = false;
	private UserManager userManager;
	private AccountInfo accountInfo;
	/**
	 * Counts only failures with code 1002, is reset in `onResume`, and is set back to 0 once the
	 * three-failure dialog is shown.
	 */
	private int inputErrTimes;
	private static final int PASSWORD_WRONG_TIME_APPEAR_TIPS = 3;
	private View curView;
	private EditText msgText;
	private RequestQueue mQueue;
	private Context mContext;
	/**
	 * `VENDER` and `APP_ID_KEY` are parallel arrays indexed by `platformIndex`, so only 0, 1 and 2
	 * are valid; index 1 gives "WEIBO" and "WEIBO_APP_KEY". Any other index throws at the first
	 * array access.
	 */
	private String[] VENDER = { "QQ", "WEIBO", "WEIXIN" };
	private String[] platname = { QQ.NAME, SinaWeibo.NAME, Wechat.NAME };
	private String[] APP_ID_KEY = { "QQ_APP_ID", "WEIBO_APP_KEY",
			"WECHAT_APP_ID" };
	/**
	 * One timer per activity; `onDestroy` stops it so a pending timeout task cannot show a tip
	 * after the activity is gone.
	 */
	TimeoutTimer commontimeoutTimer = new TimeoutTimer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarting the count on each resume means the forgot-password dialog needs three
		// wrong-password failures within one visible session.
		inputErrTimes = 0;
	}

	@Override
	public void initializes_Ccomponent() {
		// Both fields are required by `login` and `thirdLogin`; calling either before this method
		// leaves them null.
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		mContext = this;
		Intent intent = new Intent(this, CommunicationEngineService.class);
		startService(intent);
	}

	protected void login(final String username, final String password,
			boolean isWeb) {
		// Validation failures show their own warning inside `checkInputRight`, and a missing
		// network shows a toast, so neither case creates a `UserManager`.
		if (checkInputRight(username, password)) {
			if (IfNetworkConnection.ifNetworkConnection(mContext)) {
				AnimationDialog.getInstance().showProgress(mContext);
				// Any earlier manager is closed before it is replaced, so its listener cannot fire
				// into this attempt's state.
				if (userManager != null) {
					userManager.close();
				}
				userManager = new UserManager(getApplicationContext(), true);
				if (userManager != null) {
					userManager.logout();
				}

				isLoginFinish = false;
				accountInfo = new AccountInfo();
				accountInfo.setUserName(username);
				accountInfo.setPassword(password);
				accountInfo.setResourceId(DeviceUtil
						.getResourceId(CommonLoginActivity.this));
				// The listener is registered before `login` is called, so every result of this
				// attempt reaches it.
				userManager
						.registerUserManagerListener(new UserManager.UserManagerListener() {
							// This overload only persists the account: it clears the user table
							// and inserts one row with a random id, so the table holds at most the
							// latest signed-in user. A null info or an empty user id saves
							// nothing.
							public void onLoginSuccess(AccountInfo info) {
								if (info != null
										&& !StringUtils.isEmpty(info
												.getUserId())) {
									// 保存到数据库
									UserInfoDao userInfoDao = ((GlobalApplication) getApplication())
											.getDaoSession().getUserInfoDao();
									UserInfo userInfo = new UserInfo(
											new Random().nextLong(), info
													.getUserId(), info
													.getUserName(), info
													.getPassword(), info
													.getResourceId(), info
													.getToken(), info
													.getIsThirdParty() == 1,
											info.getAppid(), new Date());
									userInfoDao.deleteAll();
									userInfoDao.insert(userInfo);
								}
							};

							@Override
							public void onLoginSuccess() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										isLoginFinish = true;
										AnimationDialog.getInstance()
												.cancle(mContext);
										if (userManager != null) {
											String userid = userManager
													.getUserId();
											if (userManager != null) {
												userManager.close();
												userManager = null;
											}
											// 保存数据信息
											GlobalInfo.getInstance().setUserId(
													userid);
											Getuserinfo userinfo = null;
											CommonReply<Getuserinfo> comUserReply = new CommonReply<Getuserinfo>();
											userinfo = comUserReply.new Getuserinfo();
											// Only the MD5 digest of the typed password is kept in
											// shared preferences, stored as JSON under the
											// "userinfo" key.
											userinfo.password = MD5.getDigest(password);
											userinfo.userId = userid;
											userinfo.userName = username;

											SharedPrefManager.getInstance(
													mContext).setSharedInfo(
													"userinfo",
													new Gson().toJson(userinfo));
											Intent intent = new Intent(
													mContext,
													MainPageActivity.class);
											// The `AccountInfo` built at the start of `login`,
											// holding the typed name, password and resource id,
											// goes on to the main page.
											intent.putExtra("data", accountInfo);
											startActivity(intent);
										}
									}
								});
							};

							@Override
							public void onLoginFailed(final int errCode) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Log.i(TAG, "--------onLoginFailed  errCode="
												+ errCode);
										AnimationDialog.getInstance().cancle(
												mContext);
										String errStr;
										// Only 1002 adds to `inputErrTimes`. Every other known
										// code maps to its own message, and any unknown code falls
										// back to the generic connection-failed text.
										if (errCode == 1002) {
											errStr = getString(R.string.AUTH_RESULT_PWD_ERR);
											inputErrTimes++;
										} else if (errCode == 1003) {
											errStr = getString(R.string.AUTH_RESULT_INVALID_USER);
										} else if (errCode == 1004) {
											errStr = getString(R.string.AUTH_RESULT_WEB_LOGIN_TIMEOUT);
										} else if (errCode == 1005) {
											errStr = getString(R.string.AUTH_RESULT_GET_XMPP_ADDR_FAILED);
										} else if (errCode == 1006) {
											errStr = getString(R.string.AUTH_RESULT_GET_WEB_ADDR_FAILED);
										} else if (errCode == 1007) {
											errStr = getString(R.string.AUTH_RESULT_WEB_URL_TIMEOUT);
										} else if (errCode == 1008) {
											errStr = getString(R.string.AUTH_RESULT_XMPP_URL_TIMEOUT);
										} else if (errCode == 1009) {
											errStr = getString(R.string.AUTH_RESULT_USERID_TIMEOUT);
										} else if (errCode == 1010) {
											errStr = getString(R.string.AUTH_RESULT_USERID_LOGINFAIL);
										} else {
											errStr = getString(R.string.netWork_connection_failed);
										}
										isLoginFinish = true;
										// Feedback appears only while `userManager` is still set;
										// when another callback has already closed and nulled it,
										// this failure shows no message.
										if (userManager != null) {
											userManager.close();
											userManager = null;
											// Example: the first two 1002 failures show `errStr`.
											// The third reaches 3, resets the counter and shows
											// the choice dialog instead of the tip; its listener
											// opens the forgot-password web page.
											if (inputErrTimes >= PASSWORD_WRONG_TIME_APPEAR_TIPS) {
												inputErrTimes = 0;
												DialogHelper dialog = new DialogHelper(
														mContext);
												dialog.show_Dialog_choice(
														getString(R.string.err_pwd_times),
														getString(R.string.err_pwd_times_hint),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent intent = new Intent(
																		mContext,
																		WebViewComActivity.class);
																intent.putExtra(
																		"data",
																		WebViewComActivity.EXTRA_FORGET_PASSWORD);
																startActivity(intent);
															}
														});
											} else {
												AnimationDialog.getInstance()
														.errTip(errStr,
																mContext);

											}
										}

									}
								});
							}

							@Override
							public void onCloseOnErr() {

								// Closing and clearing the manager runs on the callback's own
								// thread; only the tip is posted to the UI thread.
								if (userManager != null) {
									userManager.close();
									userManager = null;
								}
								isLoginFinish = true;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										AnimationDialog.getInstance().errTip(
												mContext
														.getString(R.string.netWork_connection_failed),
												mContext);
									}
								});
							}

							@Override
							public void onOauthFailed(int errNo, String errMsg) {
								// An OAuth failure ends the attempt like a closed connection does,
								// differing only in the message shown.
								if (userManager != null) {
									userManager.close();
									userManager = null;
								}
								isLoginFinish = true;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										AnimationDialog.getInstance().errTip(
												mContext
														.getString(R.string.OauthFailed),
												mContext);
									}
								});
							}

							@Override
							public void onOauthSuccess(String userId,
									String token, String resourceId) {

							}
						});

				if (userManager != null) {
					userManager.logout();
				}
				userManager.login(accountInfo);
				// When the timer task fires, it shows the timeout tip only if no terminal callback
				// has set `isLoginFinish` by then.
				commontimeoutTimer.startTimer(new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isLoginFinish)
									AnimationDialog
											.getInstance()
											.errTip(mContext
													.getString(R.string.netWork_timeout),
													mContext);
							}
						});

					}

				});
			} else {
				InteractivePrompt.tiplong(mContext,
						getString(R.string.net_not_conned));
			}
		}
	}

	protected void thirdLogin(final String openID, final String accessToken,
			final int platformIndex, final boolean fromwelcomepage) {
		// `thirdLogin` shows no progress dialog of its own; `success` opens one only when the
		// server returns a user id.
		isLoginFinish = false;
		Map<String, String> loginReqMap = new HashMap<String, String>() {
			{
				// The server receives the numeric index, e.g. "2" for index 2, rather than the
				// vendor name that is logged on the next line.
				put("authType", String.valueOf(platformIndex));
				put("openId", openID);
			}
		};
		Log.i(TAG, "*vender = " + VENDER[platformIndex]);
		Log.i(TAG, "*open_id = " + openID);
		NetworkThread.getInstance().commit(
				mContext,
				mQueue,
				Method.POST,
				"https://app-server.example:8082/ESTCloud/"
						+ "ESTCloud_IT_bindmobile", loginReqMap, true,
				new NetworkThread.ReqCallBack() {

					@Override
					public void success(String result) {
						try {
							Log.i(TAG, "success data=" + result);
							CommonReply<Getpassword> comreply = CommonReply
									.fromJson(result, Getpassword.class);
							Getpassword reply = comreply.getData();
							String userid = reply.userId;
							// A null user id ends the flow here with no message, and
							// `isLoginFinish` stays false.
							if (userid != null) {
								AnimationDialog.getInstance().showProgress(
										mContext);
								connectLogin(userid, openID, accessToken, platformIndex,
										fromwelcomepage);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AnimationDialog.getInstance().cancle(mContext);
						}
					}

					@Override
					public void fail(String result) {
						isLoginFinish = true;
						AnimationDialog.getInstance().cancle(mContext);
						// The login screen is opened with an error extra only when the flow began
						// on the welcome page; otherwise the failure is silent apart from closing
						// the dialog.
						if (fromwelcomepage) {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							intent.putExtra("errlogin",
									mContext.getString(R.string.netWork_timeout));
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * `uid` comes from the bind step in `thirdLogin`. It replaces whatever user id the OAuth step
	 * returned once login succeeds, and becomes the id saved and made global.
	 */
	protected void connectLogin(final String uid, final String openId,
			final String accessToken, final int platformIndex, final boolean fromwelcomepage) {
		if (userManager != null) {
			userManager.close();
		}
		userManager = new UserManager(getApplicationContext(), true);
		if (userManager != null) {
			userManager.logout();
		}
		userManager
				.registerUserManagerListener(new UserManager.UserManagerListener() {

					@Override
					public void onOauthSuccess(String userId, String token,
							String resourceId) {
						// `accountInfo` is recreated here, so the value saved in `onLoginSuccess`
						// carries this OAuth token and resource id. If this callback never runs,
						// the previous attempt's object is used.
						accountInfo = new AccountInfo();
						accountInfo.setResourceId(resourceId);
						accountInfo.setToken(token);
						accountInfo.setUserId(userId);
						Log.i("connectLogin", "~~~onOauthSuccess");

					}

					@Override
					public void onOauthFailed(int errNo, String errMsg) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (userManager != null) {
									userManager.close();
									userManager = null;
									Log.i("connectLogin", "~~~onOauthFailed");
									isLoginFinish = true;
									// From the welcome page, failures go to the login screen with
									// the message in the "errlogin" extra; inside the app they
									// show as an error tip. The other failure callbacks below
									// follow the same rule.
									if (fromwelcomepage) {
										Intent intent = new Intent(mContext,LoginActivity.class);
										intent.putExtra("errlogin",mContext.getString(R.string.OauthFailed));
										startActivity(intent);
									} else {
										AnimationDialog.getInstance().errTip(mContext.getString(R.string.OauthFailed), mContext);
									}
								}
							}
						});

					}

					@Override
					public void onCloseOnErr() {
						if (userManager != null) {
							userManager.close();
							userManager = null;
							Log.i("connectLogin", "~~~onCloseOnErr");
							isLoginFinish = true;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (fromwelcomepage) {
										Intent intent = new Intent(mContext,LoginActivity.class);
										intent.putExtra("errlogin",mContext.getString(R.string.netWork_connection_failed));
										startActivity(intent);
									} else {
										AnimationDialog.getInstance().errTip(mContext.getString(R.string.netWork_connection_failed), mContext);
									}
								}
							});
						}
					}

					@Override
					public void onLoginFailed(int errCode) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (userManager != null) {
									userManager.close();
									userManager = null;
									Log.i("connectLogin", "~~~onLoginFailed");
									isLoginFinish = true;
									if (fromwelcomepage) {
										Intent intent = new Intent(mContext,LoginActivity.class);
										intent.putExtra("errlogin",mContext.getString(R.string.login_fail));
										startActivity(intent);
									} else {
										AnimationDialog.getInstance().errTip(mContext.getString(R.string.login_fail), mContext);
									}
								}
							}
						});
					}

					@Override
					public void onLoginSuccess() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								AnimationDialog.getInstance().cancle(mContext);
								isLoginFinish = true;
								if (userManager != null) {
									userManager.close();
									userManager = null;
									Log.i("connectLogin", "~~~onLoginSuccess");
									if (accountInfo != null) {
										accountInfo.setIsThirdParty(1);
										accountInfo.setUserId(uid);
										// The stored app id is the key name, e.g. "QQ_APP_ID" for
										// index 0, not the id value itself.
										accountInfo.setAppid(APP_ID_KEY[platformIndex]);

									}
									GlobalInfo.getInstance().setUserId(uid);
									if (accountInfo != null
											&& !StringUtils.isEmpty(accountInfo
													.getUserId())) {
										// 保存到数据库
										UserInfoDao userInfoDao = ((GlobalApplication) getApplication())
												.getDaoSession()
												.getUserInfoDao();
										UserInfo userInfo = new UserInfo(
												new Random().nextLong(),
												accountInfo.getUserId(),
												accountInfo.getUserName(),
												accountInfo.getPassword(),
												accountInfo.getResourceId(),
												accountInfo.getToken(),
												accountInfo.getIsThirdParty() == 1,
												accountInfo.getAppid(),
												new Date());
										// As in the password path, the user table is emptied first
										// so that only this account remains stored.
										userInfoDao.deleteAll();
										userInfoDao.insert(userInfo);
									}
									Intent intent = new Intent(mContext,
											MainPageActivity.class);
									intent.putExtra("data", accountInfo);
									startActivity(intent);
								}
							}
						});
					}
				});
		Log.i(TAG, "====userManager.login(vendor,openId,accessToken,appId)====");
		// The third-party overload of `login` takes the vendor name and app-id key for the same
		// index, so both must stay aligned with the server's `authType`.
		userManager.login(VENDER[platformIndex], openId, accessToken,
				APP_ID_KEY[platformIndex]);
	}

	/**
	 * Checks run in a fixed order, stopping at the first that fails with its own warning: username
	 * empty, username length, password empty, password length. The length rules live in
	 * `EdittextHelper`.
	 */
	private boolean checkInputRight(String username, String password) {
		if (username != null && (!username.equals(""))) {

			if (EdittextHelper.usernameLeng(username)) {
				if (password != null && !password.equals("")) {
					if (EdittextHelper.passwordLeng(password)) {
						return true;
					} else {
						AnimationDialog
								.getInstance()
								.warningTip(
										getString(R.string.Password_length_is_not_in_conformity_with_the_provisions),
										mContext);
					}
				} else {
					AnimationDialog.getInstance().warningTip(
							getString(R.string.Password_cannot_be_empty_login),
							mContext);
				}
			} else {
				AnimationDialog
						.getInstance()
						.warningTip(
								getString(R.string.username_length_is_not_in_conformity_with_the_provisions),
								mContext);
			}
		} else {
			AnimationDialog.getInstance().warningTip(
					getString(R.string.account_cannot_be_empty), mContext);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped before the manager is closed, so no timeout tip is scheduled for a
		// destroyed activity.
		commontimeoutTimer.stopTimer();
		if (userManager != null) {
			userManager.close();
		}
	}

	public UserManager getUserManager() {
		return userManager;
	}

	/**
	 * Replaces the field without closing the previous manager, so the caller owns closing it.
	 */
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

}
