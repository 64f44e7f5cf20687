/*
 * Wraps an XmppServiceConnection behind a simpler open, send and close API and turns its
 * connection callbacks into XmppClientListener events. The constructor only builds the Smack
 * configuration and the connection. open stores the credentials and starts connecting, and when
 * the connection reports success the inner listener logs in with those stored values. A successful
 * login marks the client available and reports onOpenSuccess, while a failed connect or a failed
 * login both report onOpenFail. After close drops the connection, open and the send methods no
 * longer reach the network.
 */
package com.elnolor.ecosphere.engine.xmpp;

import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;

public class XmppClient {
    private final String LOG_TAG = "hjy-XmppClient";

    private XmppServiceConnection connection;
    private XmppClientListener xmppClientListener;
    /**
     * Set by a successful login and cleared only by close; an error disconnect leaves it
     * unchanged.
     */
    private boolean isAvailable;

    /**
     * Held from open so the asynchronous onConnectSuccess callback can log in with them.
     */
    private String userName;
    private String password;
    private String resourceId;

    /**
     * Nothing connects here; rlAddr and resourceId go to XmppServiceConnection, while the resource
     * used for login is the one later given to open.
     */
    public XmppClient(String xmppAddr, int xmppPort, String xmppDomain, String rlAddr, final String resourceId) {
        ConnectionConfiguration connConfig = new ConnectionConfiguration(xmppAddr, xmppPort, xmppDomain);
        // Reconnection relies on the ReconnectionManager that XmppServiceConnection loads in its
        // static block.
        connConfig.setReconnectionAllowed(true);
        connConfig.setDebuggerEnabled(true);
        connConfig.setSendPresence(true);
        Log.i(LOG_TAG, "xmpp url=" + xmppAddr + ":" + xmppPort + ",domain=" + xmppDomain);
        XmppConnectionListener xmppConnectionListener = new XmppConnectionListener() {
            @Override
            public void onConnectSuccess() {
                // connection is null once close has run, so a late callback from the connect
                // thread only logs.
                if(connection!=null){
                    // the resource id that open was given
                    connection.login(userName, password, XmppClient.this.resourceId);
                }else {
                    Log.w(LOG_TAG, "null XmppServiceConnection!");
                }
            }

            @Override
            public void onLoginSuccess() {
                if(xmppClientListener != null){
                    xmppClientListener.onOpenSuccess();
                }
                // The flag is set after the listener call, so isAvailable still returns false
                // inside onOpenSuccess.
                isAvailable = true;
            }

            @Override
            public void onReceiveSetIq(String messageId, String message) {
                Log.i(LOG_TAG, "onReceiveSetIq:"+message);
                if(xmppClientListener != null){
                    // The flag is true for SET IQs pushed by the server and false for RESULT
                    // replies, as onReceiveResultIq passes below.
                    xmppClientListener.onReceiveMessage(messageId, message, true);
                }
            }

            @Override
            public void onReceiveResultIq(String messageId, String message) {
                if(xmppClientListener != null){
                    xmppClientListener.onReceiveMessage(messageId, message, false);
                }
            }

            @Override
            public void onLoginFail() {
                if(xmppClientListener != null){
                    // Login failure and connect failure both map to onOpenFail, so the listener
                    // cannot tell which step failed.
                    xmppClientListener.onOpenFail();
                }
            }

            @Override
            public void onDisconnectOnErr() {
                if(xmppClientListener != null){
                    xmppClientListener.onCloseOnErr();
                }
            }

            @Override
            public void onConnectFail() {
                if(xmppClientListener != null){
                    xmppClientListener.onOpenFail();
                }
            }
        };
        connection = new XmppServiceConnection(connConfig, rlAddr, xmppConnectionListener, resourceId);
        Log.i(LOG_TAG, "XmppClient construct...");
    }

    /**
     * Credentials must be stored before connect, since the login in onConnectSuccess reads them
     * when the connection comes up on another thread.
     */
    public void open(String username, String password, String resourceId) {
        Log.i(LOG_TAG, "XmppClient open username="+username+",resourceId="+resourceId);
        this.userName = username;
        this.password = password;
        this.resourceId = resourceId;
        if(connection != null){
            connection.connect();
        }
    }

    public void close() {
        if(null != connection) {
            connection.disConnect();
            // Keeping the reference null makes later send and ping calls log a warning and makes
            // open do nothing, so this object cannot be reopened.
            connection = null;
            Log.i(LOG_TAG, "XmppClient close");
        }
        isAvailable = false;
    }

    public void send(String messageId, String message, String resource) {
        if(connection != null){
            // XmppServiceConnection sends only when connected and authenticated; otherwise it may
            // start a reconnect, and the message is not kept.
            connection.send(messageId, message, resource);
        }else{
            Log.w(LOG_TAG, "null connection can not send message!");
        }
    }

    public void sendPing(String resource) {
        if(connection != null){
            // Pings go out only when authenticated and are skipped silently otherwise.
            connection.sendPing(resource);
        }else{
            Log.w(LOG_TAG, "null connection can not send message!");
        }
    }

    public void sendPing(String resource, String messageId) {
        if(connection != null){
            connection.sendPing(resource, messageId);
        }else{
            Log.w(LOG_TAG, "null connection can not send message!");
        }
    }

    public void registerXmppClientListener(XmppClientListener xmppClientListener) {
        // Only one listener is held; a new registration replaces the previous one.
        this.xmppClientListener = xmppClientListener;
    }

    public void unregisterXmppClientListener() {
        this.xmppClientListener = null;
    }

    public boolean isAvailable() {
        return isAvailable;
    }
}
