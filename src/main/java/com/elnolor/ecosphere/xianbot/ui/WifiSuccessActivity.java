/*
 * Success screen at the end of network setup. onCreate shows the DeviceName extra when one is
 * present. It also reveals a remote-tip view unless the boolean "data" extra is true.
 * wifisuccess_button returns to MainPageActivity with FLAG_ACTIVITY_CLEAR_TOP and "data" set to
 * true.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.ui.MainPageActivity;

public class WifiSuccessActivity extends Activity {
	
	private Context mContext;
	
	private TextView titleContent;
	
	private TextView titleLeft;
	
	private RelativeLayout title;
	
	private Button wifiSuccessBtn;
	
	private String deviceName;

    private TextView deviceNameText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_success);
        // Looked up before the extras are read, because the name is written straight into it.
        deviceNameText = (TextView) this.findViewById(R.id.deviceNameTxt);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = getIntent().getExtras();
            // Without extras, the name view keeps the visibility and text from the layout.
            if (bundle != null) {
                deviceName = bundle.getString("DeviceName");
                deviceNameText.setText(deviceName);
                deviceNameText.setVisibility(View.VISIBLE);
            }
        }
		initializes_Ccomponent();
        // A missing "data" extra counts as false, so the remote tip shows unless the caller passes
        // true.
        boolean serverData = getIntent().getBooleanExtra("data", false);
        if (!serverData) {
            findViewById(R.id.text_tips_remote).setVisibility(View.VISIBLE);
        }
    }

    void initializes_Ccomponent(){
    	mContext = this;
        titleContent = (TextView) this.findViewById(R.id.titleContent);
        titleLeft = (TextView) this.findViewById(R.id.title_back);
        
        Drawable drawable_left = getResources().getDrawable(R.drawable.marvelbot_back_selector);
		// setCompoundDrawables draws nothing without bounds, so the back icon gets its minimum
		// size.
		drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(),
				drawable_left.getMinimumHeight());

        titleLeft.setCompoundDrawables(drawable_left, null, null, null);

        wifiSuccessBtn = (Button) this.findViewById(R.id.wifisuccess_button);
        title = (RelativeLayout) this.findViewById(R.id.title);
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void wifisuccess_button(View v) {
        Intent intent = new Intent();
        // CLEAR_TOP removes screens above an existing MainPageActivity, and finish drops this one
        // even when none exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The same "data" key that onCreate reads is passed on, set true.
        intent.putExtra("data", true);
        intent.setClass(mContext, MainPageActivity.class);
        startActivity(intent);
        finish();
    }
}
