/*
 * Registers a MessageReceiver at runtime for a custom action and two JPush notification actions.
 * The receiver counts received notifications in messageNotReadCount. When one is opened, it saves
 * that count under "totalValue" in the "messageCount" preferences and opens MainPageActivity.
 * getReceiver returns null until registerMessageReceiver has run.
 */
package com.elnolor.ecosphere.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.ecosphere.util.StringUtils;

public class JpushRegister {

	public static final String MESSAGE_RECEIVED_ACTION = "com.elnolor.ecosphere.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";
    
   
    private MessageReceiver mMessageReceiver;
    /**
     * Lives on the JpushRegister instance, so it starts at 0 for each new instance and is shared
     * with its inner receiver. It is only ever incremented, and saving it does not reset it.
     */
    private int messageNotReadCount=0;
    
    
    public void registerMessageReceiver(Context context) {
        // Each call replaces the field; a receiver registered by an earlier call stays registered
        // but can no longer be reached through getReceiver.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only changes delivery order for ordered broadcasts.
        filter.setPriority(1000);
        // JPush sends its notification actions with the app's package as category.
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
        filter.addCategory(context.getPackageName());
        context.registerReceiver(mMessageReceiver, filter);
        Log.i("RegisterMessage", "demo------------->>test");
      
    }
    public MessageReceiver getReceiver()
    {
    	return mMessageReceiver;
    }
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.i("MESSAGE", "demo--------------->>"+intent.getAction());
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                // Extras are appended only when StringUtils reports them non-empty; the message
                // line is always appended, even when the message is null.
                if (!StringUtils.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
               
            } 
            else if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            	Log.d("NOTIFICATION", "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Log.d("NOTIFICATION", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                messageNotReadCount++;
            } 
            else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d("NOTIFICATION OPENED", "[MyReceiver] 用户点击打开了通知");
                
                
                // The two-argument SharedPreHelper.getInstance keeps the first instance it ever
                // builds, so "messageCount" is used only if no earlier caller chose another file
                // name.
                SharedPreHelper preHelper=SharedPreHelper.getInstance(context, "messageCount");
                preHelper.putValue("totalValue",messageNotReadCount);
                
                Intent i1 = new Intent(context, MainPageActivity.class);
                i1.putExtras(bundle);
                // CLEAR_TOP removes any activities above an existing MainPageActivity in its task,
                // and NEW_TASK is needed because this Context is not an Activity.
                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i1);
            } 
           
        }
    }

}
