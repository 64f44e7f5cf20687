/*
 * Shows the installed app version and asks the server whether a newer release exists. If one does,
 * the version view becomes a link to the upgrade. onCreate first fills the version text from
 * PackageManager and then posts the app type to the version endpoint. The success callback
 * compares the first returned entry with the installed version code and stores its download URL,
 * which onClick opens with an ACTION_VIEW intent. The user agreement view opens WebViewComActivity
 * instead.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.Constant;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.VersionList;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于界面
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	private static final String TAG = AboutActivity.class.getName();
	private RequestQueue mQueue;
	private Context mContext;
	private TextView the_current_version_number_fill_out, user_agreement;
	/**
	 * Shown to the user; stays null if the package lookup fails.
	 */
	private String curVersionName;
	/**
	 * Compared with the server's VersionNumber; stays 0 if the package lookup fails.
	 */
	private int curVersionCode;
	private TextView app_version;
	//升级url
	private String urlUpgrade;

	/**
	 * Function  :	初始化函数
	 *  
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initializes_Ccomponent();
		// Runs after initializes_Ccomponent because the request needs mContext and mQueue, which
		// are set there.
		getVersion();
	}

	/**
	 * Function  :	初始化布局
	 *  
	 */
	void initializes_Ccomponent() {
		mContext = this;
		// Uses the request queue held by the application, not one per screen.
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		// Must come after mContext is set, because getCurrentVersion uses it, and before the
		// format call below reads curVersionName.
		getCurrentVersion();
		user_agreement = (TextView) findViewById(R.id.user_agreement);
		user_agreement.setOnClickListener(this);
		the_current_version_number_fill_out = (TextView) findViewById(R.id.The_current_version_number_fill_out);
		// The layout's text serves as the format pattern. With a pattern such as "Version %s" and
		// versionName "1.2.0", the view shows "Version 1.2.0"; a null or empty name falls back to
		// the unkonw string.
		the_current_version_number_fill_out.setText(String.format(the_current_version_number_fill_out.getText().toString(), StringUtils.isEmpty(curVersionName) ? getResources().getString(R.string.unkonw) : curVersionName));
		app_version=(TextView) findViewById(R.id.app_version);
		app_version.setOnClickListener(this);
	}

	/**
	 * Function  :	返回上一级
	 *  
	 * @param view 返回按钮
	 */
	public void back(View view) {
		finish();
		// Plays no enter animation and slides this screen out to the right.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	
	/**
	 * Function  :	获取当前软件版本
	 *  
	 */
	private void getCurrentVersion() {
		try { 
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			curVersionName = packageInfo.versionName;
			curVersionCode=packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure both version fields keep their defaults, so the view shows the unknown
			// label and any server version counts as newer than 0.
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Function  :	获取线上软件版本
	 *  
	 */
	private void getVersion() {
		JSONObject object = new JSONObject();
		try {
			// The request body is {"AppType": Constant.APPTYPE}.
			object.put("AppType", Constant.APPTYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkThread.getInstance().commitjsonObject(mContext, mQueue, Method.POST, "https://app-server.example:8082/ESTCloud/ESTCloud_OP_Version", object.toString(), true, new NetworkThread.ReqCallBack() {
			@Override
			public void success(String info) {
				Gson gson = new Gson();
				VersionList versinfo = gson.fromJson(info, VersionList.class);
				// Does nothing when the ds list is empty; only the first entry is compared.
				if (!ListUtils.isEmpty(versinfo.ds)) {
					VersionList.Version version=versinfo.ds.get(0);
					try {
						// tips[0] is shown when the app is up to date, tips[1] when an upgrade
						// exists.
						String [] tips = getResources().getStringArray(R.array.appVersionCheck);
						// Example: server "12" with installed 12 disables the view; server "13"
						// stores the URL and enables it. A non-numeric VersionNumber throws
						// NumberFormatException, which is caught and leaves the view unchanged.
						if(Integer.valueOf(version.VersionNumber)<=curVersionCode){
							app_version.setText(tips[0]);
							// A disabled view receives no clicks, so an up-to-date app never opens
							// a URL.
							app_version.setEnabled(false);
						}else{
							urlUpgrade=version.VersionUrl;
							app_version.setText(tips[1]);
							app_version.setEnabled(true);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			// On failure nothing changes: urlUpgrade stays null, so taps on app_version open
			// nothing.
			@Override
			public void fail(String info) {

			}
		});
	}
	
	/*
	 * Function  :	按钮点击动作
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.The_current_version_number_fill_out) {
			
		}
		if(v.getId()==R.id.user_agreement){
			Intent intent = new Intent(mContext, WebViewComActivity.class);
			// The "data" extra tells WebViewComActivity which page to load.
			intent.putExtra("data", WebViewComActivity.EXTRA_USER_AGREEMENT);
			startActivity(intent);
		}
		
		if(v.getId()==R.id.app_version){
			// Guards against taps made before the check has found a newer version.
			if(!StringUtils.isEmpty(urlUpgrade)){
				Uri upgradeUri = Uri.parse(urlUpgrade);
			    Intent upgradeIntent = new Intent(Intent.ACTION_VIEW, upgradeUri);
			    startActivity(upgradeIntent);
			}
		}
	}

}
