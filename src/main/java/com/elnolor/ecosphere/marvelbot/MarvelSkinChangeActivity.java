/*
 * Shows two skin choices, marks the one saved in shared preferences as in use, and lets the user
 * switch between them. onStart reads the stored skinFlag and styles both buttons through
 * setButtonSelect. Tapping the unselected button saves the new flag and relaunches
 * MarvelControllerActivity, while tapping either image only opens a preview screen. The buttons'
 * tags carry the selection state between these handlers.
 */
package com.elnolor.ecosphere.marvelbot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.common.SharedPreHelper;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

public class MarvelSkinChangeActivity extends Activity {
	private Button ironmanButton,kawayiButton;
	private ImageView ironmanImage,kawayiImage;
	private SharedPreHelper preHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marvel_skin_change);
		initComponent();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//获取当前使用的Skin， 马卫弟1的默认为攸嘿蔓卓队长， 其他设备默认为贱萌队长
		int skinFlag;
    	// Read on every start rather than once in onCreate, so the buttons match the saved value
    	// after returning from a preview screen. With nothing saved, a MANWEI1 device gets 1 and
    	// any other device gets 0.
    	if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()) {
    		skinFlag = preHelper.getValue("skinFlag", 1);
    	} else {
    		skinFlag = preHelper.getValue("skinFlag", 0);
    	}
		// Only 0 marks kawayiButton as in use; 1 or any other stored number marks ironmanButton.
		if(skinFlag == 0)
			setButtonSelect(kawayiButton, ironmanButton);
		else 
			setButtonSelect(ironmanButton, kawayiButton);
	}

	private void initComponent() {
		kawayiImage = (ImageView) findViewById(R.id.kawayiImage);
		ironmanImage = (ImageView) findViewById(R.id.ironmanImage);
		kawayiButton = (Button) findViewById(R.id.kawayiButton);
		ironmanButton = (Button) findViewById(R.id.ironmanButton);
		// preHelper must be set here because onStart reads it, and onCreate always runs before
		// onStart.
		preHelper = SharedPreHelper.getInstance(getApplicationContext());
		
		kawayiImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarvelSkinChangeActivity.this, MarvelKawayiActivity.class);
				startActivity(intent);
				ActivityTrans.rightInAnimation(MarvelSkinChangeActivity.this);
			}
		});
		
		ironmanImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarvelSkinChangeActivity.this, MarvelIronmanActivity.class);
				startActivity(intent);
				ActivityTrans.rightInAnimation(MarvelSkinChangeActivity.this);
			}
		});
		
		kawayiButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tag "1" marks the button in use. onStart has tagged both buttons before any tap
				// can arrive, so getTag is not null here. A tap on the button already in use does
				// nothing.
				if (!kawayiButton.getTag().equals("1")) {
					//保存当前选择的是贱萌队长
					preHelper.putValue("skinFlag", 0);
					setButtonSelect(kawayiButton, ironmanButton);
					
					Intent intent = new Intent();
					// CLEAR_TOP removes any activities above an existing MarvelControllerActivity
					// in the task, so it is shown again with the new skin. finish also drops this
					// screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(MarvelSkinChangeActivity.this,
							MarvelControllerActivity.class);
					startActivity(intent);
					finish();
					ActivityTrans.rightInAnimation(MarvelSkinChangeActivity.this);
				}
			}
		});

		ironmanButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!ironmanButton.getTag().equals("1")) {
					//保存当前选择的是攸嘿蔓卓队长
					preHelper.putValue("skinFlag", 1);
					setButtonSelect(ironmanButton, kawayiButton);
					
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(MarvelSkinChangeActivity.this,
							MarvelControllerActivity.class);
					startActivity(intent);
					finish();
					ActivityTrans.rightInAnimation(MarvelSkinChangeActivity.this);
				}
			}
		});
	}
	
	/**
	 * Gives buttonOne the in-use text, background, white text and tag "1". buttonTwo gets the
	 * selectable style in blue and tag "0". Both click handlers rely on these tags.
	 */
	private void setButtonSelect(Button buttonOne, Button buttonTwo) {
		buttonOne.setTag("1");
		buttonOne.setText(getString(R.string.is_useing));
		buttonOne.setBackgroundResource(R.drawable.marvel_using);
		buttonOne.setTextColor(Color.WHITE);
		
		buttonTwo.setTag("0");
		buttonTwo.setText(getString(R.string.choice_which));
		buttonTwo.setBackgroundResource(R.drawable.marvel_select);
		buttonTwo.setTextColor(Color.rgb(0, 94, 184));
	}
	
	public void back(View v){
		// Goes through onBackPressed so the right-out transition also runs for this handler.
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTrans.rightOutAnimation(this);
	}
}
