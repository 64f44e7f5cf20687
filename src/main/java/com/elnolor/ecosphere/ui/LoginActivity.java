/*
 * Implements the login screen, with three ways in: a fixed test username/password pair that opens
 * the main page directly, the inherited password login (also run automatically for a stored
 * account), and third-party authorization through ShareSDK for QQ, Sina Weibo or WeChat. The
 * ShareSDK listener callbacks do no UI work; they post what-coded messages to a Handler whose
 * callback is this activity, so handleMessage shows results and starts the inherited thirdLogin.
 * The three third-party buttons are disabled while an authorization is pending and re-enabled by
 * handleMessage or onResume. After a successful authorization a timeout timer shows a network
 * error if isLoginFinish is still false when it fires.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.AssignmentData;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.util.DeviceUtil;
import com.elnolor.ecosphere.util.StringUtils;

import java.util.HashMap;
import java.util.TimerTask;

public class LoginActivity extends CommonLoginActivity implements PlatformActionListener, Handler.Callback,
		View.OnClickListener {
	private static final String TAG = LoginActivity.class.getName();

	/**
	 * A username and password equal to these two constants are accepted locally by login(View),
	 * which opens MainPageActivity with no network call.
	 */
	public static final String TESTUSERNAME = "test";
	public static final String TESTPASSWORD = "123456";

	/**
	 * Created in onCreate with this activity as its Handler.Callback, so the platform callbacks
	 * hand their results to handleMessage through it.
	 */
	private Handler handler;
	private Context mContext;
	private EditText username, password;
	private CheckBox passwordvisible;
	/**
	 * Error text from the launching intent's "errlogin" extra; when it is non-empty, the
	 * stored-account auto-login is skipped and this text is shown instead.
	 */
	private String passErrStr = null;
	private TimeoutTimer timeoutTimer = new TimeoutTimer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		handler = new Handler(this);
		initializes_Ccomponent();
	}

	/**
	 * Any pair other than the test constants goes to the inherited login(String, String, boolean),
	 * with the same true flag the auto-login passes.
	 */
	public void login(View view) {
		String usernameStr = username.getText().toString();
		String passwordStr = password.getText().toString();
		
		if (TESTUSERNAME.equals(usernameStr) && TESTPASSWORD.equals(passwordStr)) {
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setUserName(usernameStr);
			accountInfo.setPassword(passwordStr);
			accountInfo.setResourceId(DeviceUtil.getResourceId(this));
			Intent intent = new Intent(mContext, MainPageActivity.class);
			intent.putExtra("data", accountInfo);
			startActivity(intent);
		} else {
			login(usernameStr, passwordStr, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timeoutTimer.stopTimer();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume----");

		super.onResume();
		// Re-enables the third-party buttons that onClick disables, so coming back to this screen
		// never leaves them stuck off.
		setThirdBtnEnable();
	}

	/**
	 * Both this method and forgetPassword open WebViewComActivity; only the "data" extra differs,
	 * and it selects which page is shown.
	 */
	public void register(View view) {
		Intent intent = new Intent(this, WebViewComActivity.class);
		intent.putExtra("data", WebViewComActivity.EXTRA_REGISTER);
		startActivity(intent);
	}

	public void forgetPassword(View view) {
		Intent intent = new Intent(this, WebViewComActivity.class);
		intent.putExtra("data", WebViewComActivity.EXTRA_FORGET_PASSWORD);
		startActivity(intent);
	}

	@Override
	public void initializes_Ccomponent() {
		super.initializes_Ccomponent();

		mContext = this;
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);

		passwordvisible = (CheckBox) findViewById(R.id.passwordvisible);

		passwordvisible.setOnCheckedChangeListener(onChangeListener);

		// Extras from the launching intent: "username" pre-fills the name field and "errlogin"
		// carries an error from an earlier login.
		Intent intentWelcome = getIntent();
		if (intentWelcome != null) {
			Bundle bundle = intentWelcome.getExtras();
			if (bundle != null) {
				username.setText((String) bundle.get("username"));
				passErrStr =  bundle.getString("errlogin");
			}
		}
		
		findViewById(R.id.third_QQ).setOnClickListener(this);
		findViewById(R.id.third_Sina).setOnClickListener(this);
		findViewById(R.id.third_Wechat).setOnClickListener(this);

		// The stored account is read from the UserInfo DAO; a record with an empty userId counts
		// as no saved login, and the fields are left as the extras set them.
		AccountInfo accountInfo = new AssignmentData()
				.toAccountInfo(((GlobalApplication) getApplication()).getDaoSession().getUserInfoDao());

		if (accountInfo != null && !StringUtils.isEmpty(accountInfo.getUserId())) {
			username.setText(accountInfo.getUserName());
			password.setText(accountInfo.getPassword());
			
			// Auto-login with the stored account unless a login error was passed in
			if(StringUtils.isEmpty(passErrStr)){
				if (!StringUtils.isEmpty(accountInfo.getUserName())
						&& !StringUtils.isEmpty(accountInfo.getPassword())) {
					login(accountInfo.getUserName(), accountInfo.getPassword(), true);
				}				
			}else{
				AnimationDialog.getInstance().errTip(passErrStr, mContext);
			}
		}
	}

	/**
	 * The outcome of showUser arrives in onComplete, onError or onCancel; only calls whose action
	 * is ACTION_USER_INFOR reach the UI.
	 */
	protected void authorize(Platform plat) {
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only a relaunch with FLAG_ACTIVITY_CLEAR_TOP refills the username from the "data" extra
		// and clears the password; other new intents are ignored.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			String usernameStr = intent.getStringExtra("data");
			username.setText(usernameStr);
			password.setText("");
		}
	}

	/**
	 * The what codes that the platform callbacks post and that handleMessage switches on.
	 */
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
		// The platform's stored account is removed for every cancelled action, not only for
		// user-info requests, so the next tap authorizes from scratch.
		platform.removeAccount(true);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {

			PlatformDb platDB = platform.getDb();// 获取数平台数据DB
			// 通过DB获取各种数据
			platDB.exportData();

			// The openID and access token come from the platform's local DB after authorization,
			// not from the res map.
			String openID = platDB.getUserId();
			String accessToken = platDB.getToken();

			Log.i(TAG, "User Details:\n" + openID + "\n" + res.toString());
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// handleMessage reads this array back by position: obj[0] is the openID and obj[1] is
			// the token. arg1 encodes the platform as QQ 0, Sina Weibo 1, WeChat 2 and any other
			// -1.
			msg.obj = new Object[] { openID, accessToken, res };
			if (platform.getName().equals(QQ.NAME)) {
				msg.arg1 = 0; // QQ
			} else if (platform.getName().equals(SinaWeibo.NAME)) {
				msg.arg1 = 1; // 新浪
			} else if (platform.getName().equals(Wechat.NAME)) {
				msg.arg1 = 2; // 微信
			} else {
				msg.arg1 = -1;
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			// Message.obtain takes a pooled message already targeted at handler, with the
			// Throwable carried in obj.
			Message message = Message.obtain(handler, MSG_AUTH_ERROR, t);
			handler.sendMessage(message);
		}
		platform.removeAccount(true);
		t.printStackTrace();
	}

	private void setThirdBtnDisable() {
		findViewById(R.id.third_QQ).setEnabled(false);
		findViewById(R.id.third_Sina).setEnabled(false);
		findViewById(R.id.third_Wechat).setEnabled(false);
	}

	private void setThirdBtnEnable() {
		findViewById(R.id.third_QQ).setEnabled(true);
		findViewById(R.id.third_Sina).setEnabled(true);
		findViewById(R.id.third_Wechat).setEnabled(true);
	}

	@SuppressWarnings("unused")
	@Override
	public boolean handleMessage(Message msg) {

		// Runs for every message, whatever its outcome, undoing the setThirdBtnDisable done in
		// onClick.
		setThirdBtnEnable();
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			AnimationDialog.getInstance().cancle(mContext);
			InteractivePrompt.tip(mContext, mContext.getString(R.string.CancelAuth));
		}
			break;
		case MSG_AUTH_ERROR: {

			// A null obj leaves a bare Throwable, which matches none of the specific checks and
			// gets the generic FailAuth text.
			Throwable t = new Throwable();
			if (msg.obj != null) {
				t = (Throwable) msg.obj;
			}
			String failtext = "";
			// Both WeChat exception types share the FailAuth_weixin text. Any other error whose
			// toString contains the duplicate-publication phrase gets prevent_duplicate instead.
			if (t instanceof WechatClientNotExistException) {
				failtext = getResources().getString(R.string.FailAuth_weixin);
			} else if (t instanceof WechatTimelineNotSupportedException) {
				failtext = getResources().getString(R.string.FailAuth_weixin);
			} else if (t instanceof Throwable && t.toString() != null
					&& t.toString().contains("prevent duplicate publication")) {
				failtext = getResources().getString(R.string.prevent_duplicate);
			} else {
				failtext = getResources().getString(R.string.FailAuth);
			}
			AnimationDialog.getInstance().errTip(failtext, this);
		}
			break;
		case MSG_AUTH_COMPLETE: {
			InteractivePrompt.tip(mContext, mContext.getString(R.string.SuccessAuth));
			Object[] obj = (Object[]) msg.obj;
			
			int i = msg.arg1;
			AnimationDialog.getInstance().showProgress(this);
			// The progress dialog is shown first, then the openID, token and platform code go to
			// the inherited thirdLogin. For example, arg1 2 means WeChat.
			thirdLogin(obj[0].toString(), obj[1].toString(), i, false);
			
			// The timer task touches the dialog only through runOnUiThread, and it shows the
			// timeout error only if isLoginFinish is still false when it runs.
			timeoutTimer.startTimer(new TimerTask(){
				@Override
				public void run() {
					LoginActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(!isLoginFinish){
								AnimationDialog.getInstance().errTip(mContext.getString(R.string.netWork_timeout), mContext);
							}
							
						}});
				}});
			
		}
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Each third-party button disables all three before authorizing, so a second tap cannot
		// start a parallel authorization until handleMessage or onResume re-enables them.
		Platform pf = null;
		switch (v.getId()) {
		case R.id.third_QQ:
			setThirdBtnDisable();
			pf = ShareSDK.getPlatform(QQ.NAME);
			authorize(pf);
			break;
		case R.id.third_Sina:
			setThirdBtnDisable();
			pf = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(pf);
			break;
		case R.id.third_Wechat:
			setThirdBtnDisable();
			pf = ShareSDK.getPlatform(Wechat.NAME);
			authorize(pf);

			break;
		default:
			break;
		}
	}

	/**
	 * Handles only the passwordvisible box: checked shows the password as plain text, unchecked
	 * masks it, and either way the cursor then goes to the end of the text.
	 */
	CompoundButton.OnCheckedChangeListener onChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.passwordvisible:
				if (isChecked) {
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				setEditTextCursorLast(password);
				break;

			default:
				break;
			}
		}
	};

}
