/*
 * Stand-in for one of the vendor's cleaning robots (a device on its owner's account). It logs in
 * to the XMPP stand-in under its own account, as a device does: user = its id, password
 * "0/<resource>/<token>" with a token from the shared Store. Every <ctl td=".."> command is
 * answered from the robot's own state (battery, charge state, clean type and speed, manual move,
 * schedules, consumable life, firmware version, clock, clean records, the users it obeys) in the
 * format the app's DeebotManager parses: a result IQ with the command's id holding
 * <query xmlns="com:ctl"><ctl td=".." ret="ok" ../></query>, or ret="fail" with errno and error
 * (5 no permission; schedules: 201 name exists, 202 interval too short, 203 too many in one day,
 * 204 too many in all; 3 a bad or unknown command). When a command or a test changes what the app
 * shows, the robot tells whoever commanded it last, as set IQs (or datagrams, over UDP):
 * <ctl td="CleanReport"><clean type speed/></ctl>, <ctl td="ChargeState"><charge type/></ctl>,
 * <ctl td="BatteryInfo"><battery power/></ctl>, <ctl td="Error" errno=".."/> (100: no error).
 * A robot seeded with lan also listens on UDP 127.0.0.1:2375, as the app's UdpConnection expects
 * (four bytes of header, then the XML), and answers GetDeviceInfo broadcasts and any command there
 * with the same handler, to the datagram's source. A clean that ends leaves a record
 * <log date="<start on the robot clock, yyyy-MM-dd HH:mm>" event="01"/> (01 stopped, 02 went back
 * to the dock). With access control on, only the users added by AddUser may command it, each as
 * far as SetAC allows (userman: AddUser, SetAC, SetAccessControl; setting: schedules, SetLifeSpan,
 * SetTime; clean: Clean, Charge, Move); anyone may ask GetDeviceInfo.
 * Each clean gets a new map: 240 x 240 cells (x, y) of 50 mm, all unclean (0) but for the strip
 * that it has cleaned (1) of its one room, 800 cells more for each whole minute it has cleaned in
 * auto or singleRoom mode (robot clock). GetMapInfo tells the map id, st (clean while the clean
 * goes on, finish after), the minutes since the clean began, the area cleaned in square metres and
 * the 150 x 150 window x, y around the room; PullMap gives tile seq (0-15: x from seq / 4 * 60,
 * y from seq % 4 * 60) of the map as that GetMapInfo saw it: 3600 cells, y fastest, 2 bits each,
 * in hex, split into two parts.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Robot {

    public static final int LAN_PORT = 2375;
    // the header of the app's UDP datagrams (UdpConnection.RESERVED_DATA)
    static final String LAN_HEADER = "    ";
    // how long the way back to the dock takes
    static final long DOCK_TRIP_MILLIS = 2000;

    static final String ERR_BAD_REQUEST = "3";
    static final String ERR_NO_PERMISSION = "5";
    static final String ERR_SCHED_NAME = "201";
    static final String ERR_SCHED_INTERVAL = "202";
    static final String ERR_SCHED_DAY = "203";
    static final String ERR_SCHED_TOTAL = "204";
    static final String NO_ERROR = "100";

    // schedules start at least this many minutes apart on the weekly round (the app checks the same)
    static final int SCHED_MIN_INTERVAL = 420;
    static final int SCHED_MAX_PER_DAY = 3;
    static final int SCHED_MAX = 10;
    static final int WEEK_MINUTES = 7 * 24 * 60;
    // a GetLog answer has to fit the app's 1024-byte UDP buffer
    static final int MAX_RECORDS = 10;

    static final String EVENT_STOPPED = "01";
    static final String EVENT_DOCKED = "02";

    // the clean map: its size, a cell's side in mm, the window the app shows, and the one room
    static final int MAP = 240;
    static final int CELL_MM = 50;
    static final int WINDOW = 150;
    static final int ROOM_X = 70;
    static final int ROOM_Y = 60;
    static final int ROOM_LINES = 100;
    static final int ROOM_LINE = 120;
    static final int CELLS_PER_MINUTE = 800;
    static final int TILE = 60;

    static final List<String> CLEAN_TYPES = Arrays.asList("auto", "border", "spot", "singleRoom", "SpotArea");
    static final List<String> SPEEDS = Arrays.asList("standard", "strong");
    static final List<String> MOVES = Arrays.asList("forward", "backward", "SpinLeft", "SpinRight");
    // consumables: life left in percent at the start, and their total hours
    static final String[] PARTS = {"SideBrush", "DustCaseHeap", "Brush"};
    static final int[] PART_LIFE = {80, 60, 40};
    static final int[] PART_HOURS = {200, 150, 300};

    // the access a command needs from a user when access control is on; others need none
    private static final Map<String, String> ACCESS = new HashMap<String, String>();

    static {
        for (String td : new String[] {"AddUser", "SetAC", "SetAccessControl"}) {
            ACCESS.put(td, "userman");
        }
        for (String td : new String[] {"AddSched", "ModSched", "DelSched", "SetLifeSpan", "SetTime"}) {
            ACCESS.put(td, "setting");
        }
        for (String td : new String[] {"Clean", "Charge", "Move"}) {
            ACCESS.put(td, "clean");
        }
    }

    private static final Timer TIMER = new Timer("standin-robot-timer", true);
    private static final DateTimeFormatter LOG_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public static class Schedule {
        public final String name;
        public final boolean on;
        // HH:mm
        public final String time;
        // seven days, 1 = on
        public final String repeat;

        public Schedule(String name, boolean on, String time, String repeat) {
            this.name = name;
            this.on = on;
            this.time = time;
            this.repeat = repeat;
        }
    }

    private static class Record {
        final String date;
        final String event;

        Record(String date, String event) {
            this.date = date;
            this.event = event;
        }
    }

    private static class Failure extends Exception {
        final String errno;

        Failure(String errno, String message) {
            super(message);
            this.errno = errno;
        }

        Failure(String message) {
            this(ERR_BAD_REQUEST, message);
        }
    }

    /** Where an answer goes: back over the channel the command came in on. */
    private interface Reply {
        void send(String ctl) throws IOException;
    }

    private final Store store;
    private final Store.Device device;
    private final int xmppPort;

    private int battery = 85;
    private String charge = "charging";
    private String error = NO_ERROR;
    private String cleanType = "stop";
    private String speed = "standard";
    // the manual move under way, or null
    private String move;
    // when the clean under way started (robot clock), or null
    private String cleanStart;
    // the map of the clean under way or the last one: its id, when the clean began and ended (robot
    // clock), how long it cleaned in auto or singleRoom mode, and since when it does so now, or null
    private int mapId;
    private LocalDateTime mapStart = LocalDateTime.now();
    private LocalDateTime mapEnd = mapStart;
    private Duration swept = Duration.ZERO;
    private LocalDateTime sweptFrom;
    // the cells cleaned when GetMapInfo was asked last: what PullMap shows
    private long mapCells;
    private final List<Schedule> schedules = new ArrayList<Schedule>();
    private final Map<String, Integer> life = new LinkedHashMap<String, Integer>();
    private final List<Record> records = new ArrayList<Record>();
    // the robot's clock minus this machine's
    private Duration clockOffset = Duration.ZERO;
    private boolean accessControl;
    // user id (lower case) -> access name -> allowed
    private final Map<String, Map<String, Boolean>> users = new LinkedHashMap<String, Map<String, Boolean>>();
    // the full JID (String) or LAN address (SocketAddress) that commanded it last
    private Object commander;
    // counts trips to the dock, so that a trip given up does not arrive
    private int trips;
    private int events;

    private Socket socket;
    private Writer writer;
    private volatile boolean online;
    private DatagramSocket lanSocket;
    // the key it learned by smart config (SmartConfigListener); its GetDeviceInfo answer carries it
    private String verifyKey;
    // robots that joined the LAN by smart config: they hear the broadcasts that reach a seeded LAN
    // robot's port (127.0.0.1 has room for one) and answer through it
    private static final List<Robot> LAN_GUESTS = new CopyOnWriteArrayList<Robot>();

    Robot(Store store, Store.Device device, int xmppPort) {
        this.store = store;
        this.device = device;
        this.xmppPort = xmppPort;
        for (int i = 0; i < PARTS.length; i++) {
            life.put(PARTS[i], PART_LIFE[i]);
        }
        setAllowedUsers(device.allowedUsers);
    }

    // ============= what a test may arrange or read =============
    public String getJid() {
        return device.jid();
    }

    /** Logged in to the XMPP server. */
    public boolean isOnline() {
        return online;
    }

    /** Logs in (and, for the LAN robot, starts listening on UDP); returns once it is online. */
    public synchronized void start() throws IOException {
        if (device.lan && lanSocket == null) {
            final DatagramSocket lan = new DatagramSocket(new InetSocketAddress("127.0.0.1", LAN_PORT));
            lanSocket = lan;
            daemon("standin-robot-lan", new Runnable() {
                @Override
                public void run() {
                    listenOnLan(lan);
                }
            });
        }
        if (!online) {
            login();
        }
    }

    /** Goes offline: leaves the XMPP server and the LAN. */
    public synchronized void stop() {
        online = false;
        LAN_GUESTS.remove(this);
        close(socket);
        socket = null;
        if (lanSocket != null) {
            lanSocket.close();
            lanSocket = null;
        }
    }

    /** Comes online after a smart config, with the key it learned, and joins the LAN. */
    synchronized void join(String verifyKey) throws IOException {
        this.verifyKey = verifyKey;
        start();
        LAN_GUESTS.add(this);
    }

    public synchronized int getBattery() {
        return battery;
    }

    public synchronized void setBattery(int battery) {
        State before = new State();
        this.battery = battery;
        tell(before);
    }

    /** The error number last reported; "100" when there is none. */
    public synchronized String getError() {
        return error;
    }

    /** Raises an error (101 battery low, 102 ...) or clears it with "100". */
    public synchronized void setError(String errno) {
        State before = new State();
        error = errno;
        tell(before);
    }

    /** The robot's clock, yyyy-MM-dd HH:mm (SetTime sets it). */
    public synchronized String getClock() {
        return clock();
    }

    public synchronized void setClock(LocalDateTime time) {
        clockOffset = Duration.between(LocalDateTime.now(), time);
    }

    /** idle, go (on its way to the dock) or charging. */
    public synchronized String getChargeState() {
        return charge;
    }

    public synchronized void setChargeState(String type) {
        State before = new State();
        if ("go".equals(type)) {
            goToDock();
        } else {
            trips++;
            if ("charging".equals(type)) {
                // on the dock
                endClean(EVENT_DOCKED);
                move = null;
                cleanType = "stop";
            }
            charge = type;
        }
        tell(before);
    }

    /** auto, border, spot, singleRoom, SpotArea, pause, stop, or move while moved by hand. */
    public synchronized String getCleanType() {
        return cleanType;
    }

    public synchronized String getCleanSpeed() {
        return speed;
    }

    /** The manual move under way (forward, backward, SpinLeft, SpinRight), or null. */
    public synchronized String getMove() {
        return move;
    }

    /** Life left in percent of SideBrush, DustCaseHeap or Brush. */
    public synchronized int getLifeSpan(String part) {
        return life.get(part);
    }

    public synchronized List<Schedule> getSchedules() {
        return new ArrayList<Schedule>(schedules);
    }

    public synchronized void setSchedules(List<Schedule> schedules) {
        this.schedules.clear();
        this.schedules.addAll(schedules);
    }

    /** Replaces the clean records GetLog reports, oldest first; each is {date "yyyy-MM-dd HH:mm", event}. */
    public synchronized void setRecords(List<String[]> records) {
        this.records.clear();
        for (String[] record : records) {
            this.records.add(new Record(record[0], record[1]));
        }
    }

    /** The user ids it obeys; null when access control is off and it obeys everyone. */
    public synchronized List<String> getAllowedUsers() {
        return accessControl ? new ArrayList<String>(users.keySet()) : null;
    }

    /** Allows these users everything and turns access control on; null turns it off. */
    public synchronized void setAllowedUsers(List<String> userIds) {
        users.clear();
        accessControl = userIds != null;
        if (userIds != null) {
            for (String userId : userIds) {
                users.put(userOf(userId), allRights());
            }
        }
    }

    // ============= commands =============
    private synchronized void command(Element ctl, String from, Object sender, Reply reply) {
        String td = ctl.getAttribute("td");
        State before = new State();
        String answer;
        try {
            // anyone may look for robots; everything else is a command
            if (!"GetDeviceInfo".equals(td)) {
                if (!permitted(from, td)) {
                    throw new Failure(ERR_NO_PERMISSION, "no permission");
                }
                commander = sender;
            }
            answer = answer(ctl, td);
        } catch (Failure failure) {
            answer = ctl(td, "fail", attr("errno", failure.errno) + attr("error", failure.getMessage()), null);
        }
        try {
            reply.send(answer);
        } catch (IOException e) {
            // the sender has gone
        }
        tell(before);
    }

    private String answer(Element ctl, String td) throws Failure {
        if ("GetDeviceInfo".equals(td)) {
            return ok(td, attr("jid", device.jid()) + attr("class", device.deviceClass)
                    + (verifyKey == null ? "" : attr("key", verifyKey)), null);
        } else if ("GetBatteryInfo".equals(td)) {
            return ok(td, "", batteryElement());
        } else if ("GetCleanState".equals(td)) {
            return ok(td, "", cleanElement());
        } else if ("GetChargeState".equals(td)) {
            return ok(td, "", chargeElement());
        } else if ("GetSched".equals(td)) {
            StringBuilder list = new StringBuilder();
            for (Schedule schedule : schedules) {
                list.append("<sched").append(attr("name", schedule.name)).append(attr("on", schedule.on ? "1" : "0"))
                        .append(attr("time", schedule.time)).append(attr("repeat", schedule.repeat)).append("/>");
            }
            return ok(td, "", list.toString());
        } else if ("GetLog".equals(td)) {
            StringBuilder list = new StringBuilder();
            for (int i = records.size() - 1; i >= 0; i--) {
                Record record = records.get(i);
                list.append("<log").append(attr("date", record.date)).append(attr("event", record.event)).append("/>");
            }
            return ok(td, "", list.toString());
        } else if ("GetMapInfo".equals(td)) {
            mapCells = cleanedCells();
            return ok(td, attr("mid", String.valueOf(mapId)) + attr("st", cleanStart == null ? "finish" : "clean")
                    + attr("w", String.valueOf(MAP)) + attr("h", String.valueOf(MAP)) + attr("r", String.valueOf(CELL_MM))
                    + attr("x", String.valueOf(ROOM_X - (WINDOW - ROOM_LINES) / 2))
                    + attr("y", String.valueOf(ROOM_Y - (WINDOW - ROOM_LINE) / 2))
                    + attr("worktime", String.valueOf(Duration.between(mapStart, cleanStart == null ? mapEnd : now())
                            .toMinutes()))
                    + attr("area", String.valueOf(mapCells * CELL_MM * CELL_MM / 1000000)), null);
        } else if ("PullMap".equals(td)) {
            int seq = number(ctl, "seq");
            if (number(ctl, "mid") != mapId || seq < 0 || seq >= (MAP / TILE) * (MAP / TILE)) {
                throw new Failure("no such map tile");
            }
            StringBuilder hex = new StringBuilder();
            for (int cell = 0; cell < TILE * TILE; cell += 2) {
                hex.append(Integer.toHexString(mapCell(seq, cell, mapCells) << 2 | mapCell(seq, cell + 1, mapCells)));
            }
            return ok(td, "", "<m i=\"01\">" + hex.substring(0, hex.length() / 2) + "</m><m i=\"02\">"
                    + hex.substring(hex.length() / 2) + "</m>");
        } else if ("GetVersion".equals(td)) {
            return ok(td, attr("name", "FW") + attr("ver", device.firmware), null);
        } else if ("GetLifeSpan".equals(td)) {
            String part = part(ctl);
            return ok(td, attr("type", part) + attr("val", String.valueOf(life.get(part)))
                    + attr("total", String.valueOf(PART_HOURS[Arrays.asList(PARTS).indexOf(part)])), null);
        } else if ("SetLifeSpan".equals(td)) {
            String part = part(ctl);
            int val = number(ctl, "val");
            if (val < 0 || val > 100) {
                throw new Failure("val is out of range");
            }
            life.put(part, val);
        } else if ("SetTime".equals(td)) {
            Element time = child(ctl, "time");
            try {
                clockOffset = Duration.between(LocalDateTime.now(), LocalDateTime.of(number(time, "year"),
                        number(time, "month"), number(time, "date"), number(time, "hour"), number(time, "minute")));
            } catch (DateTimeException e) {
                throw new Failure("no such time");
            }
        } else if ("Clean".equals(td)) {
            clean(child(ctl, "clean"));
        } else if ("Charge".equals(td)) {
            String type = required(child(ctl, "charge"), "type");
            if ("go".equals(type)) {
                // on the dock already it just goes on charging
                if (!"charging".equals(charge)) {
                    goToDock();
                }
            } else if ("stopGo".equals(type)) {
                if ("go".equals(charge)) {
                    trips++;
                    charge = "idle";
                }
            } else {
                throw new Failure("unknown charge type " + type);
            }
        } else if ("Move".equals(td)) {
            String action = required(child(ctl, "move"), "action");
            if (MOVES.contains(action)) {
                endClean(EVENT_STOPPED);
                leaveDock();
                move = action;
                cleanType = "move";
            } else if ("stop".equals(action)) {
                if (move != null) {
                    move = null;
                    cleanType = "stop";
                }
            } else {
                throw new Failure("unknown move " + action);
            }
        } else if ("AddSched".equals(td)) {
            Schedule schedule = schedule(child(ctl, "sched"));
            checkSchedule(schedule, schedules);
            schedules.add(schedule);
        } else if ("ModSched".equals(td)) {
            int index = scheduleIndex(required(child(ctl, "ModSched"), "name"));
            Schedule schedule = schedule(child(ctl, "sched"));
            List<Schedule> others = new ArrayList<Schedule>(schedules);
            others.remove(index);
            checkSchedule(schedule, others);
            schedules.set(index, schedule);
        } else if ("DelSched".equals(td)) {
            schedules.remove(scheduleIndex(required(child(ctl, "DelSched"), "name")));
        } else if ("AddUser".equals(td)) {
            users.put(userOf(required(ctl, "jid")), allRights());
        } else if ("SetAC".equals(td)) {
            Map<String, Boolean> rights = users.get(userOf(required(ctl, "jid")));
            if (rights == null) {
                throw new Failure("no such user");
            }
            NodeList acs = ctl.getElementsByTagName("ac");
            for (int i = 0; i < acs.getLength(); i++) {
                Element ac = (Element) acs.item(i);
                if (rights.containsKey(ac.getAttribute("name"))) {
                    rights.put(ac.getAttribute("name"), "1".equals(ac.getAttribute("allow")));
                }
            }
        } else if ("SetAccessControl".equals(td)) {
            accessControl = "1".equals(required(ctl, "enable"));
        } else {
            throw new Failure("unknown command");
        }
        return ok(td, "", null);
    }

    private void clean(Element clean) throws Failure {
        String type = required(clean, "type");
        String newSpeed = clean.getAttribute("speed");
        if (!newSpeed.isEmpty() && !SPEEDS.contains(newSpeed)) {
            throw new Failure("unknown speed " + newSpeed);
        }
        if (CLEAN_TYPES.contains(type)) {
            if (!newSpeed.isEmpty()) {
                speed = newSpeed;
            }
            // a change of mode, or going on after a pause, is the same clean
            if (cleanStart == null) {
                cleanStart = clock();
                mapId++;
                mapStart = now();
                swept = Duration.ZERO;
                sweptFrom = null;
            }
            leaveDock();
            move = null;
            cleanType = type;
        } else if ("pause".equals(type)) {
            if (cleanStart != null) {
                cleanType = "pause";
            }
        } else if ("stop".equals(type)) {
            endClean(EVENT_STOPPED);
            move = null;
            cleanType = "stop";
        } else {
            throw new Failure("unknown clean type " + type);
        }
    }

    private void endClean(String event) {
        if (cleanStart != null) {
            records.add(new Record(cleanStart, event));
            mapEnd = now();
            if (records.size() > MAX_RECORDS) {
                records.remove(0);
            }
            cleanStart = null;
            cleanType = "stop";
        }
    }

    private void goToDock() {
        endClean(EVENT_DOCKED);
        move = null;
        cleanType = "stop";
        charge = "go";
        final int trip = ++trips;
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                arrive(trip);
            }
        }, DOCK_TRIP_MILLIS);
    }

    private synchronized void arrive(int trip) {
        if (trip == trips && "go".equals(charge)) {
            State before = new State();
            charge = "charging";
            tell(before);
        }
    }

    private void leaveDock() {
        trips++;
        charge = "idle";
    }

    private Schedule schedule(Element sched) throws Failure {
        String repeat = required(sched, "repeat");
        if (!repeat.matches("[01]{7}")) {
            throw new Failure("repeat is not seven days");
        }
        String[] time = required(sched, "time").split(":");
        int hour;
        int minute;
        try {
            hour = Integer.parseInt(time[0].trim());
            minute = time.length == 2 ? Integer.parseInt(time[1].trim()) : -1;
        } catch (NumberFormatException e) {
            throw new Failure("time is not HH:mm");
        }
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            throw new Failure("time is not HH:mm");
        }
        return new Schedule(required(sched, "name"), "1".equals(sched.getAttribute("on")),
                String.format("%02d:%02d", hour, minute), repeat);
    }

    /** Throws the schedule error that keeps schedule from joining the others. */
    private void checkSchedule(Schedule schedule, List<Schedule> others) throws Failure {
        for (Schedule other : others) {
            if (other.name.equals(schedule.name)) {
                throw new Failure(ERR_SCHED_NAME, "the name exists");
            }
        }
        for (Schedule other : others) {
            for (int start : weekMinutes(schedule)) {
                for (int otherStart : weekMinutes(other)) {
                    int gap = Math.abs(start - otherStart);
                    if (Math.min(gap, WEEK_MINUTES - gap) < SCHED_MIN_INTERVAL) {
                        throw new Failure(ERR_SCHED_INTERVAL, "the interval is too short");
                    }
                }
            }
        }
        for (int day = 0; day < 7; day++) {
            if (schedule.repeat.charAt(day) == '1') {
                int count = 1;
                for (Schedule other : others) {
                    if (other.repeat.charAt(day) == '1') {
                        count++;
                    }
                }
                if (count > SCHED_MAX_PER_DAY) {
                    throw new Failure(ERR_SCHED_DAY, "too many in one day");
                }
            }
        }
        if (others.size() >= SCHED_MAX) {
            throw new Failure(ERR_SCHED_TOTAL, "too many");
        }
    }

    /** The minutes from the start of the week at which the schedule starts. */
    private static List<Integer> weekMinutes(Schedule schedule) {
        String[] time = schedule.time.split(":");
        int minuteOfDay = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        List<Integer> starts = new ArrayList<Integer>();
        for (int day = 0; day < 7; day++) {
            if (schedule.repeat.charAt(day) == '1') {
                starts.add(day * 24 * 60 + minuteOfDay);
            }
        }
        return starts;
    }

    private int scheduleIndex(String name) throws Failure {
        for (int i = 0; i < schedules.size(); i++) {
            if (schedules.get(i).name.equals(name)) {
                return i;
            }
        }
        throw new Failure("no schedule " + name);
    }

    private String part(Element ctl) throws Failure {
        String part = required(ctl, "type");
        if (!life.containsKey(part)) {
            throw new Failure("no part " + part);
        }
        return part;
    }

    private String clock() {
        return now().format(LOG_DATE);
    }

    private LocalDateTime now() {
        return LocalDateTime.now().plus(clockOffset);
    }

    /** Counts the time up to now into the map's cleaning time while it cleans in auto or singleRoom mode. */
    private void sweep() {
        LocalDateTime now = now();
        if (sweptFrom != null) {
            swept = swept.plus(Duration.between(sweptFrom, now));
        }
        sweptFrom = "auto".equals(cleanType) || "singleRoom".equals(cleanType) ? now : null;
    }

    /** How many cells of the room it has cleaned: line by line along y. */
    private long cleanedCells() {
        Duration cleaning = sweptFrom == null ? swept : swept.plus(Duration.between(sweptFrom, now()));
        return Math.min(cleaning.toMinutes() * CELLS_PER_MINUTE, ROOM_LINES * ROOM_LINE);
    }

    /** Cell number cell (y fastest) of tile seq: 1 cleaned, 0 not. */
    private static int mapCell(int seq, int cell, long cleaned) {
        int x = seq / (MAP / TILE) * TILE + cell / TILE - ROOM_X;
        int y = seq % (MAP / TILE) * TILE + cell % TILE - ROOM_Y;
        return x >= 0 && x < ROOM_LINES && y >= 0 && y < ROOM_LINE && x * ROOM_LINE + y < cleaned ? 1 : 0;
    }

    private boolean permitted(String from, String td) {
        if (!accessControl) {
            return true;
        }
        Map<String, Boolean> rights = from == null ? null : users.get(userOf(from));
        if (rights == null) {
            return false;
        }
        String access = ACCESS.get(td);
        return access == null || rights.get(access);
    }

    private static Map<String, Boolean> allRights() {
        Map<String, Boolean> rights = new HashMap<String, Boolean>();
        rights.put("userman", true);
        rights.put("setting", true);
        rights.put("clean", true);
        return rights;
    }

    /** The user id of a JID or of a bare user id. */
    private static String userOf(String jid) {
        int at = jid.indexOf('@');
        return (at < 0 ? jid : jid.substring(0, at)).toLowerCase();
    }

    // ============= events =============
    /** The state the events report, to see what changed. */
    private class State {
        final String cleanType = Robot.this.cleanType;
        final String speed = Robot.this.speed;
        final String charge = Robot.this.charge;
        final int battery = Robot.this.battery;
        final String error = Robot.this.error;
    }

    private void tell(State before) {
        // every change of state comes here
        sweep();
        if (!before.cleanType.equals(cleanType) || !before.speed.equals(speed)) {
            event(ctl("CleanReport", null, "", cleanElement()));
        }
        if (!before.charge.equals(charge)) {
            event(ctl("ChargeState", null, "", chargeElement()));
        }
        if (before.battery != battery) {
            event(ctl("BatteryInfo", null, "", batteryElement()));
        }
        if (!before.error.equals(error)) {
            event(ctl("Error", null, attr("errno", error), null));
        }
    }

    private void event(String ctl) {
        try {
            if (commander instanceof SocketAddress) {
                sendLan((SocketAddress) commander, ctl);
            } else if (commander != null && online) {
                write("<iq type='set' id='robot-event-" + (++events) + "' to='" + XmppServer.escape((String) commander)
                        + "'><query xmlns='com:ctl'>" + ctl + "</query></iq>");
            }
        } catch (IOException e) {
            // nobody to tell
        }
    }

    private String cleanElement() {
        return "<clean" + attr("type", cleanType) + attr("speed", speed) + "/>";
    }

    private String chargeElement() {
        return "<charge" + attr("type", charge) + "/>";
    }

    private String batteryElement() {
        return "<battery" + attr("power", String.valueOf(battery)) + "/>";
    }

    private static String ok(String td, String attributes, String children) {
        return ctl(td, "ok", attributes, children);
    }

    private static String ctl(String td, String ret, String attributes, String children) {
        StringBuilder ctl = new StringBuilder("<ctl").append(attr("td", td));
        if (ret != null) {
            ctl.append(attr("ret", ret));
        }
        ctl.append(attributes);
        return children == null || children.isEmpty() ? ctl.append("/>").toString()
                : ctl.append(">").append(children).append("</ctl>").toString();
    }

    private static String attr(String name, String value) {
        return " " + name + "=\"" + XmppServer.escape(value == null ? "" : value) + "\"";
    }

    // ============= XMPP =============
    private void login() throws IOException {
        Store.Token token = store.issueToken(device.id, device.resource);
        socket = new Socket("127.0.0.1", xmppPort);
        final Socket mine = socket;
        final XmppServer.StanzaReader reader = new XmppServer.StanzaReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        try {
            openStream(reader);
            String plain = "\u0000" + device.id + "\u0000" + "0/" + device.resource + "/" + token.token;
            write("<auth xmlns='" + XmppServer.NS_SASL + "' mechanism='PLAIN'>"
                    + Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "</auth>");
            if (!next(reader).startsWith("<success")) {
                throw new IOException(device.id + " is not authorized");
            }
            openStream(reader);
            write("<iq type='set' id='bind'><bind xmlns='" + XmppServer.NS_BIND + "'><resource>"
                    + XmppServer.escape(device.resource) + "</resource></bind></iq>");
            expectResult(reader);
            write("<iq type='set' id='session'><session xmlns='" + XmppServer.NS_SESSION + "'/></iq>");
            expectResult(reader);
        } catch (IOException e) {
            close(mine);
            throw e;
        }
        online = true;
        daemon("standin-robot-xmpp", new Runnable() {
            @Override
            public void run() {
                listen(mine, reader);
            }
        });
    }

    private void openStream(XmppServer.StanzaReader reader) throws IOException {
        write("<?xml version='1.0'?><stream:stream to='" + XmppServer.DEFAULT_DOMAIN + "' xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        if (!next(reader).startsWith("<stream:stream")) {
            throw new IOException("no stream");
        }
        // the features
        next(reader);
    }

    private void expectResult(XmppServer.StanzaReader reader) throws IOException {
        Element iq = parse(next(reader));
        if (iq == null || !"result".equals(iq.getAttribute("type"))) {
            throw new IOException(device.id + " could not bind");
        }
    }

    private static String next(XmppServer.StanzaReader reader) throws IOException {
        String item = reader.next();
        if (item == null) {
            throw new IOException("the server closed the stream");
        }
        return item;
    }

    private void listen(Socket mine, XmppServer.StanzaReader reader) {
        try {
            String stanza;
            while ((stanza = reader.next()) != null && !stanza.equals("</stream:stream>")) {
                Element iq = stanza.startsWith("<iq") ? parse(stanza) : null;
                if (iq != null) {
                    onIq(iq);
                }
            }
        } catch (IOException e) {
            // the connection is gone
        } finally {
            synchronized (this) {
                if (socket == mine) {
                    online = false;
                    socket = null;
                }
            }
            close(mine);
        }
    }

    private void onIq(Element iq) throws IOException {
        String type = iq.getAttribute("type");
        // results and errors are the answers to its events
        if (!"get".equals(type) && !"set".equals(type)) {
            return;
        }
        final String id = iq.getAttribute("id");
        final String from = iq.getAttribute("from");
        Element child = null;
        for (Node node = iq.getFirstChild(); node != null && child == null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                child = (Element) node;
            }
        }
        String namespace = child == null ? "" : child.getAttribute("xmlns");
        NodeList ctls = iq.getElementsByTagName("ctl");
        if ("urn:xmpp:ping".equals(namespace)) {
            write("<iq type='result' id='" + XmppServer.escape(id) + "' to='" + XmppServer.escape(from) + "'/>");
        } else if ("com:ctl".equals(namespace) && ctls.getLength() > 0) {
            command((Element) ctls.item(0), from, from, new Reply() {
                @Override
                public void send(String ctl) throws IOException {
                    write("<iq type='result' id='" + XmppServer.escape(id) + "' to='" + XmppServer.escape(from)
                            + "'><query xmlns='com:ctl'>" + ctl + "</query></iq>");
                }
            });
        } else {
            write("<iq type='error' id='" + XmppServer.escape(id) + "' to='" + XmppServer.escape(from)
                    + "'><error type='cancel' code='501'><feature-not-implemented xmlns='"
                    + XmppServer.NS_STANZAS + "'/></error></iq>");
        }
    }

    private void write(String text) throws IOException {
        Writer out = writer;
        synchronized (out) {
            out.write(text);
            out.flush();
        }
    }

    // ============= LAN =============
    private void listenOnLan(DatagramSocket lan) {
        byte[] buffer = new byte[4096];
        while (!lan.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                lan.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (packet.getLength() <= LAN_HEADER.length()) {
                continue;
            }
            final SocketAddress source = packet.getSocketAddress();
            Element root = parse(new String(packet.getData(), LAN_HEADER.length(),
                    packet.getLength() - LAN_HEADER.length(), StandardCharsets.UTF_8));
            NodeList ctls = root == null ? null : root.getOwnerDocument().getElementsByTagName("ctl");
            if (ctls != null && ctls.getLength() > 0) {
                Reply reply = new Reply() {
                    @Override
                    public void send(String ctl) throws IOException {
                        sendLan(source, ctl);
                    }
                };
                Element ctl = (Element) ctls.item(0);
                command(ctl, null, source, reply);
                if ("GetDeviceInfo".equals(ctl.getAttribute("td"))) {
                    for (Robot guest : LAN_GUESTS) {
                        guest.command(ctl, null, source, reply);
                    }
                }
            }
        }
    }

    private void sendLan(SocketAddress to, String ctl) throws IOException {
        DatagramSocket lan = lanSocket;
        if (lan != null) {
            byte[] bytes = (LAN_HEADER + ctl).getBytes(StandardCharsets.UTF_8);
            lan.send(new DatagramPacket(bytes, bytes.length, to));
        }
    }

    // ============= helpers =============
    private static Element child(Element parent, String name) throws Failure {
        NodeList nodes = parent.getElementsByTagName(name);
        if (nodes.getLength() == 0) {
            throw new Failure(name + " is missing");
        }
        return (Element) nodes.item(0);
    }

    private static String required(Element element, String name) throws Failure {
        String value = element.getAttribute(name);
        if (value.isEmpty()) {
            throw new Failure(name + " is missing");
        }
        return value;
    }

    private static int number(Element element, String name) throws Failure {
        try {
            return Integer.parseInt(required(element, name).trim());
        } catch (NumberFormatException e) {
            throw new Failure(name + " is not a number");
        }
    }

    /** The root element, or null when the text is no XML. */
    private static Element parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // read names as written, like XmppServer
            factory.setNamespaceAware(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
