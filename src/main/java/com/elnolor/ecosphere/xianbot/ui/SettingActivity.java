/*
 * Settings screen whose rows open the appointment, work-log and consumables screens, and which
 * shows the robot's firmware version. Each onResume builds a DeebotManager through MyDeebotManager
 * with absListener registered, then requests the firmware version. The reply arrives in
 * onGetFirmwareVersion and is written into host_version. onPause closes the shared connection and
 * clears the local reference so the next resume opens a new one.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;

public class SettingActivity extends CommonActivity implements View.OnClickListener {

    private TextView equipment_sharing;
    private TextView Job_log;
    private TextView Consumable_timing;
    private TextView appointment_time;
    private TextView host_version;

    private Context mContext;
    /**
     * Non-null only between a successful initXmppControl and the following onPause.
     */
    private DeebotManager deebotManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thinner_deebot_setting);
        mContext = this;
        initializes_Ccomponent();
    }

    @Override
    public void initializes_Ccomponent() {
        appointment_time = (TextView) findViewById(R.id.appointment_time);
        appointment_time.setOnClickListener(this);
        Job_log = (TextView) findViewById(R.id.Job_log);
        Job_log.setOnClickListener(this);
        Consumable_timing = (TextView) findViewById(R.id.Consumable_timing);
        Consumable_timing.setOnClickListener(this);
        // host_version gets no click listener; it only displays the version text from the listener
        // callback.
        host_version = (TextView) findViewById(R.id.host_version);
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void distribution_network_nextstep(View v) {
        startActivity(new Intent(this, DistributionNetwork2Activity.class));
    }

    @Override
    public void onClick(View v) {
        // Only views registered with setOnClickListener in initializes_Ccomponent reach this
        // switch. Each case starts the screen for that row's id.
        switch (v.getId()) {
            case R.id.appointment_time:// 预约时间
                startActivity(new Intent(this, AppointmentActivity.class));
                break;
            case R.id.Job_log:// 工作日志
                startActivity(new Intent(this, WorkLogActivity.class));
                break;
            case R.id.Consumable_timing:// 易损件计时
                startActivity(new Intent(this, ConsumablesActivity.class));
                break;
            case R.id.equipment_sharing:// 设备共享
                startActivity(new Intent(this, EquipmentShareActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initXmppControl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MyDeebotManager.getInstance() != null) {
            // close acts on the shared connection, so any other holder of the same DeebotManager
            // loses it too.
            MyDeebotManager.getInstance().close();
        }
        // the next resume builds a manager again
        deebotManager = null;
    }

    public void initXmppControl() {
        // The null check stops a second connection from being built if this is called again before
        // onPause.
        if (deebotManager == null) {
            deebotManager = MyDeebotManager.getInstance().initDeebotManager(mContext,
                    absListener);
            // null when the robot is not known (neither its device info nor its jid is set)
            if (deebotManager != null) {
                deebotManager.getFirmwareVersion();
            }
        }
    }

    AbstractDeebotListener absListener = new AbstractDeebotListener() {

        @Override
        public void onGetFirmwareVersion(String version) {
            // The null check keeps the callback from failing if it arrives before the view is
            // bound.
            if (host_version != null)
                host_version.setText(version);
        }
    };
}
