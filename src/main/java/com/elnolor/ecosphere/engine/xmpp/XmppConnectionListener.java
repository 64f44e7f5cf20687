/*
 * Steps XmppServiceConnection reports: connect and login outcomes, received SET and RESULT IQs,
 * and error disconnects; XmppClient implements it.
 */
package com.elnolor.ecosphere.engine.xmpp;

public interface XmppConnectionListener {
    void onConnectFail();

    void onConnectSuccess();

    void onLoginFail();

    void onLoginSuccess();

    void onReceiveSetIq(String messageId, String message);

    void onReceiveResultIq(String messageId, String message);

    void onDisconnectOnErr();
}
