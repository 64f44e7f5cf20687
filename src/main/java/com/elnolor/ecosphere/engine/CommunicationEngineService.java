/*
 * Runs in the background as a relay between app broadcasts and one XMPP session. Requests arrive
 * as broadcasts on the manager action, and onReceive dispatches on the channel type and the
 * xmppAction extra. Depending on the action it opens, closes, sends over or pings through a single
 * XmppClient. The client's callbacks flow the other way: incoming messages are rebroadcast to the
 * device scanner or device manager by content, and open and error results go to the user manager.
 * The xmppClient field is the only session state; null means no session, so an open request must
 * come before any send or ping.
 */
package com.elnolor.ecosphere.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.engine.xmpp.XmppClient;
import com.elnolor.ecosphere.engine.xmpp.XmppClientListener;
import com.elnolor.ecosphere.engine.xmpp.XmppConfig;
import com.elnolor.ecosphere.manager.user.AccountInfo;

public class CommunicationEngineService extends Service{
	
	/**
	 * Null until the first open request, and null again after close, open failure or destruction.
	 * Send and ping also need isAvailable() to be true.
	 */
	private XmppClient xmppClient;
	private BroadcastReceiver commandReceiver;
	private BroadcastMessager broadcastMessager;
	private final String  LOG_TAG="dev-CommunicationEngineService";
	 
	
	@Override
	public void onCreate() {
		Log.i(LOG_TAG, "onCreate......");
		
		
		
		broadcastMessager = new BroadcastMessager(this, BroadcastConst.ACTION_FROM_DEEBOTMANAGER,
				new BroadcastMessager.BroadcastMessagerListener() {
					
					@Override
					public void onReceive(Context context, Intent intent) {
						Log.i(LOG_TAG, "Receive Broadcast......");
						// Missing extras read as 0. Requests whose type is not the XMPP channel
						// fall through with nothing done.
						int type = intent.getIntExtra(BroadcastConst.BROADCAST_KEY_CHANNEL_TYPE,0);
						int xmppAction=intent.getIntExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACTION, 0);
						Log.i(LOG_TAG, "type="+type+"   xmppAction="+xmppAction);
						if (type == BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP) {
							Log.i(LOG_TAG, "SEND_BY_XMPP");
							if (xmppAction==BroadcastConst.XMPP_ACTION_OPEN) {
								
								Log.i(LOG_TAG, "XMPP_ACTION_OPEN");
								// Both parcelables are used without checks, so an open request
								// must carry both the account and the config.
								AccountInfo accountInfo=intent.getParcelableExtra(BroadcastConst.BROADCAST_KEY_XMPP_ACCOUNT);
								XmppConfig xmppConfig=intent.getParcelableExtra(BroadcastConst.BROADCAST_KEY_XMPP_CONFIG);
								Log.i(LOG_TAG, "ip="+xmppConfig.getIp()+",port="+xmppConfig.getPort());

								if (null==xmppClient) {
									xmppClient = new XmppClient(xmppConfig.getIp(), xmppConfig.getPort(), "user-service.example","robot-relay.example", accountInfo.getResourceId());
									// The listener is attached before open() so that open results
									// reported by the client reach it. It stays attached for the
									// client's lifetime, including reopen attempts.
									xmppClient.registerXmppClientListener(new XmppClientListener() {
										
										@Override
										public void onReceiveMessage(String messageId, String content, boolean active) {
											//带DeviceInfo或MIDs字段的消息发送到devicescanner
											if (content.contains("DeviceInfo")||content.contains("MIDs")) {
												// The check is a plain substring match on the raw
												// content, so those words anywhere in a message send
												// it to the scanner.
												broadcastMessager.broadcastXmppReceive(messageId, content, active, BroadcastConst.ACTION_FROM_SERVICE_TO_DEVICESCANNER);	
											}
											else {
												broadcastMessager.broadcastXmppReceive(messageId, content, active, BroadcastConst.ACTION_FROM_SERVICE_TO_DEVICEMANAGER);	
											}
										}
										
										@Override
										public void onOpenSuccess() {
											Log.i(LOG_TAG,"********xmppClient  open Success");
											broadcastMessager.responseBroadcast(BroadcastConst.ACTION_FROM_SERVICE_TO_USERMANAGER, BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP,
													BroadcastConst.XMPP_RESPONSE_OPEN_SUCCESS, 0);
										}
										
										@Override
										public void onOpenFail() {
											// Closing and clearing the field lets the next open
											// request build a fresh client instead of reusing the
											// failed one. The value 1010 is passed through as the
											// error value.
											if (xmppClient != null) {
												xmppClient.close();
											}
											xmppClient = null;
											Log.w(LOG_TAG,"^^^^^^xmppClient open failed");
											broadcastMessager.responseBroadcast(BroadcastConst.ACTION_FROM_SERVICE_TO_USERMANAGER, BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP,
													BroadcastConst.XMPP_RESPONSE_OPEN_FAILED, 1010);
										}
										
										@Override
										public void onCloseOnErr() {
											Log.e(LOG_TAG,"xmppClient onCloseOnErr");
											broadcastMessager.responseBroadcast(BroadcastConst.ACTION_FROM_SERVICE_TO_USERMANAGER, BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP,
													BroadcastConst.XMPP_RESPONSE_CLOSE_ON_ERR, 0);
											
										}
									});
									boolean ifThirdPartyLogin;
									if (1==accountInfo.getIsThirdParty()) {
										ifThirdPartyLogin=true;
									}
									else {
										ifThirdPartyLogin=false;
									}
									if (ifThirdPartyLogin) {
										// The password joins a fixed prefix, the resource id and
										// the token with slashes. For example, resource r1 and
										// token t give 0/r1/t. Both login kinds use this same
										// form.
										String password="0/"+ accountInfo.getResourceId() + "/" + accountInfo.getToken();
										xmppClient.open(accountInfo.getUserId(),password, accountInfo.getResourceId());
										
									}
									else {
										String password="0/"+ accountInfo.getResourceId() + "/" + accountInfo.getToken();
										xmppClient.open(accountInfo.getUserId(),password,accountInfo.getResourceId());
									}										
								}								
								//如果xmppClient权限认证通过了，就不需要再登录。
								else if (!xmppClient.isAvailable()) {
									Log.i(LOG_TAG, "xmppClient is exist but not authnicated, open again...");								
									boolean ifThirdPartyLogin;
									if (1==accountInfo.getIsThirdParty()) {
										ifThirdPartyLogin=true;
									}
									else {
										ifThirdPartyLogin=false;
									}
									if (ifThirdPartyLogin) {
										String password="0/"+ accountInfo.getResourceId() + "/" + accountInfo.getToken();
										xmppClient.open(accountInfo.getUserId(),password, accountInfo.getResourceId());
										
									}
									else {
										String password="0/"+ accountInfo.getResourceId() + "/" + accountInfo.getToken();
										xmppClient.open(accountInfo.getUserId(),password,accountInfo.getResourceId());
									}	
									
								}
							    else{
							    	Log.w(LOG_TAG, "^^^^^^^^xmppClient is exist and authnicated need not login");
							    }
								
							}//end of if(XMPP_ACTION_OPEN)
							else if (xmppAction==BroadcastConst.XMPP_ACTION_CLOSE) {
								Log.i(LOG_TAG,"do XMPP_ACTION_CLOSE...");
								if (null!=xmppClient) {
									// Clearing the field after close makes the next open request
									// build a new client.
									xmppClient.close();
									xmppClient=null;
								}
								else {
									Log.w(LOG_TAG, "^^^^^^^ null xmppClient,can not close");
								}
								
							}
							else if (xmppAction==BroadcastConst.XMPP_ACTION_SEND) {
								Log.i(LOG_TAG,"XMPP_ACTION_SEND");
								if (null!=xmppClient) {
									String sessionId = intent.getStringExtra(BroadcastConst.BROADCAST_KEY_ID);
									String content = intent.getStringExtra(BroadcastConst.BROADCAST_KEY_MESSAGE);
									String robotId = intent.getStringExtra(BroadcastConst.BROADCAST_KEY_JID);
									// A client that exists but is not available drops the message
									// with only a log line, and nothing is reported back to the
									// sender.
									if(xmppClient.isAvailable()){
										xmppClient.send(sessionId, content, robotId);
										
									Log.i(LOG_TAG,"send message:"+content+"==="+robotId);
									}
									else {
										Log.w(LOG_TAG, "^^^^^^^^^^^xmppClient is not available, can not process broadcast");
									}	

																	
								}//end of if xmppClient not null
								else {
									Log.w(LOG_TAG, "^^^^^^^^null xmppClient, can not process broadcast");
								}								
							}	
							else if (xmppAction==BroadcastConst.XMPP_ACTION_PING) {
								Log.i(LOG_TAG,"XMPP_ACTION_PING");
								if (null!=xmppClient) {
									
									String sessionId = intent.getStringExtra(BroadcastConst.BROADCAST_KEY_ID);
									String robotId = intent.getStringExtra(BroadcastConst.BROADCAST_KEY_JID);
									
									if(xmppClient.isAvailable()){
										// sendPing takes the robot id first and the session id
										// second, the reverse of send.
										xmppClient.sendPing(robotId,sessionId);
									
									}
									else {
										Log.w(LOG_TAG, "^^^^^^^^^^^xmppClient is not available, can not process broadcast");
									}	

																	
								}//end of if xmppClient not null
								else {
									Log.w(LOG_TAG, "^^^^^^^^null xmppClient, can not process broadcast");
								}								
							}
							else {
								Log.e(LOG_TAG, "######## invalid xmppAction!");
							}
					      }// end of if xmpp
					}//end of onReceive()
			
		});
	}//end of onCreate()
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base method forwards to onStart below and returns a sticky start mode, asking the
		// system to recreate the service after it is killed.
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(LOG_TAG, "onStart......");
	}

	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "onDestroy......");
		// Frees the broadcast relay, then closes any open session so the connection does not
		// outlive the service.
		broadcastMessager.free();
		if (null!=xmppClient) {
			xmppClient.close();
			xmppClient=null;
		}
	}
	


	@Override
	public IBinder onBind(Intent intent) {
		Log.i(LOG_TAG, "onBind......");
		// Each bind gets a new binder whose getService returns this instance, giving bound callers
		// direct access to the service object.
		return new MyBinder();
	}
	
	public class MyBinder extends Binder {
		
		public CommunicationEngineService getService() {
			return CommunicationEngineService.this;
		}
	}
}
