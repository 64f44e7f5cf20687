/*
 * Handles JPush SDK broadcasts by branching on the intent action. A received notification's title
 * and alert are saved through MessageService as a MessageEntity with status 1. A local "message"
 * broadcast is then sent only if isApplicationBroughtToBackground returns false. An opened
 * notification clears every JPush notification, then either starts WelcomeActivity (app in
 * background and screen on) or sends the same "message" broadcast. Registration, custom-message,
 * rich-push and connection actions are only logged.
 */
package com.elnolor.ecosphere.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elnolor.ecosphere.dbutil.MessageEntity;
import com.elnolor.ecosphere.dbutil.MessageService;
import com.elnolor.ecosphere.ui.WelcomeActivity;

import java.util.List;

/***
 *自定义的一个Jpush接收器
 */
public class JpushReceiver extends BroadcastReceiver{

	private static final String TAG = "JPush";

	

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read once here and used by every branch that needs JPush extras; the connection-change
		// branch reads its extra straight from the intent instead.
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "demo Receiver : " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			
			Bundle data = intent.getExtras();
			String title=data.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			Log.i("JpushReceiver", "demo------------------>> "+title);
			String content=data.getString(JPushInterface.EXTRA_ALERT);
			Log.i("JpushReceiver", "demo------------------>> "+content);
			MessageService messageService=new MessageService(context);
			MessageEntity mEntity=new MessageEntity();
			mEntity.setTitle(title);
			mEntity.setContent(content);
			mEntity.setStatus(1);
			//存储进数据库中
			messageService.add(mEntity);
			Log.i("MessageEntity", "demo--->添加一条记录成功");
			
			// The database row above is written in every case; only the broadcast depends on this
			// check. An empty task list also counts as foreground, because the helper returns
			// false for it.
			if(!isApplicationBroughtToBackground(context)) {// 判断是否在前台运行
				//接收到消息，发一个广播
				Intent intent_bro=new Intent();
				intent_bro.setAction("message");
				context.sendBroadcast(intent_bro);
			}
		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.i("JpushReceiver", "demo------------------>> 用户点击了消息");
			
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			
			// Removes all JPush notifications from the tray, not only the one the user tapped.
			JPushInterface.clearAllNotifications(context);

			// Both conditions must hold to relaunch the app. For example, if the app is in the
			// background but the screen is off, control falls to the else branch and only the
			// broadcast is sent.
			if (isApplicationBroughtToBackground(context) && pm.isScreenOn()) {// 判断是否后台运行
				// 当程序在后台时，就应该启动一个activity，来让它打开app
				Log.i("JpushReceiver", "demo------------------>> 程序在后台运行");
				Intent intent01 = new Intent(context, WelcomeActivity.class);
				// A receiver's Context is not an Activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent01.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Passes the JPush extras on, so WelcomeActivity can read the notification's data.
				intent01.putExtras(bundle);
				context.startActivity(intent01);

			} else {

				Log.i("JpushReceiver", "demo------------------>> 程序在前台运行");
				// 接收到消息，发一个广播
				Intent intent_bro = new Intent();
				intent_bro.setAction("message");
				context.sendBroadcast(intent_bro);

			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Falls back to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Returns true only when the top activity of the most recent task belongs to a different
	 * package. It returns false when that activity is this app's or when no task is returned.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
