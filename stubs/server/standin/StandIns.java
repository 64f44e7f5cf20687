/*
 * Starts the stand-ins for the vendor's servers in this JVM on 127.0.0.1: the cloud API
 * (CloudServer, HTTPS 8082), the sign-in service (SignInServer, HTTPS 8006) and the XMPP server
 * (XmppServer, 5222), all answering from one shared Store, and the robots seeded online in
 * accounts.json (Robot; the lan one also on UDP 2375), and a new robot waiting for Wi-Fi by smart
 * config (SmartConfigListener, UDP 3323). The app reaches them by its own host
 * names through the hosts file stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandIns {

    public static final int CLOUD_PORT = 8082;
    public static final int SIGN_IN_PORT = 8006;
    public static final int XMPP_PORT = 5222;

    private static Store store;
    private static boolean started;
    // every robot by its JID (seeded, or set up by smart config), started or not
    private static final Map<String, Robot> robots = new LinkedHashMap<String, Robot>();
    private static SmartConfigListener smartConfig;

    /** Starts the three servers and the online robots once per JVM; they run on daemon threads. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        final Store shared = store();
        final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "standin-http");
                thread.setDaemon(true);
                return thread;
            }
        });
        final Exception[] failure = new Exception[1];
        // the HTTP servers' dispatcher threads take the daemon state of the thread that starts them
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppServer xmppServer = new XmppServer(shared, XMPP_PORT);
                    SignInServer signInServer = new SignInServer(shared, SIGN_IN_PORT, xmppServer.getPort(), executor);
                    CloudServer cloudServer = new CloudServer(shared, CLOUD_PORT, executor);
                    xmppServer.start();
                    signInServer.start();
                    cloudServer.start();
                    for (Store.Device device : shared.devices) {
                        Robot robot = new Robot(shared, device, xmppServer.getPort());
                        robots.put(device.jid(), robot);
                        if (device.online) {
                            robot.start();
                        }
                    }
                    smartConfig = new SmartConfigListener(shared, xmppServer.getPort());
                    smartConfig.start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        }, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stand-ins did not start", failure[0]);
        }
        started = true;
    }

    /** A seeded robot by its full or bare JID (any case); null if there is none. */
    public static synchronized Robot robot(String jid) {
        for (Robot robot : robots.values()) {
            String full = robot.getJid();
            if (full.equalsIgnoreCase(jid) || full.substring(0, full.indexOf('/')).equalsIgnoreCase(jid)) {
                return robot;
            }
        }
        return null;
    }

    /** A robot that came online after the start (by smart config). */
    static synchronized void addRobot(Robot robot) {
        robots.put(robot.getJid(), robot);
    }

    /** The robot that waits for Wi-Fi by smart config. */
    public static synchronized SmartConfigListener smartConfig() {
        return smartConfig;
    }

    /** The shared store, seeded from stubs/server/accounts.json (system property standin.accounts). */
    public static synchronized Store store() {
        if (store == null) {
            String path = System.getProperty("standin.accounts", "stubs/server/accounts.json");
            try {
                store = Store.load(path);
            } catch (Exception e) {
                throw new IllegalStateException("can not read " + path, e);
            }
        }
        return store;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-ins on 127.0.0.1: cloud https " + CLOUD_PORT + ", sign-in https " + SIGN_IN_PORT
                + ", xmpp " + XMPP_PORT + ", robots on udp " + Robot.LAN_PORT);
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }
}
