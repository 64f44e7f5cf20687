/*
 * Collects a family account name for sharing a device. sure() shows a tip when the field is empty.
 * Otherwise it returns RESULT_OK to the caller and closes, without attaching the entered text to
 * the result. On creation, differentTypeUI restyles the title bar when MyDeebotManager reports one
 * of two device types. The restyled bar gets a white background, dark title text, back and plus
 * icons, and a visible divider view.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.ui.CommonActivity;

public class EquipmentAddShareActivity extends CommonActivity {
	
	private EditText family_account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_sharing_add);
		initializes_Ccomponent();
	}
	@Override
	public void initializes_Ccomponent() {
		family_account = (EditText) findViewById(R.id.family_account);
		differentTypeUI();
	}

	public void back(View v) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	public void sure(View v) {
		String familyaccountStr=family_account.getText().toString();
		// Input made only of spaces is not empty, so it passes this check.
		if (familyaccountStr==null||"".equals(familyaccountStr)) {
		    InteractivePrompt.tip(getApplicationContext(), getString(R.string.account_cannot_be_empty));
		}else{
			setResult(RESULT_OK);
			finish();
		}
	}
	private void differentTypeUI() {
		// The device type is read from the MyDeebotManager singleton each time, so the style
		// follows whatever type it holds when this screen is created.
		if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager
				.getInstance().getDeviceType()
				|| MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager
						.getInstance().getDeviceType()) {
			findViewById(R.id.title).setBackgroundResource(
					android.R.color.white);
			TextView tv_back = (TextView) findViewById(R.id.title_back);
			// Bounds are set because setCompoundDrawables draws nothing for a drawable without
			// them; the plus icon below gets the same treatment.
			Drawable drawable_left = getResources().getDrawable(
					R.drawable.marvelbot_back_selector);
			drawable_left.setBounds(0, 0,
					drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			tv_back.setCompoundDrawables(drawable_left, null, null, null);
			TextView tvRight = (TextView) findViewById(R.id.right);
			Drawable drawable_right = getResources().getDrawable(
					R.drawable.marvelbot_plus_selector);
			drawable_right.setBounds(0, 0,
					drawable_right.getMinimumWidth(),
					drawable_right.getMinimumHeight());
			tvRight.setCompoundDrawables(drawable_right, null, null,
					null);
			TextView titleContent = (TextView) findViewById(R.id.titleContent);
			titleContent.setTextColor(getResources().getColor(
					R.color.black_233745));
			findViewById(R.id.spacehorizontalview).setVisibility(
					View.VISIBLE);
		}
	}
	

}
