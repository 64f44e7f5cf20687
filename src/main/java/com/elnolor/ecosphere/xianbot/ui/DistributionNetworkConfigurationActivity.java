/*
 * Collects the Wi-Fi name and password that a device will be configured with, then hands them to
 * DistributionNetworkDeviceScanActivity together with the DeviceName extra this screen was started
 * with. Each time the screen resumes, onResume fills the name from the current connection and
 * looks up a saved password for it. Saved networks are kept as one Gson-encoded WifiInfo list in
 * shared preferences under the key wifiinfo. configure_button reads that list, updates or extends
 * it, and writes it back before moving on. A checkbox switches the password field between masked
 * and plain text.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.SharedPrefManager;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.util.WifiStatueManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DistributionNetworkConfigurationActivity extends CommonActivity {
	private static final String TAG = DistributionNetworkConfigurationActivity.class.getName();

	private Context mContext;
	private Button nextStep;
	private TextView titleContent, titleLeft;
	private RelativeLayout title;
	private EditText wifiname, password;
	private CheckBox passwordvisible;
	private TextView  tv_wlan_tips,wrongTipsTV;
	private String deviceName;
	/**
	 * Switches the password field between plain and masked text as the box is checked, then calls
	 * setEditTextCursorLast on it. The switch acts only on the passwordvisible id, so any other
	 * button given this listener has no effect.
	 */
	CompoundButton.OnCheckedChangeListener onChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.passwordvisible:
				if (isChecked) {
					password.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					password.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				setEditTextCursorLast(password);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distribution_network_configuration);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// DeviceName is passed on unchanged to the scan screen in configure_button; with no extras
		// it stays null.
		if (bundle != null)
		{
			Log.i("NetWork", "1000px---->>" + bundle.getString("DeviceName"));
			deviceName = bundle.getString("DeviceName");
		}else{
			Log.i("NetWork", "1000px---->> bundle is null" );
		}
		initializes_Ccomponent();

	}

	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		titleContent = (TextView) findViewById(R.id.titleContent);

		titleLeft = (TextView) findViewById(R.id.title_back);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to the drawable's minimum size first.
		Drawable drawable_left = getResources().getDrawable(
				R.drawable.marvelbot_back_selector);
		drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(),
				drawable_left.getMinimumHeight());
		titleLeft.setCompoundDrawables(drawable_left, null, null, null);

		nextStep = (Button) findViewById(R.id.distribution_network_nextstep1);

		title = (RelativeLayout) findViewById(R.id.title);

		wifiname = (EditText) findViewById(R.id.wifiname);
		password = (EditText) findViewById(R.id.password);
		passwordvisible = (CheckBox) findViewById(R.id.passwordvisible);
		passwordvisible.setOnCheckedChangeListener(onChangeListener);
		
		tv_wlan_tips=(TextView) findViewById(R.id.tv_wlan_tips);
		tv_wlan_tips.setText(getSpannableString());
		// The clickable span in the hint only receives taps once the text view uses
		// LinkMovementMethod.
		tv_wlan_tips.setMovementMethod(LinkMovementMethod.getInstance());
		wrongTipsTV = (TextView) findViewById(R.id.wrongTipsTV);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again on returning from the Wi-Fi settings opened by the hint link, so the
		// name shown follows the network the user picked there.
		String wifinameStr = WifiStatueManager.getInstance().getWifiName(getApplicationContext());
		if (wifinameStr != null) {
			// The reported name may be wrapped in double quotes, so one leading and one trailing
			// quote are removed; for example "Home" becomes Home before it is shown and used for
			// the lookup below.
			if (wifinameStr.startsWith("\"")) {
				wifinameStr = wifinameStr.substring(1, wifinameStr.length());
			}
			if (wifinameStr.endsWith("\"")) {
				wifinameStr = wifinameStr.substring(0, wifinameStr.length() - 1);
			}
			wifiname.setText(wifinameStr);
		}
		
	    // When nothing is stored under wifiinfo, the password field is left as it is.
	    String wifiInfo = SharedPrefManager.getInstance(getApplicationContext()).getSharedInfo("wifiinfo");
	    if(!StringUtils.isEmpty(wifiInfo))
	    {
	    	Gson gson = new Gson();
	    	WifiInfo wifiinfo = gson.fromJson(wifiInfo, WifiInfo.class);
	    	List<WifiInfo.WIFI>list = wifiinfo.list;
	    	// The first saved entry whose wifiname matches fills the password field. With no match
	    	// the field is cleared, so a password saved for another network is not shown.
	    	List<WifiInfo.WIFI> point_list = ListUtils.getPointList("wifiname", wifinameStr, list);
    		if(!ListUtils.isEmpty(point_list)){
    			WifiInfo.WIFI point_wifi = point_list.get(0);
    			password.setText(point_wifi.password);
    			setEditTextCursorLast(password);
    		}else{
    			password.setText("");
    		}
	    	
	    	
	    }
	}

	private void setWlanTipsText() {
		StringBuffer htmlContent = new StringBuffer();
		String clrForeground = "#DDE0E2";
		String clrLink = "#519BF6";
		htmlContent.append("<font color='" + clrForeground + "'>"
				+ getString(R.string.SMARTCONFIG_WIFI_HINT02)+"</font>");
		htmlContent.append("<font color='" + clrLink + "'>"
				+ getString(R.string.SMARTCONFIG_WIFI_HINT03)+"</font>");
		tv_wlan_tips.setText(Html.fromHtml(htmlContent.toString()));

	}

	// The last six characters of the hint open the system Wi-Fi settings
	private SpannableString getSpannableString() {
		View.OnClickListener listen = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);  
				startActivity(intent);
				
			}

		};
		
		SpannableString spanbleInfo = new SpannableString(
				getResources().getString(R.string.SMARTCONFIG_WIFI_HINT02));

		Clickable clickable = new Clickable(listen);

		// The span covers only the last six characters, so the hint must be at least six
		// characters long. For a 40-character hint it runs from index 34 to 40.
		spanbleInfo.setSpan(clickable, spanbleInfo.length() - 6,
				spanbleInfo.length(), Spanned.SPAN_COMPOSING);

		return spanbleInfo;
	}
	/**
	 * ClickableSpan requires onClick(View). This class forwards each tap to the listener passed to
	 * its constructor, which here opens the system Wi-Fi settings.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {    
		private final View.OnClickListener mListener;    
		public Clickable(View.OnClickListener listener) {    
		   mListener = listener;    
		}    

		@Override
		public void onClick(View v) {    
		    mListener.onClick(v);    
		}    

	}   

	public void distribution_network_nextstep(View v) {
		Intent intent = new Intent(this,
				DistributionNetworkConfigurationActivity.class);
		startActivity(intent);
		finish();
	}

	public void back(View v) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	/**
	 * Only the name is checked. An empty password is accepted and later sent on as an empty
	 * string.
	 */
	private boolean checkInputRight(String wlanname, String password) {
		boolean flag = false;
		if (wlanname == null || wlanname.equals("")) {
			wrongTipsTV.setVisibility(View.VISIBLE);
			wrongTipsTV.setText(getString(R.string.wlanname_cannot_be_empty));
		} else {
			flag = true;
		}
		return flag;
	}

	public void configure_button(View v) {
		String wifinameStr = wifiname.getText().toString();
		String passwordStr = password.getText().toString();
		if (checkInputRight(wifinameStr, passwordStr)) {
		    // Saves the entered password for this name before leaving, so onResume can fill it in
		    // next time. A first save creates the list, a known name has its first match's
		    // password replaced, and a new name is appended.
		    String wifiInfo = SharedPrefManager.getInstance(getApplicationContext()).getSharedInfo("wifiinfo");
		    if(StringUtils.isEmpty(wifiInfo))
		    {
		    	WifiInfo wifiinfo = new WifiInfo();
		    	WifiInfo.WIFI wifi = wifiinfo.new WIFI(wifinameStr, passwordStr);
		    	wifiinfo.list.add(wifi);
		    	SharedPrefManager.getInstance(getApplicationContext()).setSharedInfo("wifiinfo", new Gson().toJson(wifiinfo));
		    }else
		    {
		    	Gson gson = new Gson();
		    	WifiInfo wifiinfo = gson.fromJson(wifiInfo, WifiInfo.class);
		    	List<WifiInfo.WIFI>list = wifiinfo.list;
		    	List<WifiInfo.WIFI> point_list = ListUtils.getPointList("wifiname", wifinameStr, list);
	    		if(!ListUtils.isEmpty(point_list)){
	    			WifiInfo.WIFI point_wifi = point_list.get(0);
	    			point_wifi.password=passwordStr;
	    			SharedPrefManager.getInstance(getApplicationContext()).setSharedInfo("wifiinfo", new Gson().toJson(wifiinfo));
	    		}else{
	    			// With no match, this network is added to the stored list, so the entries for
	    			// other names stay.
			    	WifiInfo.WIFI wifi = wifiinfo.new WIFI(wifinameStr, passwordStr);
			    	wifiinfo.list.add(wifi);
			    	SharedPrefManager.getInstance(getApplicationContext()).setSharedInfo("wifiinfo", new Gson().toJson(wifiinfo));
	    		}
		    }
			Intent intent = new Intent(this,
					DistributionNetworkDeviceScanActivity.class);
			// The scan screen starts configuration only when wifiname is not empty, and it sends
			// an empty string when password is missing.
			intent.putExtra("wifiname", wifiname.getText().toString());
			intent.putExtra("password", password.getText().toString());

			intent.putExtra("DeviceName", deviceName);
			startActivity(intent);
		}
	}

	/**
	 * Gson maps these field names to the stored JSON keys list, wifiname and password, so renaming
	 * them would stop previously saved data from being read back. WIFI is an inner class, so
	 * instances are created through an existing WifiInfo, as in configure_button.
	 */
	class WifiInfo {
		private List< WIFI> list = new ArrayList<>();
		class WIFI {
			private String wifiname;
			private String password="";
			public WIFI(String wifiname, String password) {
				super();
				this.wifiname = wifiname;
				this.password = password;
			}
			public String getWifiname() {
				return wifiname;
			}
			public void setWifiname(String wifiname) {
				this.wifiname = wifiname;
			}
			public String getPassword() {
				return password;
			}
			public void setPassword(String password) {
				this.password = password;
			}
			
		}
	}
}
