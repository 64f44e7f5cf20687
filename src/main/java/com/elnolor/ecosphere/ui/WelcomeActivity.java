/*
 * Acts as the launch screen. It starts the communication service, reads the stored account from
 * the local database, and then either logs in automatically or reveals the login/register buttons.
 * An account with a password is first checked against a password digest from the server before
 * UserManager.login runs; a third-party account with a token goes straight to login. Third-party
 * authorization through QQ, Sina Weibo or WeChat posts its result to the handler, which calls
 * thirdLogin. Timeout timers check isLoginFinish, which the UserManager callbacks set, to decide
 * whether to send the user to LoginActivity. Failures along the way open LoginActivity with an
 * "errlogin" text.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.AssignmentData;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.engine.CommunicationEngineService;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.manager.user.UserManager;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.MD5;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * Class explanation : 欢迎界面 .
 * 
 */
public class WelcomeActivity extends CommonLoginActivity implements
		View.OnClickListener {

	/***
	 * TAG .
	 ***/
	private static final String TAG = WelcomeActivity.class.getName();

	/***
	 * 网络超时计时器 .
	 ****/
	TimeoutTimer timeoutTimer = new TimeoutTimer();

	/***
	 * 当前界面上下文 .
	 ***/
	private Context mContext;

	/***
	 * 全局Volley对象 .
	 ***/
	private RequestQueue mQueue;

	/***
	 * 用户的用户名 .
	 ***/
	private String usernameString = null;

	/***
	 * 本地保存的账户信息 .
	 ***/
	private AccountInfo accountInfo;

	/***
	 * 用户管理操作器 .
	 ***/
	private UserManager userManager;

	/***
	 * 启动时是否已发起自动登录 .
	 ***/
	private boolean login = false;

	/***
	 * 第三方登录 .
	 ***/
	private static final int MSG_AUTH_CANCEL = 2;
	/**
	 * Message codes that platformActionListener posts so the dialog and prompt work is done in
	 * handleMessage.
	 */
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	/**
	 * The handler is created together with the activity, so it is bound to the main looper and SDK
	 * results are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				AnimationDialog.getInstance().cancle(mContext);
				InteractivePrompt.tip(mContext,
						mContext.getString(R.string.CancelAuth));
				break;
			}
			case MSG_AUTH_ERROR: {
				AnimationDialog.getInstance().errTip(
						mContext.getString(R.string.FailAuth), mContext);
				break;
			}
			case MSG_AUTH_COMPLETE: {
				InteractivePrompt.tip(mContext,
						mContext.getString(R.string.SuccessAuth));
				// objs holds openID, token and the raw user map, in the order onComplete built
				// them; arg1 is the platform code.
				Object[] objs = (Object[]) msg.obj;
				int type = msg.arg1;
				thirdLogin(objs[0].toString(), objs[1].toString(), type, true);

				// 用户登录时超过时间则跳转到登录界面
				timeoutTimer.startTimer(new TimerTask() {
					@Override
					public void run() {
						WelcomeActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Redirects only if login is still unfinished and this screen is
								// still current, so a timer that fires after navigation away does
								// nothing.
								if (isLoginFinish == false
										&& GlobalApplication
												.isCurrentActivity().contains(
														"WelcomeActivity")) {
									Intent intent = new Intent(mContext,
											LoginActivity.class);
									intent.putExtra("errlogin", mContext
											.getString(R.string.netWork_timeout));
									startActivity(intent);
								}
							}
						});
					}
				});
				break;
			}
			}
		}
	};
	/**
	 * Receives the SDK results, and only ACTION_USER_INFOR results reach the handler. On error or
	 * cancel, removeAccount(true) is called for that platform whatever the action was.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			if (action == Platform.ACTION_USER_INFOR) {
				handler.sendEmptyMessage(MSG_AUTH_ERROR);
			}
			plat.removeAccount(true);
			t.printStackTrace();
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			if (action == Platform.ACTION_USER_INFOR) {
				PlatformDb platDB = plat.getDb();// 获取数平台数据DB
				platDB.exportData();// 通过DB获取各种数据
				String openID = platDB.getUserId();
				String token = platDB.getToken();
				Log.i(TAG,
						"User Details:\n" + openID + "\n"
								+ res.toString());
				Message msg = new Message();
				msg.what = MSG_AUTH_COMPLETE;
				msg.obj = new Object[] { openID, token, res };
				// Maps the platform name to the type code passed to thirdLogin. For example, QQ
				// gives 0, Weibo 1, WeChat 2 and any other platform -1.
				if (plat.getName().equals(QQ.NAME)) {// QQ被点击
					msg.arg1 = 0;
				} else if (plat.getName().equals(SinaWeibo.NAME)) {// 新浪被点击
					msg.arg1 = 1;
				} else if (plat.getName().equals(Wechat.NAME)) {// 微信被点击
					msg.arg1 = 2;
				} else {// 授权错误
					msg.arg1 = -1;
				}
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onCancel(Platform plat, int action) {
			if (action == Platform.ACTION_USER_INFOR) {
				handler.sendEmptyMessage(MSG_AUTH_CANCEL);
			}
			plat.removeAccount(true);
		}
	};

	/**
	 * 登陆是否成功.
	 */
	private boolean isLoginFinish = false;

	/*************************************************************************************
	 * 	override methods：activity周期.
	 *************************************************************************************
	 */

	/***
	 * 启动通信服务并初始化界面 .
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// startService delivers to the running instance if the service is already started, so
		// calling it on every create is harmless.
		Intent intent = new Intent(this, CommunicationEngineService.class);
		startService(intent);
		initializes_Ccomponent();
	}

	/***
	 * 未发起自动登录时显示登录/注册按钮 .
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// login is true only when initializes_Ccomponent began an automatic login. The first
		// resume then keeps the buttons hidden and clears the flag, so any later resume shows
		// them.
		if (login) {
			login = false;
		} else {
			findViewById(R.id.btn_ll).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * 停止计时器并结束进程.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pending timeout task so it cannot open LoginActivity once this screen is gone.
		timeoutTimer.stopTimer();
		System.exit(0);
	}

	/***
	 * 初始化界面组件 .
	 */
	@Override
	public void initializes_Ccomponent() {
		super.initializes_Ccomponent();
		mContext = WelcomeActivity.this;
		View ll = View.inflate(getApplicationContext(), R.layout.activity_main,
				null);

		mQueue = ((GlobalApplication) getApplication()).getmQueue();

		setContentView(ll);
		// The buttons start hidden and become visible only when no automatic login is attempted.
		ll.findViewById(R.id.btn_ll).setVisibility(View.INVISIBLE);
		// 从数据库取得是否是自动登录
		AssignmentData assignmentData = new AssignmentData();
		accountInfo = assignmentData
				.toAccountInfo(((GlobalApplication) getApplication())
						.getDaoSession().getUserInfoDao());
		// Branches in order. With no stored user id, the buttons are shown. A token with user name
		// and password takes the password path, and a token with isThirdParty equal to 1 takes the
		// third-party path. Anything else shows the buttons.
		if (accountInfo == null || StringUtils.isEmpty(accountInfo.getUserId())) {
			findViewById(R.id.btn_ll).setVisibility(View.VISIBLE);
		} else if (accountInfo != null
				&& !StringUtils.isEmpty(accountInfo.getToken())
				&& !StringUtils.isEmpty(accountInfo.getUserName())
				&& !StringUtils.isEmpty(accountInfo.getPassword())) {
			// With no network, LoginActivity opens with a not-connected message, but only if this
			// screen is current. Otherwise nothing starts and onResume reveals the buttons. The
			// return also skips the click-listener setup at the end.
			if (!IfNetworkConnection.ifNetworkConnection(mContext)) {
				if (GlobalApplication.isCurrentActivity().contains(
						"WelcomeActivity")) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("errlogin",
							getString(R.string.net_not_conned));
					startActivity(intent);
					return;
				}
			} else {
				// Marks that an automatic login is under way so that the next onResume keeps the
				// buttons hidden.
				this.login = true;
				// 校验本地保存的密码
				Map<String, String> loginMap = new HashMap<String, String>();
				loginMap.put("loginName", accountInfo.getUserName());
				// Asks the server for the password digest stored for this login name before any
				// real login is attempted.
				NetworkThread.getInstance().commit(mContext, mQueue, Method.POST,
						"https://app.vendor.example:8082/ESTCloud/ESTCloud_IT_getpassword", loginMap, true,
						new NetworkThread.ReqCallBack() {
							@Override
							public void success(String data) {
								AnimationDialog.getInstance().cancle(
										WelcomeActivity.this);
								// The reply's data field is turned back into a string and parsed a
								// second time as Getpassword.
								CommonReply commonReply = new Gson()
										.fromJson(data, CommonReply.class);
								CommonReply.Getpassword getPasswordObj = new Gson()
										.fromJson(
												commonReply.getData().toString(),
												CommonReply.Getpassword.class);

								// Compares the MD5 digest of the locally stored password with
								// passStr, ignoring case. A match goes on to the real login; a
								// mismatch opens LoginActivity with the wrong-password message.
								if (MD5.getDigest(
										accountInfo.getPassword())
										.equalsIgnoreCase(getPasswordObj.passStr)) {
									loginWelcome(accountInfo, true);
								} else {
									Intent intent = new Intent(
											WelcomeActivity.this.mContext,
											LoginActivity.class);
									intent.putExtra(
											"errlogin",
											WelcomeActivity.this.mContext
													.getString(R.string.err_pwd_times));
									startActivity(intent);
								}
							}

							@Override
							public void fail(String data) {
								AnimationDialog.getInstance().cancle(
										WelcomeActivity.this);
								// The failure text from the request is passed on unchanged as
								// errlogin, but only when this screen is current.
								if (GlobalApplication.isCurrentActivity()
										.contains("WelcomeActivity")) {
									Intent intent = new Intent(mContext,
											LoginActivity.class);
									intent.putExtra("errlogin", data);
									startActivity(intent);
								}
							}
						});
			}
		} else if (accountInfo != null
				&& !StringUtils.isEmpty(accountInfo.getToken())
				&& accountInfo.getIsThirdParty() == 1) {// 判断是否使用第三方登录
			if (!IfNetworkConnection.ifNetworkConnection(mContext)) {
				if (GlobalApplication.isCurrentActivity().contains(
						"WelcomeActivity")) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("errlogin",
							getString(R.string.net_not_conned));
					startActivity(intent);
					return;
				}
			} else {
				this.login = true;
				if (accountInfo != null) {
					loginWelcome(accountInfo, true);
				}
			}
		} else {
			findViewById(R.id.btn_ll).setVisibility(View.VISIBLE);
		}
		// Listeners are set on every path except the two offline early returns.
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);

	}

	/*************************************************************************************
	 *  其它方法.
	 *************************************************************************************
	 */

	/***
	 * 设置授权监听并请求平台用户信息 .
	 * 
	 * @param plat
	 *            第三方平台
	 */
	protected void authorize(Platform plat) {
		// 设置平台授权监听
		plat.setPlatformActionListener(platformActionListener);
		plat.SSOSetting(false);
		// Requests the user's details, which arrive in platformActionListener with action
		// ACTION_USER_INFOR.
		plat.showUser(null);
	}

	/**
	 * 登录.
	 * 
	 * @param account
	 *            the account info
	 * @param isDialog
	 *            whether to show a dialog
	 */
	protected void loginWelcome(final AccountInfo account,
			final boolean isDialog) {

		// Creates a new UserManager on each call and logs out first, which drops any earlier
		// session.
		userManager = new UserManager(getApplicationContext(), true);
		if (userManager != null)
			userManager.logout();
		// Reset so the timer started at the end treats this attempt as still pending.
		isLoginFinish = false;

		userManager
				.registerUserManagerListener(new UserManager.UserManagerListener() {

					@Override
					public void onOauthSuccess(String userId,
							String accesstoken, String resource) {
					}

					@Override
					public void onLoginSuccess() {
						// Set before navigating so the timeout task sees the login as done.
						isLoginFinish = true;
						// close followed by nulling userManager means only the first success
						// callback navigates; a repeated call finds null and does nothing.
						if (userManager != null) {
							if (userManager != null) {
								userManager.close();
								userManager = null;
							}
							Log.i(TAG, "--------onLoginSuccess "
									+ account.getUserId());
							AnimationDialog.getInstance().cancle(mContext);
							GlobalInfo.getInstance().setUserId(
									account.getUserId());
							Intent intent = new Intent(mContext,
									MainPageActivity.class);
							// The account travels to MainPageActivity as the "data" extra.
							intent.putExtra("data", account);
							startActivity(intent);
						}
					}

					@Override
					public void onLoginSuccess(AccountInfo acctInfo) {
					}

					@Override
					public void onLoginFailed(int errCode) {
						if (userManager != null) {
							userManager.close();
							userManager = null;
							Log.i(TAG, "--------onLoginFailed  errCode="
									+ errCode);
							String errStr = "";
							// Worked case: errCode 1004 shows the web-login timeout text. Codes
							// outside 1002–1010 fall back to the generic connection-failure text.
							if (errCode == 1002) {
								errStr = getString(R.string.AUTH_RESULT_PWD_ERR);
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
							// Marking the login finished keeps the timeout task from opening a
							// second LoginActivity.
							isLoginFinish = true;
							Intent intent = new Intent(
									WelcomeActivity.this.mContext,
									LoginActivity.class);
							intent.putExtra("errlogin", errStr);
							startActivity(intent);
						}
					}

					@Override
					public void onOauthFailed(int requestCode, String errCode) {
						if (userManager != null) {
							userManager.close();
							userManager = null;
						}
						isLoginFinish = true;
						// Unlike onLoginFailed, this callback and onCloseOnErr redirect only while
						// this screen is current.
						if (GlobalApplication.isCurrentActivity().contains(
								"WelcomeActivity")) {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							intent.putExtra("errlogin",
									mContext.getString(R.string.OauthFailed));
							startActivity(intent);
						}
					}

					@Override
					public void onCloseOnErr() {
						if (userManager != null) {
							userManager.close();
							userManager = null;
						}
						isLoginFinish = true;
						if (GlobalApplication.isCurrentActivity().contains(
								"WelcomeActivity")) {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							intent.putExtra("errlogin",
									mContext.getString(R.string.OauthFailed));
							startActivity(intent);
						}
					}
				});

		if (userManager != null)
			userManager.logout();
		// The login is started after the listener is registered, so its callbacks reach the
		// handlers above.
		userManager.login(account);

		// 用户登录时超过时间则跳转到登录界面
		timeoutTimer.startTimer(new TimerTask() {
			@Override
			public void run() {
				WelcomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isLoginFinish == false
								&& GlobalApplication.isCurrentActivity()
										.contains("WelcomeActivity")) {
							Intent intent = new Intent(WelcomeActivity.this.mContext,
									LoginActivity.class);
							intent.putExtra("errlogin", mContext
									.getString(R.string.netWork_timeout));
							startActivity(intent);
						}
					}
				});
			}
		});

	}

	/**
	 * Describe : 从其他界面返回时，取得返回的信息和参数，恢复程序.
	 * 
	 * @param intent
	 *            the intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Describe : 1.判断是否由其他界面以CLEAR_TOP方式返回.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			String username = intent.getStringExtra("data");
			// Describe : 2.取得用户名.
			if (!StringUtils.isEmpty(username)) {

				usernameString = username;
			} else if ("plat".equals(intent.getStringExtra("plat"))) {
				usernameString = null;
			} else {
				usernameString = null;
				this.finish();
			}
		}
	}

	/***
	 * 判断所要点击的按钮,拿到对应的界面 .
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.register: {//注册
			// Opens the web registration page by passing EXTRA_REGISTER.
			Intent intent = new Intent(mContext, WebViewComActivity.class);
			intent.putExtra("data", WebViewComActivity.EXTRA_REGISTER);
			startActivity(intent);
			break;
		}
		case R.id.login: {
			// A user name kept by onNewIntent is passed on as "username"; otherwise the login
			// screen opens without one.
			if (!StringUtils.isEmpty(usernameString)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("username", usernameString);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
		default:
			break;
		}
	}
}
