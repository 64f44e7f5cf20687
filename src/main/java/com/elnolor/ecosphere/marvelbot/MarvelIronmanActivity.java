/*
 * Skin picker page for the skin that the shared "skinFlag" preference marks with 1. The button
 * shows whether this skin is in use, and choosing it stores 1 and returns to the previous screen.
 * The other skin page writes the same key with 0, so choosing one skin shows the other as
 * selectable the next time its page opens.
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

public class MarvelIronmanActivity extends Activity {
	private Button ironmanButton;
	private SharedPreHelper preHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marvel_ironman);
		initComponent();
	}

	private void initComponent() {
		ironmanButton = (Button) findViewById(R.id.ironmanButton);
		preHelper = SharedPreHelper.getInstance(getApplicationContext());
		// skinFlag 1 means this skin is in use. With nothing stored, an MV1 uses it, as the
		// controller does.
		int defaultSkin = MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType() ? 1 : 0;
		// Any stored value other than 1 shows this skin as selectable.
		if (preHelper.getValue("skinFlag", defaultSkin) == 1) {
			// The tag mirrors the state, so the click handler can tell whether the skin is in use
			// without re-reading preferences.
			ironmanButton.setTag("1");
			ironmanButton.setText("正在使用");
			ironmanButton.setBackgroundResource(R.drawable.marvel_using);
			ironmanButton.setTextColor(0xffffffff);
		} else {
			ironmanButton.setTag("0");
			ironmanButton.setText("选择");
			ironmanButton.setBackgroundResource(R.drawable.marvel_select);
			ironmanButton.setTextColor(0xff005eb8);
		}
		ironmanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking while the skin is in use does nothing; otherwise the choice is saved
				// before the page closes.
				if (!ironmanButton.getTag().equals("1")) {
					preHelper.putValue("skinFlag", 1);
					ironmanButton.setTag("1");
					ironmanButton.setText("正在使用");
					ironmanButton.setBackgroundResource(R.drawable.marvel_using);
					ironmanButton.setTextColor(0xffffffff);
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
