/*
 * Drives a fixed XMPP exchange with one robot and reports the outcome to the listener. setPing
 * starts it. Replies come through the BroadcastMessager receiver into onReply, which matches each
 * reply id against waitingId and sends the next command. step and waitingId are the state shared
 * by these calls. Each send arms one 10-second main-thread timeout that a matching reply cancels,
 * and close stops all of it.
 */
package com.elnolor.ecosphere.manager.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.util.DocumentHelper;
import com.elnolor.ecosphere.util.StringUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Makes the user the keeper of a newly set-up robot: pings it over XMPP and, once it answers,
 * adds the user to it (AddUser), allows the user everything (SetAC) and turns its access control
 * on (SetAccessControl). Each step waits for <ctl td=".." ret="ok"/>; a failure or no answer
 * ends in onFail. Callbacks run on the main thread.
 */
public class DevicePermissionManager {
    private final String LOG_TAG = "hjy-DevicePermissionManager";

    /**
     * Milliseconds each message may wait for its answer before the exchange counts as failed.
     */
    private static final int REPLY_TIMEOUT = 10000;

    private String jid;
    private String userId;
    private DevicePermissionListener devicePermissionListener;
    private BroadcastMessager broadcastMessager;
    private DocumentHelper documentHelper;
    private Handler handler = new Handler(Looper.getMainLooper());
    // the step waiting for an answer
    private String waitingId;
    /**
     * How many answers have been accepted: 0 while the ping is pending, then 1 to 3 while the
     * commands are pending.
     */
    private int step;

    public DevicePermissionManager(Context context, String jid, String userId) {
        this.jid = jid;
        this.userId = userId;
        try {
            // If this fails, documentHelper stays null and isOk reports false, so every step after
            // the ping fails.
            documentHelper = new DocumentHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        broadcastMessager = new BroadcastMessager(context, BroadcastConst.ACTION_FROM_SERVICE_TO_DEVICEMANAGER,
                new BroadcastMessager.BroadcastMessagerListener() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Intents flagged with BROADCAST_KEY_SET are skipped; only the others are
                        // matched against the pending id.
                        if (!intent.getBooleanExtra(BroadcastConst.BROADCAST_KEY_SET, false)) {
                            onReply(intent.getStringExtra(BroadcastConst.BROADCAST_KEY_ID),
                                    intent.getStringExtra(BroadcastConst.BROADCAST_KEY_MESSAGE));
                        }
                    }
                });
    }

    public void registerDevicePermissionListener(DevicePermissionListener devicePermissionListener) {
        this.devicePermissionListener = devicePermissionListener;
    }

    public void setPing() {
        step = 0;
        // A fresh id per message lets onReply drop answers to other senders or to earlier steps.
        waitingId = StringUtil.getSequenceId();
        startTimeout();
        broadcastMessager.broadcastXmppPing(jid, waitingId, BroadcastConst.ACTION_FROM_DEEBOTMANAGER,
                BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP);
    }

    public void close() {
        handler.removeCallbacksAndMessages(null);
        waitingId = null;
        if (broadcastMessager != null) {
            broadcastMessager.free();
        }
        devicePermissionListener = null;
    }

    private void onReply(String id, String message) {
        if (waitingId == null || !waitingId.equals(id)) {
            return;
        }
        // Only one timeout is ever pending, so clearing the handler cancels just this step's
        // timeout. Clearing waitingId makes a repeat of the same reply a no-op.
        handler.removeCallbacksAndMessages(null);
        waitingId = null;
        // the ping answer is an empty result; the others carry the robot's <ctl>
        if (step > 0 && !isOk(message)) {
            finish(false);
            return;
        }
        // Worked through: the ping answer moves step from 0 to 1 and sends the first command. The
        // answer to the third command makes it 4, which falls to the success branch.
        step++;
        DeviceInfoDocument next;
        if (step == 1) {
            next = new DeviceInfoDocument(jid, 22, userId);
        } else if (step == 2) {
            next = new DeviceInfoDocument(jid, userId, "1", "1", "1");
        } else if (step == 3) {
            next = new DeviceInfoDocument(jid, 24, "1");
        } else {
            finish(true);
            return;
        }
        waitingId = StringUtil.getSequenceId();
        startTimeout();
        broadcastMessager.broadcastXmppSend(jid, waitingId, next.getCtlString(),
                BroadcastConst.ACTION_FROM_DEEBOTMANAGER, BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP);
    }

    private boolean isOk(String message) {
        try {
            // Only the first ctl counts. A missing element, any other ret, a parse error or a null
            // documentHelper all give false.
            NodeList ctls = documentHelper.createDocument(message).getElementsByTagName("ctl");
            return ctls.getLength() > 0 && "ok".equals(((Element) ctls.item(0)).getAttribute("ret"));
        } catch (Exception e) {
            Log.w(LOG_TAG, "can not parse:" + message);
            return false;
        }
    }

    private void startTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing waitingId makes a late answer to this step a no-op in onReply.
                waitingId = null;
                finish(false);
            }
        }, REPLY_TIMEOUT);
    }

    private void finish(boolean success) {
        // After close the listener is null, so results are dropped silently.
        if (devicePermissionListener == null) {
            return;
        }
        if (success) {
            devicePermissionListener.onSuccess();
        } else {
            devicePermissionListener.onFail();
        }
    }

    public interface DevicePermissionListener {
        void onSuccess();

        void onFail();
    }
}
