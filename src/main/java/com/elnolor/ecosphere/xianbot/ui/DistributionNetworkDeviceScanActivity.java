/*
 * Runs the device pairing step and shows its progress on a circular bar that a timer advances.
 * onCreate starts smart configuration through SmartConfigerManager with the Wi-Fi name and
 * password from the intent. The manager's callbacks decide the outcome: a failed network
 * configuration leads to the fail screen and an already existing device leads to success. After
 * the remote add step, accounts that are not local ping the device through DevicePermissionManager
 * before reaching success. getResult stops the timer, opens WifiSuccessActivity or
 * WifiFailActivity with the device name, and finishes. If no callback decides before the timer
 * reaches 99, the fail screen opens.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.manager.device.DevicePermissionManager;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.manager.wifi.SmartConfigerManager;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.RoundProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class DistributionNetworkDeviceScanActivity extends Activity {
	private static final String TAG = DistributionNetworkDeviceScanActivity.class.getName();
	private TextView  titleLeft, titleContent;
	private RelativeLayout title;
	private Context mContext;
	private RoundProgressBar roundProgressBar = null;
	private MyTimeTask mytask = null;
	private Timer timer = new Timer();
	/**
	 * Delay and period of the progress timer in milliseconds. Progress starts at 1, so the 98th
	 * tick, at 294 seconds, reaches 99 and reports failure.
	 */
	private static final int TIME = 3000;
	private String jid;
	private String deviceName;
	private SmartConfigerManager smartConfigerManager;

	private DevicePermissionManager devicePermissionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distribution_network_device_scan);

		deviceName = getIntent().getStringExtra("DeviceName");
		initializes_Ccomponent();
		initXmppSmartConfiger();
	}

	
	/**
	 * Uses the jid saved in onNetworkConfigSuccess, so that callback must run before the remote
	 * add succeeds for the ping to reach the configured device.
	 */
	public void initXmppControl() {
		devicePermissionManager = new DevicePermissionManager(mContext, jid, GlobalInfo.getInstance().getUserId());
		devicePermissionManager.registerDevicePermissionListener(permissionListener);
		if (devicePermissionManager != null) {
			devicePermissionManager.setPing();
		}
		
	}

	
	/**
	 * An account matching one fixed name and password pair counts as local and skips the device
	 * ping.
	 */
	private boolean islocalAccount(){
		AccountInfo accountInfo = GlobalInfo.getInstance().getAccountInfo();
		if (accountInfo!=null) {
			return "test".equals(accountInfo.getUserName())&&"123456".equals(accountInfo.getPassword());
		}else {
			return false;
		}
	}

	/**
	 * Nothing is started when there is no account info; in that case only the timer can end the
	 * screen, as a failure.
	 */
	private void initXmppSmartConfiger() {
		AccountInfo accountInfo = GlobalInfo.getInstance().getAccountInfo();
		if (accountInfo!=null) {
			smartConfigerManager = new SmartConfigerManager(this,accountInfo);
			smartConfigerManager.registerSmartConfigManagerListener(new SmartConfigerManager.SmartConfigManagerListener() {
				
				@Override
				public void onNetworkConfigFailed() {
					Log.w(TAG,"^^^^^^onNetworkConfigFailed");
					getResult(false, false);
					
				}
				
				@Override
				public void onAddOrRemoveRemoteSuccess() {

					Log.i(TAG,".......onAddOrRemoveRemoteSuccess");
					// For a local account, both results of the remote add step lead to success.
					if(islocalAccount())//本地账号
					{
						getResult(true, true);
					}else 
					{
						initXmppControl();
					}
				}
				
				@Override
				public void onAddOrRemoveRemoteFailed() {

					Log.w(TAG,"^^^^^^onAddOrRemoveRemoteFailed");
					if(islocalAccount())//本地账号
					{
						getResult(true, true);
					}else 
					{
						getResult(false, false);
						}
					
				}
				
				@Override
				public void onNetworkConfigSuccess(DeviceInfo deviceInfo) {

					Log.i(TAG,".......onNetworkConfigSuccess");
					jid = deviceInfo.getJid();
				}

				@Override
				public void onDevicehasExist() {

					Log.i(TAG,".......onDevicehasExist");
					getResult(true, true);
				}

			});
			
			String wifiname = getIntent().getStringExtra("wifiname");
			String password = getIntent().getStringExtra("password");
			// With an empty name, smart configuration is never started.
			if (!StringUtils.isEmpty(wifiname)) {
				if (! StringUtils.isEmpty(password)) {
					smartConfigerManager.startSmartConfig(wifiname, password);
				}else {
					smartConfigerManager.startSmartConfig(wifiname, "");
				}
			}
			
		}
		
	}

	/**
	 * Both ping outcomes close the manager and report success with a match, so a failed ping does
	 * not lead to the fail screen.
	 */
	DevicePermissionManager.DevicePermissionListener permissionListener = new DevicePermissionManager.DevicePermissionListener() {

		@Override
		public void onSuccess() {
			
			if (devicePermissionManager!=null) {
				devicePermissionManager.close();
			}
			getResult(true, true);
		}

		@Override
		public void onFail() {
			if (devicePermissionManager!=null) {
				devicePermissionManager.close();
			}
			getResult(true, true);
		}
	};
	int progress = 0;
	TimeoutTimer timeoutTimer = new TimeoutTimer();

	/**
	 * isMatch is passed on as the data extra. Every call here passes the same value for both
	 * flags. On success the bar is filled to 100 before the next screen opens.
	 */
	private void getResult(boolean isSuccess, boolean isMatch) {
		if (isSuccess) {
			while (progress < 100) {
				progress++;
				roundProgressBar.setProgress(100);
			}
			cancelCircleProgress();
			Intent intent = new Intent(mContext, WifiSuccessActivity.class);
			intent.putExtra("data", isMatch);
			intent.putExtra("DeviceName", deviceName);
			startActivity(intent);
			if(mContext instanceof Activity){
				((Activity)mContext).finish();
			}
		} else {
			cancelCircleProgress();
			Intent intent = new Intent(this, WifiFailActivity.class);
			intent.putExtra("data", isMatch);
			intent.putExtra("DeviceName", deviceName);
			startActivity(intent);
			finish();
		}
	}

	void initializes_Ccomponent() {
		mContext = this;
		titleContent = (TextView) findViewById(R.id.titleContent);
		titleLeft = (TextView) findViewById(R.id.title_back);
		titleLeft.setCompoundDrawables(null, null, null, null);
		
		titleLeft.setText(getResources().getString(R.string.BTN_CANCEL));

		/* title color and title textcolor set */
		title = (RelativeLayout) findViewById(R.id.title);
		// deviceName comes from the DeviceName extra and is compared with model names held in
		// resources; DA611 and DM86G get a white title bar with dark text.
		if (deviceName.equals(getResources().getString(R.string.DG710))||deviceName.equals(getResources().getString(R.string.DW700))) {
			// these models keep the default title style
		}else if(deviceName.equals(getResources().getString(R.string.DA611))){
			title.setBackgroundResource(R.color.white_common);
			titleContent.setTextColor(mContext.getResources()
					.getColor(R.color.black_233745));
		}else if(deviceName.equals(getResources().getString(R.string.DM86G))){
			title.setBackgroundResource(R.color.white_common);
			titleContent.setTextColor(mContext.getResources()
					.getColor(R.color.black_233745));
		}

		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		// Progress starts at 1 here, and the timer's ticks count on from that value.
		progress = progress + 1;
		roundProgressBar.setProgress(progress);
		startCircleProgress();
	}


	public void back(View v) {
		cancelCircleProgress();
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer and releases both managers whenever the screen is destroyed, including
		// after getResult has finished it.
		cancelCircleProgress();
		if (smartConfigerManager!=null) {
			smartConfigerManager.stopSmartConfig();
			smartConfigerManager.close();
		}
		if (devicePermissionManager!=null) {
			devicePermissionManager.close();
		}
		
	}

	/**
	 * A cancelled Timer cannot schedule again, so it is dropped and startCircleProgress creates a
	 * new one.
	 */
	private void cancelCircleProgress() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (mytask != null) {
			mytask.cancel();
			mytask = null;
		}
	}

	/**
	 * The task first runs after TIME and then every TIME. A new Timer is created when
	 * cancelCircleProgress has dropped the old one.
	 */
	private void startCircleProgress() {
		if (mytask==null) {
			mytask = new MyTimeTask();
		}else {
			mytask.cancel();
		}
		
		if (timer != null) {
			timer.schedule(mytask, TIME, TIME);
		} else {
			timer = new Timer();
			timer.schedule(mytask, TIME, TIME);
		}
	}

	/**
	 * Each tick adds one to the progress counter, which getResult also raises to 100. The fail
	 * screen opens only when the counter equals exactly 99.
	 */
	class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			progress = progress + 1;
			roundProgressBar.setProgress(progress);
			if (progress == 99) {
				getResult(false, false);
			}
		}
	}
}
