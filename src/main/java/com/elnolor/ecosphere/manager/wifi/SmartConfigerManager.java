/*
 * Runs one network-setup session and routes its results to a single listener. startSmartConfig
 * clears any earlier session, makes a new SmartConfigData, starts SmartConfiger, opens the UDP
 * connection and starts a Timer that broadcasts GetDeviceInfo. Each UDP reply is posted to the
 * main thread and handled by onDeviceInfo. The first reply carrying this session's key ends the
 * session, reports success and asks DeviceScanner to add the robot. configData is the shared
 * session flag: it is non-null only between start and stop, and onDeviceInfo ignores replies while
 * it is null. close is the final teardown after stop.
 */
package com.elnolor.ecosphere.manager.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.engine.udp.UdpConnection;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.manager.device.DeviceScanner;
import com.elnolor.ecosphere.manager.device.info.DeviceBrief;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.smartconfiger.SmartConfigData;
import com.elnolor.ecosphere.smartconfiger.SmartConfiger;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Puts a new robot on the Wi-Fi: SmartConfiger sends the network name, password and a two-byte
 * key, while GetDeviceInfo is broadcast on the LAN every few seconds. The robot that joined
 * answers with the key it received (<ctl td="GetDeviceInfo" ret="ok" jid class key="4142"/>,
 * key = SmartConfigData.getVerifyHexStr()); it is then added to the account's cloud list.
 * It runs until stopped: the screen gives up on its own timer. Callbacks run on the main thread.
 */
public class SmartConfigerManager {
    /**
     * In milliseconds, used as both the first delay and the repeat period: the first broadcast
     * goes out 3000 ms after start, then one every 3000 ms.
     */
    private static final int SCAN_PERIOD = 3000;

    private SmartConfigManagerListener smartConfigManagerListener;
    private SmartConfiger smartConfiger;
    private SmartConfigData configData;
    private UdpConnection udpConnection;
    private DeviceScanner deviceScanner;
    private Timer scanTimer;
    /**
     * Bound to the main looper, so queued reply handling and all listener calls run on the UI
     * thread; stopSmartConfig empties its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public SmartConfigerManager(Context context, AccountInfo accountInfo) {
        udpConnection = new UdpConnection(context);
        udpConnection.registerUdpConnectionListener(new UdpConnection.UdpConnectionListener() {
            @Override
            public void onDataReceive(final Document doc, final SocketAddress socketAddress) {
                // Posting moves reply handling onto the main thread, the thread where configData
                // is also set and cleared.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceInfo(doc, socketAddress);
                    }
                });
            }
        });
        // Of the scanner's callbacks, only the exists, add-success and add-failed results are
        // passed on; the list, online, group and local-info callbacks are left empty.
        deviceScanner = new DeviceScanner(context, accountInfo, new DeviceScanner.DeviceScanListener() {
            @Override
            public void onReceiveRemoteDeviceList(ArrayList<PrivateData> deviceList) {
            }

            @Override
            public void onReceiveRemoteDeviceOnline(DeviceBrief deviceBrief) {
            }

            @Override
            public void onCheckIsGroup(List<String> jids) {
            }

            @Override
            public void onDevicehasExist() {
                if (smartConfigManagerListener != null) {
                    smartConfigManagerListener.onDevicehasExist();
                }
            }

            @Override
            public void onLocalGetDeviceInfo(DeviceInfo deviceInfo) {
            }

            @Override
            public void onAddOrRemoveRemoteSuccess() {
                if (smartConfigManagerListener != null) {
                    smartConfigManagerListener.onAddOrRemoveRemoteSuccess();
                }
            }

            @Override
            public void onAddOrRemoveRemoteFailed() {
                if (smartConfigManagerListener != null) {
                    smartConfigManagerListener.onAddOrRemoveRemoteFailed();
                }
            }
        });
    }

    public void registerSmartConfigManagerListener(SmartConfigManagerListener smartConfigManagerListener) {
        this.smartConfigManagerListener = smartConfigManagerListener;
    }

    public void startSmartConfig(String ssid, String password) {
        // Stopping first means a second start replaces the old timer and configurer instead of
        // leaving the old timer still broadcasting.
        stopSmartConfig();
        // Each session gets a new SmartConfigData, and replies are checked against this object's
        // key, so a reply carrying an earlier session's key is dropped.
        configData = new SmartConfigData();
        configData.setSsid(ssid);
        configData.setPassword(password);
        smartConfiger = new SmartConfiger();
        smartConfiger.startConfig(configData);
        udpConnection.open();
        // The request text is built once and reused by every timer tick.
        final String getDeviceInfo = new DeviceInfoDocument(null, DeviceInfoDocument.GET_DEVICE_INFO).getCtlString();
        scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread.
                udpConnection.sendBroadcast(getDeviceInfo);
            }
        }, SCAN_PERIOD, SCAN_PERIOD);
    }

    public void stopSmartConfig() {
        // Drops replies that are already posted but not yet handled.
        handler.removeCallbacksAndMessages(null);
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (smartConfiger != null) {
            smartConfiger.stopConfig();
            smartConfiger = null;
        }
        // Closed on every stop; startSmartConfig opens it again.
        udpConnection.close();
        // With configData null, onDeviceInfo returns early for any reply that arrives late.
        configData = null;
    }

    /**
     * Stops the session first, then detaches the UDP listener and closes the scanner. Clearing the
     * listener last means any scanner result that still arrives finds null and is dropped.
     */
    public void close() {
        stopSmartConfig();
        udpConnection.unregisterUdpConnectionListener();
        deviceScanner.close();
        smartConfigManagerListener = null;
    }

    private void onDeviceInfo(Document doc, SocketAddress socketAddress) {
        // Returns null when the reply can't be read as a DeviceInfo; the check below covers that
        // case.
        DeviceInfo deviceInfo = DeviceScanner.toDeviceInfo(doc, socketAddress);
        // only the robot that got this session's key, not any other robot on the LAN
        if (deviceInfo == null || configData == null
                || !configData.getVerifyHexStr().equals(doc.getDocumentElement().getAttribute("key"))) {
            return;
        }
        // Stopping before anything else ends the broadcasts and clears configData, so only the
        // first matching reply is acted on.
        stopSmartConfig();
        if (smartConfigManagerListener != null) {
            // Success is reported before the cloud add finishes. The add result comes later
            // through onAddOrRemoveRemoteSuccess, onAddOrRemoveRemoteFailed or onDevicehasExist.
            smartConfigManagerListener.onNetworkConfigSuccess(deviceInfo);
        }
        PrivateData privateData = new PrivateData();
        privateData.setJid(deviceInfo.getJid());
        // The class stored in the cloud entry comes from the device type found in the reply.
        privateData.setDeviceClass(deviceInfo.getDeviceType());
        privateData.setNickName("");
        deviceScanner.addToRemote(privateData);
    }

    public interface SmartConfigManagerListener {
        void onNetworkConfigFailed();

        void onAddOrRemoveRemoteSuccess();

        void onAddOrRemoveRemoteFailed();

        void onNetworkConfigSuccess(DeviceInfo deviceInfo);

        void onDevicehasExist();
    }
}
