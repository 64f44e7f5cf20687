/*
 * Skin picker page for the skin selected by skinFlag 0, mirroring the other skin page with the
 * opposite value. It shows whether this skin is in use and, when the skin is chosen, stores 0 in
 * the shared preference and goes back.
 */
package com.elnolor.ecosphere.marvelbot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.common.SharedPreHelper;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

public class MarvelKawayiActivity extends Activity {
	private Button kawayiButton;
	private SharedPreHelper preHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marvel_kawayi);
		initComponent();
	}

	private void initComponent() {
		kawayiButton = (Button) findViewById(R.id.kawayiButton);
		preHelper = SharedPreHelper.getInstance(getApplicationContext());
		// This skin is active for skinFlag 0, and with nothing stored on every model but the MV1,
		// as in the controller.
		int skinFlag = preHelper.getValue("skinFlag",
				MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType() ? 1 : 0);
		// Any stored value other than 0, not only 1, shows this skin as selectable.
		if (skinFlag == 0) {
			kawayiButton.setTag("1");
			kawayiButton.setText("正在使用");
			kawayiButton.setBackgroundResource(R.drawable.marvel_using);
			kawayiButton.setTextColor(0xffffffff);
		} else {
			kawayiButton.setTag("0");
			kawayiButton.setText("选择");
			kawayiButton.setBackgroundResource(R.drawable.marvel_select);
			kawayiButton.setTextColor(0xff005eb8);
		}
		kawayiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tag "1" marks the skin as in use, and a click then does nothing. Otherwise 0 is
				// written first, then the button is updated and the page closes.
				if (!kawayiButton.getTag().equals("1")) {
					preHelper.putValue("skinFlag", 0);
					kawayiButton.setTag("1");
					kawayiButton.setText("正在使用");
					kawayiButton.setBackgroundResource(R.drawable.marvel_using);
					kawayiButton.setTextColor(0xffffffff);
					onBackPressed();
				}
			}
		});
	}
	public void back(View v) {
		onBackPressed();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTrans.rightOutAnimation(this);
	}
}
