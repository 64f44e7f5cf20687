package com.elnolor.ecosphere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.elnolor.ecosphere.engine.xmpp.XmppConfig;
import com.elnolor.ecosphere.manager.user.AccountInfo;

/**
 * Wraps one registered receiver for a single action, plus helpers that send package-scoped
 * broadcasts. Call free() when done so the receiver is unregistered.
 */
public class BroadcastMessager {
	private Context context ; 
	
	private BroadcastReceiver receiver ;
	
	private final String LOG_TAG = "hjy-BroadcastMessager";
	
	public BroadcastMessager(Context context,String filterAction,final BroadcastMessagerListener listener){
		this.context = context ; 
		
		// Every broadcast matching filterAction goes to the listener. A null listener throws here
		// on the first delivery.
		receiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(LOG_TAG, "Receive Broadcast......");
				listener.onReceive(context, intent);
			}
		};		
		IntentFilter filter = new IntentFilter(); 
		filter.addAction(filterAction);
		// only this app's own broadcasts reach the listener
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, Manifest.permission.BROADCAST_MESSAGE, null);
		}
	}
	/**
	 * broadcast for deamon to control channel
	 * @param jid remote peer jid
	 * @param messageId unique id for message
	 * @param message message content
	 * @param action inner broadcast filter action to the internal messager
	 * @param channelType transfer channel type,such as xmpp,bosh,udp
	 */
	public void broadcastXmppSend(String jid,String messageId,String message,String action,int channelType){
		Intent intent = new Intent(action);
		// Limits delivery to receivers inside this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_JID, jid);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_ID, messageId);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_MESSAGE,message);	
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION,BroadcastConst.XMPP_ACTION_SEND);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE,channelType);		
		context.sendBroadcast(intent);
	}
	
	/**
	 * broadcast for deamon to control channel
	 * @param jid remote peer jid
	 * @param messageId unique id for message
	 * @param action inner broadcast filter action to the internal messager
	 * @param channelType transfer channel type,such as xmpp,bosh,udp
	 */
	public void broadcastXmppPing(String jid,String messageId,String action,int channelType){
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_JID, jid);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_ID, messageId);
		// Same layout as broadcastXmppSend, but without a message extra.
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION,BroadcastConst.XMPP_ACTION_PING);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE,channelType);
		context.sendBroadcast(intent);
	}
	/**
	 * broadcast for message response
	 * @param messageId unique message id
	 * @param result message response result
	 * @param message_is_set whether message contains set command
	 * @param action internal broadcast action
	 */
	public void broadcastXmppReceive(String messageId,String result,boolean message_is_set,String action){
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_MESSAGE, result);		
		// Reuses XMPP_ACTION_SEND and carries no jid or channel type, so receivers must not expect
		// those extras here.
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION,BroadcastConst.XMPP_ACTION_SEND);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_ID, messageId);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_SET, message_is_set);
		context.sendBroadcast(intent);	
		Log.i(LOG_TAG, "<<<<<<<<receive message:"+result+",context="+context);
	}
	/**
	 * broadcast for xmpp login
	 * @param action inner broadcast action
	 * @param channelType transfer channel type, such as xmpp,bosh,udp
	 */
	public void loginBroadcast(XmppConfig config,AccountInfo user,String action,int channelType){
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION,BroadcastConst.XMPP_ACTION_OPEN);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE,channelType);
		// These objects travel as intent extras, so AccountInfo and XmppConfig must be Parcelable
		// or Serializable for this putExtra call to compile.
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACCOUNT, user);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_CONFIG,config);
		context.sendBroadcast(intent);
	}
	
	/**
	 * broadcast for xmpp logout
	 * @param action inner broadcast action
	 * @param channelType
	 */
	public void logoutBroadcast(String action,int channelType){
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION,BroadcastConst.XMPP_ACTION_CLOSE);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE,channelType);
		context.sendBroadcast(intent);
	}
	
	/**
	 * broadcast for ui server control channel 
	 * @param action inner broadcast action
	 * @param channelType transfer channel type,such as xmpp,bosh,udp
	 * @param response
	 * @param errorCode
	 */
	public void responseBroadcast(String action,int channelType,int response,int errorCode){
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		// Carries no XMPP_ACTION extra. Receivers tell responses apart by XMPP_RESPONSE, for
		// example XMPP_RESPONSE_OPEN_FAILED with errorCode.
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_RESPONSE, response);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE,channelType);
		intent.putExtra(BroadcastConst.BROADCAST_KEY_XMPP_ERR_CODE,errorCode);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Unregisters only once. Later calls do nothing because receiver has been cleared.
	 */
	public void free(){
		if(receiver!=null){
			context.unregisterReceiver(receiver); 
			receiver = null ; 
		}
	}
	
	
	/**
	 * Called for each matching broadcast on the main thread, since registration passes no handler.
	 */
	public interface BroadcastMessagerListener {
		public void  onReceive(Context context, Intent intent) ;
	}
}
