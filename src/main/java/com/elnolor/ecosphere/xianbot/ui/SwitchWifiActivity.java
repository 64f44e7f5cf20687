/*
 * One step of the network setup flow: it asks the user to join a Wi-Fi network before
 * configuration continues. onCreate reads the optional DeviceName extra. initializes_Ccomponent
 * then adapts the shared distribution_network layout by hiding its next-step view and showing the
 * switch-Wi-Fi section with tip image, hint text and title. goConnWifi opens the system Wi-Fi
 * settings. connedBtn checks Wi-Fi availability and either forwards DeviceName to
 * DistributionNetworkConfigurationActivity or shows a not-connected dialog.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.util.WifiStatueManager;
import com.elnolor.ecosphere.view.ThinnerDeebotTitleView;

public class SwitchWifiActivity extends Activity {

    private Context mContext;

    private TextView titleContent;

    private TextView titleLeft;

    private String deviceName;

    private RelativeLayout title;

    private Button smartConfigBtn01, smartConfigBtn02;

    private LinearLayout network01;

    private ImageView pic_tip;

    private TextView text_tips;

    private ThinnerDeebotTitleView thinnerTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras, deviceName stays null, and connedBtn later forwards that null as the
        // DeviceName extra.
        if (bundle != null) {
            Log.i("NetWork", "1000px---->>" + bundle.getString("DeviceName"));
            deviceName = bundle.getString("DeviceName");
        } else {
            Log.i("NetWork", "1000px---->> bundle is null");
        }
        setContentView(R.layout.distribution_network);
        initializes_Ccomponent();
    }

    void initializes_Ccomponent() {
        mContext = this;
        titleContent = (TextView) this.findViewById(R.id.titleContent);
        titleLeft = (TextView) this.findViewById(R.id.title_back);
        Drawable drawable_left = getResources().getDrawable(
                R.drawable.marvelbot_back_selector);
        // setCompoundDrawables draws nothing without bounds, so the back icon is given its minimum
        // size.
        drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(),
                drawable_left.getMinimumHeight());

        titleLeft.setCompoundDrawables(drawable_left, null, null, null);

        title = (RelativeLayout) this.findViewById(R.id.title);
        smartConfigBtn01 = (Button) this.findViewById(R.id.smartconfig_btn01);
        smartConfigBtn02 = (Button) this.findViewById(R.id.smartconfig_btn02);
        network01 = (LinearLayout) this.findViewById(R.id.network01);
        pic_tip = (ImageView) findViewById(R.id.pic_tip);

        pic_tip.setImageResource(R.drawable.webconfig_xianbo_wifi);
        text_tips = (TextView) findViewById(R.id.text_tips);
        text_tips.setText(getString(R.string.SMARTCONFIG_HINT01));
        // The layout is shared with the earlier setup step. Hiding its next-step view and showing
        // linear_switchwifi turns it into this step's content.
        findViewById(R.id.distribution_network_nextstep1).setVisibility(View.GONE);
        findViewById(R.id.linear_switchwifi).setVisibility(View.VISIBLE);

        thinnerTitleView = (ThinnerDeebotTitleView) findViewById(R.id.thinnerDeebotTilteView);
        thinnerTitleView.setTitle(getString(R.string.SMARTCONFIG_TITLE01));
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void goConnWifi(View v) {
        openWifi();
    }

    public void connedBtn(View v) {
        boolean wifiConn = WifiStatueManager.getInstance().isWifiAvailable(getApplicationContext());
        // When Wi-Fi is available, DeviceName is passed on unchanged. This screen finishes, so
        // back from the configuration screen skips it.
        if (true == wifiConn) {
            Intent intent = new Intent(mContext, DistributionNetworkConfigurationActivity.class);
            intent.putExtra("DeviceName", deviceName);
            startActivity(intent);
            this.finish();
        } else {
            // Without Wi-Fi the user stays here and can open the settings through goConnWifi, then
            // tap connedBtn again.
            DialogHelper dialogHelper=new DialogHelper(this);
            dialogHelper.showDialog_wifi_not_conned();
        }
    }

    private void openWifi() {
        // Opens the system Wi-Fi settings screen. Returning from it lands back on this activity,
        // where connedBtn rechecks the connection.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
