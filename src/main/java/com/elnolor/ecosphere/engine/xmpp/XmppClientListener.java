/*
 * Events XmppClient reports: open success or failure, close on error, and received IQ XML.
 */
package com.elnolor.ecosphere.engine.xmpp;

public interface XmppClientListener {
    void onOpenSuccess();

    void onOpenFail();

    void onCloseOnErr();

    void onReceiveMessage(String messageId, String message, boolean active);
}
