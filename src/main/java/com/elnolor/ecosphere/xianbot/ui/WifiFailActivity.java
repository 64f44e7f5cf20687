/*
 * Failure screen at the end of network setup. onCreate reads the optional DeviceName extra and
 * initializes_Ccomponent styles the title bar white with dark text and both buttons blue. cancle
 * returns to MainPageActivity with FLAG_ACTIVITY_CLEAR_TOP. back and reset_the_device only finish
 * with a slide-out animation, returning to whichever screen started this one.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.ui.MainPageActivity;

public class WifiFailActivity extends Activity {

    private Context mContext;

    private TextView titleContent;

    private TextView titleLeft;

    private RelativeLayout title;

    private Button resetDeviceBtn, cancelDeviceBtn;

    private String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Log.i("NetWork", "1000px---->>" + bundle.getString("DeviceName"));
            deviceName = bundle.getString("DeviceName");
        } else {
            Log.i("NetWork", "1000px---->> bundle is null");
        }
        setContentView(R.layout.wifi_fail);
        initializes_Ccomponent();
    }
    public void cancle(View view){// 返回主界面
    	  Intent intent = new Intent();
          // With CLEAR_TOP, if MainPageActivity is already in the task, every activity above it is
          // removed and it comes to the front. The setup screens therefore leave the back stack.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           intent.setClass(this, MainPageActivity.class);
           startActivity(intent);
           // Finishing as well keeps this screen off the stack when MainPageActivity was not
           // already in the task.
           finish();
    }
    void initializes_Ccomponent() {
        mContext = this;
        titleContent = (TextView) this.findViewById(R.id.titleContent);
        titleLeft = (TextView) this.findViewById(R.id.title_back);

        Drawable drawable_left = getResources().getDrawable(
                R.drawable.marvelbot_back_selector);
        // setCompoundDrawables draws nothing without bounds, so the back icon gets its minimum
        // size.
        drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());

        titleLeft.setCompoundDrawables(drawable_left, null, null, null);

        resetDeviceBtn = (Button) this.findViewById(R.id.reset_divice_btn);
        cancelDeviceBtn = (Button) this.findViewById(R.id.cancel_device_btn);
        title = (RelativeLayout) this.findViewById(R.id.title);


        // The title text, background and colours are set in code, so this screen shows them
        // whatever the layout declares.
        titleContent.setText(R.string.SMARTCONFIG_FORM_TEXT04);

        title.setBackgroundResource(R.color.white_common);
        titleContent.setTextColor(mContext.getResources().getColor(R.color.black_233745));

        // The left and right button backgrounds differ while the text colour is shared.
        resetDeviceBtn.setBackgroundResource(R.drawable.button_smartconfig_left);
        resetDeviceBtn.setTextColor(mContext.getResources().getColor(R.color.blue_005eb8));

        cancelDeviceBtn.setBackgroundResource(R.drawable.button_smartconfig_right);
        cancelDeviceBtn.setTextColor(mContext.getResources().getColor(R.color.blue_005eb8));
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Behaves exactly like back: it finishes and slides out, leaving any retry to the screen
     * below.
     */
    public void reset_the_device(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }
}
