/*
 * Second setup step for a chosen model: shows a model-specific picture and instruction, then
 * routes on Wi-Fi availability. onCreate reads the "DeviceName" extra before building the layout
 * because initializes_Ccomponent branches on it. distribution_network_nextstep sends the user to
 * SwitchWifiActivity when Wi-Fi is unavailable, otherwise to
 * DistributionNetworkConfigurationActivity, forwarding the name each time.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.util.WifiStatueManager;

public class DistributionNetwork2Activity extends Activity{
    private Context mContext;
    private Button nextStep;
    private ImageView tipImg;
    private TextView text_tips;
    private LinearLayout network01;
	private RelativeLayout title;
	private TextView titleLeft;
	private TextView titleContent;
    private String deviceName; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	
    	Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
    	// Without extras, deviceName stays null; both screens that launch this one set
    	// "DeviceName".
    	if (bundle != null) {
    		deviceName = bundle.getString("DeviceName");
    	}

        setContentView(R.layout.distribution_network);
        initializes_Ccomponent();
    }
    
    private void initializes_Ccomponent(){
    	mContext = this;
    	tipImg = (ImageView)findViewById(R.id.pic_tip);
    	text_tips =(TextView)findViewById(R.id.text_tips);
    	network01 = (LinearLayout)findViewById(R.id.network01);
    	titleContent = (TextView)findViewById(R.id.titleContent);
    	titleLeft = (TextView)findViewById(R.id.title_back);
    	Drawable drawable_left = getResources().getDrawable(R.drawable.marvelbot_back_selector);
    	// setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
    	// before the arrow is attached.
    	drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
    	titleLeft.setCompoundDrawables(drawable_left, null, null, null);   	
    	nextStep = (Button)findViewById(R.id.distribution_network_nextstep1);
    	title = (RelativeLayout)findViewById(R.id.title);
    	
    	

    	
    	// Names are compared to the same string resources the choice list uses. DG710 and DG711
    	// share an image, and DM86G gets its own instruction text; a name matching none of the
    	// four keeps the layout's defaults.
    	if (deviceName.equals(getResources().getString(R.string.DG710)) || deviceName.equals(getResources().getString(R.string.DG711))){
    		tipImg.setImageResource(R.drawable.webconfig_xianbo02);
    		text_tips.setText(R.string.Hold_remote_control_key_distribution_network);
    	}
    	else if (deviceName.equals(getResources().getString(R.string.DW700))){
    		tipImg.setImageResource(R.drawable.webconfig_tdj02);
    		text_tips.setText(R.string.Hold_remote_control_key_distribution_network);
    	}
    	else if (deviceName.equals(getResources().getString(R.string.DA611))){
    		tipImg.setImageResource(R.drawable.webconfig_mw02);
    		text_tips.setText(R.string.Hold_remote_control_key_distribution_network);
    	}
    	else if (deviceName.equals(getResources().getString(R.string.DM86G))){
    		tipImg.setImageResource(R.drawable.webconfig_dm86g01);
    		text_tips.setText(R.string.Hold_remote_control_key_distribution_dm86g);
    	}
    }

    public void back(View v)
    {
    	finish();
		overridePendingTransition(0,android.R.anim.slide_out_right);
    }
    
    public void distribution_network_nextstep(View v)
    {
		// Checked at tap time, so connecting to Wi-Fi and tapping again changes the route.
		boolean wifiConn = WifiStatueManager.getInstance().isWifiAvailable(getApplicationContext());

		if (!wifiConn) {
	    	// Both branches forward the device name so the following screen can keep branching on
	    	// the model.
	    	Intent intent = new Intent(mContext, SwitchWifiActivity.class);
	    	intent.putExtra("DeviceName", deviceName);
	    	startActivity(intent);			
		}
		else {
			Intent intent = new Intent(mContext, DistributionNetworkConfigurationActivity.class);
			intent.putExtra("DeviceName", deviceName);
			startActivity(intent);
		}
    }
    public void distribution_network_nextstep1(View v)
    {
    }
}
