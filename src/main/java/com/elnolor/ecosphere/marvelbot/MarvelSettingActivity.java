/*
 * Settings hub for the robot. Text rows open the skin, appointment, work log and consumables
 * screens with a slide-in transition. A switch records whether sound is on in the "isSoundOpen"
 * preference. The value is read once when the screen is built and written on every toggle, and the
 * switch track image is swapped to match.
 */
package com.elnolor.ecosphere.marvelbot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.common.SharedPreHelper;
import com.elnolor.ecosphere.xianbot.ui.AppointmentActivity;
import com.elnolor.ecosphere.xianbot.ui.EquipmentShareActivity;
import com.elnolor.ecosphere.xianbot.ui.WorkLogActivity;

public class MarvelSettingActivity extends Activity implements
		View.OnClickListener {
	private TextView themeSetText, appointment_time,
			Job_log, Consumable_timing, equipment_sharing;
	private SharedPreHelper preHelper;
	private Switch soundSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marvelbot_settings);
		initComponent();
	}

	@SuppressLint("NewApi")
	void initComponent() {
		themeSetText = (TextView) findViewById(R.id.themeSetText);
		themeSetText.setOnClickListener(this);

		appointment_time = (TextView) findViewById(R.id.appointment_time);
		appointment_time.setOnClickListener(this);
		
		Job_log = (TextView) findViewById(R.id.Job_log);
		Job_log.setOnClickListener(this);
		
		Consumable_timing = (TextView) findViewById(R.id.Consumable_timing);
		Consumable_timing.setOnClickListener(this);
		
		soundSwitch = (Switch) findViewById(R.id.soundSwitch);

		preHelper = SharedPreHelper.getInstance(getApplicationContext());
		// With nothing stored, sound counts as on.
		final Boolean isSoundOpen = preHelper.getValue(
				"isSoundOpen", Boolean.valueOf(true));
		if (isSoundOpen) {
			// The initial state is set before the listener is attached, so showing the screen does
			// not write the preference back.
			soundSwitch.setChecked(true);
		} else {
			soundSwitch.setChecked(false);
		}
		if (isSoundOpen) {
			soundSwitch.setTrackDrawable(getResources().getDrawable(
					R.drawable.cicle_bg_open_switch));
		} else {
			soundSwitch.setTrackDrawable(getResources().getDrawable(
					R.drawable.cicle_bg_close_switch));
		}
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Saved on each toggle, so leaving the screen needs no separate save step.
				preHelper.putValue("isSoundOpen", Boolean.valueOf(isChecked));
				if (isChecked) {
					soundSwitch.setTrackDrawable(getResources().getDrawable(
							R.drawable.cicle_bg_open_switch));
				} else {
					soundSwitch.setTrackDrawable(getResources().getDrawable(
							R.drawable.cicle_bg_close_switch));
				}
			}
		});

	}
	public void back(View v) {
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		// Finishes directly instead of calling the default back handling, then plays the
		// transition.
		finish();
		ActivityTrans.rightInAnimation(this);
	}

	@Override
	public void onClick(View v) {
		// Each case starts the target screen and then plays the transition so that the new screen
		// slides in.
		switch (v.getId()) {
		case R.id.themeSetText:
			startActivity(new Intent(this, MarvelSkinChangeActivity.class));// 皮肤区
			ActivityTrans.rightInAnimation(this);
			break;
		case R.id.appointment_time:
			Intent intent = new Intent(this, AppointmentActivity.class);// 预约时间设置
			startActivity(intent);
			ActivityTrans.rightInAnimation(this);
			break;
		case R.id.Job_log:
			startActivity(new Intent(this, WorkLogActivity.class));// 工作日志
			ActivityTrans.rightInAnimation(this);
			break;
		case R.id.Consumable_timing:
			startActivity(new Intent(this, MarvelConsumablesActivity.class));
			ActivityTrans.rightInAnimation(this);
			break;
		case R.id.equipment_sharing:
			startActivity(new Intent(this, EquipmentShareActivity.class));
			ActivityTrans.rightInAnimation(this);
			break;

		default:
			break;
		}

	}
}
