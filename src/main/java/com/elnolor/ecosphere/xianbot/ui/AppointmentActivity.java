/*
 * Shows the current robot's cleaning schedules as a pull-to-refresh list and lets the user add,
 * edit, delete and switch each one on or off. Each resume opens a fresh device connection through
 * MyDeebotManager, with absListener receiving the replies. The first resume after creation also
 * requests the schedule list and starts a timeout that closes the screen if no list arrives.
 * Replies update the shared appointmentdata list and the QuickAdapter built over it. Delete and
 * toggle requests record their row in delPosition or togglePosition, so the generic success or
 * failure reply knows which row to change.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.FileToSD;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.view.PullToRefreshListView;
import com.elnolor.ecosphere.view.ThinnerDeebotTitleView;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public class AppointmentActivity extends CommonActivity {
	/**
	 * Used as request codes for startActivityForResult and matched again in onActivityResult to
	 * tell an added schedule from an edited one.
	 */
	private static final int	RESULT_CODE_ADD		= 0;
	private static final int	RESULT_CODE_EDIT	= 1;
	private PullToRefreshListView listView_appointment;
	/**
	 * Backing list of the adapter; being static, it outlives a single instance until onDestroy
	 * sets it to null, so code here checks it for null before use.
	 */
	public static List<CleanScheduleInfo> appointmentdata;

	private Context mContext;

	private DeebotManager deebotManager;
	private ThinnerDeebotTitleView		thinnerDeebotTilteView;

	/**
	 * Index into appointmentdata of a delete waiting for the device reply; -1 when none is
	 * pending.
	 */
	private int delPosition = -1;
	/**
	 * Index of a row whose on/off change waits for the device reply; -1 when none is pending, with
	 * isToOpen holding the requested state.
	 */
	private int togglePosition = -1;
	private boolean isToOpen = false;
	/**
	 * True from the first schedule request until a list reply or the timeout; whichever comes
	 * first clears it, so the timeout acts only when no list arrived.
	 */
	private boolean getAction = false;
	/**
	 * Set in onCreate and cleared by the first initXmppControl, so the initial fetch, time sync
	 * and timeout happen once per creation rather than on every resume.
	 */
	private boolean INIT = false;
	/**
	 * Cleared while a switch is changed from code so its change listener ignores that change; true
	 * means a change came from the user.
	 */
	private boolean isManual = true;
	private TextView usernone;
	private QuickAdapter<CleanScheduleInfo> appointmentAdapter;
	private TimeoutTimer timeoutTimer = new TimeoutTimer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment);
		INIT = true;
		mContext = this;
		initializes_Ccomponent();
		// The progress dialog stays until a schedule reply, an error reply, or the fetch timeout
		// dismisses it.
		AnimationDialog.getInstance().showProgress(mContext);
	}

	@Override
	public void initializes_Ccomponent() {
		usernone =findViewById(R.id.usernone);
		thinnerDeebotTilteView = findViewById(R.id.thinnerDeebotTilteView);
		// toggleDefault must run first because it looks up listView_appointment, which every later
		// list update uses.
		toggleDefault();
		differentTypeUI();
	}

	private void differentTypeUI(){
		// Only the two MANWEI device types get the white title bar, the alternative back and plus
		// icons, dark title text and the separator view; other types keep the layout's styling.
		if(MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()
				|| MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()){
			findViewById(R.id.title).setBackgroundResource(android.R.color.white);
			thinnerDeebotTilteView.setLeftDrawable(R.drawable.marvelbot_back_selector);
			TextView tvRight = findViewById(R.id.right);
			Drawable drawable_right = getResources().getDrawable(R.drawable.marvelbot_plus_selector);
			// setCompoundDrawables draws nothing without bounds, so the drawable's own minimum
			// size is used.
			drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
			tvRight.setCompoundDrawables(drawable_right, null, null, null);
			TextView titleContent = findViewById(R.id.titleContent);
			titleContent.setTextColor(getResources().getColor(R.color.black_233745));
			findViewById(R.id.spacehorizontalview).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static list keeps a later instance from starting with this one's rows.
		appointmentdata = null;
		if(timeoutTimer != null) {
			// Stops the fetch timeout so it cannot fire after the screen is gone.
			timeoutTimer.stopTimer();
		}
		super.onDestroy();
	}

	public void initXmppControl() {
		// Any earlier connection is closed before a new manager is built, so each resume works on
		// one fresh connection.
		if (MyDeebotManager.getInstance() != null) { // 关闭之前的连接
			MyDeebotManager.getInstance().close();
		}
		deebotManager = MyDeebotManager.getInstance().initDeebotManager(mContext, absListener);

		if (INIT) {
			INIT = false;
			// null when the robot is not known (neither its device info nor its jid is set): the
			// timeout below then tells the failure
			if (deebotManager != null) {
				deebotManager.getCleanSchdule();
				deebotManager.syncTime();  //同步机器人时间
			}

			FileToSD.writeToSdcard(mContext+" getCleanSchdule");

			getAction = true;
			// The timer task runs off the UI thread, so the check and the UI work are posted with
			// runOnUiThread; if getAction is still true, no list arrived in time and the screen
			// reports failure and finishes.
			timeoutTimer.startTimer(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getAction) {
								getAction = false;
								AnimationDialog.getInstance().cancle(mContext);
								InteractivePrompt.tip(getApplicationContext(), getString(R.string.GetFail));
								((Activity) mContext).finish();
							}
						}
					});
				}
			});
		}
	}

	public void back(View v) {
		finish();
		// Plays the slide-out transition after finishing.
		ActivityTrans.rightOutAnimation(this);
	}

	/**
	 * Appends one new schedule; when no list exists yet, the list is created and the adapter built
	 * around it, so the row appears through initListView instead of appointmentAdapter.add.
	 */
	private void freshdata(CleanScheduleInfo appointment){
		usernone.setVisibility(View.GONE);
		listView_appointment.setVisibility(View.VISIBLE);
		if(appointmentdata != null){
			appointmentdata.add(appointment);
			appointmentAdapter.add(appointment);
		}else{
			appointmentdata = new ArrayList<>();
			appointmentdata.add(appointment);
			initListView();
		}
	}

	/**
	 * A null or empty list shows the empty-state text. Otherwise the existing list object is
	 * reused, so an adapter built over it stays valid and needs only replaceAll; without an
	 * adapter one is built.
	 */
	private void freshdataList(final List<CleanScheduleInfo> appointmentList){
		if(ListUtils.isEmpty(appointmentList)){
			usernone.setVisibility(View.VISIBLE);
			listView_appointment.setVisibility(View.GONE);
		}else {
			usernone.setVisibility(View.GONE);
			listView_appointment.setVisibility(View.VISIBLE);
			if (appointmentdata != null) {
				appointmentdata.clear();
				appointmentdata.addAll(appointmentList);
				if (appointmentAdapter != null) {
					appointmentAdapter.replaceAll(appointmentList);
				} else {
					initListView();
				}
			} else {
				appointmentdata = new ArrayList<>();
				appointmentdata.addAll(appointmentList);
				initListView();
			}
		}
	}

	/**
	 * Removes the row from both the list and the adapter. Removing the only row (position 0 of a
	 * one-item list) also switches to the empty-state text, and a position at or past the end is
	 * ignored.
	 */
	private void freshdataRemove(int position){
		if(appointmentdata != null) {
			if (position == 0 && position + 1 == appointmentdata.size()) {
				appointmentdata.remove(position);
				appointmentAdapter.remove(position);
				usernone.setVisibility(View.VISIBLE);
				listView_appointment.setVisibility(View.GONE);
			} else if (position + 1 <= appointmentdata.size()) {
				appointmentdata.remove(position);
				appointmentAdapter.remove(position);
			}
		}
	}

	/**
	 * Starts the add screen with a null "data" extra; its result returns to onActivityResult under
	 * RESULT_CODE_ADD.
	 */
	public void title_right(View v) {
		Intent intent = new Intent(this, AppointmentAddActivity.class);
		CleanScheduleInfo appointment = null;
		intent.putExtra("data", appointment);
		startActivityForResult(intent, RESULT_CODE_ADD);
	}

	/**
	 * Receives this screen's device replies; each handler that reports a result first dismisses
	 * the progress dialog.
	 */
	AbstractDeebotListener absListener = new AbstractDeebotListener() {

		@Override
		public void onGetSchdules(ArrayList<CleanScheduleInfo> cleanScheduleInfos) {
			AnimationDialog.getInstance().cancle(mContext);
			if(!ListUtils.isEmpty(cleanScheduleInfos)){
				// Sorted by start time before display, so rows run from earliest to latest in the
				// day.
				Collections.sort(cleanScheduleInfos, new ComparatorTime());
				freshdataList(cleanScheduleInfos);
			}else {
				usernone.setVisibility(View.VISIBLE);
				listView_appointment.setVisibility(View.GONE);
			}
			// Clearing getAction tells the pending timeout that the list arrived.
			if (getAction) {
				getAction = false;
			}
		}

		@Override
		public void onSchduleErr(final DeebotManager.SchduleErr schduleErr) {
			AnimationDialog.getInstance().cancle(mContext);
			String errTips = "";
			// Each known error value maps to its own string resource.
			if(schduleErr == DeebotManager.SchduleErr.UNKNOW){
				errTips = AppointmentActivity.this.getString(R.string.UNKNOWERROR);
			}else if(schduleErr == DeebotManager.SchduleErr.SCHDULE_NAME_ALREADY_EXIST){
				errTips = AppointmentActivity.this.getString(R.string.SCHDULE_NAME_ALREADY_EXIST);
			}else if(schduleErr == DeebotManager.SchduleErr.TIME_INTEERVAL_TOO_SHORT){
				errTips = AppointmentActivity.this.getString(R.string.TIME_INTEERVAL_TOO_SHORT);
			}else if(schduleErr == DeebotManager.SchduleErr.OVER_LIMTED_ONE_DAY){
				errTips = AppointmentActivity.this.getString(R.string.OVER_LIMTED_ONE_DAY);
			}else if(schduleErr == DeebotManager.SchduleErr.OVER_LIMTED_TOTAL){
				errTips = AppointmentActivity.this.getString(R.string.OVER_LIMTED_TOTAL);
			}
			InteractivePrompt.tip(mContext, errTips);
		}

		@Override
		public void onOperateSuccess() {
			AnimationDialog.getInstance().cancle(mContext);
			// Only one of delPosition and togglePosition is expected to be set. -1 means nothing is
			// pending, and both are reset to -1 after use, so a later generic reply cannot touch
			// the same row again.
			if(delPosition >= 0){
				freshdataRemove(delPosition);
				delPosition = -1;
			}
			if(togglePosition >= 0){
				// The switch was left in its old state when tapped, so only now is the model
				// changed and the list re-bound. For example, turning row 2 on sets togglePosition
				// 2 and isToOpen true, and here row 2 becomes on.
				appointmentdata.get(togglePosition).setOn(isToOpen);
				appointmentAdapter.replaceAll(appointmentdata);
				togglePosition = -1;
			}
		}

		@Override
		public void onDelSchduleSuccess() {
		}

		@Override
		public void onModSchduleSuccess() {
		}

		@Override
		public void onOperateFail() {
			AnimationDialog.getInstance().cancle(mContext);
			if(delPosition >= 0){
				// A failed delete keeps the row and only tells the user.
				InteractivePrompt.tip(mContext, getString(R.string.OperFail));
				delPosition = -1;
			}
			if(togglePosition >= 0){
				// On failure the row gets the opposite of the requested state, which is its state
				// before the tap, and is re-bound so the switch shows it.
				appointmentdata.get(togglePosition).setOn(!isToOpen);
				appointmentAdapter.replaceAll(appointmentdata);
				togglePosition = -1;
			}
		}
	};

	/**
	 * Finds the list view and clears its click listener. With no stored rows the adapter is built
	 * over the current list and the empty-state text is hidden; with stored rows the list view is
	 * hidden.
	 */
	private void toggleDefault(){
		listView_appointment = findViewById(R.id.listView_share);
		listView_appointment.setOnItemClickListener(null);
		thinnerDeebotTilteView.setLeftDrawable(R.drawable.back);
		if(ListUtils.isEmpty(appointmentdata)){
			initListView();
			usernone.setVisibility(View.GONE);
		}else{
			listView_appointment.setVisibility(View.GONE);
		}
	}

	/**
	 * Resends the schedule with its time, weekday string and name unchanged and only the on flag
	 * set to open; the answer arrives in onOperateSuccess or onOperateFail.
	 */
	private void changeOpen(CleanScheduleInfo appointment,boolean open){
		AnimationDialog.getInstance().showProgress(mContext);
		deebotManager.modifyCleanSchdule(appointment.getHour(), appointment.getMinute(), appointment.getWeekDay(),
				appointment.getSchduleName(), open);
	}


	// 初始化列表数据
	private void initListView() {
		listView_appointment.setVisibility(View.VISIBLE);

		// The adapter is built directly over appointmentdata, so a list change followed by
		// replaceAll or add keeps the two in step.
		appointmentAdapter = new QuickAdapter<CleanScheduleInfo>(mContext,R.layout.item_appointment,appointmentdata){

			@Override
			@SuppressLint("NewApi")
			protected void convert(final BaseAdapterHelper helper, final CleanScheduleInfo appointment) {
				String hourtime;
				// Hours and minutes below ten get a leading zero, so hour 7 and minute 5 show as
				// "07:05".
				if(appointment.getHour() >= 10){
					hourtime = appointment.getHour()+"";
				}else{
					hourtime = "0"+appointment.getHour();
				}
				String minutetime;
				if(appointment.getMinute() >= 10){
					minutetime = appointment.getMinute()+"";
				}else{
					minutetime = "0"+appointment.getMinute();
				}

				helper.setText(R.id.time,hourtime+":"+minutetime);

				// 重复时间
				String replytimeStr = appointment.getWeekDay();
				StringBuffer replytimeTextStr = new StringBuffer();
				// weekDay is read as seven '0'/'1' flags. Four fixed patterns map to single
				// strings, and any other pattern lists each R.array.weeks entry whose position
				// holds '1'. For example, "0101000" gives entries 1 and 3, each followed by a
				// space, and a null weekDay shows empty text.
				if(replytimeStr != null){
					if(replytimeStr.equalsIgnoreCase("0000000")){
						replytimeTextStr.append(getString(R.string.nerve));
					}else if(replytimeStr.equalsIgnoreCase("1111111")){
						replytimeTextStr.append(getString(R.string.everyday));
					}else if(replytimeStr.equalsIgnoreCase("0111110")){
						replytimeTextStr.append(getString(R.string.workday));
					}else if(replytimeStr.equalsIgnoreCase("1000001")){
						replytimeTextStr.append(getString(R.string.weekday));
					}else{
						String[] weekstr=getResources().getStringArray(R.array.weeks);
						for(int i=0;i<replytimeStr.length();i++){
							if(replytimeStr.charAt(i) == '1'){
								replytimeTextStr.append(weekstr[i]+" ");
							}
						}
					}
				}
				helper.setText(R.id.replytime,replytimeTextStr.toString());

				// The icon's enabled state and the text colors follow the schedule's on flag.
				helper.getView(R.id.alarmicon).setEnabled(appointment.isOn());
				if(appointment.isOn()){
					helper.setTextColor(R.id.replytime, getResources().getColor(R.color.black_233745));
					helper.setTextColor(R.id.titleContent,getResources().getColor(R.color.black_233745));
					helper.setTextColor(R.id.time,getResources().getColor(R.color.black_233745));
				}else{
					helper.setTextColor(R.id.replytime, getResources().getColor(R.color.gray_a7a9ac));
					helper.setTextColor(R.id.titleContent,getResources().getColor(R.color.gray_a7a9ac));
					helper.setTextColor(R.id.time,getResources().getColor(R.color.gray_a7a9ac));
				}
				Switch switchBtn = helper.getView(R.id.switch_appoint);
				// Recycled views may still carry the listener from an earlier binding; isManual
				// stays false while the state is set from the model, so that listener does
				// nothing.
				isManual = false;
				switchBtn.setChecked(appointment.isOn());
				if(appointment.isOn()){
					switchBtn.setTrackDrawable(getResources().getDrawable(R.drawable.cicle_bg_open_switch));
				}else{
					switchBtn.setTrackDrawable(getResources().getDrawable(R.drawable.cicle_bg_close_switch));
				}
				isManual = true;
				switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isManual){
							// keep the old state until the device answers
							isManual = false;
							// The switch is put back to its old state with isManual off, so the
							// reset does not re-enter this handler; the requested state is applied
							// only in onOperateSuccess.
							buttonView.setChecked(isChecked ? false : true);
							if(!isChecked){
								((Switch)buttonView).setTrackDrawable(getResources().getDrawable(R.drawable.cicle_bg_open_switch));
							}else{
								((Switch)buttonView).setTrackDrawable(getResources().getDrawable(R.drawable.cicle_bg_close_switch));
							}
							isManual = true;
							// Records which row and which state the pending reply belongs to.
							togglePosition = helper.getPosition();
							isToOpen = isChecked;
							changeOpen(appointment,isChecked);
						}
					}
				});
			}
		};

		listView_appointment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				new DialogHelper(mContext).show_Dialog_choice(
						getString(R.string.drop_this_timer_item_tit),
						getString(R.string.drop_this_timer_item),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
							                    int which) {

								// Row positions run one ahead of appointmentdata indices, so
								// position 0 maps to no schedule and position 3 deletes index 2.
								if(position == 0){
									return;
								}

								// delPosition tells onOperateSuccess which row to drop once the
								// device confirms.
								delPosition = position - 1;
								CleanScheduleInfo cleanScheduleInfo = appointmentdata.get(delPosition);
								AnimationDialog.getInstance().showProgress(mContext);
								deebotManager.removeCleanSchdule(cleanScheduleInfo.getHour(),cleanScheduleInfo.getMinute()
										,cleanScheduleInfo.getWeekDay(), cleanScheduleInfo.getSchduleName());
							}
						});
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
		listView_appointment.setOnRefreshListener(myOnRefreshListener);
		listView_appointment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(position == 0){
					return;
				}

				Intent intent = new Intent(mContext, AppointmentAddActivity.class);
				// Same one-row offset as the long press: position 1 opens appointmentdata index 0
				// for editing.
				intent.putExtra("data", appointmentdata.get(position - 1));
				startActivityForResult(intent, RESULT_CODE_EDIT);
			}
		});


		listView_appointment.setAdapter(appointmentAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case RESULT_CODE_ADD:
					try{
						// A missing result intent or missing extras raises a NullPointerException,
						// which the catch below only prints.
						CleanScheduleInfo appointment = ((CleanScheduleInfo)data.getExtras().get("data"));
						if(appointment != null){
							String id = appointment.getSchduleName();
							int position = -1;
							if(appointmentdata != null){
								// Schedules are matched by name, with the loop keeping the last
								// match; any match means the name is taken, so nothing is added.
								for(int i=0;i<appointmentdata.size(); i++){
									if(id.equals(appointmentdata.get(i).getSchduleName())){
										position=i;
									}
								}
							}
							if(position == -1){
								freshdata(appointment);
							}else{
								InteractivePrompt.tip(mContext, getString(R.string.Time_exist));
							}
						}
					}catch(NullPointerException e){
						e.printStackTrace();
					}
					break;
				case RESULT_CODE_EDIT:
					try{
						CleanScheduleInfo appointment = ((CleanScheduleInfo)data.getExtras().get("data"));
						String id = null;
						if(appointment != null){
							id = appointment.getSchduleName();
							int position = -1;
							// Every entry with the returned name is replaced in place by the
							// edited schedule before the adapter is refreshed.
							for(int i=0;i<appointmentdata.size(); i++){
								if(id.equals(appointmentdata.get(i).getSchduleName())){
									position=i;
									Collections.replaceAll(appointmentdata, appointmentdata.get(i), appointment);
								}
							}
							if(position != -1){
								appointmentAdapter.replaceAll(appointmentdata);
							}
						}
					}catch(NullPointerException e){
						e.printStackTrace();
					}
					try{
						// A "removeId" extra names a schedule to drop, and the last row with that
						// name is removed.
						String id = (String) data.getExtras().get("removeId");
						if(id != null){
							int position = -1;
							for(int i=0;i<appointmentdata.size(); i++){
								if(id.equals(appointmentdata.get(i).getSchduleName())){
									position=i;
								}
							}
							if(position != -1){
								freshdataRemove(position);
							}
						}
					}catch(NullPointerException e){
						e.printStackTrace();
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Used only for postDelayed; it is created on the UI thread, so the delayed work runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	PullToRefreshListView.OnRefreshListener myOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (deebotManager != null) {
				deebotManager.getCleanSchdule();
				// The refresh indicator closes after a fixed 2000 ms with the current time,
				// whether or not the new list has arrived; the rows themselves change in
				// onGetSchdules.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView_appointment
								.onRefreshComplete(getString(R.string.pull_to_refresh_update)
										+ DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
						listView_appointment.setSelection(0);
					}
				}, 2 * 1000);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Pending rows from before the pause are dropped, so a reply on the new connection cannot
		// change a stale row.
		delPosition = -1;
		togglePosition = -1;
		isToOpen = false;
		initXmppControl();
	}

	@Override
	protected void onPause() {
		// The connection is closed on every pause and reopened in onResume.
		if (MyDeebotManager.getInstance() != null) { // 关闭之前的连接
			MyDeebotManager.getInstance().close();
		}
		super.onPause();
	}

	/**
	 * Orders schedules by hour, then minute; equal times, or a null on either side, compare as 0.
	 */
	class ComparatorTime implements Comparator<CleanScheduleInfo> {

		@Override
		public int compare(CleanScheduleInfo cleanScheduleInfo1, CleanScheduleInfo cleanScheduleInfo2) {
			int result = 1;
			if(cleanScheduleInfo1 != null && cleanScheduleInfo2 != null){
				int beginHour1 = cleanScheduleInfo1.getHour();
				int beginMinute1 = cleanScheduleInfo1.getMinute();

				int beginHour2 = cleanScheduleInfo2.getHour();
				int beginMinute2 = cleanScheduleInfo2.getMinute();
				if (beginHour1 == beginHour2 && beginMinute1 == beginMinute2) {
					result = 0;
				} else if (!(beginHour1 > beginHour2 || (beginHour1 == beginHour2 && beginMinute1 >= beginMinute2))) {
					result = -1;
				}
			}else{
				result = 0;
			}
			return result;
		}
	}
}
