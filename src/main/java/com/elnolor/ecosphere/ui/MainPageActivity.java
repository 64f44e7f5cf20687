/*
 * Main screen that lists the signed-in user's controllable devices and sends a tapped device to
 * the matching controller screen. onCreate builds the list with one placeholder row and reads the
 * account from the launching intent. Only when an account is present does it register the network
 * and "message" receivers, create the DeviceScanner, and report the push registration and the
 * login to the server. onResume, pull-to-refresh and clear-top re-entry all call scanDevice, and
 * the results come back through deviceScanListener, which rebuilds or updates the shared list and
 * rebinds the adapter through refreshData. The currentaction field tells the scanner callbacks
 * whether they follow a refresh or a delete.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.Constant;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.common.XianbotDefine.DeviceTypeDefine;
import com.elnolor.ecosphere.dbutil.MessageService;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.manager.device.DeviceScanner;
import com.elnolor.ecosphere.manager.device.info.DeviceBrief;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.marvelbot.MarvelControllerActivity;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.IntegralRules;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.BadgeView;
import com.elnolor.ecosphere.view.PointToast;
import com.elnolor.ecosphere.view.PullToRefreshListView;
import com.elnolor.ecosphere.xianbot.adapter.DeviceAdapter;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.entity.LoginRecord;
import com.elnolor.ecosphere.xianbot.ui.ControllerActivity;
import com.elnolor.ecosphere.xianbot.ui.DistributionChoiceActivity;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP主页
 */
public class MainPageActivity extends Activity {
	/**
	 * Set to the activity itself in initializes_Ccomponent, before any receiver, scanner or
	 * request uses it; the online callback also locks on it.
	 */
	private Context mContext;
	/**
	 * Shared Volley queue taken from the application object and passed to every NetworkThread
	 * request here.
	 */
	private RequestQueue mQueue;
	/**
	 * The click handlers treat position 0 of this list as not a device and read the backing list
	 * at position minus one.
	 */
	private PullToRefreshListView listview;
	private static final String TAG = MainPageActivity.class.getName();
	/*** 设备适配器 */
	private BaseAdapter deviceAdapter;
	/**
	 * Created only when an account arrived with the intent, so every use checks it for null.
	 */
	private DeviceScanner deviceScanner;
	/**
	 * False means the adapter was built in placeholder mode; refreshData reads it to choose
	 * between building a new adapter and notifying the current one.
	 */
	private boolean hasData=false;
	/**
	 * Backing list shared by the adapter, the scanner callbacks and the click handlers; it is
	 * reassigned in initializes_Ccomponent and refreshData, so each adapter keeps the instance it
	 * was built with.
	 */
	private List<Device> list=new ArrayList<Device>();
	/** 退出时间 */
	private long exitTime=0;
	/*** 账户信息 */
	private AccountInfo accountInfo;

	/**
	 * -1 means no pending action; scanDevice sets FRESH_ACTION, a confirmed delete sets
	 * DELETE_ACTION, and the add/remove callbacks act only on DELETE_ACTION.
	 */
	private int currentaction=-1;
	private int DELETE_ACTION=1;
	private int FRESH_ACTION=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resumes a stopped push service so notifications can arrive while this screen is in use.
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		
		// Must run first because it sets mContext, the queue, the layout and the list that the
		// later steps rely on.
		initializes_Ccomponent();
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			// The account is passed under the "data" extra; with no extras it stays null.
			accountInfo = (AccountInfo) intent.getExtras().get("data");
		}
		
		// Without an account nothing is registered and deviceScanner stays null, so scanDevice
		// does nothing and onDestroy skips the message receiver.
		if (null != accountInfo) {
			// Publishes the account globally so the user id read by doPush, cloud_LoginOrOut and
			// interactServer is available.
			GlobalInfo.getInstance().setAccountInfo(accountInfo);
			/** 注册网络变换广播 */
			registerNetReceiver();
			/** 注册广播 */
			IntentFilter myIntentFilter = new IntentFilter();
			// Custom "message" action, sent when the unread count changes, so the badge can be
			// recounted.
			myIntentFilter.addAction("message");
			registerReceiver(myBroadcastReceiver, myIntentFilter);
			// 初始化设备扫描类
			deviceScanner = new DeviceScanner(mContext, accountInfo, deviceScanListener);
			//上报极光ID给服务器
			doPush();
			//登录或退出记录上报
			cloud_LoginOrOut();
		}
		
	}
	/**
	 * 登录或退出记录上报
	 *
	 */
	private void cloud_LoginOrOut(){
		// If the package lookup fails, version stays empty and the record is still sent.
		String version = "";
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Record holds the user id, the app type, the version name, the current time formatted by
		// StringUtils, and the login status constant; the last field is empty.
		LoginRecord loginr = new LoginRecord(GlobalInfo.getInstance().getUserId(),Constant.APPTYPE, version, StringUtils.toDate(new Date()), Constant.LOGINSTATUE, "");
		Log.i(TAG, "loginRecord=" + new Gson().toJson(loginr));
		// Fire-and-forget post: both callbacks are empty, so a failure is neither retried nor
		// shown.
		NetworkThread.getInstance().commitjsonObject(mContext, mQueue,
				Method.POST, "https://cloud.vendor.example:8082/ESTCloud/Cloud_LoginOrOut", new Gson().toJson(loginr), false, new NetworkThread.ReqCallBack() {
					@Override
					public void success(String data) {
					}
					@Override
					public void fail(String data) {
					}
				});
	}
	/*** 网络变换广播 */
	private ConnectionChangeReceiver myReceiver_net;
	// 网络变换广播，收取到广播事件处理
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mContext != null) {
				// Only a lost connection shows the long prompt; a restored connection shows
				// nothing.
				if (!IfNetworkConnection.ifNetworkConnection(mContext)) {
					InteractivePrompt.tiplong(mContext,getString(R.string.net_not_conned));
				}
			}
		}
	}
	/** 注册网络监听广播 */
	private void registerNetReceiver() {
		IntentFilter mFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		// Kept in a field so unregisterNetReceiver can remove this exact instance.
		myReceiver_net = new ConnectionChangeReceiver();
		registerReceiver(myReceiver_net, mFilter);
	}

	private void unregisterNetReceiver() {
		// The null check and the reset let this run more than once without unregistering twice.
		if (myReceiver_net != null) {
			unregisterReceiver(myReceiver_net);
			myReceiver_net = null;
		}
	}

	
	/**
	 * 是否是通用账号，是则用本地扫描，否则用互联网扫描
	 * @return
	* boolean
	 */
	private boolean islocalAccount(){
		boolean isLocal=false;
		if(null!=accountInfo){
			// Local scanning is chosen only when both the user name and the password equal the
			// test account constants in LoginActivity.
			if(LoginActivity.TESTUSERNAME.equals(accountInfo.getUserName())&&LoginActivity.TESTPASSWORD.equals(accountInfo.getPassword())){
				isLocal=true;
			}
		}
		return isLocal;
	}
	/**
	 * 设备扫描
	 * @param isDialog 是否显示对话框
	 *
	 */
	private void scanDevice(boolean...isDialog){
		if (deviceScanner != null) {
			// With no argument or more than one, progress is shown; with exactly one, it is shown
			// only if that value is true. For example, scanDevice() shows it and scanDevice(false)
			// scans silently.
			if(isDialog!=null&&isDialog.length==1){
				if(isDialog[0]){
					AnimationDialog.getInstance().showProgress(mContext);
				}
			}else{
				AnimationDialog.getInstance().showProgress(mContext);
			}
			// Marks the scan as a refresh so that add/remove callbacks arriving later ignore it.
			currentaction=FRESH_ACTION;
			if(islocalAccount()){
				// 提交设备扫描
				deviceScanner.getLocalDeviceList();
			}else{
				// 提交设备扫描
				deviceScanner.getRemoteDeviceList();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only a CLEAR_TOP re-entry rescans; a true boolean "data" extra also asks the server for
		// setup reward points.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			scanDevice();
			if(intent.getBooleanExtra("data", false)){
				interactServer();
			}
		}
	};
	/**
	 * 设备安装后，安装成功后送积分
	 */
	private void interactServer() {
		Map<String, String> paramRequest = new HashMap<String, String>();
		paramRequest.put("userId", GlobalInfo.getInstance().getUserId());
		// Form parameters are the user id and the first-setting scene from IntegralRules.
		paramRequest.put("scene", IntegralRules.APP_FIRST_SETTING);
		NetworkThread.getInstance().commit(mContext, mQueue,
				Method.POST, "https://cloud.vendor.example:8082/ESTCloud/ESTCloud_IT_updateintegral",
				paramRequest, false, new NetworkThread.ReqCallBack() {
					@Override
					public void success(String data) {
						try {
							Log.i(TAG, "Constant.UPDATE_INTEGRAL data=" + data);
							CommonReply reply = CommonReply.fromJson(data,
									CommonReply.Getuserinfo.class);
							CommonReply.Getuserinfo getPoint = (CommonReply.Getuserinfo) reply
									.getData();
							// point_add is parsed as a float and cut to an int for the toast, so
							// "5.0" shows 5; a value that fails to parse is only printed.
							if (getPoint.point_add != null) {
								try {
									float point = Float
											.valueOf(getPoint.point_add);
									PointToast
											.makeText(mContext, "" + (int) point)
											.show();
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void fail(String data) {
						Log.i(TAG, "Constant.UPDATE_INTEGRAL fail data=" + data);
					}
				});
	}
	/**
	 * No message handling of its own; it is used only for the delayed end of pull-to-refresh.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/*** 是否是可操控的设备 */
	private boolean controlDevice(String deviceClass){
		boolean rightList=false;
		// Six DeviceTypeDefine classes qualify; XIANBO is matched case-sensitively and the others
		// ignoring case, and a null class matches none.
		if(DeviceTypeDefine.XIANBO.equals(deviceClass)||DeviceTypeDefine.MANWEI1.equalsIgnoreCase(deviceClass)||DeviceTypeDefine.MANWEI2.equalsIgnoreCase(deviceClass)||DeviceTypeDefine.TUO_JI.equalsIgnoreCase(deviceClass)||DeviceTypeDefine.DG711.equalsIgnoreCase(deviceClass)||DeviceTypeDefine.DM86G.equalsIgnoreCase(deviceClass)){
			rightList=true;
		}
		return rightList;
	}
	
	// 设备扫描回调监听
	DeviceScanner.DeviceScanListener deviceScanListener = new DeviceScanner.DeviceScanListener() {
		@Override
		public void onReceiveRemoteDeviceList(ArrayList<PrivateData> deviceList) {
			try {
				// The progress dialog is dismissed first so it closes whichever branch runs.
				AnimationDialog.getInstance().cancle(mContext);
				if(!ListUtils.isEmpty(deviceList)){
					// 清掉所有，需要按照目前取回的数据重新排列一遍
					list.clear();
					for (PrivateData privateData : deviceList) {
						final String jid = privateData.getJid();
						if (!StringUtils.isEmpty(jid)) {
							if(controlDevice(privateData.getDeviceClass())){
								// Remote entries carry only PrivateData; their DeviceInfo is null.
								Device device = new Device(null,	privateData);
								list.add(device);
							}
						}
					}
					refreshData();
				}else{
					// hasData false sends refreshData into the placeholder branch with a fresh
					// adapter.
					hasData=false;
					list.clear();
					refreshData();
				}
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onReceiveRemoteDeviceOnline(DeviceBrief deviceBrief) {
			try {
				// Locks on the activity so that overlapping online notifications update the list
				// one at a time.
				synchronized (mContext) {
					if(deviceBrief!=null){
						if(ListUtils.isEmpty(list)){
							return;
						}
						// 重新更新一遍是否在线
						for (int i = 0; i < list.size(); i++) {
							Device device = list.get(i);
							if(device.getPrivateData()!=null&&!StringUtils.isEmpty(device.getPrivateData().getJid())){
								// On a jid match the device is marked online, takes its class from
								// the brief, the list is re-sorted online-first and the adapter
								// refreshed.
								if (device.getPrivateData().getJid().equals(deviceBrief.getJid())) {
									list.get(i).getPrivateData().setOnline(true);
									list.get(i).getPrivateData().setDeviceClass(deviceBrief.getDeviceClass());
									Collections.sort(list, new ComparatorOnLine());
									refreshData();
								}
							}
						}
					}
				}
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onCheckIsGroup(List<String> jids) {
		}
		@Override
		public void onDevicehasExist() {
		}
		@Override
		public void onLocalGetDeviceInfo(DeviceInfo deviceInfo) {
			AnimationDialog.getInstance().cancle(mContext);
			if (null != deviceInfo) {
				// List and adapter changes are posted to the UI thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						// Drops a leading placeholder row, one with null PrivateData, before a
						// real device is added.
						if (!ListUtils.isEmpty(list) && list.get(0).getPrivateData()==null){
							list.remove(0);
						}
						for (int i = 0; i < list.size(); i++) {
							final Device device = list.get(i);
							// A device whose jid is already listed ends the run without adding
							// anything.
							if (device.getPrivateData().getJid().equals(deviceInfo.getJid())) {
								return;
							}
						}
						// Builds PrivateData for the local device: its jid, an empty nickname, its
						// type as the class, and online set to true.
						PrivateData privateData = new PrivateData();
						privateData.setJid(deviceInfo.getJid());
						privateData.setNickName("");
						privateData.setDeviceClass(deviceInfo.getDeviceType());
						privateData.setOnline(true);
						Device device = new Device(deviceInfo, privateData);
						list.add(device);
						refreshData();
					}
				});
			}
		}
		@Override
		public void onAddOrRemoveRemoteSuccess() {
			Log.i(TAG, "--------onAddOrRemoveRemoteSuccess");
			AnimationDialog.getInstance().cancle(mContext);
			// Only a delete triggers the silent rescan and the reset to -1; other add/remove
			// results just close the dialog.
			if(currentaction==DELETE_ACTION){
				scanDevice(false);
				currentaction=-1;
			}
		}
		@Override
		public void onAddOrRemoveRemoteFailed() {
			Log.i(TAG, "--------onAddOrRemoveRemoteFailed");
			AnimationDialog.getInstance().cancle(mContext);
			if(currentaction==DELETE_ACTION){
				// On a failed delete an error is shown and currentaction stays DELETE_ACTION.
				AnimationDialog.getInstance().errTip(getString(R.string.delete_fail), mContext);
			}
		}
	};
	/** 广播接收者 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 收到动作更新消息tip
			if (action.equals("message")) {
				MessageService mService = new MessageService(mContext);
				// The count is turned into a string here and parsed back by initMessageTip; the
				// badge sits on the edit view.
				String messageCount = "" + mService.getNewMessageCount();
				initMessageTip(messageCount, findViewById(R.id.edit));
			}
		}
	};
	/** 在线设备优先 */
	class ComparatorOnLine implements Comparator<Device> {
		/**
		 * Returns -1 when device1 is online, 1 when only device2 is, and 0 otherwise or when
		 * either lacks PrivateData. For example, (online, offline) gives -1 and (offline, online)
		 * gives 1, so online entries move forward.
		 */
		public int compare(Device device1, Device device2) {
			int type = 0;
			if(device1.getPrivateData()!=null&&device2.getPrivateData()!=null){
				boolean online1 = device1.getPrivateData().isOnline();
				boolean online2 = device2.getPrivateData().isOnline();
				if (online1) {
					type=-1;
				}else if(online2){
					type=1;
				}
			}
			return type;
		}
	}
	public void initializes_Ccomponent() {
		mContext = MainPageActivity.this;
		mQueue = ((GlobalApplication) (getApplication())).getmQueue();
		setContentView(R.layout.mainpage);
		listview=(PullToRefreshListView) findViewById(R.id.listView_device);
		// The new list is empty, so the else branch always runs: one Device(null, null)
		// placeholder, no divider, and the adapter in no-data mode.
		list = new ArrayList<Device>();
		if (null != list && list.size() != 0) {
			hasData=true;
			listview.setDivider(getResources().getDrawable(R.drawable.filter_line));
			deviceAdapter = new DeviceAdapter(getApplicationContext(), list, hasData);
		} else {
			//占位置
			list = new ArrayList<Device>();
			list.add(new Device(null, null));
			listview.setDivider(null);
			deviceAdapter = new DeviceAdapter(getApplicationContext(), list, hasData);
		}
		listview.setAdapter(deviceAdapter);
		initListViewClick();
		// The ad image and its click-through to the web view are set up only while hasAds is true;
		// onResume hides the view otherwise.
		if (hasAds()) {
			Picasso.with(mContext).load("http://static.vendor.example/upload/image/20160527/20160527130750_52955.jpg")
					.into((ImageView) findViewById(R.id.pic_adv));
			findViewById(R.id.pic_adv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebViewComActivity.class);
					intent.putExtra("data", WebViewComActivity.EXTRA_ADS);
					intent.putExtra("urlItem", "http://www.vendor.example/act/app/id/20160527130750_52955");
					startActivity(intent);
				}
			});
		}
	}
	private boolean hasAds(){
		boolean hasADS = false;
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar months start at zero, so 1 is added. The result is true only in one hard-coded
		// year, before a hard-coded day of that year's seventh month; any other year gives false.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		if (year == 2016) {
			if (month < 7) {
				hasADS = true;
			} else if (month == 7) {
				if (day < 15) {
					hasADS = true;
				}
			}
		}
		return hasADS;
	}
	
	/**
	 * 上报推送ID
	 */
	private void doPush() {
		// Sends the user id, the push registration id and the app type; if a put fails, the key is
		// missing but the request is still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", GlobalInfo.getInstance().getUserId());
			jsonObject.put("Token", JPushInterface.getRegistrationID(mContext));
			jsonObject.put("AppType", Constant.APPTYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkThread.getInstance().commitjsonObject(mContext, mQueue,
				Method.POST, "https://cloud.vendor.example:8082/ESTCloud/ESTCloud_IOSPush_Message", jsonObject.toString(), false,
				new NetworkThread.ReqCallBack() {
					@Override
					public void success(String data) {
					}
					@Override
					public void fail(String data) {
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeats while the key is held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ExitApp();
		}
		return false;
	}
	private void ExitApp() {
		// Two-press exit: a press with more than 2000 ms since the last recorded one shows the
		// prompt and records the time. A second press within 2000 ms opens WelcomeActivity with
		// CLEAR_TOP and finishes this screen; presses at 0 and 1500 ms exit, presses at 0 and 2500
		// ms prompt twice.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			InteractivePrompt.tip(mContext, getString(R.string.quit_sure));
			exitTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(mContext, WelcomeActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (deviceScanner != null) {
			deviceScanner.close();
		}
		// Matches onCreate, which registers this receiver only when an account is present.
		if (myBroadcastReceiver != null && accountInfo != null) {
			unregisterReceiver(myBroadcastReceiver);
			myBroadcastReceiver = null;
		}
		/** 注销网络监听广播 */
		unregisterNetReceiver();
	}
	private BadgeView badge;
	private void initMessageTip(String count, View view) {
		// count must be a decimal integer string; the badge is created once and attached to the
		// first view passed in.
		int _count = Integer.parseInt(count);
		if (null == badge) {
			badge = new BadgeView(this, view);
		}
		// A positive count shows white text of size 12 on a red badge at position 2; zero or a
		// negative count hides it.
		if (_count > 0) {
			badge.setText("" + count);
			badge.setBadgePosition(2);
			badge.setTextColor(Color.WHITE);
			badge.setBadgeBackgroundColor(Color.RED);
			badge.setTextSize(12);
			badge.show();
		} else {
			badge.hide();
		}
	}
	private void initListViewClick() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Position 0 is not a device; other positions map to list index position minus
				// one.
				if(position<1){
					return;
				}
				if(list.get(position-1)!=null){
					Device device_position = list.get(position-1);
					// Placeholder rows, with null PrivateData or an empty jid, are ignored.
					if(device_position.getPrivateData()!=null&&!StringUtils.isEmpty(device_position.getPrivateData().getJid())){
						Device device = list.get(position-1);
						if (null != device) {
							if (null != device.getPrivateData()) {
								String device_class=device.getPrivateData().getDeviceClass();
								String jid = device.getPrivateData().getJid();
								DeviceInfo deviceInfo = device.getDevice();
								// Jid, DeviceInfo (null for remote devices) and type are stored on
								// the MyDeebotManager singleton before the controller starts.
								MyDeebotManager.getInstance().setJid(jid);
								MyDeebotManager.getInstance().setDeviceInfo(deviceInfo);
								// ControllerActivity is the default; only MANWEI1 and MANWEI2
								// switch to MarvelControllerActivity, and an unmatched class
								// leaves the stored type unchanged.
								Class claz=ControllerActivity.class;
								if(DeviceTypeDefine.XIANBO.equals(device_class)){
									MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.XIANBOT);
								}else if(DeviceTypeDefine.TUO_JI.equals(device_class)){
									MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.TUOJI);
								}else if(DeviceTypeDefine.MANWEI1.equalsIgnoreCase(device_class)){
									claz=MarvelControllerActivity.class;
									MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.MANWEI1);
								}else if(DeviceTypeDefine.MANWEI2.equalsIgnoreCase(device_class)){
									claz=MarvelControllerActivity.class;
									MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.MANWEI2);
								}else if(DeviceTypeDefine.DG711.equalsIgnoreCase(device_class)){
									MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.DG711);
								}else if(DeviceTypeDefine.DM86G.equalsIgnoreCase(device_class)){
									MyDeebotManager.getInstance().setDeviceType(MyDeebotManager.DeviceType.DM86G);
								}
								if (mContext != null) {
									Intent intent = new Intent(mContext, claz);
									intent.putExtra("data", list.get(position-1));
									mContext.startActivity(intent);
								}
							}
						}
					}
				}
			}
		});
		
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// Returning true in every case consumes the long press, so no click follows it.
				if(arg2<1){
					return true;
				}
				if(list.get(arg2-1)!=null){
					Device device = list.get(arg2-1);
					if(device.getPrivateData()!=null&&!StringUtils.isEmpty(device.getPrivateData().getJid())){
						DialogHelper dialogHelper=new DialogHelper(mContext);
						dialogHelper.show_Dialog_choice(getString(R.string.delete),
								getString(R.string.device_delete),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// On confirmation, the device is read from the list at
										// that moment, the action is marked as a delete, and the
										// scanner's result arrives in onAddOrRemoveRemoteSuccess
										// or onAddOrRemoveRemoteFailed.
										AnimationDialog.getInstance().showProgress(mContext);
										PrivateData privateData = list.get(arg2-1).getPrivateData();
										if (deviceScanner != null) {
											currentaction=DELETE_ACTION;
											deviceScanner.delFromRemote(privateData);
										}
									}
								});
					}
				}
				return true;
			}
		});
		
		listview.setOnRefreshListener(onRefreshListener); 
		
		// Scroll events are forwarded to PullToRefreshListView so it can track its pull state.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {  
			@Override  
			public void onScrollStateChanged(AbsListView arg0, int arg1) {  
				listview.onScrollStateChanged(arg0, arg1);  
			}  
			@Override  
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {  
				listview.onScroll(arg0, arg1, arg2, arg3);  
			}  
		}); 
	}
	//下拉刷新接口调用
	PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The refresh header closes after a fixed 2000 ms whether or not the scan result has
			// arrived.
			scanDevice();
			// 2秒后结束刷新状态
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The label gets the time as yyyy-MM-dd HH:mm:ss appended, and the list
					// scrolls back to the top.
					listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
					listview.setSelection(0);
				}
			}, 2000);
		}
	};
	/**
	 * 刷新适配器数据
	 */
	private void refreshData(){
		// hasData is not changed here, so while it is false each refresh with data builds a new
		// data-mode adapter with a divider; otherwise the current adapter is notified.
		if (null != list && list.size() != 0) {
			if (!hasData) {
				deviceAdapter = new DeviceAdapter(getApplicationContext(), list, true);
				listview.setAdapter(deviceAdapter);
				listview.setDivider(getResources().getDrawable(R.drawable.filter_line));
			} else {
				deviceAdapter.notifyDataSetChanged();
			}
		} else {
			//占位置
			list = new ArrayList<Device>();
			list.add(new Device(null, new PrivateData()));
			listview.setDivider(null);
			deviceAdapter = new DeviceAdapter(getApplicationContext(), list, hasData);
			listview.setAdapter(deviceAdapter);
		}
	}
	/** 进入配网方式选择 */
	public void back(View v) {
		startActivity(new Intent(mContext, DistributionChoiceActivity.class));
		// No enter animation; the current screen slides out to the right.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	/** 查看消息 */
	public void edit(View v) {
		// Clears push notifications before the message list opens.
		JPushInterface.clearAllNotifications(mContext);
		Intent intent = new Intent(mContext, MessageActivity.class);
		startActivity(intent);
	}
	/** 个人中心 */
	public void title_right(View v) {
		startActivity(new Intent(mContext, PersonalCenterActivity.class));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The badge is recounted and a scan runs on every resume, so returning from another screen
		// refreshes both.
		if(!hasAds()){
			findViewById(R.id.pic_adv).setVisibility(View.GONE);
		}
		MessageService mService = new MessageService(mContext);
		initMessageTip("" + mService.getNewMessageCount(), findViewById(R.id.edit));
		scanDevice();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	private LinearLayout checkedLL;
	private List<View> listViews;
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// The radio button whose child index equals the selected page is checked. Other
			// children are skipped but still counted in the index.
			for (int i = 0; i < checkedLL.getChildCount(); i++) {
				if (checkedLL.getChildAt(i) instanceof RadioButton) {
					((RadioButton) checkedLL.getChildAt(i)).setChecked(arg0 == i);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
}
