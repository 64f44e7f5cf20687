/*
 * Lets the user create, edit or delete one robot cleaning schedule entry, made of a time and a
 * seven-character weekday mask. Launched with a CleanScheduleInfo extra "data", it opens in edit
 * mode with a delete button; launched without one, it adds a new entry. The confirm handler checks
 * the entry against AppointmentActivity's shared list, sends an add or modify request through
 * DeebotManager, and starts a timeout. The listener's success callback then logs the schedule,
 * uploads it to a cloud service when online, and returns the entry to the caller. The manager is
 * opened in onResume and closed in onPause, so requests only work while the screen is resumed.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request.Method;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.dbdao.TimedTask;
import com.elnolor.ecosphere.dbdao.TimedTaskDao;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.ThinnerDeebotTitleView;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;
import com.elnolor.ecosphere.xianbot.entity.TimedTaskList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;

/**
 * @ClassName: AppointmentAddActivity
 * @Description: 添加或删除预约模块
 */
public class AppointmentAddActivity extends CommonActivity implements View.OnClickListener {
	private ThinnerDeebotTitleView thinnerDeebotTilteView;
	private TimePicker timePicker;
	private TextView repeatText;
	private String[] arrWeek;
	/**
	 * Mask of seven '0'/'1' characters, one per weekday. pushTimedLog counts index 0 as weekday 7.
	 * This value is passed to the repeat picker when it is opened.
	 */
	private String curcheckedStr = "0000000";
	/**
	 * Operation waiting for a device reply: -1 means none. The timeout and the listener callbacks
	 * act only while it holds ADDOPER, MODIFYOPER or DELOPER.
	 */
	private int curOper = -1;
	private static final int ADDOPER = 0;
	private static final int MODIFYOPER = 1;
	private static final int DELOPER = 2;
	private int curHour;
	private int curMinute;
	private DeebotManager deebotManager;
	private TextView delete_appointment_tv;
	/**
	 * Schedule name of the entry being edited. When it stays null, title_right adds a new entry
	 * instead of modifying one.
	 */
	private String id;
	private Context mContext;
	/**
	 * Holds the entry passed in for editing at first. title_right replaces it with the entry being
	 * sent, and pushTimedLog and toAppointment read that replacement.
	 */
	CleanScheduleInfo appointment = null;
	private TimeoutTimer timeoutTimer = new TimeoutTimer();
	/**
	 * Mask that is shown and sent to the robot. It is set by every repeatTime call.
	 */
	private String repeatTime;
	private static final String TAG = AppointmentAddActivity.class.getName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment_add);
		initializes_Ccomponent();
		differentTypeUI();
		timedTaskDao = ((GlobalApplication)getApplication()).getDaoSession().getTimedTaskDao();
	}
	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		
		thinnerDeebotTilteView = (ThinnerDeebotTitleView) findViewById(R.id.thinnerDeebotTilteView);

		timePicker = (TimePicker) findViewById(R.id.timepicker);
		timePicker.setIs24HourView(false);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
									  int minute) {
				curHour = hourOfDay;
				curMinute = minute;
				return;
			}
		});

		// Seed the fields with the picker's starting time, so confirming without moving the picker
		// still sends a valid time.
		curHour = timePicker.getCurrentHour();
		curMinute = timePicker.getCurrentMinute();
		
		repeatText = (TextView) findViewById(R.id.repeatText);
		findViewById(R.id.repeatClick).setOnClickListener(this);
		arrWeek = getResources().getStringArray(R.array.weeks);
		
		repeatTime(curcheckedStr);
		// getExtras() returns null when the activity is started without extras. The resulting
		// NullPointerException is caught, and the screen stays in add mode.
		try {
			appointment = (CleanScheduleInfo)getIntent().getExtras().get("data");
			if (appointment != null) {
				
				id = appointment.getSchduleName();
				curcheckedStr = appointment.getWeekDay();
				findViewById(R.id.delete_appointment).setVisibility(View.VISIBLE);
				delete_appointment_tv = (TextView)findViewById(R.id.delete_appointment_tv);
				delete_appointment_tv.setOnClickListener(this);
				thinnerDeebotTilteView.setTitle(getString(R.string.Time_to_edit));
				curHour = appointment.getHour();
				curMinute = appointment.getMinute();
				int uiHour = curHour;
				timePicker.setCurrentMinute(curMinute);
				timePicker.setCurrentHour(uiHour);	
				repeatTime(appointment.getWeekDay());
			}
		} catch (NullPointerException  e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restyles the title bar with a white background, cancel/ok icons and dark title text, but
	 * only for the two MANWEI device types.
	 */
	private void differentTypeUI() {
		if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()
				|| MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()) {
			findViewById(R.id.title).setBackgroundResource(android.R.color.white);
			TextView tv_back = (TextView) findViewById(R.id.title_back);
			Drawable drawable_left = getResources().getDrawable(R.drawable.marvel_cancel_selector);
			drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(),
					drawable_left.getMinimumHeight());
			tv_back.setCompoundDrawables(drawable_left, null, null, null);
			TextView  tvRight = (TextView) findViewById(R.id.right);
			Drawable drawable_right = getResources().getDrawable(R.drawable.marvel_ok_selector);
			drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(),
					drawable_right.getMinimumHeight());
			tvRight.setCompoundDrawables(drawable_right, null, null, null);
			TextView titleContent = (TextView) findViewById(R.id.titleContent);
			titleContent.setTextColor(getResources().getColor(R.color.black_233745));
			findViewById(R.id.spacehorizontalview).setVisibility(View.VISIBLE);
		}
	}
	
	private TimedTask timedTask;
	private TimedTaskDao timedTaskDao;
	/**
	 * Builds the "HH:mm:00" start time with zero padding, so hour 7 and minute 5 become
	 * "07:05:00". It also reduces the mask to a single weekday number: the last '1' wins, and
	 * index 0 becomes 7. For example, "0111110" gives 5, "1000001" gives 6 and "1000000" gives 7.
	 */
	private void pushTimedLog() {
		String time;
		time = (appointment.getHour() >= 10 ? "" + appointment.getHour() : "0"
				+ appointment.getHour())
				+ ":"
				+ (appointment.getMinute() >= 10 ? "" + appointment.getMinute()
						: "0" + appointment.getMinute()) + ":" + "00";
		int weekday = 0;
		char[] weekchars = appointment.getWeekDay().toCharArray();
		for (int j = 0; j < weekchars.length; j++) {

			if ('1' == weekchars[j]) {

				if (j == 0) {
					weekday = 7;
				} else {
					weekday = j;
				}
			}
		}
		setTimedLog(time, weekday+"");
	}
	
	/**
	 * Hands the saved entry back to the calling screen as RESULT_OK under "data" and closes this
	 * screen. It does nothing while appointment is null.
	 */
	private void toAppointment() {
		if (appointment != null) {

			Intent intent = new Intent();
			intent.putExtra("data", appointment);
			setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(0, android.R.anim.slide_out_right);
		}
	}

	public void back(View v) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	/**
	 * Rejects the entry if any of its occurrences falls within 420 minutes (7 hours) of an
	 * occurrence of another stored entry. Each occurrence is turned into a minute count with
	 * ((index+1)*24 + hour)*60 + minute. Index 0 is also placed at index 7, after index 6, so gaps
	 * across the end of the week are caught. Example: an existing index-6 entry at 22:00 gives
	 * (7*24+22)*60 = 11400, and a new index-0 entry at 03:00 gives (8*24+3)*60 = 11700. The gap is
	 * 300, so the check fails.
	 */
	private boolean checkAppointment(int oper) {
		if (ListUtils.isEmpty(AppointmentActivity.appointmentdata)) {
			return true;
		}
		List<CleanScheduleInfo> cleanScheduleInfos = AppointmentActivity.appointmentdata;
		List<Integer> appointIntArrayList = new ArrayList<Integer>();
		Integer resultInt;
		appointIntArrayList.clear();
		
		for (int i = 0; i < cleanScheduleInfos.size(); i++) {
			CleanScheduleInfo cleanScheduleInfo = cleanScheduleInfos.get(i);
			// Skips the stored entry with the same schedule name, so an edited entry is not
			// compared with its own old version.
			if (cleanScheduleInfo.getSchduleName().equalsIgnoreCase(appointment.getSchduleName())) {
				continue;
			}
			char[] weekchars = cleanScheduleInfo.getWeekDay().toCharArray();
			for (int j = 0; j < weekchars.length; j++) {
				if ('1' == weekchars[j]) {
					if (j == 0) {
						resultInt = (((j + 8) * 24 + cleanScheduleInfo.getHour()) * 60 + cleanScheduleInfo.getMinute());
						appointIntArrayList.add(resultInt);
					}
					resultInt = (((j + 1) * 24 + cleanScheduleInfo.getHour()) * 60 + cleanScheduleInfo.getMinute());
					appointIntArrayList.add(resultInt);
				}
			}
		}
		Collections.sort(appointIntArrayList);
		char[] weekchars = appointment.getWeekDay().toCharArray();
		for (int j = 0; j < weekchars.length; j++) {
			if ('1' == weekchars[j]) {
				Integer appointResult = (((j + 1) * 24 + appointment.getHour()) * 60 + appointment.getMinute());
				for (int k = 0; k < appointIntArrayList.size(); k++) {
					// Example: an existing index-1 entry at 09:00 gives 3420, and a new index-1
					// entry at 14:00 gives 3720. The gap is 300, which is under 420, so the user
					// sees a tip and nothing is sent.
					if (Math.abs(appointIntArrayList.get(k) - appointResult) < 420) {
						InteractivePrompt.tip(mContext, getString(R.string.appoint_limit));
						return false;
					}
				}
				if (j == 0) {
					Integer appointResult1 = (((j + 8) * 24 + appointment.getHour()) * 60 + appointment.getMinute());
					for (int k = 0; k < appointIntArrayList.size(); k++) {
						if (Math.abs(appointIntArrayList.get(k) - appointResult1) < 420) {
							InteractivePrompt.tip(mContext, getString(R.string.appoint_limit));
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Without a network connection, logging is skipped and the entry is returned at once.
	 * Otherwise a TimedTask row is inserted locally, then every stored row is posted as JSON. The
	 * table is cleared only after a successful upload, so rows whose upload failed are posted
	 * again next time. The screen finishes through toAppointment whether the upload succeeds or
	 * fails.
	 */
	private void setTimedLog(String StartTime, String WeekDate) {
			if(!IfNetworkConnection.ifNetworkConnection(mContext)){
				toAppointment();
				return;
			}
			String versionName = null;
			try {
				PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace(System.err);
			}
			// The robot type is a string resource id, and 0 means none, so the type field stays
			// empty in that case.
			int robotType = MyDeebotManager.getInstance().getRobotType();
			String robotTypeStr = "";
			if (robotType != 0) {
				robotTypeStr =getString(robotType);
			}
			timedTask = new TimedTask(GlobalInfo.getInstance().getUserId(), robotTypeStr , MyDeebotManager.getInstance()
					.getJid(),"001","01","1",StartTime,"","",WeekDate);
			if (timedTask!=null) {
				timedTaskDao.insert(timedTask);
				if (timedTaskDao.count()>=0) {
					TimedTaskList timedTaskList = new TimedTaskList(timedTaskDao.loadAll());
					NetworkThread.getInstance().commitjsonObject(mContext,((GlobalApplication)getApplication()).getmQueue(),
							Method.POST,"https://cloud-service.example:8082/ESTCloud/Cloud_TimedTask", new Gson().toJson(timedTaskList), false, new NetworkThread.ReqCallBack() {
						@Override
						public void success(String data) {
							timedTaskDao.deleteAll();
							toAppointment();
						}
						@Override
						public void fail(String data) {
							toAppointment();
						}
					});
				}
			}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Refuses to continue when the mask is empty or has no day selected. In edit mode it builds a
	 * new entry under the existing id and sends a modify request. Otherwise it makes a new id from
	 * the current milliseconds plus one random digit and sends an add request. Either request is
	 * sent only if checkAppointment passes.
	 */
	public void title_right(View v) {
		Log.i(AppointmentAddActivity.class.getName(),"1000px--->>repeatTime:" + repeatTime);
		Log.i(AppointmentAddActivity.class.getName(),"1000px--->>id:" + id);
		if (!StringUtils.isEmpty(repeatTime) && !"0000000".equals(repeatTime)) {
			if (id != null) {
				appointment = new CleanScheduleInfo();
				appointment.setHour(curHour);
				appointment.setMinute(curMinute);
				appointment.setOn(true);
				appointment.setSchduleName(id);
				appointment.setWeekDay(repeatTime);
				if (checkAppointment(MODIFYOPER)) {
					AnimationDialog.getInstance().showProgress(mContext);
					deebotManager.modifyCleanSchdule(appointment.getHour(), appointment.getMinute(), repeatTime, id, true);
					curOper = MODIFYOPER;
				}
			} else {
				String addId = "" + System.currentTimeMillis() + new Random().nextInt(10);
				appointment = new CleanScheduleInfo();
				appointment.setHour(curHour);
				appointment.setMinute(curMinute);
				appointment.setOn(true);
				appointment.setSchduleName(addId);
				appointment.setWeekDay(repeatTime);
				if (checkAppointment(ADDOPER)) {
					AnimationDialog.getInstance().showProgress(mContext);
					deebotManager.addCleanSchdule(appointment.getHour(), appointment.getMinute(), repeatTime, addId);
					curOper = ADDOPER;
				}
			}
			// The timeout shows a failure only if curOper is still set when it fires. Success and
			// failure callbacks reset curOper to -1, so a late timeout does nothing.
			timeoutTimer.startTimer(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (curOper >= 0) {
										AnimationDialog.getInstance().cancle(mContext);
										curOper = -1;
										AnimationDialog.getInstance().errTip(getString(R.string.OperFail),mContext);
									}
								}
							});
						}
					});

		} else {
			InteractivePrompt.tip(mContext, getString(R.string.choice_repeat));
		}

	}

	/**
	 * Stores the mask and shows a label for it. Four masks have fixed labels: all zero, all days,
	 * "0111110" and "1000001". Any other mask lists arrWeek names by index, each with a leading
	 * space; for example, "0100100" shows arrWeek[1] and arrWeek[4]. A mask longer than arrWeek
	 * throws, and the exception is caught and printed.
	 */
	private void repeatTime(String checkedStr) {
		try {
		    repeatTime = checkedStr;
		    
		if (checkedStr != null) {
			if(checkedStr.equals("0000000")){
				repeatText.setText(getString(R.string.nerve));
			}else if (checkedStr.equals("1111111")) {
				//每天
				repeatText.setText(getString(R.string.everyday));
			
			} else if (checkedStr.equals("0111110")) {
				//周一到周五
				
				repeatText.setText(getString(R.string.workday));
			} else if (checkedStr.equals("1000001")) {
				//周六周日
				repeatText.setText(getString(R.string.weekday));
			} else {
				
				StringBuffer textSB = new StringBuffer();
				for (int i = 0; i < checkedStr.length(); i++) {
					if (checkedStr.charAt(i) == '1') {
						textSB.append(" " + arrWeek[i]);
					}
				}
				repeatText.setText(textSB);
			}

		}
	} catch (Exception e) {
		e.printStackTrace();
	}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Takes the mask chosen in AppointmentRepeatActivity. Both curcheckedStr and repeatTime
		// are updated, so the next picker launch starts from this choice.
		if (resultCode == Activity.RESULT_OK) {

			String checkedStr = (String) data.getExtras().get("data");
			curcheckedStr = checkedStr;
			repeatTime(checkedStr);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repeatClick:
			Intent intent = new Intent(this, AppointmentRepeatActivity.class);

			// With an empty mask, the picker is started without a "data" extra.
			if (curcheckedStr == null || curcheckedStr.equals("")) {

			} else {
				intent.putExtra("data", curcheckedStr);
			}
			startActivityForResult(intent, 1);
			break;
			
		// Asks for confirmation before sending a remove request. The removal finishes in
		// onOperateSuccess under DELOPER.
		case R.id.delete_appointment_tv:
			new DialogHelper(mContext)
					.show_Dialog_choice(
							getString(R.string.drop_this_timer_item_tit),
							getString(R.string.drop_this_timer_item),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									if (appointment != null) {
										AnimationDialog.getInstance().showProgress(mContext);
										curOper = DELOPER;
										deebotManager.removeCleanSchdule(appointment.getHour(), appointment.getMinute(), appointment.getWeekDay(), appointment.getSchduleName());
									}
								}
							});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the device connection whenever the screen leaves the foreground. onResume reopens
		// it.
		if (MyDeebotManager.getInstance() != null)
			MyDeebotManager.getInstance().close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		initXmppControl();
	}
	
	/**
	 * Replaces deebotManager on every resume and binds it to absListener, which receives all
	 * schedule replies.
	 */
	public void initXmppControl() {
		deebotManager = MyDeebotManager.getInstance().initDeebotManager(mContext, absListener);
	}
	
	/**
	 * Routes device replies according to curOper.
	 */
	AbstractDeebotListener absListener = new AbstractDeebotListener() {
		
		@Override
		public void onModSchduleSuccess() {
		}
		
		@Override
		public void onDelSchduleSuccess() {
		}
		
		@Override
		public void onAddSchduleSuccess() {
		}
		
		@Override
		public void onSchduleErr(DeebotManager.SchduleErr schduleErr) {
			// Maps each known error to its message. Any other value shows an empty tip.
			AnimationDialog.getInstance().cancle(mContext);
			String errTips = "";
			if (schduleErr == DeebotManager.SchduleErr.UNKNOW) {
				errTips = getString(R.string.UNKNOWERROR);
			} else if (schduleErr == DeebotManager.SchduleErr.SCHDULE_NAME_ALREADY_EXIST) {
				errTips = getString(R.string.SCHDULE_NAME_ALREADY_EXIST);
			} else if (schduleErr == DeebotManager.SchduleErr.TIME_INTEERVAL_TOO_SHORT) {
				errTips = getString(R.string.TIME_INTEERVAL_TOO_SHORT);
			} else if (schduleErr == DeebotManager.SchduleErr.OVER_LIMTED_ONE_DAY) {
				errTips = getString(R.string.OVER_LIMTED_ONE_DAY);
			} else if (schduleErr == DeebotManager.SchduleErr.OVER_LIMTED_TOTAL) {
				errTips = getString(R.string.OVER_LIMTED_TOTAL);
			}
			InteractivePrompt.tip(mContext, errTips);
		}
		
		@Override
		public void onOperateSuccess() {
			AnimationDialog.getInstance().cancle(mContext);
			// For an add or a modify, pushTimedLog leads on to setTimedLog, which returns the
			// entry and finishes the screen.
			if (curOper == ADDOPER) {
				AnimationDialog.getInstance().cancle(mContext);
				curOper = -1;
				pushTimedLog();
				
			} else if (curOper == MODIFYOPER){
				AnimationDialog.getInstance().cancle(mContext);
				curOper = -1;
				pushTimedLog();
				
			} else if (curOper == DELOPER) {
				AnimationDialog.getInstance().cancle(mContext);
				// A deletion returns only the removed schedule's name under "removeId", not the
				// entry itself.
				Intent intent_del = new Intent();
				intent_del.putExtra("removeId",id);
				setResult(Activity.RESULT_OK, intent_del);
				((Activity) mContext).finish();
			}
		}
		
		@Override
		public void onOperateFail() {
			AnimationDialog.getInstance().cancle(mContext);
			// A failed add is reported as the count limit, and a failed modify as the time-gap
			// limit. Resetting curOper stops the timeout from showing a second error.
			if (curOper == ADDOPER) {
				InteractivePrompt.tip(mContext, getString(R.string.appoint_limit_count_10));
			} else if (curOper == MODIFYOPER){
				InteractivePrompt.tip(mContext, getString(R.string.appoint_limit));
			}
			curOper = -1;
		}
	};
}
