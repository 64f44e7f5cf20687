/*
 * First setup step for DG710, DG711, DW700 and DA611: shows a model-specific picture on the shared
 * distribution_network layout, then moves on to DistributionNetwork2Activity. onCreate reads
 * "DeviceName" before initializes_Ccomponent, which branches on it, and
 * distribution_network_nextstep forwards the same name.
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

public class DistributionNetworkActivity extends Activity{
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
    	if (bundle != null) {
    		deviceName = bundle.getString("DeviceName");
    	}

        setContentView(R.layout.distribution_network);
        initializes_Ccomponent();
    }
    
    private void initializes_Ccomponent(){
    	mContext = this;
    	network01 = (LinearLayout)findViewById(R.id.network01);
    	titleContent = (TextView)findViewById(R.id.titleContent);
    	text_tips =(TextView)findViewById(R.id.text_tips);
    	titleLeft = (TextView)findViewById(R.id.title_back);
    	// setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
    	// before the arrow is attached.
    	Drawable drawable_left = getResources().getDrawable(R.drawable.marvelbot_back_selector);
    	drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
    	titleLeft.setCompoundDrawables(drawable_left, null, null, null);   
    	tipImg = (ImageView)findViewById(R.id.pic_tip);
    	nextStep = (Button)findViewById(R.id.distribution_network_nextstep1);
    	title = (RelativeLayout)findViewById(R.id.title);
    	
    	

    	
    	// DM86G has no branch here because the choice list sends it straight to the second step;
    	// names that match nothing keep the layout's default image.
    	if (deviceName.equals(getResources().getString(R.string.DG710)) || deviceName.equals(getResources().getString(R.string.DG711) )){
    		tipImg.setImageResource(R.drawable.webconfig_xianbo01);
    	}
    	else if (deviceName.equals(getResources().getString(R.string.DW700))){
    		tipImg.setImageResource(R.drawable.webconfig_tdj01);
    	}
    	else if (deviceName.equals(getResources().getString(R.string.DA611))){
    		tipImg.setImageResource(R.drawable.webconfig_mw01);
    		// Only DA611 also changes the frame background behind the picture.
    		network01.setBackgroundResource(R.color.network_frame_bg);
    	}
    }

    public void back(View v)
    {
    	finish();
		overridePendingTransition(0,android.R.anim.slide_out_right);
    }
    public void distribution_network_nextstep(View v)
    {
    	// Always goes to the second step whatever the model or Wi-Fi state; the Wi-Fi check
    	// happens there.
    	Intent intent = new Intent(mContext, DistributionNetwork2Activity.class);
    	intent.putExtra("DeviceName", deviceName);
    	startActivity(intent);
		
    }
}
