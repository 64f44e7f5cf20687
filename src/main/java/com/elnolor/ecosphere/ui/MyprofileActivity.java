/*
 * Profile screen. On create it reads the global user, shows the name and mobile number and wires
 * six rows. The rename, details and file screens are started for a result, and onActivityResult
 * either updates the shown name or, when the details or file screen returns "0x01", fetches points
 * and growth again into the global user. Rows that need the network check connectivity first and
 * show an error tip when offline. Logout asks for confirmation, posts a logout record and then, on
 * success or failure, loginout clears push, stored credentials and global state and returns to the
 * welcome screen.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.Constant;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.JpushRegister;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.dbdao.UserInfo;
import com.elnolor.ecosphere.dbdao.UserInfoDao;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.elnolor.ecosphere.xianbot.entity.LoginRecord;
import com.elnolor.ecosphere.xianbot.entity.User;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyprofileActivity extends CommonActivity implements View.OnClickListener{

	private Context mContext;
	private User user;
	private RequestQueue mQueue;
	private TextView username;

	private TextView phonenum;

	/**
	 * Points parsed just before the details or file screen is opened; an empty value counts as 0.
	 */
	private int integral_old;
	private int integral_new;
	private String integralNewStr;
	private String integralOldStr;

	// 请求码
	private final static int REQCODE = 0;
	/**
	 * Each code selects one branch in onActivityResult, so the three values must stay distinct.
	 */
	private final static int DETAILSCODE = 1;
	private final static int PROFILECODE = 2;

	private static final String TAG = MyprofileActivity.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);
		initializes_Ccomponent();
	}

	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		user = GlobalInfo.getInstance().getUser();
		// Without a global user no views or listeners are set, and mQueue stays unassigned because
		// it is only set inside this check.
		if(user != null){
			username = (TextView)findViewById(R.id.username);
			username.setText(user.getUserInfo().userName);
			mQueue  = ((GlobalApplication)getApplication()).getmQueue();
			phonenum = (TextView)findViewById(R.id.phonenum);
			if(StringUtils.isEmpty(user.getUserInfo().mobile))
				phonenum.setText(getString(R.string.Did_not_fill_in));
			else
				phonenum.setText(user.getUserInfo().mobile);

			findViewById(R.id.detailed_personal_information).setOnClickListener(this);
			findViewById(R.id.personal_file).setOnClickListener(this);
			findViewById(R.id.username_persion).setOnClickListener(this);
			findViewById(R.id.shipping_address).setOnClickListener(this);
			findViewById(R.id.change_the_password).setOnClickListener(this);
			findViewById(R.id.exitLogin).setOnClickListener(this);
		}
	}
	
	public void back(View view){
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the name and points stay as they were.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			//修改用户姓名
			case REQCODE:
				try {
					// A missing intent or extras throws NullPointerException, which is caught
					// below and leaves the shown name unchanged.
					String usernameStr = (String) data.getExtras().get("data");
					//判断是否有改变
					if(!user.getUserInfo().userName.equals(usernameStr)){
						username.setText(usernameStr);
						user.getUserInfo().userName = usernameStr;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			//完善资料回调
			case DETAILSCODE:
				try {
					if(!StringUtils.isEmpty((String)data.getExtras().get("data"))) {
						String details_complete_integral = (String) data.getExtras().get("data");
						Log.i("DETAILSCOMPLETE", "1000px----------->>" + details_complete_integral);
						// Only the exact string "0x01" triggers a fresh fetch of points; any other
						// value is ignored.
						if ("0x01".equals(details_complete_integral)) {
							getIntegralStatue("details");
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			//完善个人信息回调
			case PROFILECODE:
				try {
					if(!StringUtils.isEmpty((String)data.getExtras().get("data"))) {
						String profile_complete_integral = (String) data.getExtras().get("data");
						Log.i("DETAILSCOMPLETE", "1000px----------->>" + profile_complete_integral);
						if ("0x01".equals(profile_complete_integral)) {
							getIntegralStatue("profile");
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Posts the global userId, parses a Getuserinfo reply and copies its exp and point into the
	 * global user. A parse error is caught and printed, leaving the old values, and a failed
	 * request changes nothing.
	 */
	private void getIntegralStatue(final String activityTag){
		//积分
		Map<String,String> integralReqMap = new HashMap<String,String>(){
			{
				put("userId", GlobalInfo.getInstance().getUserId());
			}
		};
		NetworkThread.getInstance().commit(mContext, mQueue, Method.POST, "https://app-server.example:8082/ESTCloud/ESTCloud_IT_getintegral", integralReqMap, true, new NetworkThread.ReqCallBack() {

			@Override
			public void success(String data) {
				try {
					CommonReply commonReply = CommonReply.fromJson(data, CommonReply.Getuserinfo.class);
					CommonReply.Getuserinfo passBack = (CommonReply.Getuserinfo)commonReply.getData();
					GlobalInfo.getInstance().getUser().getUserInfo().exp = passBack.exp;
					GlobalInfo.getInstance().getUser().getUserInfo().point = passBack.point;
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void fail(String data) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			//修改用户姓名
			case R.id.username_persion:
				if(IfNetworkConnection.ifNetworkConnection(mContext)){
					// When the global user info is empty, tapping the row does nothing.
					if(!GlobalInfo.getInstance().isEmptyUserInfo()){
						CommonReply.Getuserinfo getUserInfo = GlobalInfo.getInstance().getUser().getUserInfo();
						String userId = getUserInfo.userId;
						// When usernameChanged is "1", only a tip is shown and the rename screen
						// is not opened.
						if("1".equals(getUserInfo.usernameChanged)){
							InteractivePrompt.tip(mContext,mContext.getString(R.string.username_change_once));
						}else {
							intent = new Intent(mContext, ModifyUsernameActivity.class);
							intent.putExtra("data", username.getText().toString());
							startActivityForResult(intent, REQCODE);
						}
					}
				}else {
					AnimationDialog.getInstance().errTip(mContext.getString(R.string.netWork_connection_failed),mContext);
				}
				break;
			//详细个人信息
			case R.id.detailed_personal_information:
				if(IfNetworkConnection.ifNetworkConnection(mContext)){
					// The point string is parsed into integral_old before leaving; an empty string
					// gives 0.
					integralOldStr = GlobalInfo.getInstance().getUser().getUserInfo().point;
					if(StringUtils.isEmpty(integralOldStr)){
						integral_old = 0;
					}else {
						integral_old = Integer.parseInt(integralOldStr);
					}
					intent = new Intent(mContext, PersonalDetailsActivity.class);
					startActivityForResult(intent, DETAILSCODE);
				}else {
					AnimationDialog.getInstance().errTip(mContext.getString(R.string.netWork_connection_failed),mContext);
				}
				break;
			//个人档案
			case R.id.personal_file:
				if(IfNetworkConnection.ifNetworkConnection(mContext)){
					integralOldStr = GlobalInfo.getInstance().getUser().getUserInfo().point;
					if(StringUtils.isEmpty(integralOldStr)){
						integral_old = 0;
					}else {
						integral_old = Integer.parseInt(integralOldStr);
					}
					intent = new Intent(mContext, PersonalFileActivity.class);
					startActivityForResult(intent, PROFILECODE);
				}else {
					AnimationDialog.getInstance().errTip(mContext.getString(R.string.netWork_connection_failed),mContext);
				}
				break;
			//收货地址
			case R.id.shipping_address:
				if(IfNetworkConnection.ifNetworkConnection(mContext)){
					intent = new Intent(mContext, ShippingAddressActivity.class);
					startActivity(intent);
				}else {
					AnimationDialog.getInstance().errTip(mContext.getString(R.string.netWork_connection_failed),mContext);
				}
				break;
			case R.id.change_the_password:
				if(IfNetworkConnection.ifNetworkConnection(mContext)){
					// The local variable hides the user field. The first stored UserInfo row
					// decides the outcome: a third-party login gets a tip, any other login opens
					// password reset, and with no stored row nothing happens.
					UserInfo user = null;
					UserInfoDao userDao = ((GlobalApplication) getApplication()).getDaoSession().getUserInfoDao();
					List<UserInfo> users = userDao.loadAll();
					if (!ListUtils.isEmpty(users)) {
						user = users.get(0);
					}
					if (null != user && user.getIsThird()) {
						InteractivePrompt.tip(mContext,getString(R.string.no_permission_change_password));
					} else if (null != user && !user.getIsThird()) {
						intent = new Intent(mContext, ResetPasswordActivity.class);
						startActivity(intent);
					}
				}else {
					AnimationDialog.getInstance().errTip(mContext.getString(R.string.netWork_connection_failed),mContext);
				}
				break;
			case R.id.exitLogin:
				DialogHelper dp=new DialogHelper(mContext);
				// Confirming only starts the logout record request; loginout runs later from that
				// request's callback.
				dp.show_Dialog_choice(getString(R.string.exit_login), getString(R.string.exit_login_hint),  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{

						cloud_LoginOrOut();
					}
				});
				break;
		default:
			break;
		}
	}
	
	/**
	 * Stops push, clears the stored login, resets global state and starts the welcome screen, then
	 * finishes. The last four steps run only when the DAO is non-null.
	 */
	private void loginout()
	{
		Intent intent = new Intent();
		// If the welcome activity is already in the task, the activities above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(mContext, WelcomeActivity.class);
		JpushRegister jpushRegister = new JpushRegister();
		JpushRegister.MessageReceiver 	mMessageReceiver = jpushRegister.getReceiver();
		// The receiver comes from a fresh JpushRegister and is unregistered only when it is
		// non-null.
		if(mMessageReceiver != null)
		{
			unregisterReceiver(mMessageReceiver);
		}
		JPushInterface.stopPush(mContext);
		
		UserInfo user = null;
		UserInfoDao userDao = ((GlobalApplication) getApplication()).getDaoSession().getUserInfoDao();
		if (null != userDao)
		{
			List<UserInfo> users = userDao.loadAll();
			if (!ListUtils.isEmpty(users)) {
				user = users.get(0);
			}
			if (null != user)
			{
				// The password branch is checked first, so a row with both a password and the
				// third-party flag only has its password and token blanked, and its username is
				// passed on as the "data" extra.
				if (!StringUtils.isEmpty(user.getPassword())) {
					user.setPassword("");
					user.setToken("");
					intent.putExtra("data",user.getUsername());
				} else if (user.getIsThird()) {

					// Removes the stored QQ, Weibo and WeChat authorizations and marks the intent
					// with the "plat" extra before clearing the third-party flag and token.
					ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
					ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount(true);
					ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
					intent.putExtra("plat","plat");
					user.setIsThird(false);
					user.setToken("");
				}
				// The row is saved whichever branch ran, and unchanged if neither did.
				userDao.update(user);
			}
			GlobalInfo.getInstance().reset();
			startActivity(intent);
			finish();
		}	
	}

	/**
	 * 登录/退登 记录
	 */
	private void cloud_LoginOrOut() {

		// Stays "" when the package lookup fails, so the record is still sent.
		String versionName = "";
		try {
			// 获取packagemanager的实例

			PackageManager packageManager = mContext.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo;

			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
					0);

			versionName = packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

		// The record holds the userId, app type, version name, current time and the logout status
		// constant, sent as a JSON body.
		LoginRecord loginRecord = new LoginRecord(GlobalInfo.getInstance()
				.getUserId(), Constant.APPTYPE, versionName,
				StringUtils.toDate(new Date()), Constant.LOGINOUTSTATUE, "");
		Log.i(TAG, "loginoutRecord=" + new Gson().toJson(loginRecord));

		NetworkThread.getInstance().commitjsonObject(mContext, mQueue, Method.POST,
				"https://app-server.example:8082/ESTCloud/Cloud_LoginOrOut", new Gson().toJson(loginRecord),
				true, new NetworkThread.ReqCallBack() {

					@Override
					public void success(String data) {
						Log.i(TAG, "data=" + data);
						loginout();

					}

					@Override
					public void fail(String data) {
							// On failure the loading dialog is cancelled and logout still goes
							// ahead, so the user is logged out whether or not the server can be
							// reached.
							AnimationDialog.getInstance().cancle(mContext);
							loginout();
					}
				});

	}
}
