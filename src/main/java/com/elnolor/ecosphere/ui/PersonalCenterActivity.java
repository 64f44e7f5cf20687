/*
 * Shows the signed-in user's nickname, level, points and daily sign-in state, and routes taps to
 * sign-in, points, profile, help, about and a dial prompt. On create it binds the views and, when
 * a user id is known, loads user info from the server, but only if the shared GlobalInfo cache is
 * empty; it then loads the sign-in status. onResume redraws the views from the User cached in
 * GlobalInfo. Requests go through NetworkThread on the application-wide RequestQueue, and their
 * callbacks write results into that cached user and update the sign button through setState.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.network.NetworkThread.ReqCallBack;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.IntegralRules;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.PointToast;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.elnolor.ecosphere.xianbot.entity.CommonReply.Getuserinfo;
import com.elnolor.ecosphere.xianbot.entity.User;

import java.util.HashMap;
import java.util.Map;

public class PersonalCenterActivity extends Activity implements View.OnClickListener {

	/**
	 * Log tag, used only to log the raw sign-in response in interactServer.
	 */
	private static final String TAG = PersonalCenterActivity.class.getName();
	private TextView username;
	private TextView level;
	private TextView integral;
	private TextView sign;
	private TextView my_points;
	private TextView help_and_feedback;
	private TextView setting_about;
	/**
	 * Snapshot taken by refreshData; interactServer returns without a request while this is null.
	 */
	private User user;
	private Context mContext;
	/**
	 * The RequestQueue comes from GlobalApplication, so every request on this screen shares the
	 * application's queue.
	 */
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.personal_center);
		initializes_Ccomponent();
	}

	/**
	 * 
	 * 刷新页面数据
	 * 
	 */
	private void refreshData() {
		// Reads the cached user; when it is null the views keep their current text.
		user = getUserInfo();
		if (null != user) {
			// 设置用户昵称
			String userName = user.getUserInfo().userName != null ? user
					.getUserInfo().userName : getString(R.string.unkonw);
			username.setText(userName);
			// 设置用户等级
			String levelState = String.format(getString(R.string.level),
					user.getUserInfo().level != null ? user.getUserInfo().level
							: getString(R.string.unkonw));
			level.setText(levelState);
			// 设置用户积分
			String point = user.getUserInfo().point != null ? user
					.getUserInfo().point : getString(R.string.unkonw);
			integral.setText(point);

			// 设置用户是否签到
			if (user.getUserInfo().signed == 1) {
				setState(true);
			} else {
				setState(false);
			}
		}
	}

	void initializes_Ccomponent() {
		mContext = PersonalCenterActivity.this;
		// The queue is fetched only once, on the first call.
		if (mQueue == null) {
			mQueue = ((GlobalApplication) getApplication()).getmQueue();
		}
		// With an empty user id no request is made, and the views are filled later by onResume
		// from whatever is cached.
		if (!StringUtils.isEmpty(GlobalInfo.getInstance().getUserId())) {
			getUserWebInfo(GlobalInfo.getInstance().getUserId());
		}
		username = (TextView) findViewById(R.id.username);
		level = (TextView) findViewById(R.id.level);
		integral = (TextView) findViewById(R.id.integral);
		sign = (TextView) findViewById(R.id.sign);
		sign.setOnClickListener(this);
		findViewById(R.id.shipping_address).setOnClickListener(this);
		my_points = (TextView) findViewById(R.id.my_points);
		my_points.setOnClickListener(this);
		help_and_feedback = (TextView) findViewById(R.id.help_and_feedback);
		help_and_feedback.setOnClickListener(this);
		findViewById(R.id.call).setOnClickListener(this);
		setting_about = (TextView) findViewById(R.id.setting_about);
		setting_about.setOnClickListener(this);

	}

	private void getUserWebInfo(final String userId) {
		// A non-empty cache skips the user-info request but still refreshes the sign-in status.
		if (GlobalInfo.getInstance().isEmptyUserInfo()) {
			
			Map<String, String> userinfoReqMap = new HashMap<String, String>() {
				{
					put("userId", userId);
				}
			};
			NetworkThread
					.getInstance()
					.commit(
							mContext,
							mQueue,
							Method.POST,
							"https://api.example:8082/ESTCloud/ESTCloud_IT_getinfobyuid",
							userinfoReqMap,
							true,
							new ReqCallBack() {
								@Override
								public void success(String data) {
									try {
										CommonReply commonReply = CommonReply
												.fromJson(
														data,
														CommonReply.Getuserinfo.class);
										// fromJson is given Getuserinfo.class, so the data is cast
										// to that type; a parse or cast failure lands in the catch
										// below.
										Getuserinfo getuserinfo = (Getuserinfo) commonReply
												.getData();
										User user = new User();
										user.setUserInfo(getuserinfo);
										// Stored globally before refreshData runs, because
										// refreshData reads the user back from GlobalInfo.
										GlobalInfo.getInstance().setUser(user);
										//刷新页面数据
										refreshData();
										//获取用户签到信息
										getSignStatue();
									} catch (Exception e) {
										e.printStackTrace();
										// A parse failure reuses the fail path, so it closes the
										// dialog, finishes the screen and shows the GetFail
										// message.
										fail(getString(R.string.GetFail));
									}
								}

								@Override
								public void fail(String data) {
									AnimationDialog.getInstance().cancle(
											mContext);
									// mContext is this activity, so a failed user-info load closes
									// the personal center.
									if (mContext instanceof Activity) {
										((Activity) mContext).finish();
									}
									InteractivePrompt.tip(mContext, data);
								}
							});
		} else {
			getSignStatue();
		}
	}

	/**
	 * 设置签到按钮状态
	 */
	private void setState(boolean signbl) {
		if (sign != null) {
			if (signbl) {
				sign.setBackgroundResource(R.drawable.to_sign_in);
				sign.setText(getString(R.string.already_Sign_in));
				sign.setEnabled(false);
			} else {
				sign.setBackgroundResource(R.drawable.check_in);
				sign.setText(getString(R.string.Sign_in));
				sign.setEnabled(true);
			}
		}
	}

	private void getSignStatue(){
		// Runs only once user info is cached, because the reply is written into the cached user.
		if (!GlobalInfo.getInstance().isEmptyUserInfo()) {
			Map<String, String> signReqMap = new HashMap<String, String>() {
				{
					put("userId", GlobalInfo.getInstance().getUserId());
					put("scene", IntegralRules.APP_DAILY_SIGN);
				}
			};
			NetworkThread
					.getInstance()
					.commit( 
							mContext,
							mQueue,
							Method.POST,
							"https://api.example:8082/ESTCloud/ESTCloud_IT_checksigned",
							signReqMap,
							true,
							new ReqCallBack() {
								@Override
								public void success(String data) {
									try {
										CommonReply commonReply = CommonReply
												.fromJson(
														data,
														CommonReply.Getuserinfo.class);
										Getuserinfo signStatus = (Getuserinfo) commonReply
												.getData();
										// Writing the flag into the cache keeps a later
										// refreshData from onResume consistent with the server.
										GlobalInfo.getInstance().getUser().getUserInfo().signed = signStatus.signed;
										if(signStatus.signed == 1){
											setState(true);
										}else{
											setState(false);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// A failed status check is silent and leaves the button as it was.
								@Override
								public void fail(String data) {
								}
							});
		}
	}
	
	class SignInfo {
		boolean isSign = false;
		String time = "";
		int continuous_sign = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing on every resume picks up cache changes made while another screen was in front.
		refreshData();
	}

	private User getUserInfo() {
		return GlobalInfo.getInstance().getUser();
	}

	public void back(View v) {
		finish();
		// Enter animation 0 means none; the closing screen slides out to the right.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	/**
	 * 交互服务端 用户签到
	 */
	private void interactServer() {
		// The guard checks the snapshot's userId, but the request sends the id from GlobalInfo.
		if (null == user || StringUtils.isEmpty(user.getUserInfo().userId)) {
			return;
		}
		Map<String, String> signReqMap = new HashMap<String, String>();
		signReqMap.put("userId", GlobalInfo.getInstance().getUserId());
		signReqMap.put("scene", IntegralRules.APP_DAILY_SIGN);
		NetworkThread
				.getInstance()
				.commit(
						mContext,
						mQueue,
						Method.POST,
						"https://api.example:8082/ESTCloud/ESTCloud_IT_updateintegral",
						signReqMap,
						false,
						new ReqCallBack() {
							@Override
							public void success(String data) {
								Log.e(TAG, "data=" + data);
								try {
									CommonReply commonReply = CommonReply.fromJson(data,CommonReply.Getuserinfo.class);
									Getuserinfo getPoint = (Getuserinfo) commonReply.getData();
									// Updates the snapshot user so the views and later reads agree
									// without a new fetch.
									user.getUserInfo().level = getPoint.level;
									user.getUserInfo().point = getPoint.point;
									user.getUserInfo().signed = 1;
									level.setText(String.format(
											getString(R.string.level),
											user.getUserInfo().level));
									integral.setText(user.getUserInfo().point);
									sign.setBackgroundResource(R.drawable.to_sign_in);
									sign.setText(""+ getString(R.string.already_Sign_in));
									//签到获取积分后 弹出积分提示
									if(getPoint.point_add != null){
										float point_add;
										try {
											// The increment is parsed as a float and truncated for
											// display, e.g. "2.7" gives 2.7f and the toast shows
											// "2". Text that is not a number is caught here, so no
											// toast appears and the button is still disabled
											// below.
											point_add = Float.valueOf(getPoint.point_add.toString());
											PointToast
													.makeText(
															mContext,
															(int) point_add + "")
													.show();
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
									// Disabled after the toast handling, so a bad increment value
									// still blocks a second tap.
									sign.setEnabled(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void fail(String data) {
								// The server message is shown as-is, and it also decides the state
								// below.
								InteractivePrompt.tip(mContext, data);
								// A reply equal to the award-already-issued text means today's
								// sign-in was already counted, so it is recorded as signed and the
								// button is disabled.
								if (getString(R.string.The_award_has_been_issued).equals(data)) {
									user.getUserInfo().signed = 1;
								}
								if (user.getUserInfo().signed == 1) {
									setState(true);
								} else {
									setState(false);
								}
							}
						});
	}

	/**
	 * Refreshes exp and point before opening the points screen, which then reads the cached
	 * values.
	 */
	private void getIntegralStatue() {
		if (!GlobalInfo.getInstance().isEmptyUserInfo()) {
			Map<String, String> integralReqMap = new HashMap<String, String>() {
				{
					put("userId", GlobalInfo.getInstance().getUserId());
				}
			};
			NetworkThread.getInstance().commit(mContext, mQueue,
					Method.POST, "https://api.example:8082/ESTCloud/ESTCloud_IT_getintegral",
					integralReqMap, true, new ReqCallBack() {
						@Override
						public void success(String data) {
							try {
								CommonReply commonReply = CommonReply
										.fromJson(data, CommonReply.Getuserinfo.class);
								Getuserinfo getintegral = (Getuserinfo) commonReply
										.getData();
								GlobalInfo.getInstance().getUser()
										.getUserInfo().exp = getintegral.exp;
								GlobalInfo.getInstance().getUser()
										.getUserInfo().point = getintegral.point;
								// The points screen opens only after a successful reply; on
								// failure nothing opens and nothing is shown.
								startActivity(new Intent(
										mContext,
										MyPointsActivity.class));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void fail(String data) {
						}
					});
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 地址收件人信息
		case R.id.shipping_address:
			// Profile, help and about each check connectivity first and show an error tip instead
			// of opening the screen when offline.
			if (IfNetworkConnection.ifNetworkConnection(mContext)) {

				startActivity(new Intent(mContext, MyprofileActivity.class));
			} else {
				AnimationDialog.getInstance().errTip(
						mContext.getString(R.string.netWork_connection_failed),
						mContext);
			}
			break;
		// 签到
		case R.id.sign:
			// Sign-in has no connectivity pre-check; errors come back through the request's fail
			// callback.
			interactServer();
			break;
		// 我的积分
		case R.id.my_points:
			getIntegralStatue();
			break;

		// 帮助反馈
		case R.id.help_and_feedback:
			if (IfNetworkConnection.ifNetworkConnection(mContext)) {
				startActivity(new Intent(mContext,
						HelpAndFeedbackActivity.class));
			} else {
				AnimationDialog.getInstance().errTip(
						mContext.getString(R.string.netWork_connection_failed),
						mContext);
			}
			break;
		// 客服电话
		case R.id.call:
			// The title and number shown come from call_tit and call_num, while the number
			// actually dialled comes from callnum.
			new DialogHelper(mContext).show_Dialog_choice(
					getString(R.string.call_tit), getString(R.string.call_num),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user must still place the call.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:"
											+ getString(R.string.callnum)));
							// NEW_TASK starts the dialer as a separate task rather than inside
							// this activity's task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
			break;
		// 关于
		case R.id.setting_about:
			if (IfNetworkConnection.ifNetworkConnection(mContext)) {

				startActivity(new Intent(mContext, AboutActivity.class));
			} else {
				AnimationDialog.getInstance().errTip(
						mContext.getString(R.string.netWork_connection_failed),
						mContext);
			}
			break;

		}

	}

}
