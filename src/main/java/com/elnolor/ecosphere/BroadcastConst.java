/*
 * Shared string and integer constants for the app's internal broadcasts: the intent action names,
 * the extra keys that BroadcastMessager writes into each Intent, and the integer values those
 * extras carry for channel type, XMPP action and XMPP response. A sender and a receiver must use
 * the same constant for a message to be matched and read.
 */
package com.elnolor.ecosphere;

public class BroadcastConst {
	 public static final String ACTION_FROM_SERVICE_TO_USERMANAGER = "ACTION_FROM_SERVICE_TO_USERMANAGER";
	 public static final String ACTION_FROM_SERVICE_TO_DEVICEMANAGER = "ACTION_FROM_SERVICE_TO_DEVICEMANAGER";
	 public static final String ACTION_FROM_SERVICE_TO_DEVICESCANNER = "ACTION_FROM_SERVICE_TO_DEVICESCANNER";
	 /**
	  * The action string is ACTION_FROM_STATEFLOW, not the constant's name, and filters match on
	  * the string.
	  */
	 public static final String ACTION_FROM_DEEBOTMANAGER = "ACTION_FROM_STATEFLOW";
	 public static final String ACTION_REFRESH_UI = "ACTION_REFRESH_UI";
	 
	 public static final String BROADCAST_FROM_ANBOT_RECEIVE_RESPOND = "BROADCAST_FROM_ANBOT_RECEIVE_RESPOND";
	 public static final String BROADCAST_FROM_ANBOT_RECEIVE_WARN_INFO = "BROADCAST_FROM_ANBOT_RECEIVE_WARN_INFO";
	 public static final String BROADCAST_FROM_ANBOT_GET_DEVICE_LIST = "BROADCAST_FROM_ANBOT_GET_DEVICE_LIST";
	 public static final String BROADCAST_FROM_ANBOT_ADD_DEVICE = "BROADCAST_FROM_ANBOT_ADD_DEVICE";
	 public static final String BROADCAST_FROM_ANBOT_DELETE_DEVICE = "BROADCAST_FROM_ANBOT_DELETE_DEVICE";
	 
	// transfer channel common broadcast key
	 public static final int TRANSFER_CHANNEL_SEND_BY_XMPP = 0x65;
	 /**
	  * Together with the XMPP value above, these are the channel types written under
	  * BROADCAST_KEY_CHANNEL_TYPE.
	  */
	 public static final int TRANSFER_CHANNEL_SEND_BY_BOSH = 0x66;
	 public static final int TRANSFER_CHANNEL_SEND_BY_UDP = 0x67;
	 /**
	  * Values for the XMPP_ACTION extra. broadcastXmppSend and broadcastXmppReceive both write
	  * SEND, but only the receive broadcast also carries BROADCAST_KEY_SET, and only the send one
	  * carries the JID and the channel type.
	  */
	 public static final int XMPP_ACTION_SEND = 0x3f2;
	 public static final int XMPP_ACTION_OPEN = 0x3f3;
	 public static final int XMPP_ACTION_CLOSE = 0x3f4;
	 public static final int XMPP_ACTION_PING = 0x3f5;
	 /**
	  * responseBroadcast sends these under BROADCAST_KEY_XMPP_RESPONSE, with the error code in a
	  * separate extra.
	  */
	 public static final int XMPP_RESPONSE_OPEN_SUCCESS = 0x277f;
	 public static final int XMPP_RESPONSE_OPEN_FAILED = 0x2780;
	 public static final int XMPP_RESPONSE_CLOSE_ON_ERR = 0x2781;	 
	 /**
	  * The key string is BROADCAST_OBJECT, unlike its name.
	  */
	 public static final String BROADCAST_KEY_ACCOUNT = "BROADCAST_OBJECT";
	 public static final String BROADCAST_KEY_MESSAGE = "BROADCAST_MESSAGE";
	 public static final String BROADCAST_KEY_ID = "BROADCAST_ID";
	 public static final String BROADCAST_KEY_JID = "BROADCAST_JID";
	 public static final String BROADCAST_KEY_SET = "BROADCAST_KEY_SET";
	 
	 public static final String BROADCAST_KEY_XMPP_ACTION = "XMPP_ACTION";
	 public static final String BROADCAST_KEY_XMPP_RESPONSE = "XMPP_RESPONSE";
	 public static final String BROADCAST_KEY_XMPP_ACCOUNT = "XMPP_LOGIN_ACCOUNT";
	 public static final String BROADCAST_KEY_XMPP_CONFIG = "XMPP_LOGIN_CONFIG";
	 public static final String BROADCAST_KEY_XMPP_ERR_CODE = "XMPP_ERR_CODE";
	 public static final String BROADCAST_KEY_CHANNEL_TYPE = "CHANNEL_TYPE";
	 
		  
}
