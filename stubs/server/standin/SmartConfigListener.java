/*
 * Stand-in for a new robot, fresh from its box, waiting for Wi-Fi by smart config. The app's
 * SmartConfiger sends to 224.0.0.7:3323 (the setting ecosphere.smartConfigAddress points it at
 * 127.0.0.1); this listens on UDP 127.0.0.1:3323 and reads only the datagrams' lengths. The text
 * "<ssid>\n<password>\n" + two key bytes comes in chunks, each framed as 376 377 379 382 (head),
 * a length per byte of the chunk's bytes, the chunk count and the chunk's index (the signed byte
 * + 120, for a CJK text + 256 more when below 120), the CRC-8 of those bytes + 120, and
 * 382 379 377 376 (tail). Once every chunk has come with a good CRC it stops listening, and a new
 * robot (class XianBao, a new id, on no account's list) comes online: it logs in to the XMPP
 * server and joins the LAN, where its GetDeviceInfo answer carries the key as
 * SmartConfigData.getVerifyHexStr() writes it. A robot that hears nothing never comes online.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartConfigListener {

    public static final int PORT = 3323;
    static final int BASE = 120;
    static final int[] HEAD = {376, 377, 379, 382};
    // the head and tail lengths; every data length is below them
    static final int MARK = 376;
    static final String DEVICE_CLASS = "XianBao";

    private final Store store;
    private final int xmppPort;
    private DatagramSocket socket;
    // what the robot that joined last learned, and that robot
    private String ssid;
    private String password;
    private Robot robot;

    SmartConfigListener(Store store, int xmppPort) {
        this.store = store;
        this.xmppPort = xmppPort;
    }

    /** A new robot waits for a smart config; returns once it listens. */
    public synchronized void start() throws IOException {
        if (socket != null) {
            return;
        }
        final DatagramSocket listening = new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT));
        socket = listening;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listen(listening);
            }
        }, "standin-smartconfig");
        thread.setDaemon(true);
        thread.start();
    }

    /** No robot waits any more. */
    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public synchronized boolean isListening() {
        return socket != null;
    }

    /** The Wi-Fi name the robot that joined last decoded. */
    public synchronized String getSsid() {
        return ssid;
    }

    public synchronized String getPassword() {
        return password;
    }

    /** The robot that joined last, or null. */
    public synchronized Robot getRobot() {
        return robot;
    }

    private void listen(DatagramSocket listening) {
        byte[] buffer = new byte[1024];
        int[] recent = new int[HEAD.length];
        // the lengths since the last head, or null outside a frame
        List<Integer> frame = null;
        Map<Integer, byte[]> chunks = new HashMap<Integer, byte[]>();
        int count = -1;
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                listening.receive(packet);
            } catch (IOException e) {
                return;
            }
            int length = packet.getLength();
            if (frame != null && length < MARK) {
                frame.add(length);
                continue;
            }
            if (frame != null) {
                int[] values = values(frame);
                frame = null;
                if (values != null) {
                    int chunkCount = values[values.length - 3];
                    int index = values[values.length - 2];
                    if (chunkCount != count) {
                        chunks.clear();
                        count = chunkCount;
                    }
                    if (index < count) {
                        byte[] chunk = new byte[values.length - 3];
                        for (int j = 0; j < chunk.length; j++) {
                            chunk[j] = (byte) values[j];
                        }
                        chunks.put(index, chunk);
                    }
                    if (chunks.size() == count && decoded(listening, chunks)) {
                        return;
                    }
                }
            }
            System.arraycopy(recent, 1, recent, 0, recent.length - 1);
            recent[recent.length - 1] = length;
            if (Arrays.equals(recent, HEAD)) {
                frame = new ArrayList<Integer>();
            }
        }
    }

    /** The byte values of a frame (chunk bytes, count, index, CRC), or null when the CRC fails. */
    private static int[] values(List<Integer> frame) {
        if (frame.size() < 3) {
            return null;
        }
        int[] values = new int[frame.size()];
        for (int j = 0; j < values.length; j++) {
            values[j] = (frame.get(j) - BASE) & 0xff;
        }
        return crc8(values, values.length - 1) == values[values.length - 1] ? values : null;
    }

    /** CRC-8, polynomial 0x07, as the app's SmartConfiger makes it. */
    static int crc8(int[] values, int count) {
        int crc = 0;
        for (int j = 0; j < count; j++) {
            crc ^= values[j];
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
            }
        }
        return crc;
    }

    /** Joins the chunks into ssid, password and key, and brings the new robot online; false if they do not make one. */
    private boolean decoded(DatagramSocket listening, Map<Integer, byte[]> chunks) {
        List<Byte> text = new ArrayList<Byte>();
        for (int i = 0; i < chunks.size(); i++) {
            for (byte b : chunks.get(i)) {
                text.add(b);
            }
        }
        byte[] bytes = new byte[text.size()];
        for (int j = 0; j < bytes.length; j++) {
            bytes[j] = text.get(j);
        }
        // ssid \n password \n and the last two bytes: the key
        int end = bytes.length - 3;
        int split = -1;
        for (int j = 0; j < end && split < 0; j++) {
            if (bytes[j] == '\n') {
                split = j;
            }
        }
        if (end < 0 || bytes[end] != '\n' || split < 0) {
            return false;
        }
        synchronized (this) {
            ssid = new String(bytes, 0, split, StandardCharsets.UTF_8);
            password = new String(bytes, split + 1, end - split - 1, StandardCharsets.UTF_8);
            if (socket == listening) {
                socket = null;
            }
        }
        listening.close();
        join(String.format("%02x%02x", bytes[end + 1] & 0xff, bytes[end + 2] & 0xff));
        return true;
    }

    /** A new robot on no account's list logs in and joins the LAN. */
    private void join(String key) {
        Store.Device device = new Store.Device();
        device.deviceClass = DEVICE_CLASS;
        device.nickname = "";
        device.online = true;
        synchronized (store) {
            do {
                device.id = "e" + store.randomHex(4);
            } while (store.accountById(device.id) != null);
            store.addDevice(device);
        }
        Robot joined = new Robot(store, device, xmppPort);
        StandIns.addRobot(joined);
        synchronized (this) {
            robot = joined;
        }
        try {
            joined.join(key);
        } catch (IOException e) {
            // it stays offline, as a robot that could not reach the server
        }
    }
}
