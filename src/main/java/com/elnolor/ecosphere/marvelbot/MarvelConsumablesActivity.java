/*
 * Shows the remaining life of two consumables, the side brush and the HEPA filter, on one circular
 * progress bar and lets the user reset or buy them. On creation it obtains a DeebotManager from
 * the MyDeebotManager singleton and requests the side brush life. The HEPA life is requested
 * lazily, when its tab is first selected. Every answer arrives at absListener, which closes the
 * progress dialog, stores the value and redraws the bar. The tab choice in currentConsumableType
 * decides which part a reset targets, and onDestroy closes the manager singleton.
 */
package com.elnolor.ecosphere.marvelbot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.ui.IntegralConsumablesForActivity;
import com.elnolor.ecosphere.view.ConsumablesProgressBar;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

public class MarvelConsumablesActivity extends CommonActivity implements
		View.OnClickListener {
	private static final String TAG = MarvelConsumablesActivity.class.getName();
	private FrameLayout side_brush_consumables, hepa_consumables;
	private static final int FULLVALUE = 100;

	interface ConsumableName {
		int SIDE_BRUSH = 0, HEPA = 1;
		}
	/**
	 * Side brush is the default selection. Both values stay 0 until a reading arrives, and 0 is
	 * also how an unread HEPA value is recognised.
	 */
	private int currentConsumableType = 0, side_brush_Value = 0,
			hepaValue = 0;// 0 is 边刷，1 is hepa;
	private ConsumablesProgressBar consumablesProgressBar;
	private Context mContext;
	private DeebotManager deebotManager;
	int isReset;// 0=查询报值，1=重置边刷，2=重置hepa滤网；

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marvel_consumables);
		initializes_Ccomponent();
	}

	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		// Reset on each init, so a reset targets the side brush until the HEPA tab is chosen.
		currentConsumableType = 0;
		side_brush_consumables = (FrameLayout) findViewById(R.id.side_brush_consumables);
		hepa_consumables = (FrameLayout) findViewById(R.id.hepa_consumables);
		side_brush_consumables.setOnClickListener(this);
		hepa_consumables.setOnClickListener(this);

		findViewById(R.id.reset_consumables).setOnClickListener(this);
		findViewById(R.id.buy_consumables).setOnClickListener(this);
		consumablesProgressBar = (ConsumablesProgressBar) findViewById(R.id.consumables);
		// Draws the bar with 0 before any reading; absListener later replaces it with the real
		// value.
		setprogress(side_brush_Value, R.color.roundProgressColor_Side_brush);
		isReset = 0;
		// Runs last because it needs mContext, which is set above.
		initXmppControl();
	}

	private void setprogress(int progress,int defaultColor) {
		int color = this.getResources().getColor(defaultColor);
		// Values below 10 switch to the low colour: 9 is drawn in the low colour, while 10 keeps
		// the default.
		if (progress < 10) {
			color = this.getResources().getColor(
					R.color.roundProgressColor_Side_brush_low);
		}
		consumablesProgressBar.setCircleProgressColor(color);
		consumablesProgressBar.setProgress(progress);
	}

	private void displayChecked(FrameLayout clicked, FrameLayout unclicked) {
		// Expects each tab to hold exactly two children, a CheckBox first and an indicator second;
		// any other layout leaves the tabs unchanged.
		if (clicked != null && clicked.getChildCount() == 2
				&& unclicked != null && unclicked.getChildCount() == 2) {
			CheckBox clickedBox = (CheckBox) clicked.getChildAt(0);
			// Clicking a tab that is already checked changes nothing.
			if (clickedBox.isChecked() == false) {
				clickedBox.setChecked(true);
				clicked.getChildAt(1).setVisibility(View.VISIBLE);
				CheckBox unclickedBox = (CheckBox) unclicked.getChildAt(0);
				unclickedBox.setChecked(false);
				unclicked.getChildAt(1).setVisibility(View.GONE);
			}
		}
	}
	public void back(View v) {
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTrans.rightOutAnimation(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.side_brush_consumables:
			currentConsumableType = ConsumableName.SIDE_BRUSH;
			setprogress(side_brush_Value, R.color.roundProgressColor_Side_brush);
			displayChecked(side_brush_consumables, hepa_consumables);
			break;
		case R.id.hepa_consumables:
			// A stored reading of 0 also counts as not fetched, so a filter at 0 is requested
			// again on every click.
			if (hepaValue == 0) {// 如果hepa滤网的值没有获取过，则获取hepa值
				AnimationDialog.getInstance().showProgress(mContext);
				deebotManager.getHepaLife();
			}
			currentConsumableType = ConsumableName.HEPA;
			// Until the reading arrives the bar shows the stored value; absListener redraws it
			// when the answer comes.
			setprogress(hepaValue, R.color.roundProgressColor_hepa);
			displayChecked(hepa_consumables, side_brush_consumables);
			break;
		case R.id.reset_consumables:
			confirmReset();
			break;
		case R.id.buy_consumables:
			Intent intent = new Intent(mContext,
					IntegralConsumablesForActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void initXmppControl() {
		deebotManager = MyDeebotManager.getInstance().initDeebotManager(
				mContext, absListener);
		// null when the robot is not known (neither its device info nor its jid is set)
		if (deebotManager != null) {
			AnimationDialog.getInstance().showProgress(mContext);
			deebotManager.getSideBrushLife();
		}
	}

	private void confirmReset() {
		new AlertDialog.Builder(this)
				.setTitle("复位耗材")
				.setMessage("确认复位耗材?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The target is the tab selected when the dialog is confirmed; any value
						// other than the side brush resets the HEPA filter.
						if (currentConsumableType == ConsumableName.SIDE_BRUSH) {
							isReset = 1;
							AnimationDialog.getInstance().showProgress(
									mContext);
							deebotManager.resetSideBrushLife();
						} else {
							isReset = 2;
							AnimationDialog.getInstance().showProgress(
									mContext);
							deebotManager.resetHepaLife();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MyDeebotManager.getInstance() != null) {
			MyDeebotManager.getInstance().close();
		}
	}

	/**
	 * A field initializer, so it already exists when onCreate passes it to initDeebotManager.
	 */
	AbstractDeebotListener absListener = new AbstractDeebotListener() {
		@Override
		public void onGetSpanLife(DeebotManager.SpanType spantype, int spanLife, int totalDays) {
			// Each request opens the progress dialog, and each answer closes it here.
			AnimationDialog.getInstance().cancle(mContext);
			Log.i(TAG, "------onGetSpanLife------spanLife=" + spanLife
							+ ",totalDays=" + totalDays);
			// Span types other than these two are ignored.
			if (spantype == DeebotManager.SpanType.SIDE_BRUSH) {
				side_brush_Value = spanLife;
				setprogress(side_brush_Value,
						R.color.roundProgressColor_Side_brush);
			} else if (spantype == DeebotManager.SpanType.DUST_CASE_HEPA) {
				hepaValue = spanLife;
				setprogress(hepaValue, R.color.roundProgressColor_hepa);
			}
		}
	};
}
