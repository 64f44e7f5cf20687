/*
 * Sends commands to one cleaning robot and turns its answers and spontaneous events into
 * DeebotListener calls. Each command goes through send, which records the sent <ctl> in pending
 * under a fresh id and schedules a ten-second check. A reply removes that entry, so the check
 * reaches onNoReply only for commands never answered. Replies arrive either as broadcasts from the
 * service (onXmppReceive) or as UDP documents posted to the main thread (onUdpReceive), and both
 * paths meet in onReply or onEvent. Manual moves run on a Timer thread that resends the move
 * command every second until stopped, and close tears down timer, callbacks, transports and
 * listener.
 */
package com.elnolor.ecosphere.manager.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.engine.udp.UdpConnection;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.DeviceInfoDocumentConst;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo;
import com.elnolor.ecosphere.util.DocumentHelper;
import com.elnolor.ecosphere.util.StringUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Controls one robot. Commands are built by DeviceInfoDocument and go out through
 * CommunicationEngineService as XMPP IQs (constructed with a jid), or as UDP datagrams to the
 * robot's LAN address (constructed with a DeviceInfo, or after setDeviceIp). Replies and robot
 * events are parsed here and handed to the DeebotListener on the main thread.
 *
 * Reply format. The robot answers every command with one <ctl> carrying the td of the command,
 * ret="ok" or ret="fail" and, on failure, errno (and error, a text). Over XMPP the answer is a
 * result IQ with the command's id; over UDP it is matched to the oldest command with that td.
 *   GetBatteryInfo  <ctl td="GetBatteryInfo" ret="ok"><battery power="85"/></ctl>       (percent)
 *   GetCleanState   <ctl td="GetCleanState" ret="ok"><clean type="auto" speed="strong"/></ctl>
 *                   type: auto, border, spot, singleRoom, SpotArea, stop, pause, move (manual
 *                   control), BuildMap; speed: standard, strong (left out when none)
 *   GetChargeState  <ctl td="GetChargeState" ret="ok"><charge type="go"/></ctl>
 *                   type: idle, charging, go (returning to the dock)
 *   GetSched        <ctl td="GetSched" ret="ok"><sched name="n" on="1" time="9:05" repeat="0111110"/>...</ctl>
 *   GetLog          <ctl td="GetLog" ret="ok"><log date="2016-05-27 13:07" event="06"/>...</ctl>
 *   GetVersion      <ctl td="GetVersion" ret="ok" name="FW" ver="1.0.3"/>
 *   GetLifeSpan     <ctl td="GetLifeSpan" ret="ok" type="SideBrush" val="80" total="200"/>
 *                   val: life left in percent (SetLifeSpan val="100" is a new part); total: hours
 *   GetMapInfo      <ctl td="GetMapInfo" ret="ok" mid="7" st="clean" w="240" h="240" r="50"
 *                   x="45" y="45" worktime="12" area="20"/>   st: clean, or finish when done
 *   PullMap         <ctl td="PullMap" ret="ok"><m i="01">hex</m><m i="02">hex</m></ctl>
 *                   one 60 x 60 tile of the map (seq 0-15), 2 bits per cell, in parts
 *   AddSched, ModSched, DelSched, SetLifeSpan, SetTime, Clean, Charge, Move: <ctl td=".." ret="ok"/>
 *   Failures: errno 5 = no permission; for schedules 201 name exists, 202 interval too short,
 *   203 too many in one day, 204 too many in all.
 * Robot events (XMPP set IQs from the robot, or UDP datagrams matching no command):
 *   <ctl td="CleanReport"><clean type speed/></ctl>, <ctl td="ChargeState"><charge type/></ctl>,
 *   <ctl td="BatteryInfo"><battery power/></ctl>, <ctl td="Error" errno="101" error=".."/>
 *   (100 clears the warning), <ctl td="ChargeFail" type="border"/> (no way back to the dock after
 *   edge cleaning; any other type: the dock was not found).
 */
public class DeebotManager {
    private final String LOG_TAG = "hjy-DeebotManager";

    /**
     * Default UDP port. The DeviceInfo constructor replaces it with the device's own port.
     */
    private static final int LAN_PORT = 2375;
    /**
     * Milliseconds a command may stay in pending before its timeout runnable hands it to
     * onNoReply.
     */
    private static final int REPLY_TIMEOUT = 10000;
    // a manual move is repeated until it is stopped
    private static final int MOVE_REPEAT = 1000;
    /**
     * A GetMapInfo answer is followed by one PullMap request per tile, seq 0 to 15. The reply for
     * seq 15 triggers the map summary.
     */
    private static final int MAP_TILES = 16;

    private Context context;
    private String jid;
    /**
     * volatile because timer threads read it in send while the UI thread sets it. While it is
     * null, every command goes out over XMPP.
     */
    private volatile String deviceIp;
    /**
     * Read only when deviceIp is set, that is, for UDP sends.
     */
    private int devicePort = LAN_PORT;
    private DeebotListener deebotListener;

    private BroadcastMessager broadcastMessager;
    private UdpConnection udpConnection;
    private DocumentHelper documentHelper;
    /**
     * Main-looper handler. Reply timeouts and posted UDP results run on the main thread, so the
     * listener calls they lead to do too.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Timer moveTimer;

    // commands sent and not answered yet: message id -> the <ctl> sent
    private final Map<String, Element> pending = Collections.synchronizedMap(new LinkedHashMap<String, Element>());
    // the GetMapInfo answer whose tiles are being pulled
    private Element mapInfo;

    /**
     * value is the speed string exchanged with the robot. reportClean matches it against the speed
     * attribute of a clean report or clean state.
     */
    public enum CleanSpeed {
        STANDARD(DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SPEED_STANDARD),
        STRONG(DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SPEED_STRONG);

        private String value;

        CleanSpeed(String value) {
            this.value = value;
        }
    }

    /**
     * value is matched against the type attribute of a clean report. UNKNOWN, with the empty
     * value, is both the default and the match for a report that has no clean element.
     */
    public enum CleanType {
        AUTO("auto"), BORDER("border"), LEFT("move"), SINGLE_ROOM("singleRoom"), SPOT("spot"),
        SOPT_AREA("SpotArea"), STOP("stop"), PAUSE("pause"), BUILDING("BuildMap"), UNKNOWN("");

        private String value;

        CleanType(String value) {
            this.value = value;
        }
    }

    /**
     * value is the robot's name for the part in the type attribute of life-span commands. getCode
     * is the command constant for reading that part, which a successful SetLifeSpan reply reuses
     * to fetch the fresh value.
     */
    public enum SpanType {
        SIDE_BRUSH("SideBrush", DeviceInfoDocumentConst.SLIM_DEEBOT_GET_SIDEBRUSH_LIFE),
        DUST_CASE_HEPA("DustCaseHeap", DeviceInfoDocumentConst.SLIM_DEEBOT_GET_HEPA_LIFE),
        ROLLER_BRUSH("Brush", DeviceInfoDocumentConst.SLIM_DEEBOT_GET_ROLLER_SIDEBRUSH_LIFE);

        private String value;
        private int getCode;

        SpanType(String value, int getCode) {
            this.value = value;
            this.getCode = getCode;
        }
    }

    /**
     * errno is the code the robot returns for a failed schedule command. UNKNOW holds null and is
     * what getSchduleErr gives for any other nonempty code.
     */
    public enum SchduleErr {
        UNKNOW(null), SCHDULE_NAME_ALREADY_EXIST("201"), TIME_INTEERVAL_TOO_SHORT("202"),
        OVER_LIMTED_ONE_DAY("203"), OVER_LIMTED_TOTAL("204");

        private String errno;

        SchduleErr(String errno) {
            this.errno = errno;
        }
    }

    /**
     * Delegates first so the broadcast receiver and the document helper exist, then opens the UDP
     * socket via setDeviceIp and switches to the device's own port.
     */
    public DeebotManager(Context context, DeviceInfo deviceInfo) {
        this(context, deviceInfo.getJid());
        setDeviceIp(deviceInfo.getIp());
        devicePort = deviceInfo.getPort();
    }

    public DeebotManager(Context context, String jid) {
        this.context = context;
        this.jid = jid;
        // If the DocumentHelper cannot be built, the exception is only printed and construction
        // carries on.
        try {
            documentHelper = new DocumentHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every manager registers for the same broadcast action, so each one hears all XMPP
        // traffic. onXmppReceive therefore filters events by sender and replies by pending id.
        broadcastMessager = new BroadcastMessager(context, BroadcastConst.ACTION_FROM_SERVICE_TO_DEVICEMANAGER,
                new BroadcastMessager.BroadcastMessagerListener() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The set flag tells robot-initiated set IQs (events) apart from result
                        // IQs (answers to commands sent here).
                        onXmppReceive(intent.getStringExtra(BroadcastConst.BROADCAST_KEY_MESSAGE),
                                intent.getStringExtra(BroadcastConst.BROADCAST_KEY_ID),
                                intent.getBooleanExtra(BroadcastConst.BROADCAST_KEY_SET, false));
                    }
                });
    }

    public void registerDeebotListener(DeebotListener deebotListener) {
        this.deebotListener = deebotListener;
    }

    /**
     * Talk to the robot straight over UDP at this address from now on.
     */
    public void setDeviceIp(String ip) {
        // The socket is created, given its listener and opened only once. A later call with
        // another address only changes where sends go.
        if (udpConnection == null) {
            udpConnection = new UdpConnection(context);
            udpConnection.registerUdpConnectionListener(new UdpConnection.UdpConnectionListener() {
                @Override
                public void onDataReceive(final Document doc, SocketAddress socketAddress) {
                    // Posting runs the pending lookup and the listener calls on the main thread,
                    // whatever thread the datagram arrived on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (doc != null) {
                                onUdpReceive(doc.getDocumentElement());
                            }
                        }
                    });
                }
            });
            udpConnection.open();
        }
        // set last: timer threads send over UDP as soon as it is set
        deviceIp = ip;
    }

    public void close() {
        stopMoveTimer();
        // Removes queued reply timeouts and posted UDP results, so none of them reaches the
        // listener after close.
        handler.removeCallbacksAndMessages(null);
        pending.clear();
        if (broadcastMessager != null) {
            broadcastMessager.free();
        }
        if (udpConnection != null) {
            udpConnection.unregisterUdpConnectionListener();
            udpConnection.close();
        }
        // With the listener cleared, onReply, onEvent and onNoReply return early for anything
        // still in flight.
        deebotListener = null;
    }

    // ============= commands =============
    public void getBattery() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_GET_BATTERY));
    }

    public void getCleanStatus() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_STATUS));
    }

    public void getChargeStatus() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_GET_CHARGE_STATUS));
    }

    public void getCleanSchdule() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_SCHDULE));
    }

    public void syncTime() {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. For example May gives MONTH 4 and is sent as
        // "5". Numbers are not zero-padded, so minute 5 goes out as "5", not "05".
        send(new DeviceInfoDocument(jid, "" + now.get(Calendar.YEAR), "" + (now.get(Calendar.MONTH) + 1),
                "" + now.get(Calendar.DAY_OF_MONTH), "" + now.get(Calendar.HOUR_OF_DAY), "" + now.get(Calendar.MINUTE)));
    }

    public void getCleanPicture() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_GET_MAP_INFO));
    }

    public void getCleanRecords() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_GET_CLEAN_RECORDS));
    }

    public void getFirmwareVersion() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_GET_FIRMWARE_VERSION));
    }

    /**
     * repeat is the seven-character weekday mask described in CleanScheduleInfo. A rejection with
     * errno 201 to 204 comes back as onSchduleErr.
     */
    public void addCleanSchdule(int hour, int minute, String repeat, String name) {
        send(new DeviceInfoDocument(jid, hour, minute, repeat, name));
    }

    public void modifyCleanSchdule(int hour, int minute, String repeat, String name, boolean on) {
        send(new DeviceInfoDocument(jid, hour, minute, repeat, name, "ModSched", on));
    }

    public void removeCleanSchdule(int hour, int minute, String repeat, String name) {
        send(new DeviceInfoDocument(jid, "DelSched", hour, minute, repeat, name));
    }

    public void moveUpStraight() {
        startMove(DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL_FORWARD);
    }

    public void moveDownStraight() {
        startMove(DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL_BACK);
    }

    public void moveLeftStraight() {
        startMove(DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL_LEFT);
    }

    public void moveRightStraight() {
        startMove(DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL_RIGHT);
    }

    /**
     * The timer is stopped first, so no repeated move command can follow the stop command.
     */
    public void moveStopStraight() {
        stopMoveTimer();
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL,
                DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL_STOP));
    }

    /**
     * Stops repeating the manual move without sending anything, for when the robot has already
     * taken up another job.
     */
    public void moveStopStraightTimer() {
        stopMoveTimer();
    }

    public void doClean() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_CLEAN_CONTROL,
                DeviceInfoDocumentConst.DEEBOT_CLEAN_CONTROL_AUTO));
    }

    public void doAutoClean(CleanSpeed speed) {
        setClean(DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_TYPE_AUTO, speed);
    }

    public void doBorderClean(CleanSpeed speed) {
        setClean(DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_TYPE_BORDER, speed);
    }

    /**
     * Same as the speed variant, but passes a null speed to the document builder.
     */
    public void doBorderClean() {
        setClean(DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_TYPE_BORDER, null);
    }

    public void doSpotClean(CleanSpeed speed) {
        setClean(DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_TYPE_SPOT, speed);
    }

    public void doSpotClean() {
        setClean(DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_TYPE_SPOT, null);
    }

    public void doSingleRoomClean(CleanSpeed speed) {
        setClean(DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_TYPE_SINGLEROOM, speed);
    }

    public void doStopClean() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_CLEAN_CONTROL,
                DeviceInfoDocumentConst.DEEBOT_CLEAN_CONTROL_STOP));
    }

    public void doReturnCharge() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_CHARGE_CONTROL_RETURN));
    }

    public void doStopReturnCharge() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_CHARGE_CONTROL_STOP_RETURN));
    }

    public void getSideBrushLife() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.SLIM_DEEBOT_GET_SIDEBRUSH_LIFE));
    }

    public void getHepaLife() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.SLIM_DEEBOT_GET_HEPA_LIFE));
    }

    public void getRollerLife() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.SLIM_DEEBOT_GET_ROLLER_SIDEBRUSH_LIFE));
    }

    public void resetSideBrushLife() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.SLIM_DEEBOT_RESET_SIDEBRUSH_LIFE));
    }

    public void resetHepaLife() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.SLIM_DEEBOT_RESET_HEPA_LIFE));
    }

    public void resetRollerLife() {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.SLIM_DEEBOT_RESET_ROLLER_SIDEBRUSH_LIFE));
    }

    /**
     * speed is sent as its value string, or as null when no speed is given.
     */
    private void setClean(String type, CleanSpeed speed) {
        send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.SLIM_DEEBOT_CLEAN_SET, type,
                speed == null ? null : speed.value));
    }

    /**
     * synchronized with stopMoveTimer, so a start and a stop from different threads cannot leave
     * two timers running. The task fires at once (delay 0) and then every MOVE_REPEAT ms. Each
     * repeat goes through send, so each one is a separate pending entry with its own timeout.
     */
    private synchronized void startMove(final String action) {
        stopMoveTimer();
        moveTimer = new Timer();
        moveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                send(new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_MOVE_CONTROL, action));
            }
        }, 0, MOVE_REPEAT);
    }

    private synchronized void stopMoveTimer() {
        if (moveTimer != null) {
            moveTimer.cancel();
            moveTimer = null;
        }
    }

    /**
     * Called from the UI thread and from timer threads.
     */
    private void send(DeviceInfoDocument deviceInfoDocument) {
        // A null ctl string means no command text was produced, and nothing is recorded, timed or
        // sent.
        String ctl = deviceInfoDocument.getCtlString();
        if (ctl == null) {
            return;
        }
        final String id = StringUtil.getSequenceId();
        // Recorded before sending, so even an immediate reply finds its entry.
        pending.put(id, deviceInfoDocument.doc.getDocumentElement());
        // The timeout and the reply both try to remove the same entry, and only the one that
        // removes it acts. A command is therefore reported at most once, as answered or as
        // unanswered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Element sent = pending.remove(id);
                if (sent != null) {
                    onNoReply(sent);
                }
            }
        }, REPLY_TIMEOUT);
        // Over UDP the id is not sent. Replies are matched by td in onUdpReceive instead.
        if (deviceIp != null) {
            udpConnection.send(ctl, new InetSocketAddress(deviceIp, devicePort));
        } else {
            // Over XMPP the id travels with the IQ and returns on the result, where onXmppReceive
            // looks it up in pending.
            broadcastMessager.broadcastXmppSend(jid, id, ctl, BroadcastConst.ACTION_FROM_DEEBOTMANAGER,
                    BroadcastConst.TRANSFER_CHANNEL_SEND_BY_XMPP);
        }
    }

    // ============= replies and events =============
    private void onXmppReceive(String message, String id, boolean isSet) {
        Element iq;
        try {
            iq = documentHelper.createDocument(message).getDocumentElement();
        } catch (Exception e) {
            Log.w(LOG_TAG, "can not parse:" + message);
            return;
        }
        // Only the first <ctl> is used. A result IQ without one gives ctl null, which onReply
        // treats as a failure with an empty errno.
        NodeList ctls = iq.getElementsByTagName("ctl");
        Element ctl = ctls.getLength() > 0 ? (Element) ctls.item(0) : null;
        // For events, the from attribute is compared without its "/resource" part and ignoring
        // case, so a full jid from the robot still matches the bare jid stored here.
        if (isSet) {
            // every manager hears every event, so keep only this robot's
            if (ctl != null && bareJid(iq.getAttribute("from")).equalsIgnoreCase(bareJid(jid))) {
                onEvent(ctl);
            }
        } else {
            // A result whose id is not pending, because it already timed out or belongs to another
            // manager, is dropped.
            Element sent = pending.remove(id);
            if (sent != null) {
                onReply(sent, ctl);
            }
        }
    }

    private void onUdpReceive(Element ctl) {
        String td = ctl.getAttribute("td");
        Element sent = null;
        // Iterating a synchronized map requires holding its lock. Because the map keeps insertion
        // order, the first match is the oldest unanswered command with this td.
        synchronized (pending) {
            Iterator<Element> it = pending.values().iterator();
            while (it.hasNext()) {
                Element e = it.next();
                if (td.equals(e.getAttribute("td"))) {
                    sent = e;
                    it.remove();
                    break;
                }
            }
        }
        if (sent != null) {
            onReply(sent, ctl);
        } else {
            // A datagram that matches no pending command is handled as a robot event.
            onEvent(ctl);
        }
    }

    private void onReply(Element sent, Element ctl) {
        DeebotListener listener = deebotListener;
        if (listener == null) {
            return;
        }
        String td = sent.getAttribute("td");
        if (ctl == null || !"ok".equals(ctl.getAttribute("ret"))) {
            String errno = ctl == null ? "" : ctl.getAttribute("errno");
            // errno 5 reports both onNoUsePermission and onGetErrMessage. For a schedule command
            // it then also reaches onSchduleErr(UNKNOW), since "5" is not a schedule code.
            if ("5".equals(errno)) {
                listener.onNoUsePermission();
                listener.onGetErrMessage(errno, ctl.getAttribute("error"));
            }
            // Failures of other commands get no callback beyond the permission case above.
            if (isSchduleOperation(td)) {
                SchduleErr schduleErr = getSchduleErr(errno);
                // An empty errno makes getSchduleErr return null, which is reported as a plain
                // onOperateFail.
                if (schduleErr != null) {
                    listener.onSchduleErr(schduleErr);
                } else {
                    listener.onOperateFail();
                }
            }
            return;
        }
        if ("GetBatteryInfo".equals(td)) {
            reportBattery(listener, ctl);
        } else if ("GetCleanState".equals(td)) {
            reportClean(listener, ctl);
        } else if ("GetChargeState".equals(td)) {
            reportCharge(listener, ctl);
        } else if ("GetSched".equals(td)) {
            ArrayList<CleanScheduleInfo> schedules = new ArrayList<CleanScheduleInfo>();
            NodeList scheds = ctl.getElementsByTagName("sched");
            for (int i = 0; i < scheds.getLength(); i++) {
                Element sched = (Element) scheds.item(i);
                CleanScheduleInfo info = new CleanScheduleInfo();
                info.setSchduleName(sched.getAttribute("name"));
                info.setOn("1".equals(sched.getAttribute("on")));
                // "9:05" gives hour 9 and minute 5. Without a colon the minute is 0, and a
                // non-number becomes 0 through toInt.
                String[] time = sched.getAttribute("time").split(":");
                info.setHour(toInt(time[0]));
                info.setMinute(time.length > 1 ? toInt(time[1]) : 0);
                info.setWeekDay(sched.getAttribute("repeat"));
                schedules.add(info);
            }
            listener.onGetSchdules(schedules);
        } else if ("AddSched".equals(td)) {
            listener.onAddSchduleSuccess();
            listener.onOperateSuccess();
        } else if ("ModSched".equals(td)) {
            listener.onModSchduleSuccess();
            listener.onOperateSuccess();
        } else if ("DelSched".equals(td)) {
            listener.onDelSchduleSuccess();
            listener.onOperateSuccess();
        } else if ("GetLog".equals(td)) {
            NodeList logs = ctl.getElementsByTagName("log");
            // An empty log is reported once as onGetRecord(null). Otherwise each log entry arrives
            // as its own call, in document order.
            if (logs.getLength() == 0) {
                listener.onGetRecord(null);
            }
            for (int i = 0; i < logs.getLength(); i++) {
                Element log = (Element) logs.item(i);
                listener.onGetRecord(new CleanRecord(log.getAttribute("date"), log.getAttribute("event")));
            }
        } else if ("GetVersion".equals(td)) {
            listener.onGetFirmwareVersion(ctl.getAttribute("ver"));
        } else if ("GetLifeSpan".equals(td)) {
            // The part type comes from the command that was sent, not from the reply.
            listener.onGetSpanLife(getSpanType(sent.getAttribute("type")), toInt(ctl.getAttribute("val")),
                    toInt(ctl.getAttribute("total")));
        } else if ("SetLifeSpan".equals(td)) {
            // the screen learns the new value only from a fresh reading
            send(new DeviceInfoDocument(jid, getSpanType(sent.getAttribute("type")).getCode));
        } else if ("GetMapInfo".equals(td)) {
            // Kept until the last tile arrives, so the summary reported then uses this answer's
            // size, position and totals.
            mapInfo = ctl;
            for (int seq = 0; seq < MAP_TILES; seq++) {
                // Sixteen requests go out at once, one per seq 0 to 15, all with this map's mid.
                // Each gets its own pending entry and timeout.
                send(new DeviceInfoDocument(jid, 51, ctl.getAttribute("mid"), "" + seq));
            }
        } else if ("PullMap".equals(td)) {
            // The tile number is read from the sent command because the reply is matched to that
            // command.
            String seq = sent.getAttribute("seq");
            NodeList parts = ctl.getElementsByTagName("m");
            for (int i = 0; i < parts.getLength(); i++) {
                Element part = (Element) parts.item(i);
                listener.onGetCleanPicture(seq, part.getTextContent(), part.getAttribute("i"));
            }
            // The summary follows the reply for tile 15, whenever it arrives relative to the other
            // tiles.
            if (mapInfo != null && toInt(seq) == MAP_TILES - 1) {
                reportMapInfo(listener, mapInfo);
            }
        }
    }

    /**
     * Handles messages the robot sends on its own. A td not listed here is ignored.
     */
    private void onEvent(Element ctl) {
        DeebotListener listener = deebotListener;
        if (listener == null) {
            return;
        }
        String td = ctl.getAttribute("td");
        if ("CleanReport".equals(td)) {
            reportClean(listener, ctl);
        } else if ("ChargeState".equals(td)) {
            reportCharge(listener, ctl);
        } else if ("BatteryInfo".equals(td)) {
            reportBattery(listener, ctl);
        } else if ("Error".equals(td)) {
            listener.onGetErrMessage(ctl.getAttribute("errno"), ctl.getAttribute("error"));
        } else if ("ChargeFail".equals(td)) {
            // Any type other than border, including a missing one, means the dock was not found.
            if ("border".equals(ctl.getAttribute("type"))) {
                listener.onFailBackCharegeForBorderClean();
            } else {
                listener.onFailToFindChargeSlot();
            }
        }
    }

    /**
     * An unanswered schedule command counts as a failed operation. Any other unanswered command is
     * reported as the robot being offline.
     */
    private void onNoReply(Element sent) {
        DeebotListener listener = deebotListener;
        if (listener == null) {
            return;
        }
        if (isSchduleOperation(sent.getAttribute("td"))) {
            listener.onOperateFail();
        } else {
            listener.onOffline();
        }
    }

    /**
     * A missing battery element or a non-numeric power gives 0.
     */
    private void reportBattery(DeebotListener listener, Element ctl) {
        listener.onGetBattery(toInt(getChildAttribute(ctl, "battery", "power")));
    }

    private void reportClean(DeebotListener listener, Element ctl) {
        String type = getChildAttribute(ctl, "clean", "type");
        String speed = getChildAttribute(ctl, "clean", "speed");
        CleanType cleanType = CleanType.UNKNOWN;
        // The loop does not stop at a match, but the values are all distinct, so at most one
        // constant matches. A missing clean element gives type "", which matches UNKNOWN.
        for (CleanType t : CleanType.values()) {
            if (t.value.equals(type)) {
                cleanType = t;
            }
        }
        CleanSpeed cleanSpeed = null;
        // A speed that matches neither constant, including a missing one, leaves cleanSpeed null.
        for (CleanSpeed s : CleanSpeed.values()) {
            if (s.value.equals(speed)) {
                cleanSpeed = s;
            }
        }
        listener.onGetCleanReport(cleanType, cleanSpeed);
    }

    private void reportCharge(DeebotListener listener, Element ctl) {
        String type = getChildAttribute(ctl, "charge", "type");
        // Any type other than the three known ones, including a missing charge element, stays
        // UNKOWN.
        DeebotInfo.ChargerStatus status = DeebotInfo.ChargerStatus.UNKOWN;
        if ("idle".equals(type)) {
            status = DeebotInfo.ChargerStatus.IDLE;
        } else if ("charging".equals(type)) {
            status = DeebotInfo.ChargerStatus.CHARGING;
        } else if ("go".equals(type)) {
            status = DeebotInfo.ChargerStatus.GO_CHARGING;
        }
        listener.onGetChargerStatus(status);
    }

    /**
     * Once the last tile is in: the window to show, then the work time and area (the screens read
     * arguments 5 and 6 as those two).
     */
    private void reportMapInfo(DeebotListener listener, Element info) {
        String mid = info.getAttribute("mid");
        String st = info.getAttribute("st");
        listener.onGetCleanPoint(info.getAttribute("x"), info.getAttribute("y"), st, mid);
        // Only st="finish" selects the finished picture. Any other value, including an empty one,
        // is reported as in progress.
        if ("finish".equals(st)) {
            listener.onGetCleanFinishPictrue(info.getAttribute("w"), info.getAttribute("h"), info.getAttribute("r"),
                    mid, info.getAttribute("worktime"), info.getAttribute("area"));
        } else {
            listener.onGetCleanMiddlePictrue(info.getAttribute("w"), info.getAttribute("h"), info.getAttribute("r"),
                    mid, info.getAttribute("worktime"), info.getAttribute("area"));
        }
    }

    private boolean isSchduleOperation(String td) {
        return "AddSched".equals(td) || "ModSched".equals(td) || "DelSched".equals(td);
    }

    /**
     * null when the robot gave no error number.
     */
    private SchduleErr getSchduleErr(String errno) {
        // Empty is what DOM getAttribute returns for a missing errno, and onReply passes "" when
        // the result had no ctl.
        if (errno == null || errno.length() == 0) {
            return null;
        }
        for (SchduleErr err : SchduleErr.values()) {
            if (errno.equals(err.errno)) {
                return err;
            }
        }
        return SchduleErr.UNKNOW;
    }

    /**
     * Returns null for a type that no constant names.
     */
    private SpanType getSpanType(String type) {
        for (SpanType spanType : SpanType.values()) {
            if (spanType.value.equals(type)) {
                return spanType;
            }
        }
        return null;
    }

    private String getChildAttribute(Element ctl, String child, String attribute) {
        NodeList nodes = ctl.getElementsByTagName(child);
        // Takes the first matching descendant at any depth. Returns "" when there is none, the
        // same as getAttribute does for a missing attribute.
        return nodes.getLength() > 0 ? ((Element) nodes.item(0)).getAttribute(attribute) : "";
    }

    private int toInt(String value) {
        // Trims before parsing, so " 85" gives 85. A non-numeric value gives 0 instead of
        // throwing.
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Cuts at the first slash. A null jid becomes "", so the equalsIgnoreCase in onXmppReceive
     * always has a string to compare.
     */
    private String bareJid(String jid) {
        if (jid == null) {
            return "";
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    /**
     * Every callback runs on the main thread.
     */
    public interface DeebotListener {
        void onGetBattery(int battery);

        void onGetCleanStatus(DeebotInfo.CleanStatus cleanStatus);

        void onGetChargerStatus(DeebotInfo.ChargerStatus chargerStatus);

        void onReceiveMessage(String message);

        void onOffline();

        void onNoUsePermission();

        void onFailBackCharegeForBorderClean();

        void onFailToFindChargeSlot();

        void onGetSchdules(ArrayList<CleanScheduleInfo> cleanScheduleInfos);

        /**
         * Receives null once when the robot's log has no entries.
         */
        void onGetRecord(CleanRecord cleanRecord);

        void onGetFirmwareVersion(String version);

        /**
         * lifePercent is the val attribute and totalHours the total attribute, each 0 if missing
         * or not a number. spanType is null when the sent type matches no SpanType.
         */
        void onGetSpanLife(SpanType spanType, int lifePercent, int totalHours);

        void onGetCleanReport(CleanType type, CleanSpeed speed);

        void onAddSchduleSuccess();

        void onDelSchduleSuccess();

        void onModSchduleSuccess();

        void onContextCastException(Exception e);

        void onSchduleErr(SchduleErr schduleErr);

        void onOperateSuccess();

        void onOperateFail();

        void onGetErrMessage(String code, String msg);

        /**
         * Called once per <m> part of a tile. seq is the tile number 0 to 15, part the element's
         * text and partIndex its i attribute.
         */
        void onGetCleanPicture(String seq, String part, String partIndex);

        /**
         * isclean carries the st attribute of the GetMapInfo answer, such as "clean" or "finish".
         */
        void onGetCleanPoint(String x, String y, String isclean, String mapId);

        void onGetCleanMiddlePictrue(String mapWidth, String mapHeight, String resolution, String mapId, String workTime,
                String area);

        /**
         * Called instead of onGetCleanMiddlePictrue when st is "finish", with the same arguments
         * in the same order.
         */
        void onGetCleanFinishPictrue(String mapWidth, String mapHeight, String resolution, String mapId, String workTime,
                String area);
    }
}
