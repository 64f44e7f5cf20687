/*
 * Remote-controls a cleaning robot through a DeebotManager obtained from MyDeebotManager. Taps
 * send direction moves, clean modes, return-to-charge and suction speed. Replies arrive in
 * absListener, which updates the status text, battery, schedule icon, warnings and map. On resume
 * the activity queries status once, then re-asks every 3 s for any reply still missing, giving up
 * after three ticks; an open picture popup polls map data every 70 s. lastCmd, curStartStatue and
 * windPowerCmd are shared by click handlers and callbacks and decide which stop call is sent. Map
 * data arrives as hex chunks that are decoded into 16 tiles of 60x60 and stitched into a 240x240
 * grid in ColorBean.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.cleanpicture.ColorBean;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.AnimationUtil;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.dbdao.OperationLog;
import com.elnolor.ecosphere.dbdao.OperationLogDao;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.manager.device.DeebotManager.CleanSpeed;
import com.elnolor.ecosphere.manager.device.DeebotManager.CleanType;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.LocationUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.adapter.MyPagerAdapter;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;
import com.elnolor.ecosphere.xianbot.entity.OperationLogList;
import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own clicks: every button wired in initializes_Ccomponent passes this activity as its
 * listener, so all taps go through onClick.
 */
public class ControllerActivity extends CommonActivity implements OnClickListener {
	private static final String TAG = ControllerActivity.class.getName();
	private ViewPager mPager;// 页卡内容
    private List<View> listViews; // Tab页面列表
    private Context mContext;
	private TextView pauseRD=null;
	/**
	 * When true, tapping the pause button starts automatic cleaning; when false, the tap stops the
	 * current command. setStartBtn sets it true with the pause drawable, and setStartStatue or
	 * stop set it false with the start drawable.
	 */
	private boolean curStartStatue=true;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so each start method builds a new Timer
	 * after the stop method has nulled the old one.
	 */
	private Timer timer,timer_picture;
	/**
	 * Picks the stop call in stop(), onPause and clickOrder; PAUSE means no command is running.
	 */
	private Command lastCmd=Command.PAUSE;/**当前进行的指令*/
	/**
	 * Either STANDARD or STRONG; controllerOrder turns it into CleanSpeed for every device type
	 * except TUOJI.
	 */
	private Command windPowerCmd=Command.STANDARD;
	/**
	 * Maps each Command to its button so the code can check or animate a button by command;
	 * modelMap stays empty on TUOJI, which has no speed page.
	 */
	private Map<Command, RadioButton> directionMap=new HashMap<Command, RadioButton>();
	private Map<Command, RadioButton> actionMap=new HashMap<Command, RadioButton>();
	private Map<Command, RadioButton> modelMap=new HashMap<Command, RadioButton>();
	private TextView current_statue_tv;
	private TextView battery_tv;
	private TextView stand_electricity;
	private TextView low_electricity;
	private TextView warm_tip;
	private ImageView alarm_tip;
	private RadioButton radio_pic;
	private TimerTask getInfoTask,getTask_picture;
	private DeebotManager deebotManager;
	private LinearLayout checkedLL;
	private OperationLog operationLog;
	private OperationLogDao operationDao;
	/**
	 * Each flag is set true by its absListener callback; MyTimeTask re-requests only the ones
	 * still false, and onResume clears all four.
	 */
	private boolean batteryed,chargerStatused,cleanScheduleInfosed,onGetCleanReported;
	private ConnectionChangeReceiver myReceiver_net;
	/**
	 * Set in onCreate before initializes_Ccomponent, because the pager pages and speed buttons
	 * depend on it.
	 */
	boolean isTuoji=false;
	/**
	 * Counts MyTimeTask ticks since the last resume; polling stops once it reaches 3.
	 */
	private int count_getStatue=0;
	/**
	 * Last status string shown; it is matched against AUTO_CLEAN or SINGLE_ROOM to decide what the
	 * picture popup shows, and empty means no status has been settled yet.
	 */
	private String currentStatueStr;
	/**
	 * 绘制地图开始
	 */
	private ColorBean colorBean=ColorBean.getInstantiation();
	/**
	 * Collects the hex parts of one map tile across onGetCleanPicture calls; a part with index
	 * "01" starts a new tile.
	 */
	private String stringSumLen="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device type must be known before the layout is built, since a TUOJI gets one page
		// and no speed control.
		if(MyDeebotManager.DeviceType.TUOJI == MyDeebotManager.getInstance().getDeviceType()){
			isTuoji=true;
		}else{
			isTuoji=false;
		}
		setContentView(R.layout.controller);
		initializes_Ccomponent();
		registerNetReceiver();
		LocationUtil.getInstance().getCity(getApplicationContext());
		// The DAO is fetched after the views are wired; setOperLog checks it for null before use.
		operationDao = ((GlobalApplication) getApplication())
				.getDaoSession().getOperationLogDao();
	}
	/**
	 * Paired with unregisterNetReceiver in onDestroy; the receiver only shows a no-network tip.
	 */
	private void registerNetReceiver(){
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver_net = new ConnectionChangeReceiver();
		registerReceiver(myReceiver_net, filter);
	}
	private void unregisterNetReceiver(){
		// Nulling the field after unregistering stops a second call from unregistering again,
		// which Android rejects with an exception.
		if(myReceiver_net !=null){
			unregisterReceiver(myReceiver_net);
			myReceiver_net=null;
		}
	}
	/**
	 * 启动获取清扫图片任务
	 */
	private void startGetPic(){
		// Cancels any previous poll first, so only one picture timer runs at a time.
		stopGetPic();
		if(getTask_picture==null){
			// A TimerTask can be scheduled only once, so a fresh task is built after stopGetPic
			// has discarded the old one.
			getTask_picture=new PicTimeTask();
		}else{
			getTask_picture.cancel();
		}
		if(deebotManager!=null)
			deebotManager.getCleanPicture();
		if(timer_picture!=null){
			// With delay 0 the task also requests right away, then every 70000 ms, that is every
			// 70 s.
			timer_picture.schedule(getTask_picture, 0, 70000);
		}else{
			timer_picture=new Timer();
			timer_picture.schedule(getTask_picture, 0, 70000);
		}
	}

	/**
	 * 停止获取清扫图片的任务
	 */
	private void stopGetPic(){
		// Both are nulled so startGetPic builds new ones.
		if(timer_picture!=null){
			timer_picture.cancel();
			timer_picture=null;
		}
		if(getTask_picture!=null){
			getTask_picture.cancel();
			getTask_picture=null;
		}
	}

	public void initXmppControl(){
	    // Replies to the five queries below come back through absListener; when no manager is
	    // returned nothing is asked and no polling starts.
	    deebotManager  = MyDeebotManager.getInstance().initDeebotManager(mContext, absListener);
		if(deebotManager!=null){
			deebotManager.getChargeStatus();
			deebotManager.getCleanStatus();
			deebotManager.getBattery();
			deebotManager.getCleanSchdule();
			deebotManager.syncTime();
			startGetStatue();
		}
	}
	private void startGetStatue(){
		// Restarts polling from a clean state; the first retry comes 3 s after this call, then
		// every 3 s.
		stopGet();
		if(getInfoTask==null){
			getInfoTask=new MyTimeTask();
		}else{
			getInfoTask.cancel();
		}
		if(timer!=null){
			timer.schedule(getInfoTask, 3000, 3000);
		}else{
			timer=new Timer();
			timer.schedule(getInfoTask, 3000, 3000);
		}
	}
	/**
	 * 停止获取状态
	 */
	private void stopGet(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(getInfoTask!=null){
			getInfoTask.cancel();
			getInfoTask=null;
		}
	}
	private void initValue() {
		// Puts the "not got value" placeholder in the status text; clickOrder treats that text
		// like IDLE.
		if(current_statue_tv!=null)
		current_statue_tv.setText(getString(R.string.Did_not_get_to_the_value));
		if(current_statue_tv!=null)
		current_statue_tv.setText(getString(R.string.Did_not_get_to_the_value));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the counter and the four flags lets the retry poll run again for up to three
		// ticks after each resume.
		count_getStatue=0;
		// An empty status lets the charger and clean-report callbacks fall back to IDLE once both
		// have replied.
		currentStatueStr="";
		batteryed=false;
		cleanScheduleInfosed=false;
		chargerStatused=false;
		onGetCleanReported=false;
		initValue();
		stopDirectionAnim();
		initXmppControl();
		// an open picture popup polls again, as onPause stopped it
		if(findViewById(R.id.pop_cleanpicture).getVisibility()==View.VISIBLE){
			startGetPic();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Both polls stop while the screen is hidden; onResume restarts them through
		// initXmppControl.
		stopGet();
		stopGetPic();
		// A running direction move is stopped so the robot does not keep driving while the screen
		// is away.
		if((lastCmd==Command.BACKWARD || lastCmd==Command.FORWARD || lastCmd==Command.LEFT || lastCmd==Command.RIGHT) && deebotManager!=null){
			deebotManager.moveStopStraight();
			stopDirectionAnim();
			setStartBtn();
		}
		if(MyDeebotManager.getInstance()!=null){
			// The connection is closed on every pause and rebuilt by initXmppControl on resume.
			MyDeebotManager.getInstance().close();
		}
	}
	/**
	 * 记录操作
	 * @param OperationType
	 */
	private void setOperLog(String OperationType) {
		if(IfNetworkConnection.ifNetworkConnection(mContext)){
			if(islocalAccount())
				return;
			// Stays empty if the package lookup fails.
			String versionName = "";
	        try {
	            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName ;
	        } catch (NameNotFoundException e) {
	        	e.printStackTrace(System.err);
	        }
			// The robot type is a string resource id; 0 yields an empty type.
			int robotType = MyDeebotManager.getInstance().getRobotType();
			String robotTypeStr = "";
			if(robotType != 0){
				robotTypeStr = getString(robotType);
			}
			operationLog = new OperationLog(GlobalInfo.getInstance().getUserId(),
					robotTypeStr,
					MyDeebotManager.getInstance().getJid(), OperationType,
					LocationUtil.getInstance().getProvince(),
					LocationUtil.getInstance().getCity(),
					LocationUtil.getInstance().getAREA(), "1", versionName,
					StringUtils.toDate(new Date()), "");
			if(operationDao!=null){
				operationDao.insert(operationLog);
				QueryBuilder<OperationLog> qb = operationDao.queryBuilder();
		        qb.where(OperationLogDao.Properties.OperationDate.lt(StringUtils.getLastDay(new Date())));
		        List<OperationLog> opers = qb.list();
		        OperationLogList_toHandle.clear();
		        OperationLogList_toHandle.addAll(operationDao.loadAll());
		        // Rows are deleted before the upload; on failure the fail callback writes them
		        // back.
		        if(OperationLogList_toHandle.size()>=30 || !ListUtils.isEmpty(opers)){
		        	operationDao.deleteAll();
		        	// a copy: the field is refilled on the next tap, and a failed upload puts these rows back
		        	final OperationLogList operationLogList=new OperationLogList(new ArrayList<OperationLog>(OperationLogList_toHandle));
		        	NetworkThread.getInstance().commitjsonObject(mContext, ((GlobalApplication) getApplication()).getmQueue(),
							Method.POST, "https://oplog.example:8082/ESTCloud/Cloud_OperationLog",new Gson().toJson(operationLogList), false, new NetworkThread.ReqCallBack() {
	        			public void success(String data) {
						}
	        			public void fail(String data) {
	        				// insertOrReplaceInTx restores the batch in one transaction, replacing
	        				// rows with the same key.
	        				operationDao.insertOrReplaceInTx(operationLogList.getOperationLog());
						}
					});
		        }
			}
		}
	}
	/**
	 * Scratch list reused by each setOperLog call; the upload works on its own copy.
	 */
	private List<OperationLog> OperationLogList_toHandle=new ArrayList<OperationLog>();
	/**
	 * Returns the controls to idle: no mode checked, no direction animation, the pause button set
	 * to start auto clean, and lastCmd PAUSE.
	 */
	private void setInitial(){
		setActionUnChecked();
		stopDirectionAnim();
		setStartBtn();
	}
	@Override
	protected void onDestroy() {
		unregisterNetReceiver();
		super.onDestroy();
	}
	/**
	 * 停止方向动画
	 */
	private void stopDirectionAnim(){
		// Each call goes to the unchecked branch of animDirection, which does not call back here.
		for (Entry<Command, RadioButton> entry : directionMap.entrySet()) {
			RadioButton rd = entry.getValue();
			animDirection(rd, false);
		}
	}
	/**
	 * 设置模式为未选中
	 */
	private void setActionUnChecked(){
		// Only the mode buttons; the speed buttons in modelMap keep their state.
		for (Entry<Command, RadioButton> entry : actionMap.entrySet()) {
			entry.getValue().setChecked(false);
		}
	}
	/**
	 * 设置未开始
	 */
	private void setStartStatue(boolean ...isPauseCmd){
		pauseRD.setBackgroundResource(R.drawable.start_selector);
		AnimationUtil.setVisibleAnim(mContext,pauseRD);
		curStartStatue=false;
		if(isPauseCmd==null || isPauseCmd.length==0){
			lastCmd=Command.PAUSE;
		}
		
	}
	/**
	 * 方向button动画的状态切换
	 *
	 * @param imageView
	 * @param isChecked
	 */
	private void animDirection(
			CompoundButton imageView,
			boolean isChecked) {
		// A checked button first clears every mode button and direction animation, so at most one
		// direction animates; the unchecked branch only restores the static selector.
		if(imageView!=null){
			if (isChecked) {
				setActionUnChecked();
				stopDirectionAnim();
				imageView
				.setBackgroundResource(R.anim.direction_anim);
				// The background set just above is the frame animation, so the cast holds here.
				AnimationDrawable anim =(AnimationDrawable) imageView.getBackground();
				anim.start();
			} else {
				imageView.setBackgroundResource(R.drawable.direction_choice_selector);
				imageView.setChecked(isChecked);
			}
		}
	}
    @Override
    public void initializes_Ccomponent(){
    	// Builds the pager pages and wires every control to onClick. Mode buttons live on page 0
    	// and speed buttons on page 1, so they are found through the inflated pages rather than
    	// the activity.
    	mContext=this;
    	mPager = (ViewPager)findViewById(R.id.vPager);
    	checkedLL=(LinearLayout)findViewById(R.id.checkedLL);
		listViews = new ArrayList<View>();
		if(isTuoji){
			listViews.add(LayoutInflater.from(getApplicationContext()).inflate(R.layout.controller_tab1, null));
			// A TUOJI has one page, so the page indicator row is hidden.
			checkedLL.setVisibility(View.INVISIBLE);
		}else{
			listViews.add(LayoutInflater.from(getApplicationContext()).inflate(R.layout.controller_tab1, null));
			listViews.add(LayoutInflater.from(getApplicationContext()).inflate(R.layout.controller_tab2, null));
		}
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
		if(!isTuoji){
			// Only the two-page layout needs its indicator kept in step with the page.
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
		directionMap.put(Command.LEFT, (RadioButton)findViewById(R.id.left));
		directionMap.put(Command.RIGHT, (RadioButton)findViewById(R.id.to_right));
		directionMap.put(Command.FORWARD, (RadioButton)findViewById(R.id.top));
		directionMap.put(Command.BACKWARD, (RadioButton)findViewById(R.id.bottom));
		for (Entry<Command, RadioButton> entry : directionMap.entrySet()) {
			RadioButton rd = entry.getValue();
			// Direction buttons react only to clicks; their checked state is driven from code by
			// animDirection.
			rd.setOnCheckedChangeListener(null);
			rd.setOnClickListener(this);
		}
		pauseRD=(TextView) findViewById(R.id.pause);
		pauseRD.setOnClickListener(this);
		actionMap.put(Command.AUTO, (RadioButton)listViews.get(0).findViewById(R.id.auto));/**自动*/
		actionMap.put(Command.BORDER, (RadioButton)listViews.get(0).findViewById(R.id.border));
		actionMap.put(Command.FIXED, (RadioButton)listViews.get(0).findViewById(R.id.fixed));
		actionMap.put(Command.CHARGE, (RadioButton)listViews.get(0).findViewById(R.id.charge));/**充电*/
		actionMap.put(Command.SINGLEROOM, (RadioButton)listViews.get(0).findViewById(R.id.singleroom));
		for (Entry<Command, RadioButton> entry : actionMap.entrySet()) {
			RadioButton rd = entry.getValue();
			rd.setOnClickListener(this);
		}
		if(!isTuoji){
			modelMap.put(Command.STANDARD, (RadioButton)listViews.get(1).findViewById(R.id.standard));
			modelMap.put(Command.STRONG, (RadioButton)listViews.get(1).findViewById(R.id.strong));
			for (Entry<Command, RadioButton> entry : modelMap.entrySet()) {
				RadioButton rd = entry.getValue();
				rd.setOnClickListener(this);
			}
		}
		current_statue_tv=(TextView) findViewById(R.id.current_statue);
		battery_tv=(TextView) findViewById(R.id.battery);
		stand_electricity=(TextView)findViewById(R.id.stand_electricity);
		low_electricity=(TextView)findViewById(R.id.low_electricity);
		warm_tip=(TextView)findViewById(R.id.warm_tip);
		alarm_tip=(ImageView) findViewById(R.id.alarm_tip);
		// Shown only by onGetSchdules once an enabled schedule is reported.
		alarm_tip.setVisibility(View.INVISIBLE);
		alarm_tip.setOnClickListener(this);
		radio_pic=(RadioButton) findViewById(R.id.picture);
		radio_pic.setVisibility(View.GONE);
		/**本地账号可手动切换连接主机通信的服务器地址**/
		if(islocalAccount())
			findViewById(R.id.titleContent).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// For the local account only, tapping the title opens a choice dialog whose
					// selection sends HOST_ADDRESS to the manager as the device address.
					new DialogHelper(mContext)
					.show_Dialog_choice("切到主机通信的服务器地址", HOST_ADDRESS, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(deebotManager!=null)
								deebotManager.setDeviceIp(HOST_ADDRESS);
						}
					});
				}
			});
    }
    // the host's address on the robots' network; the setting ecosphere.hostAddress points it elsewhere
    private static final String HOST_ADDRESS = System.getProperty("ecosphere.hostAddress", "203.0.113.10");
    private boolean islocalAccount(){
    	// A missing account yields false.
    	AccountInfo accountInfo = GlobalInfo.getInstance().getAccountInfo();
    	return accountInfo != null && "test".equals(accountInfo.getUserName()) && "123456".equals(accountInfo.getPassword());
    }

	/**
	 * 后退
	 *
	 * @param v
	 */
	public void back(View v) {
		// Finishes with no enter animation and a slide-out-to-the-right exit.
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	@Override
	public void onBackPressed() {
		// An open picture popup takes the back press first: it is closed and its poll stopped
		// instead of leaving the screen.
		if(findViewById(R.id.pop_cleanpicture).getVisibility()==View.VISIBLE){
			radio_pic.setChecked(false);
			stopGetPic();
			findViewById(R.id.pop_cleanpicture).setVisibility(View.GONE);
		}else{
			finish();
			overridePendingTransition(0, android.R.anim.slide_out_right);
		}
	}
	/**
	 * 标题栏的 右边button
	 *
	 * @param v
	 */
	public void title_right(View v) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	/**
	 * 三段初始界面 - 完成视图
	 *
	 * @param v
	 */
	public void distribution_network_nextstep(View v) {
		startActivity(new Intent(this, DistributionNetwork2Activity.class));
	}

	@Override
	public void onClick(View v) {
		// Each control records a fixed operation code through setOperLog before acting.
		switch (v.getId()) {
		case R.id.alarm_tip:
			startActivity(new Intent(this, AppointmentActivity.class));
			break;
		case R.id.picture:
			// The popup opens either way; its title shows the live status only when both lastCmd
			// and the reported status agree on auto or single-room cleaning.
			boolean auto=lastCmd==Command.AUTO && getString(R.string.AUTO_CLEAN).equals(currentStatueStr);
			boolean singleRoom=lastCmd==Command.SINGLEROOM && getString(R.string.SINGLE_ROOM).equals(currentStatueStr);
			if(auto || singleRoom){
				findViewById(R.id.pop_cleanpicture).setVisibility(View.VISIBLE);
				AnimationUtil.showPicture(mContext,v, findViewById(R.id.pop_cleanpicture));
				findViewById(R.id.pop_cleanpicture).setOnClickListener(this);
				((TextView) findViewById(R.id.finish_clean)).setText(getString(R.string.cleanStatue) + currentStatueStr);
				startGetPic();
			}else{
				findViewById(R.id.pop_cleanpicture).setVisibility(View.VISIBLE);
				AnimationUtil.showPicture(mContext,v, findViewById(R.id.pop_cleanpicture));
				findViewById(R.id.pop_cleanpicture).setOnClickListener(this);
				((TextView) findViewById(R.id.finish_clean)).setText(getString(R.string.finishcleanStatue) + getString(R.string.clean));
				startGetPic();
			}
			break;
		case R.id.to_right:
			setOperLog("05");
			operDirection((RadioButton)v,Command.RIGHT);
			break;
		case R.id.bottom:
			setOperLog("03");
			operDirection((RadioButton)v,Command.BACKWARD);
			break;
		case R.id.left:
			setOperLog("04");
			operDirection((RadioButton)v,Command.LEFT);
			break;
		case R.id.top:
			setOperLog("01");
			operDirection((RadioButton)v,Command.FORWARD);
			break;
		case R.id.pause:
			// Running state: stop whatever lastCmd names. Idle state: start automatic cleaning as
			// if the auto button had been tapped.
			if(!curStartStatue) 
			{
				if(deebotManager!=null)
				{/**就要停止上一个工作状态*/
					stop();
				}
				curStartStatue=true;
				setOperLog("06");
			}else 
			{
				
				if (curStartStatue) 
				{
					curStartStatue=false;
					// curStartStatue is cleared first so a second tap stops the clean that was
					// just started.
					clickOrder(actionMap.get(Command.AUTO),Command.AUTO);
					setOperLog("08");
				}
			}
			
			break;
		case R.id.pop_cleanpicture:
			// The popup is its own click listener, so clicks on it end here.
			Log.i(TAG, "");
			break;
		case R.id.auto:
			setOperLog("08");
			clickOrder((RadioButton)v,Command.AUTO);

			break;
		case R.id.singleroom:
			setOperLog("09");
			clickOrder((RadioButton)v,Command.SINGLEROOM);
			break;
		case R.id.border:
			setOperLog("14");
			clickOrder((RadioButton)v,Command.BORDER);

			break;
		case R.id.fixed:
			setOperLog("10");
			clickOrder((RadioButton)v,Command.FIXED);

			break;
		case R.id.charge:
			setOperLog("07");
			clickOrder((RadioButton)v,Command.CHARGE);

			break;
		case R.id.standard:
			setOperLog("15");
			toggleWind((RadioButton)v);
			break;
		case R.id.strong:
			setOperLog("16");
			toggleWind((RadioButton)v);
			break;
		case R.id.continue_pic:
			// Unchecks the picture button, stops polling and hides the popup.
			radio_pic.setChecked(false);
			stopGetPic();
			findViewById(R.id.pop_cleanpicture).setVisibility(View.GONE);
			AnimationUtil.dissPicture(mContext, radio_pic, findViewById(R.id.pop_cleanpicture));
			break;
		}
	}
	/**
	 * Keeps the two speed buttons exclusive and stores the choice. If a clean mode is running it
	 * is sent again with the new speed; for example, with lastCmd AUTO, tapping strong sends
	 * doAutoClean(STRONG). Otherwise the speed only applies to the next clean.
	 */
	private void toggleWind(RadioButton buttonView){
		boolean currentNeedOrder=false;
		for (Entry<Command, RadioButton> entry : modelMap.entrySet()) {
			RadioButton rd = entry.getValue();
			rd.setChecked(false);
		}
		buttonView.setChecked(true);
		if (lastCmd==Command.AUTO || lastCmd==Command.BORDER || lastCmd==Command.SINGLEROOM || lastCmd==Command.FIXED){
			currentNeedOrder=true;
		}
		if(buttonView.getId()==R.id.standard){
			windPowerCmd=Command.STANDARD;
			if(currentNeedOrder){
				controllerOrder(lastCmd);
			}
		}else if(buttonView.getId()==R.id.strong){
			windPowerCmd=Command.STRONG;
			if(currentNeedOrder){
				controllerOrder(lastCmd);
			}
		}

	}
	private void operDirection(RadioButton v, Command command){
		// Tapping the direction already running does nothing.
		if(lastCmd!=command){/***再次点击不起作用***/
			// A running clean or return-to-charge is stopped before the move starts.
			if(actionMap.get(lastCmd)!=null){
				if(lastCmd==Command.CHARGE ){
					if(deebotManager!=null)
						deebotManager.doStopReturnCharge();
				}else if(lastCmd == Command.AUTO || lastCmd == Command.BORDER || lastCmd == Command.FIXED || lastCmd==Command.SINGLEROOM){
					if(deebotManager!=null)
						deebotManager.doStopClean();
				}
			}
			if(current_statue_tv!=null){
				// Forward is shown as manual cleaning; the other directions show idle.
				if(command==Command.FORWARD){
					currentStatueStr=getString(R.string.MANUAL_CLEAN);
					current_statue_tv.setText(R.string.MANUAL_CLEAN);
				}else{
					currentStatueStr=getString(R.string.IDLE);
					current_statue_tv.setText(R.string.IDLE);
				}
			}
			animDirection(v, true);
			// Passing false keeps lastCmd, which controllerOrder then sets to the new direction.
			setStartStatue(false);
			controllerOrder(command);
		}
	}
	/**
	 * Maps a button id to the status string the robot would report for it; clickOrder compares it
	 * with the shown status to tell whether the tapped mode is already running.
	 */
	private String getCommandStr(int ViewId){
		String string;
		switch (ViewId) {
		case R.id.to_right:
			string = getString(R.string.IDLE);
			break;
		case R.id.bottom:
			string = getString(R.string.IDLE);
			break;
		case R.id.left:
			string = getString(R.string.IDLE);
			break;
		case R.id.top:
			string = getString(R.string.MANUAL_CLEAN);
			break;
		case R.id.auto:
			string = getString(R.string.AUTO_CLEAN);
			break;
		case R.id.singleroom:
			string = getString(R.string.SINGLE_ROOM);
			break;
		case R.id.border:
			string = getString(R.string.BORDER);
			break;
		case R.id.fixed:
			string = getString(R.string.SPOT_CLEAN);
			break;
		case R.id.charge:
			string = getString(R.string.GO_CHARGING);
			break;
		default:
			string = getString(R.string.IDLE);
			break;
		}
		
		return string;
	}
	private void clickOrder(RadioButton radioButton,Command command){
		// Tapping charge while the status already reads charging only shows a tip.
		if(getResources().getString(R.string.CHARGING).equals(current_statue_tv.getText().toString()) && radioButton.getId()==R.id.charge ){
			radioButton.setChecked(false);
			InteractivePrompt.tip(mContext, getString(R.string.ERR_NO_GO_CHARGING));
		}else{
			radioButton.setEnabled(false);
			// Same mode as the shown status: the tap acts as a toggle and stops it. For example,
			// tapping auto while the status reads auto cleaning calls stop(), which sends
			// doStopClean when lastCmd is AUTO.
			if(current_statue_tv.getText().toString().equals(getCommandStr(radioButton.getId()))){
				if(current_statue_tv.getText().toString().equals(getString(R.string.IDLE)) 
						|| current_statue_tv.getText().toString().equals(getString(R.string.Did_not_get_to_the_value))
						|| (!current_statue_tv.getText().toString().equals(getCommandStr(radioButton.getId())))){
					if(radioButton.isChecked())
						radioButton.setChecked(false);
				}
				stop();
			}else{
				// The button is left unchecked here; currentOrderStatue checks it when the robot
				// reports the mode.
				if(radioButton.isChecked())
					radioButton.setChecked(false);
				// A direction move is stopped and its animation cleared before the new mode is
				// sent.
				if(lastCmd==Command.BACKWARD || lastCmd==Command.FORWARD || lastCmd==Command.LEFT || lastCmd==Command.RIGHT){
					deebotManager.moveStopStraight();
					animDirection(directionMap.get(lastCmd), false);
				}
				controllerOrder(command);
			}
			radioButton.setEnabled(true);
		}
	}
	/**
	 * Applies a mode reported by the robot: resets the controls, checks the reported mode's button
	 * and sets lastCmd. A command missing from actionMap leaves lastCmd at PAUSE after
	 * setStartStatue(). A null windCmd, as for charging, leaves the speed untouched.
	 */
	private void currentOrderStatue(Command command,Command windCmd){
		if(command!=null){
			setActionUnChecked();
			stopDirectionAnim();
			setStartStatue();
			if(deebotManager!=null)
				deebotManager.moveStopStraightTimer();
			if(actionMap.get(command)!=null){
				actionMap.get(command).setChecked(true);
				lastCmd=command;
				if(windCmd!=null){
					// Speed buttons change only when the reported speed differs from the stored
					// one.
					if(windPowerCmd != windCmd){
						if(modelMap.get(windCmd)!=null){
							modelMap.get(windCmd).setChecked(true);
							if(windCmd == Command.STANDARD){
								modelMap.get(Command.STRONG).setChecked(false);
							}else if(windCmd == Command.STRONG){
								modelMap.get(Command.STANDARD).setChecked(false);
							}
						}
					}
					windPowerCmd=windCmd;
				}
			}
		}
	}
	/**
	 * Sends the stop call matching lastCmd and always ends with lastCmd PAUSE; for PAUSE it only
	 * puts the start drawable back.
	 */
	private void stop(){
		if(lastCmd==Command.BACKWARD || lastCmd==Command.FORWARD || lastCmd==Command.LEFT || lastCmd==Command.RIGHT){
			deebotManager.moveStopStraight();
			stopDirectionAnim();
			setStartBtn();
			if(current_statue_tv!=null)
				current_statue_tv.setText(R.string.IDLE);
		}else if(lastCmd==Command.PAUSE){
			pauseRD.setBackgroundResource(R.drawable.start_selector);
			AnimationUtil.setVisibleAnim(mContext,pauseRD);
			curStartStatue=false;
		}else if(lastCmd==Command.CHARGE){
			deebotManager.doStopReturnCharge();
		}else if(lastCmd == Command.AUTO || lastCmd == Command.BORDER || lastCmd == Command.FIXED || lastCmd==Command.SINGLEROOM){
			deebotManager.doStopClean();
		}
		lastCmd=Command.PAUSE;
	}
	/**
	 * Unlike setStartStatue, this shows the pause drawable and sets curStartStatue true, so the
	 * next pause tap starts automatic cleaning.
	 */
	private void setStartBtn(){
		pauseRD.setBackgroundResource(R.drawable.pause_selector);
		AnimationUtil.setVisibleAnim(mContext,pauseRD);
		curStartStatue=true;
		lastCmd=Command.PAUSE;
	}
	/***参数:方向键控制 自动 当前位置清理 定点清理 回基座充电***/
    private enum Command{
    	/**
    	 * Directions, PAUSE for idle, and the clean modes are actions; STRONG and STANDARD are
    	 * speeds kept in windPowerCmd and modelMap.
    	 */
    	LEFT,RIGHT,FORWARD,BACKWARD,PAUSE,AUTO,BORDER,SINGLEROOM,FIXED,CHARGE,STRONG,STANDARD,CHARGEING
    }
    private void controllerOrder(Command command){
    	// Cancels the status poll, leaving its flags as they are; the robot's answer to the
    	// command reaches absListener.
    	stopGet();
    	// lastCmd is set before sending, so stop() and toggleWind see the new command.
    	lastCmd=command;
    	if(command==Command.LEFT){
			// 向左控制
			deebotManager.moveLeftStraight();
		}else if(command==Command.RIGHT){
			// 向右控制
			deebotManager.moveRightStraight();
		}else if(command==Command.FORWARD){
			// 向上控制
			deebotManager.moveUpStraight();
		}else if(command==Command.BACKWARD){
			// 向下控制
			deebotManager.moveDownStraight();
		}else if(command==Command.AUTO){
			// A TUOJI gets a null speed; other devices get the stored windPowerCmd as CleanSpeed,
			// the same for all four clean modes.
			if(isTuoji){
				deebotManager.doAutoClean(null);
			}else{
				if(windPowerCmd==Command.STANDARD){
					deebotManager.doAutoClean(CleanSpeed.STANDARD);
				}else{
					deebotManager.doAutoClean(CleanSpeed.STRONG);
				}
			}
		}else if(command==Command.BORDER){
			if(isTuoji){
				deebotManager.doBorderClean(null);
			}else{
				if(windPowerCmd==Command.STANDARD){
					deebotManager.doBorderClean(CleanSpeed.STANDARD);
				}else{
					deebotManager.doBorderClean(CleanSpeed.STRONG);
				}
			}
		}else if(command==Command.FIXED){
			if(isTuoji){
				deebotManager.doSpotClean(null);
			}else{
				if(windPowerCmd==Command.STANDARD){
					deebotManager.doSpotClean(CleanSpeed.STANDARD);
				}else{
					deebotManager.doSpotClean(CleanSpeed.STRONG);
				}
			}
		}else if(command==Command.CHARGE){
			deebotManager.doReturnCharge();
		}else if(command==Command.SINGLEROOM){
			if(isTuoji){
				deebotManager.doSingleRoomClean(null);
			}else{
				if(windPowerCmd==Command.STANDARD){
					deebotManager.doSingleRoomClean(CleanSpeed.STANDARD);
				}else{
					deebotManager.doSingleRoomClean(CleanSpeed.STRONG);
				}
			}
		}
    }
	
	/**
	 * Checks the indicator whose child index equals the page index. The index counts every child
	 * of checkedLL, so a child that is not a RadioButton still takes up a slot.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < checkedLL.getChildCount(); i++) {
				if (checkedLL.getChildAt(i) instanceof RadioButton) {
					((RadioButton) checkedLL.getChildAt(i)).setChecked(position == i);
				}
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}


	/**
	 * Runs on the Timer thread every 3 s. Ticks at 3, 6 and 9 s raise the counter to 3, and the
	 * tick at 12 s cancels polling; that tick still sends the requests whose flags are false.
	 */
	class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			if((batteryed && chargerStatused && cleanScheduleInfosed &&onGetCleanReported) || count_getStatue >=3){
				stopGet();
			}
			if(!batteryed){
				deebotManager.getBattery();
			}
			if(!onGetCleanReported)
				deebotManager.getCleanStatus();
			if(!chargerStatused)
				deebotManager.getChargeStatus();
			if(!cleanScheduleInfosed)
				deebotManager.getCleanSchdule();
			count_getStatue++;
		}
	}
	/**
	 * Asks for map data on each tick of the 70 s picture timer.
	 */
	class PicTimeTask extends TimerTask {
		@Override
		public void run() {
			if(deebotManager!=null)
				deebotManager.getCleanPicture();
		}
	}

	/**
	 * 回调结果的监听
	 */
	AbstractDeebotListener absListener = new AbstractDeebotListener() {
		// Lets the no-permission dialog appear only once for this listener.
		boolean permissionTiped=false;
		boolean auto,singleRoom;
		@Override
		public void onGetCleanPoint(String x1, String y1, String x2, String y2) {
			try{
				int x1_point =  Integer.parseInt(x1);
				int y1_point =  Integer.parseInt(y1);
				for(int i=0;i<150;i++){
					for(int j=0;j<150;j++){
						int X = (x1_point+i);
						int Y = (y1_point+j);
						if(X>=240){
							X=239;
						}
						if(X<0){
							X=0;
						}
						if(Y>=240){
							Y=239;
						}
						if(Y<0){
							Y=0;
						}
						colorBean.getResultMinArray()[i][j] = colorBean.getResultMaxArray()[X][Y];
					}
				}
			}catch(NumberFormatException e){
			}
		}
		@Override
		public void onGetCleanFinishPictrue(String x1, String y1, String x2,
				String y2, String worktime, String Area) {
			// A finished clean ends picture polling whether or not the popup is open.
			stopGetPic();
			auto=lastCmd==Command.AUTO && getString(R.string.AUTO_CLEAN).equals(currentStatueStr);
			singleRoom=lastCmd==Command.SINGLEROOM && getString(R.string.SINGLE_ROOM).equals(currentStatueStr);
			if((auto || singleRoom) && findViewById(R.id.pop_cleanpicture).getVisibility()==View.VISIBLE){
				((TextView) findViewById(R.id.finish_clean)).setText(currentStatueStr+getString(R.string.finishcleanStatue));
				// Only one leading zero is dropped: "05" becomes "5", while "005" becomes "05".
				if(!StringUtils.isEmpty(worktime) && worktime.length()>=1 && worktime.startsWith("0")){
					worktime = worktime.substring(1);
				}
				if(!StringUtils.isEmpty(Area) && Area.length()>=1 && Area.startsWith("0")){
					Area = Area.substring(1);
				}
				((TextView)  findViewById(R.id.cleanFinishTotalTime)).setText(String.format(getString(R.string.cleanFinishTotalTime),worktime));
				((TextView)  findViewById(R.id.cleanFamilyArea)).setText(String.format(getString(R.string.cleanFamilyArea),Area));
			}
		}
		@Override
		public void onGetCleanMiddlePictrue(String x1, String y1, String x2,
				String y2, String worktime, String Area) {
			// Mid-clean updates change only the figures that are present, and only while the popup
			// shows an auto or single-room clean.
			auto=lastCmd==Command.AUTO && getString(R.string.AUTO_CLEAN).equals(currentStatueStr);
			singleRoom=lastCmd==Command.SINGLEROOM && getString(R.string.SINGLE_ROOM).equals(currentStatueStr);
			if((auto || singleRoom) && findViewById(R.id.pop_cleanpicture).getVisibility()==View.VISIBLE){
				if(!StringUtils.isEmpty(worktime)&& worktime.length()>=1 && worktime.startsWith("0")){
					worktime = worktime.substring(1);
				}
				if(!StringUtils.isEmpty(Area) && Area.length()>=1 && Area.startsWith("0")){
					Area = Area.substring(1);
				}
				if(!StringUtils.isEmpty(worktime))
					((TextView)  findViewById(R.id.cleanFinishTotalTime)).setText(String.format(getString(R.string.cleanFinishTotalTime),worktime));
				if(!StringUtils.isEmpty(Area))
					((TextView)  findViewById(R.id.cleanFamilyArea)).setText(String.format(getString(R.string.cleanFamilyArea),Area));
			}
		}
		@Override
		public void onGetCleanPicture(String seq, String part, String index) {
			/**index为01时，重新new*/
			int[] area = new int[3600];
			if("01".equals(index)){
				stringSumLen = part;
			}else{
				stringSumLen+=part;
				String string = stringTo2String(stringSumLen);
				String[] pieces = stringToArray(string);
				for (int i = 0; i < pieces.length && i < area.length; i++) {
					area[i] = Integer.parseInt(pieces[i]);
				}
				stringSumLen = "";
				// seq 0 to 15 picks the tile; other values store nothing, but the grid is still
				// rebuilt.
				switch (Integer.parseInt(seq)) {
				case 0:
					colorBean.setArea1(area);
					break;
				case 1:
					colorBean.setArea2(area);
					break;
				case 2:
					colorBean.setArea3(area);
					break;
				case 3:
					colorBean.setArea4(area);
					break;
				case 4:
					colorBean.setArea5(area);
					break;
				case 5:
					colorBean.setArea6(area);
					break;
				case 6:
					colorBean.setArea7(area);
					break;
				case 7:
					colorBean.setArea8(area);
					break;
				case 8:
					colorBean.setArea9(area);
					break;
				case 9:
					colorBean.setArea10(area);
					break;
				case 10:
					colorBean.setArea11(area);
					break;
				case 11:
					colorBean.setArea12(area);
					break;
				case 12:
					colorBean.setArea13(area);
					break;
				case 13:
					colorBean.setArea14(area);
					break;
				case 14:
					colorBean.setArea15(area);
					break;
				case 15:
					colorBean.setArea16(area);
					break;
				default:
					break;
				}
				minArrayToMaxArray();
			}
		}
		@Override
		public void onGetBattery(int battery) {
			batteryed=true;
			battery_tv.setText(battery+"%");
			// 10 percent or less shows the low-battery icon; 11 shows the normal one.
			if (battery<=10) {
				stand_electricity.setVisibility(View.GONE);
				low_electricity.setVisibility(View.VISIBLE);
			} else {
				stand_electricity.setVisibility(View.VISIBLE);
				low_electricity.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNoUsePermission() {
		}

		@Override
		public void onGetChargerStatus(DeebotInfo.ChargerStatus chargerStatus) {
			if(chargerStatus.ordinal()== DeebotInfo.ChargerStatus.UNKOWN.ordinal() && !StringUtils.isEmpty(currentStatueStr)){
				
			}
			if(chargerStatus.ordinal()== DeebotInfo.ChargerStatus.IDLE.ordinal() && !StringUtils.isEmpty(currentStatueStr) && chargerStatused){
					if(lastCmd==Command.AUTO || lastCmd==Command.SINGLEROOM || lastCmd==Command.BORDER || lastCmd==Command.FIXED ){
						return;
					}else{
						// After a direction move the status follows that move; otherwise the
						// controls are reset to idle.
						if(directionMap.get(lastCmd)!=null){
							if(lastCmd==Command.FORWARD){
								current_statue_tv.setText(R.string.MANUAL_CLEAN);
							}else{
								current_statue_tv.setText(R.string.IDLE);
							}
						}else{
							current_statue_tv.setText(R.string.IDLE);
							setInitial();
						}
					}
			}
			if(chargerStatus.ordinal()== DeebotInfo.ChargerStatus.CHARGING.ordinal()){
				currentStatueStr=getString(R.string.CHARGING);
				current_statue_tv.setText(R.string.CHARGING);
				setInitial();
			}
			if(chargerStatus.ordinal()== DeebotInfo.ChargerStatus.GO_CHARGING.ordinal()){
				stopGetPic();
				currentStatueStr=getString(R.string.GO_CHARGING);
				current_statue_tv.setText(R.string.GO_CHARGING);
				currentOrderStatue(Command.CHARGE, null);
			}
			chargerStatused = true;
			// Once both the charger and clean reports have arrived with no status set, the screen
			// settles on IDLE.
			if(onGetCleanReported && chargerStatused && StringUtils.isEmpty(currentStatueStr)){
				currentStatueStr=getString(R.string.IDLE);
				current_statue_tv.setText(R.string.IDLE);
				setInitial();
			}
		}
		@Override
		public void onFailBackCharegeForBorderClean() {//沿边后无法回座
			InteractivePrompt.tip(mContext, getString(R.string.FailBackCharegeForBorderClean));
			// Resets the pause button to its start drawable with lastCmd PAUSE.
			setStartStatue();
		}
		@Override
		public void onFailToFindChargeSlot() {
			InteractivePrompt.tip(mContext, getString(R.string.Looking_for_charging_failure));
			setStartStatue();
		}

		@Override
		public void onGetSchdules(
				ArrayList<CleanScheduleInfo> cleanScheduleInfos) {
			cleanScheduleInfosed = true;
			// The alarm icon shows only when ListUtils.getPointList finds a schedule with isOn
			// true.
			if(!ListUtils.isEmpty(cleanScheduleInfos) && !ListUtils.isEmpty(ListUtils.getPointList("isOn", true, cleanScheduleInfos))){
				alarm_tip.setVisibility(View.VISIBLE);
			}else{
				alarm_tip.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onGetCleanReport(CleanType cleantype,
				CleanSpeed cleanSpeed) {
			// Each clean mode sets the status text and syncs the mode and speed buttons through
			// setOrderStatue.
			if(cleantype==CleanType.AUTO){// 自动模式
				currentStatueStr=getString(R.string.AUTO_CLEAN);
				current_statue_tv.setText(R.string.AUTO_CLEAN);
				setOrderStatue(Command.AUTO,cleanSpeed);
			}else if(cleantype==CleanType.BORDER){/**沿边模式*/
				currentStatueStr=getString(R.string.BORDER);
				current_statue_tv.setText(R.string.BORDER);
				setOrderStatue(Command.BORDER,cleanSpeed);
			}else if(cleantype==CleanType.LEFT){/**人工遥控*/
			} else if(cleantype==CleanType.SINGLE_ROOM){/***除尘模式 单间清扫***/
				currentStatueStr=getString(R.string.SINGLE_ROOM);
				current_statue_tv.setText(R.string.SINGLE_ROOM);
				setOrderStatue(Command.SINGLEROOM,cleanSpeed);
			}else if(cleantype==CleanType.SPOT || cleantype==CleanType.SOPT_AREA){
				currentStatueStr=getString(R.string.SPOT_CLEAN);
				current_statue_tv.setText(R.string.SPOT_CLEAN);
				setOrderStatue(Command.FIXED,cleanSpeed);
			}else if(cleantype==CleanType.STOP){/***机器在那里待命**/
				// STOP and PAUSE change the screen only after an earlier clean report, so the
				// first report after resume does not reset the controls.
				if(onGetCleanReported){
					current_statue_tv.setText(R.string.STOP);
					stopGetPic();
					// A stop during a direction move keeps that direction animated and lastCmd
					// unchanged.
					if(directionMap.get(lastCmd)!=null){
						if(lastCmd==Command.FORWARD){
							current_statue_tv.setText(R.string.MANUAL_CLEAN);
						}
						animDirection(directionMap.get(lastCmd),true);
						setStartStatue(false);
					}else{
						setInitial();
					}
				}
				if(findViewById(R.id.pop_cleanpicture).getVisibility()==View.VISIBLE){
					((TextView) findViewById(R.id.finish_clean)).setText(currentStatueStr+getString(R.string.finishcleanStatue));
				}
			}else if(cleantype==CleanType.PAUSE){/**暂停*/
				if(onGetCleanReported){
					current_statue_tv.setText(R.string.PAUSE);
					setInitial();
				}
			}else if(cleantype==CleanType.BUILDING){/**机器在建图*/
			}else if(cleantype==CleanType.UNKNOWN){/**未知状态*/
			}
			// Set after the branches above, so the STOP and PAUSE checks see the value from before
			// this report.
			onGetCleanReported = true;
			if(onGetCleanReported && chargerStatused && StringUtils.isEmpty(currentStatueStr)){
				currentStatueStr=getString(R.string.IDLE);
				current_statue_tv.setText(R.string.IDLE);
				setInitial();
			}
		}
		// Any speed other than STRONG, null included, is shown as STANDARD.
		private void setOrderStatue(Command commandOrder, CleanSpeed cleanSpeed){
			if(cleanSpeed == CleanSpeed.STRONG){
				currentOrderStatue(commandOrder, Command.STRONG);
			}else{
				currentOrderStatue(commandOrder, Command.STANDARD);
			}
		}

		@Override
		public void onGetErrMessage(final String errNo,
				String errMsg) {
			// "100" hides the warning, "101" to "111" show their warning strings, and "5" opens
			// the one-time permission dialog. Other codes leave the warning as it is, and an empty
			// code hides it.
			if(!StringUtils.isEmpty(errNo)){
				if("100".equals(errNo)){
					warm_tip.setVisibility(View.INVISIBLE);
				}else if("101".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.warning_batterylow));
				}else if("102".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.warning_hostHang));
				}else if("103".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.warning_wheelAbnormal));
				}else if("104".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.warning_downSensorAbnormal));
				}else if("105".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.warning_stuck));
				}else if("106".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.warning_sideBrushExhausted));
				}else if("107".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.DustCaseHeapExhausted));
				}else if("108".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.WARN_SIDEABNORMAL));
				}else if("109".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.WARN_ROLLABNORMAL));
				}else if("110".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.WARN_NODUSTBOX));
				}else if("111".equals(errNo)){
					warm_tip.setVisibility(View.VISIBLE);
					warm_tip.setText(getString(R.string.WARN_BUMP_ABNORMAL));
				}else if("5".equals(errNo)){/**没有权限*/
					if(!permissionTiped){
						permissionTiped=true;
						String machineName="";
						// The machine name comes from the device type and stays empty for types
						// not listed.
						if(MyDeebotManager.DeviceType.TUOJI == MyDeebotManager.getInstance().getDeviceType()){
							machineName=getString(R.string.DW700);
						}else if(MyDeebotManager.DeviceType.XIANBOT == MyDeebotManager.getInstance().getDeviceType()){
							machineName=getString(R.string.DG710);
						}else if(MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType() || MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()){
							machineName=getString(R.string.DA611);
						}else if(MyDeebotManager.DeviceType.DG711 == MyDeebotManager.getInstance().getDeviceType()){
							machineName=getString(R.string.DG711);
						}
							else if(MyDeebotManager.DeviceType.DM86G == MyDeebotManager.getInstance().getDeviceType()){
							machineName=getString(R.string.DM86G);
						}
						AnimationDialog.getInstance().errTip(getString(R.string.SMARTCONFIG_POP_HINT01), String.format(getString(R.string.tips_permission), machineName), getString(R.string.I_KONW), mContext, new OnClickListener() {
							public void onClick(View v) {
								// The dialog button closes this screen.
								if(mContext instanceof Activity)
									((Activity) mContext).finish();
							}
						});
					}
				}
			}else{
				warm_tip.setVisibility(View.INVISIBLE);
			}
		}
	};
	/**
	 * Same window copy as the listener's onGetCleanPoint, for calls from outside the activity.
	 */
	public void setCleanPoint(String x1, String y1, String x2, String y2) {
		try{
			int x1_point =  Integer.parseInt(x1);
			int y1_point =  Integer.parseInt(y1);
			for(int i=0;i<150;i++){
				for(int j=0;j<150;j++){
					int X = (x1_point+i);
					int Y = (y1_point+j);
					if(X>=240){
						X=239;
					}
					if(X<0){
						X=0;
					}
					if(Y>=240){
						Y=239;
					}
					if(Y<0){
						Y=0;
					}
					colorBean.getResultMinArray()[i][j] = colorBean.getResultMaxArray()[X][Y];
				}
			}
		}catch(NumberFormatException e){
		}
	}
	/**
	 * Same tile assembly as the listener's onGetCleanPicture; both use the shared stringSumLen
	 * buffer.
	 */
	public void setCleanPicture(String seq, String part, String index) {
		int[] area = new int[3600];
		if("01".equals(index)){
			stringSumLen = part;
		}else{
			stringSumLen+=part;
			String string = stringTo2String(stringSumLen);
			String[] pieces = stringToArray(string);
			for (int i = 0; i < pieces.length && i < area.length; i++) {
				area[i] = Integer.parseInt(pieces[i]);
			}
			stringSumLen = "";
			switch (Integer.parseInt(seq)) {
			case 0:
				colorBean.setArea1(area);
				break;
			case 1:
				colorBean.setArea2(area);
				break;
			case 2:
				colorBean.setArea3(area);
				break;
			case 3:
				colorBean.setArea4(area);
				break;
			case 4:
				colorBean.setArea5(area);
				break;
			case 5:
				colorBean.setArea6(area);
				break;
			case 6:
				colorBean.setArea7(area);
				break;
			case 7:
				colorBean.setArea8(area);
				break;
			case 8:
				colorBean.setArea9(area);
				break;
			case 9:
				colorBean.setArea10(area);
				break;
			case 10:
				colorBean.setArea11(area);
				break;
			case 11:
				colorBean.setArea12(area);
				break;
			case 12:
				colorBean.setArea13(area);
				break;
			case 13:
				colorBean.setArea14(area);
				break;
			case 14:
				colorBean.setArea15(area);
				break;
			case 15:
				colorBean.setArea16(area);
				break;
			default:
				break;
			}
			minArrayToMaxArray();
		}
	}
	/**
	 * 字符串转换成二进制字符串
	 * @param string
	 * @return
	 */
	public String stringTo2String(String string){
		// Converts two hex digits at a time into eight bits, so an odd last digit is dropped:
		// "A1F" gives "10100001". A non-hex digit throws NumberFormatException from
		// hexString2binaryString.
		int len = string.length();
		  StringBuffer buffer = new StringBuffer();
		for(int i=0;i<len/2;i++){
			buffer.append(hexString2binaryString(""+string.charAt(i*2)+string.charAt(i*2+1)));
		}
		return buffer.toString();
	}
	/**
	 * 16进制转2进制
	 */
	public String hexString2binaryString(String hexString){
		String bString = null;
		if (hexString == null)
			return null;
		bString = "";
		for (int i = 0; i < hexString.length(); i++) {
			// Pads to at least four bits and keeps the last four: digit 1 gives "00001", kept as
			// "0001".
			String tmp = "0000"+Integer.toBinaryString(Integer.parseInt(hexString.substring(i,i+1),16));
			bString += tmp.substring(tmp.length()-4);
		}
		return bString;
	}
	/**
	 * 
	 * 字符串拆分成数字形式放入数组
	 * @param str
	 * @return
	 */
	private String[] stringToArray(String str){
		// Splits into two-character strings and drops an odd last character; "10100001" gives
		// "10", "10", "00", "01".
		int len = str.length();
		String[] stringArray = new String[len/2];
		for(int i=0;i<len/2;i++){
			stringArray[i] = ""+str.charAt(i*2)+str.charAt(i*2+1);
		}
		return stringArray;
	}
	/**
	 * 把最小的地图数组赋值给真正的地图数组
	 */
	public void minArrayToMaxArray(){
		// Rebuilds the whole grid from the 16 tiles: row block i/60 and column block j/60 choose
		// tile 4*(i/60) + j/60 + 1, at index (i%60)*60 + j%60. Example: i = 70, j = 130 reads
		// area7 at 10*60 + 10 = 610.
		int[][] resultArray =  colorBean.getResultMaxArray();
		for(int i = 0;i<240;i++){
			for(int j = 0;j<240;j++){
				//第一列
				if(i>=0&&i<60){
					if(j>=0&&j<60){
						resultArray[i][j] = colorBean.getArea1()[i*60+j];
					}else if (j>=60&&j<120) {
						resultArray[i][j] = colorBean.getArea2()[i*60+(j-60)];
					}else if(j>=120&&j<180){
						resultArray[i][j] = colorBean.getArea3()[i*60+(j-120)];
					}else if(j>=180&&j<240){
						resultArray[i][j] = colorBean.getArea4()[i*60+(j-180)];
					}
				}
				//第二列
				else if(i>=60&&i<120){
					if(j>=0&&j<60){
						resultArray[i][j] = colorBean.getArea5()[(i-60)*60+j];
					}else if (j>=60&&j<120) {
						resultArray[i][j] = colorBean.getArea6()[(i-60)*60+(j-60)];
					}else if(j>=120&&j<180){
						resultArray[i][j] = colorBean.getArea7()[(i-60)*60+(j-120)];
					}else if(j>=180&&j<240){
						resultArray[i][j] = colorBean.getArea8()[(i-60)*60+(j-180)];
					}
				}
				//第三列
				else if(i>=120&&i<180){
					if(j>=0&&j<60){
						resultArray[i][j] = colorBean.getArea9()[(i-120)*60+j];
					}else if (j>=60&&j<120) {
						resultArray[i][j] = colorBean.getArea10()[(i-120)*60+(j-60)];
					}else if(j>=120&&j<180){
						resultArray[i][j] = colorBean.getArea11()[(i-120)*60+(j-120)];
					}else if(j>=180&&j<240){
						resultArray[i][j] = colorBean.getArea12()[(i-120)*60+(j-180)];
					}
				}
				//第四列
				else if(i>=180&&i<240){
					if(j>=0&&j<60){
						resultArray[i][j] = colorBean.getArea13()[(i-180)*60+j];
					}else if (j>=60&&j<120) {
						resultArray[i][j] = colorBean.getArea14()[(i-180)*60+(j-60)];
					}else if(j>=120&&j<180){
						resultArray[i][j] = colorBean.getArea15()[(i-180)*60+(j-120)];
					}else if(j>=180&&j<240){
						resultArray[i][j] = colorBean.getArea16()[(i-180)*60+(j-180)];
					}
				}
			}
		}
		// The rows were written in place, so this hands back the same array that was fetched.
		colorBean.setResultMaxArray(resultArray);
		resultArray = null;
	}
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every connectivity broadcast and only warns when the network is lost;
			// regaining it shows nothing.
			if(mContext!= null && !IfNetworkConnection.ifNetworkConnection(mContext)){//没有网络
				InteractivePrompt.tip(mContext,getString(R.string.net_not_conned));
			}
		}
	}
}
