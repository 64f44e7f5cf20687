/*
 * Keeps the account's robot list in the cloud and reports which robots are reachable.
 * getLocalDeviceList lazily opens one UdpConnection, broadcasts GetDeviceInfo and turns each
 * answer into a DeviceInfo through toDeviceInfo. getRemoteDeviceList, addToRemote and
 * delFromRemote each first fetch the stored list with getPrivateData. The remote scan then sends
 * GetDeviceInfo to every listed robot over XMPP and keeps each message id in onlineRequests, so
 * onOnlineReply can pair an answer with its robot. Add and delete write the edited list back with
 * setPrivateData. Listener calls are guarded by the deviceScanListener field, which close sets to
 * null.
 */
package com.elnolor.ecosphere.manager.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.config.NetworkConfig;
import com.elnolor.ecosphere.engine.http.HttpsJsonClient;
import com.elnolor.ecosphere.engine.http.HttpsJsonClientListener;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateDataUtil;
import com.elnolor.ecosphere.engine.udp.UdpConnection;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.info.DeviceBrief;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.util.DocumentHelper;
import com.elnolor.ecosphere.util.StringUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Finds the account's robots. The cloud list is the account's private data on the web server
 * (user.do, todo GetPrivateData / SetPrivateData, the list in "data" as PrivateDataUtil writes
 * it); each listed robot is then asked GetDeviceInfo over XMPP, and those that answer are online.
 * Robots on the LAN answer a broadcast GetDeviceInfo over UDP. The GetDeviceInfo answer is
 * <ctl td="GetDeviceInfo" ret="ok" jid="..." class="XianBao"/> (plus key="..." after a smart
 * config, see SmartConfigerManager). Callbacks run on the main thread.
 */
public class DeviceScanner {
    private final String LOG_TAG = "hjy-DeviceScanner";

    private Context context;
    private AccountInfo accountInfo;
    private DeviceScanListener deviceScanListener;
    private BroadcastMessager broadcastMessager;
    private UdpConnection udpConnection;
    private DocumentHelper documentHelper;
    private Handler handler = new Handler(Looper.getMainLooper());
    // GetDeviceInfo sent over XMPP: message id -> the listed robot asked
    private Map<String, PrivateData> onlineRequests = new HashMap<String, PrivateData>();

    public DeviceScanner(Context context, AccountInfo accountInfo, DeviceScanListener deviceScanListener) {
        this.context = context;
        this.accountInfo = accountInfo;
        this.deviceScanListener = deviceScanListener;
        // If this fails, documentHelper stays null, and onOnlineReply then fails inside its try,
        // logs and drops every XMPP answer.
        try {
            documentHelper = new DocumentHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        broadcastMessager = new BroadcastMessager(context, BroadcastConst.ACTION_FROM_SERVICE_TO_DEVICESCANNER,
                new BroadcastMessager.BroadcastMessagerListener() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Every intent on this action is passed on; onOnlineReply ignores ids it
                        // did not send.
                        onOnlineReply(intent.getStringExtra(BroadcastConst.BROADCAST_KEY_MESSAGE),
                                intent.getStringExtra(BroadcastConst.BROADCAST_KEY_ID));
                    }
                });
    }

    /**
     * Broadcasts GetDeviceInfo on the LAN; every robot that answers is reported by
     * onLocalGetDeviceInfo.
     */
    public void getLocalDeviceList() {
        // The connection and its listener are made once and reused, so a repeated scan only sends
        // another broadcast.
        if (udpConnection == null) {
            udpConnection = new UdpConnection(context);
            udpConnection.registerUdpConnectionListener(new UdpConnection.UdpConnectionListener() {
                @Override
                public void onDataReceive(Document doc, SocketAddress socketAddress) {
                    // Anything that is not a GetDeviceInfo answer gives null and is dropped.
                    // Answers are posted to the main handler, and the listener is checked again
                    // when the post runs, since close may have cleared it by then.
                    final DeviceInfo deviceInfo = toDeviceInfo(doc, socketAddress);
                    if (deviceInfo != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (deviceScanListener != null) {
                                    deviceScanListener.onLocalGetDeviceInfo(deviceInfo);
                                }
                            }
                        });
                    }
                }
            });
            udpConnection.open();
        }
        // No jid is given here, unlike the XMPP request in getRemoteDeviceList, because the
        // broadcast goes to the whole LAN.
        udpConnection.sendBroadcast(new DeviceInfoDocument(null, DeviceInfoDocument.GET_DEVICE_INFO).getCtlString());
    }

    public void getRemoteDeviceList() {
        getPrivateData(new PrivateDataCallback() {
            @Override
            public void onPrivateData(ArrayList<PrivateData> deviceList) {
                if (deviceList == null) {
                    // the list could not be read
                    deviceScanListener.onAddOrRemoveRemoteFailed();
                    return;
                }
                // The stored list is reported at once, before any robot answers. Online robots
                // follow one by one through onOnlineReply, and a robot that never answers is never
                // reported online.
                deviceScanListener.onReceiveRemoteDeviceList(deviceList);
                for (PrivateData privateData : deviceList) {
                    // One id per robot: three listed robots give three entries in onlineRequests
                    // and three XMPP messages.
                    String id = StringUtil.getSequenceId();
                    onlineRequests.put(id, privateData);
                    broadcastMessager.broadcastXmppSend(privateData.getJid(), id,
                            new DeviceInfoDocument(privateData.getJid(), DeviceInfoDocument.GET_DEVICE_INFO).getCtlString(),
                            BroadcastConst.ACTION_FROM_DEEBOTMANAGER, BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP);
                }
            }
        });
    }

    public void delFromRemote(final PrivateData device) {
        getPrivateData(new PrivateDataCallback() {
            @Override
            public void onPrivateData(ArrayList<PrivateData> deviceList) {
                if (deviceList == null) {
                    deviceScanListener.onAddOrRemoveRemoteFailed();
                    return;
                }
                // Walking backwards keeps indexes valid while removing, and removes every entry
                // with that jid, duplicates included. The list is written back even when nothing
                // matched.
                for (int i = deviceList.size() - 1; i >= 0; i--) {
                    if (device.getJid().equals(deviceList.get(i).getJid())) {
                        deviceList.remove(i);
                    }
                }
                setPrivateData(deviceList);
            }
        });
    }

    /**
     * Adds a newly set-up robot to the cloud list; onDevicehasExist when it is listed already.
     */
    public void addToRemote(final PrivateData device) {
        getPrivateData(new PrivateDataCallback() {
            @Override
            public void onPrivateData(ArrayList<PrivateData> deviceList) {
                if (deviceList == null) {
                    deviceScanListener.onAddOrRemoveRemoteFailed();
                    return;
                }
                // Matching is by jid alone; an already listed robot stops here without any write.
                for (PrivateData privateData : deviceList) {
                    if (device.getJid().equals(privateData.getJid())) {
                        deviceScanListener.onDevicehasExist();
                        return;
                    }
                }
                deviceList.add(device);
                // setPrivateData stores the whole list, not just the new entry.
                setPrivateData(deviceList);
            }
        });
    }

    public void close() {
        // Drops UDP answers already posted but not yet run.
        handler.removeCallbacksAndMessages(null);
        if (broadcastMessager != null) {
            broadcastMessager.free();
        }
        if (udpConnection != null) {
            udpConnection.unregisterUdpConnectionListener();
            udpConnection.close();
        }
        // Nulling the listener also silences HTTP responses still on their way, since each one
        // checks it first.
        deviceScanListener = null;
    }

    /**
     * Reads one GetDeviceInfo answer; null when it is none.
     */
    public static DeviceInfo toDeviceInfo(Document doc, SocketAddress socketAddress) {
        // An answer needs a root element whose td is GetDeviceInfo and whose ret is ok; a null
        // document gives null. socketAddress must be an InetSocketAddress, since it is cast
        // without a check.
        if (doc == null || !"GetDeviceInfo".equals(doc.getDocumentElement().getAttribute("td"))
                || !"ok".equals(doc.getDocumentElement().getAttribute("ret"))) {
            return null;
        }
        Element ctl = doc.getDocumentElement();
        InetSocketAddress address = (InetSocketAddress) socketAddress;
        // A missing jid or class attribute comes back as an empty string, as DOM getAttribute
        // gives. The address and port are those of the sender of the answer.
        return new DeviceInfo(ctl.getAttribute("jid"), ctl.getAttribute("class"),
                address.getAddress().getHostAddress(), address.getPort());
    }

    private void onOnlineReply(String message, String id) {
        // Removing first means each id is handled at most once; a second answer with the same id
        // finds nothing.
        PrivateData privateData = onlineRequests.remove(id);
        if (privateData == null || deviceScanListener == null) {
            return;
        }
        Element ctl;
        try {
            NodeList ctls = documentHelper.createDocument(message).getElementsByTagName("ctl");
            // Unlike toDeviceInfo, this takes the first ctl anywhere in the message, not the root
            // element.
            if (ctls.getLength() == 0) {
                return;
            }
            ctl = (Element) ctls.item(0);
        } catch (Exception e) {
            Log.w(LOG_TAG, "can not parse:" + message);
            return;
        }
        // A reply whose ret is not ok is dropped silently. With ret ok but no class attribute, the
        // class falls back to privateData.getDeviceClass() from the cloud list.
        if ("ok".equals(ctl.getAttribute("ret"))) {
            String deviceClass = ctl.getAttribute("class");
            deviceScanListener.onReceiveRemoteDeviceOnline(new DeviceBrief(privateData.getJid(),
                    deviceClass.length() > 0 ? deviceClass : privateData.getDeviceClass()));
        }
    }

    private interface PrivateDataCallback {
        /**
         * Runs only while a listener is registered; deviceList is null when the list could not
         * be read.
         */
        void onPrivateData(ArrayList<PrivateData> deviceList);
    }

    /**
     * Every private-data request carries the account's user id, token and resource; SetPrivateData
     * adds data on top.
     */
    private JSONObject generatePrivateDataRequest(String todo) throws JSONException {
        JSONObject rootObj = new JSONObject();
        rootObj.put("todo", todo);
        rootObj.put("userId", accountInfo.getUserId());
        rootObj.put("token", accountInfo.getToken());
        rootObj.put("resource", accountInfo.getResourceId());
        return rootObj;
    }

    private void getPrivateData(final PrivateDataCallback callback) {
        HttpsJsonClient client = new HttpsJsonClient(NetworkConfig.webUrl);
        client.registerClientListener(new PrivateDataListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // After close the response is ignored, which is why PrivateDataCallback runs only
                // while a listener is registered.
                if (deviceScanListener == null) {
                    return;
                }
                // A null response or any result other than ok reaches the callback as null, which
                // the callers treat as a failed read.
                if (jsonObject != null && "ok".equals(jsonObject.optString("result"))) {
                    callback.onPrivateData(PrivateDataUtil.parserPrivateData(jsonObject.optString("data")));
                } else {
                    callback.onPrivateData(null);
                }
            }
        });
        try {
            // A JSONException here is only printed, so neither the callback nor the listener hears
            // of it.
            client.requestPrivateData(generatePrivateDataRequest("GetPrivateData"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPrivateData(ArrayList<PrivateData> deviceList) {
        HttpsJsonClient client = new HttpsJsonClient(NetworkConfig.webUrl);
        client.registerClientListener(new PrivateDataListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (deviceScanListener == null) {
                    return;
                }
                if (jsonObject != null && "ok".equals(jsonObject.optString("result"))) {
                    deviceScanListener.onAddOrRemoveRemoteSuccess();
                } else {
                    deviceScanListener.onAddOrRemoveRemoteFailed();
                }
            }
        });
        try {
            JSONObject request = generatePrivateDataRequest("SetPrivateData");
            // The list is turned back into text with PrivateDataUtil, the counterpart of
            // parserPrivateData in getPrivateData.
            request.put("data", PrivateDataUtil.generatePrivateDataStr(deviceList));
            client.requestPrivateData(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onResponse matters: a failed request also ends there, with null.
     */
    private abstract class PrivateDataListener implements HttpsJsonClientListener {
        @Override
        public void onGetPrivateDataFail() {
        }

        @Override
        public void onSetPrivateDataFail() {
        }

        @Override
        public void onRequestFail(int errorCode, String errorString) {
        }

        @Override
        public void onRequestTimeOut() {
        }
    }

    /**
     * onAddOrRemoveRemoteFailed is also called when the list cannot be read during a remote scan,
     * not only after an add or delete.
     */
    public interface DeviceScanListener {
        void onReceiveRemoteDeviceList(ArrayList<PrivateData> deviceList);

        void onReceiveRemoteDeviceOnline(DeviceBrief deviceBrief);

        void onCheckIsGroup(List<String> jids);

        void onDevicehasExist();

        void onLocalGetDeviceInfo(DeviceInfo deviceInfo);

        void onAddOrRemoveRemoteSuccess();

        void onAddOrRemoveRemoteFailed();
    }
}
