/*
 * Shows the robot's cleaning records in a list, newest first. Each resume builds a device manager
 * with absListener and asks it for the records. Every record that onGetRecord receives is added to
 * logdata, the list is re-sorted with ComparatorDate, and showView rebuilds the adapter. A
 * progress dialog covers the wait and closes on the first answer or after two seconds. Pausing
 * closes the manager and clears deebotManager so the next resume reloads everything.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.FileToSD;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.manager.device.CleanRecord;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuListView;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作记录
 * 
 */
public class WorkLogActivity extends CommonActivity {

	private Context mContext;
	private RequestQueue mQueue;
	// 获取记录的标示
	private boolean getAction = false;
	private SwipeMenuListView listView_log;
	private QuickAdapter<CleanRecord> mAdapter;
	/**
	 * Null means no answer yet and keeps the list hidden; the first non-null record turns it into
	 * a list, and it is reset to null before each new request.
	 */
	private List<CleanRecord> logdata;
	private TextView usernone;
	/**
	 * 战神使用
	 */
	private LinearLayout recordListLayout;
	private View view;

	private DeebotManager deebotManager;
	private TimeoutTimer timeoutTimer = new TimeoutTimer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializes_Ccomponent();
	}

	AbstractDeebotListener absListener = new AbstractDeebotListener() {

		@Override
		public void onGetRecord(CleanRecord cleanRecord) {
			getAction = false;
			AnimationDialog.getInstance().cancle(mContext);
			// Records arrive one at a time, so each one re-sorts the whole list and rebuilds the
			// adapter; a null record only touches the view while nothing has been received, so
			// records already shown stay visible.
			if (null != cleanRecord) {
				// 初始化清扫记录集
				if (null == logdata) {
					logdata = new ArrayList<CleanRecord>();
				}
				logdata.add(cleanRecord);
				ComparatorDate c = new ComparatorDate();
				Collections.sort(logdata, c);
				showView();
			} else {
				if (null == logdata) {
					showView();
				}
			}
		}

	};

	/**
	 * Strips one leading zero, then maps the code: "06" becomes "6" and yields the sensor message,
	 * codes 1 to 5, 7, 8 and 13 give "", and any other code, such as "010" read as "10", is
	 * returned unchanged. Empty input gives "".
	 */
	private String getContent(String e) {
		if (StringUtils.isEmpty(e)) {
			return "";
		} else {
			if (e.startsWith("0")) {
				e = e.substring(1);
			}
		}
		if (e.equals("1")) {
			return "";
		} else if (e.equals("2")) {
			return "";
		} else if (e.equals("3")) {
			return "";
		} else if (e.equals("4")) {
			return "";
		} else if (e.equals("5")) {
			return "";
		} else if (e.equals("6")) {
			return "下视传感器异常";
		} else if (e.equals("7")) {
			return "";
		} else if (e.equals("8")) {
			return "";
		} else if (e.equals("13")) {
			return "";
		}
		return e;
	}

	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		// The two MANWEI device types replace this layout with one that holds recordListLayout;
		// for other types that field stays null, which is why showView checks it.
		view = View.inflate(mContext, R.layout.the_log, null);
		if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType() || MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()) {
			view = View.inflate(mContext, R.layout.marvel_work_log, null);
			recordListLayout = (LinearLayout) view.findViewById(R.id.recordListLayout);
		}
		setContentView(view);

		// These lookups search the view just set, so they must follow setContentView.
		listView_log = (SwipeMenuListView) findViewById(R.id.listView);
		usernone = (TextView) findViewById(R.id.usernone);

		// logdata is still null here, so this call only hides the list until records arrive.
		showView();
		getCleanContinuedTime();
	}

	private void showView() {
		if (null != logdata) {
			if (recordListLayout != null) {
				recordListLayout.setVisibility(View.VISIBLE);
			}
			initListView();
			usernone.setVisibility(View.GONE);// 有数据

		} else {
			if (recordListLayout != null) {
				recordListLayout.setVisibility(View.GONE);
			}
			listView_log.setVisibility(View.GONE);

		}
	}

	private void initListView() {
		listView_log.setVisibility(View.VISIBLE);
		mAdapter = new QuickAdapter<CleanRecord>(mContext, R.layout.item_log, logdata) {
			@Override
			protected void convert(BaseAdapterHelper helper, CleanRecord item) {

				// Each row is the record date, a comma and the getContent text, so an event mapped
				// to "" leaves the row ending in a comma.
				helper.setText(R.id.logtext, item.getDate() + "," + getContent(item.getEvent()));
			}
		};
		listView_log.setAdapter(mAdapter);
	}

	/**
	 * Orders records newest first by parsing both dates with the pattern yyyy-MM-dd HH:mm; if
	 * either date fails to parse, the pair counts as equal.
	 */
	class ComparatorDate implements Comparator<CleanRecord> {
		@Override
		public int compare(CleanRecord o1, CleanRecord o2) {
			int flag = 0;
			try {
				Date d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(o1.getDate());
				Date d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(o2.getDate());
				flag = d2.compareTo(d1);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return flag;
		}

	}

	/**
	 * Posts the jid as RobotNo to the cloud service only when the jid is non-empty; otherwise no
	 * request is sent.
	 */
	private void getCleanContinuedTime() {
		JSONObject j = new JSONObject();
		try {
			String robotNo = MyDeebotManager.getMyDeebotManager().getJid();
			if (!StringUtils.isEmpty(robotNo)) {

				j.put("RobotNo", robotNo);

				NetworkThread.getInstance().commitjsonObject(mContext, mQueue, Method.POST, "https://cloud-api.example:8082/ESTCloud/ESTCloud_RobotCleanContinuedTime", j.toString(), true, new NetworkThread.ReqCallBack() {

					@Override
					public void success(String result) {
						if (!StringUtils.isEmpty(result)) {
						}

					}

					@Override
					public void fail(String error) {

					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void back(View v) {
		finish();

		// Runs right after finish so that leaving uses a slide out to the right with no enter
		// animation.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (MyDeebotManager.getInstance() != null) {
			MyDeebotManager.getInstance().close();
		}
	}

	public void initXmppControl() {
		// 初始化通信控制器

		if (null == deebotManager) {

			// Passing absListener here routes the answers to the request below into onGetRecord.
			deebotManager = MyDeebotManager.getInstance().initDeebotManager(mContext, absListener);// 初始化

			// 获取日志记录用默认的方式来获取
			AnimationDialog.getInstance().showProgress(mContext);
			// the records come again in full: the list starts anew
			logdata = null;
			// null when the robot is not known (neither its device info nor its jid is set)
			if (deebotManager != null) {
				deebotManager.getCleanRecords();
			}
			FileToSD.writeToSdcard(mContext + "发送操作指令=getCleanRecords");
			getAction = true;
			// Closes the progress dialog after 2000 ms even if no record has come.
			timeoutTimer.startTimer(new TimerTask() {
				@Override
				public void run() {

					AnimationDialog.getInstance().cancle(mContext);
				}
			}, 2000);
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
		// 关闭dm的监听通道
		if (MyDeebotManager.getInstance() != null) {
			MyDeebotManager.getInstance().close();
		}
		// the next resume opens it again and asks for the records
		deebotManager = null;
	}
}
