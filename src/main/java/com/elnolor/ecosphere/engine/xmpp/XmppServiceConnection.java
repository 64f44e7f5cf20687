/*
 * Owns one Smack XMPPConnection and drives it through connect and login on worker threads,
 * reporting each step to an XmppConnectionListener. The constructor builds the connection and
 * attaches three listeners: an IQ listener that forwards RESULT and SET IQs as XML, a send
 * listener that logs every outgoing packet, and a global creation listener. Once the connection is
 * up, the creation listener attaches the connection listener and calls onConnectSuccess. The
 * caller is expected to call login from that callback; login registers the com:ctl query provider
 * so incoming control IQs are parsed into CtlIQ. Outgoing messages and pings are built as custom
 * IQs, and the connecting flag is shared by every connect path, each skipping its connect while
 * the flag is true.
 */
package com.elnolor.ecosphere.engine.xmpp;

import android.util.Log;

import java.io.File;
import java.util.Random;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public class XmppServiceConnection {
    private final String LOG_TAG = "hjy-XmppServiceConnection";

    /**
     * Set by login and read by generateXmppMessageIq to build the from address; when null, the
     * sender is anonymous.
     */
    private String userName;
    private String password;
    private String domain;

    /**
     * Starts as the constructor value and is replaced by the resource passed to login.
     */
    private String resourceId;
    private String componentAddr;

    private ConnectionConfiguration connConfig;
    private XMPPConnection conn;
    private XmppConnectionListener xmppConnectionListener;
    private String pushResourceId;
    // 接收IQ 的监听 和 过滤器
    private PacketListener iqPacketListener;
    /**
     * Matches every IQ instance, so ERROR, RESULT, SET and GET IQs all reach iqPacketListener.
     */
    private PacketTypeFilter iqPacketFilter;
    /**
     * Creation listeners live in a static Smack registry, so this one stays active for every
     * XMPPConnection created in the process until disConnect removes it.
     */
    private ConnectionCreationListener connectionCreationListener;
    /**
     * Assigned later in the constructor than the creation listener that uses it; this works
     * because that listener fires only after a connect, and connects start only after
     * construction.
     */
    private ConnectionListener connectionListener;

    static {
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Builds the connection but does not connect; rlAddr is only stored, and resid serves as the
     * resource until login replaces it.
     */
    public XmppServiceConnection(ConnectionConfiguration config, String rlAddr, XmppConnectionListener listener, String resid) {
        xmppConnectionListener = listener;
        connConfig = config;
        componentAddr = rlAddr;
        resourceId = resid;
        Log.i(LOG_TAG, "xmpp url=" + config.getHost() + ":" + config.getPort());
        connectionCreationListener = new ConnectionCreationListener() {
            @Override
            public void connectionCreated(Connection connection) {
                Log.i(LOG_TAG, ".....connectionCreated");
                // Smack takes a connection listener only once the connection is up
                connection.addConnectionListener(connectionListener);
                // Runs on the thread that called conn.connect, so XmppClient's login starts from
                // that worker thread.
                xmppConnectionListener.onConnectSuccess();
            }
        };
        // Registered before the connection exists so that the first successful connect triggers
        // it.
        Connection.addConnectionCreationListener(connectionCreationListener);
        conn = new XMPPConnection(connConfig);
        Log.i(LOG_TAG, "conn.DEBUG_ENABLED=" + Connection.DEBUG_ENABLED);
        // 返回结果之后 xmppConnectionListener
        iqPacketListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                if (packet instanceof IQ) {
                    IQ response = (IQ) packet;
                    // The listener receives the full IQ, wrapper and attributes included; for a
                    // CtlIQ, the child is the rebuilt ctl content.
                    String xmlStr = response.toXML();
                    // ERROR IQs are only logged and GET IQs match no branch, so neither reaches
                    // the listener.
                    if (response.getType() == IQ.Type.ERROR) {
                        Log.w(LOG_TAG, "it is a ERROR IQ");
                        XMPPError error = response.getError();
                        Log.w(LOG_TAG, "getError:" + error);
                    } else if (response.getType() == IQ.Type.RESULT) {
                        if(xmppConnectionListener!=null){
                            // The packet id is the one given to send, or to sendPing with an id,
                            // which lets the caller pair a reply with its request.
                            xmppConnectionListener.onReceiveResultIq(response.getPacketID(), xmlStr);
                        }else {
                            Log.w(LOG_TAG, "null xmppConnectionListener!");
                        }
                    } else if (response.getType() == IQ.Type.SET) {
                        Log.i(LOG_TAG, "it is a SET IQ");
                        String childXml = response.getChildElementXML();
                        Log.i(LOG_TAG, "childXml=" + childXml);
                        if(xmppConnectionListener!=null){
                            // The listener receives the whole IQ XML; childXml above is only
                            // logged.
                            xmppConnectionListener.onReceiveSetIq(response.getPacketID(), xmlStr);
                        }else {
                            Log.w(LOG_TAG, "null xmppConnectionListener!");
                        }
                    }

                }
            }

        };
        // 接收过滤器
        iqPacketFilter = new PacketTypeFilter(IQ.class);
        // 添加到连接
        conn.addPacketListener(iqPacketListener, iqPacketFilter);
        // 发送过滤器
        conn.addPacketSendingListener(new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                // 对发送的数据包进行操作
                Log.i(LOG_TAG, ">>>>>>send packet:" + packet.toXML());
            }
        }, new PacketFilter() {

            @Override
            public boolean accept(Packet packet) {
                // 对所有的数据包均进行操作。
                return true;
            }
        });

        // Only connectionClosedOnError is forwarded; reconnection progress and a normal close are
        // only logged.
        connectionListener = new ConnectionListener() {

            @Override
            public void reconnectionSuccessful() {
                Log.i(LOG_TAG, ".....reconnectionSuccessful");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.w(LOG_TAG, ".....reconnectionFailed");
            }

            @Override
            public void reconnectingIn(int seconds) {
                Log.i(LOG_TAG, ".....reconnectingIn " + seconds + " seconds");
            }

            @Override
            public void connectionClosedOnError(Exception arg0) {
                if(xmppConnectionListener != null) {
                    xmppConnectionListener.onDisconnectOnErr();
                }
                Log.e(LOG_TAG, ".....connectionClosedOnError " + arg0);
            }

            @Override
            public void connectionClosed() {
                Log.i(LOG_TAG, ".....connectionClosed");
            }
        };

    }

    /**
     * connThread is a single Thread object, and a Java Thread can start only once; send catches
     * the IllegalThreadStateException that a repeated start throws.
     */
    class ConnThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                if (conn != null && !connecting) {
                    connecting = true;
                    // A failure here only resets connecting and prints the trace; unlike
                    // connect(), it raises no onConnectFail.
                    conn.connect();
                    connecting = false;
                }
            } catch (XMPPException e) {
                e.printStackTrace();
                connecting = false;
            }
        }
    }

    ConnThread connThread = new ConnThread();
    private boolean connecting = false;

    /**
     * Returns true as soon as the worker starts, not when connected; the outcome arrives later as
     * onConnectSuccess through the creation listener or as onConnectFail. Returns false after
     * disConnect has nulled conn or while a connect is running.
     */
    public boolean connect() {
        if (conn != null && !connecting) {
            try {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            connecting = true;
                            conn.connect();
                            connecting = false;
                            Log.i(LOG_TAG, "...xmpp async connect success");
                        } catch (XMPPException e) {
                            connecting = false;
                            // XmppClient turns this into onOpenFail.
                            xmppConnectionListener.onConnectFail();
                            Log.w(LOG_TAG, "^^^^^XMPPException:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            Log.w(LOG_TAG, "^^^^^^null XmppConnection cann't connect");
            return false;
        }
    }

    /**
     * Removes the static creation listener before disconnecting, then nulls conn, so connect
     * returns false afterwards and send rebuilds the connection through getConnection.
     */
    public void disConnect() {
        if (connectionCreationListener != null) {
            Connection.removeConnectionCreationListener(connectionCreationListener);
        }
        if (conn != null) {
            conn.disconnect();
            conn = null;
            Log.i(LOG_TAG, "XMPPConnection  disconnect");
        } else {
            Log.w(LOG_TAG, "^^^^^^^^^^ null XmppConnection cann't disconnect");
        }
    }

    /**
     * Returns conn at once. When it is null, a build-and-connect starts on a worker thread, which
     * sets conn later, so the return is usually still null. A connection built here gets the IQ
     * listener and, again, the creation listener that disConnect removed.
     */
    public XMPPConnection getConnection() {
        if (conn == null && !connecting) {
            try {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        connecting = true;
                        // The rebuilt connection gets the IQ listener but not the logging send
                        // listener that the constructor added.
                        conn = new XMPPConnection(connConfig);
                        conn.addPacketListener(iqPacketListener, iqPacketFilter);
                        // When this connect succeeds, connectionCreated fires again and calls
                        // onConnectSuccess.
                        Connection.addConnectionCreationListener(connectionCreationListener);
                        try {
                            conn.connect();
                            connecting = false;
                        } catch (XMPPException e) {

                            connecting = false;
                            e.printStackTrace();
                            Log.w(LOG_TAG, "^^^^^^^^^^getConnection failed");
                        }
                    }
                }).start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
        return conn;
    }

    /**
     * The message goes out only when the connection is connected and authenticated. Otherwise, a
     * disconnected idle connection starts connThread, a missing one is rebuilt by getConnection,
     * and nothing happens while connecting or unauthenticated; in each of these cases the message
     * is not kept or retried.
     */
    public void send(String id, String message, String resource) {
        // 发送消息
        IQ sendIq = generateXmppMessageIq(message, resource);
        // The caller's id replaces the random id from generateXmppMessageIq, so the RESULT reply
        // carries it back through onReceiveResultIq.
        sendIq.setPacketID(id);
        if (conn != null) {
            if (conn.isConnected() && conn.isAuthenticated()) {
                conn.sendPacket(sendIq);
                Log.i(LOG_TAG, "send msg:" + sendIq.toXML());
            } else if (!conn.isConnected() && !connecting) {

                try {
                    connThread.start();
                } catch (IllegalThreadStateException e) {
                    e.printStackTrace();
                }

            }
        } else {
            getConnection();
        }
    }

    /**
     * The given id is used for the ping so its RESULT can be matched; without authentication, the
     * ping is skipped silently.
     */
    public void sendPing(String resource, String id) {
        IQ sendIq = generateXmppPingIq(resource, id);
        if (conn != null && conn.isConnected() && conn.isAuthenticated()) {
            conn.sendPacket(sendIq);
            Log.i(LOG_TAG, "send msg:" + sendIq.toXML());
        }

    }

    public void sendPing(String resource) {
        // Uses a random id from 0 to 1000.
        IQ sendIq = generateXmppPingIq(resource);
        if (conn != null && conn.isConnected() && conn.isAuthenticated()) {
            conn.sendPacket(sendIq);
            Log.i(LOG_TAG, "send msg:" + sendIq.toXML());
        }

    }

    /**
     * Unlike messages and pings, this needs only a connection, not authentication.
     */
    public void sendBind() {
        IQ sendIq = generateXmppBindIq();

        if (conn != null && conn.isConnected()) {
            conn.sendPacket(sendIq);
            Log.e(LOG_TAG, "send msg:" + sendIq.toXML());
        }
    }

    private IQ generateXmppBindIq() {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                StringBuilder buf = new StringBuilder();
                buf.append("<query xmlns=\"com:sf\">");
                buf.append("<sf td=\"bind\" dt=\"ANDROID\" token=\"\" app=\"STQ\"/>");
                buf.append("</query>");
                return buf.toString();
            }
        };
        iq.setType(IQ.Type.GET);
        iq.setTo("rl.devicehub.example");
        // nextInt(1001) yields 0 to 1000 inclusive from a fresh Random, so ids from separate calls
        // can repeat.
        iq.setPacketID(Integer.toString(new Random().nextInt(1001)));
        return iq;

    }

    /**
     * Returns true whenever conn exists, even when it is not connected or is already
     * authenticated; the real outcome comes later as onLoginSuccess or onLoginFail from a worker
     * thread.
     */
    public boolean login(final String username, final String password, final String resourceId) {
        this.userName = username;
        this.password = password;
        this.resourceId = resourceId;
        if (conn != null) {
            if (conn.isConnected()) {
                // Registered before the login thread starts, so control IQs arriving right after
                // authentication are already parsed by CtlIQProvider.
                registerIqProvider();
                if (!conn.isAuthenticated()) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Log.i(LOG_TAG, "username=" + username + "  resourceId=" + resourceId);
                                // Uses the parameters captured by the thread, which equal the
                                // fields just set.
                                conn.login(username, password, resourceId);
                                Log.i(LOG_TAG, "login success");
                                xmppConnectionListener.onLoginSuccess();
                            } catch (XMPPException e) {
                                Log.w(LOG_TAG, "^^^^^^login failed:" + e.getMessage());
                                xmppConnectionListener.onLoginFail();
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    Log.w(LOG_TAG, "already logined");
                }
            } else {
                // With no connection up, nothing is attempted and no callback is raised, yet the
                // method still returns true.
                Log.w(LOG_TAG, "not connected");
            }
            return true;
        } else {
            Log.w(LOG_TAG, "null XmppConnection cann't connect");
            return false;
        }
    }

    private IQ generateXmppPingIq(String rid) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                StringBuilder buf = new StringBuilder();
                buf.append("<ping xmlns='urn:xmpp:ping'/>");
                return buf.toString();
            }
        };
        // A GET carrying an urn:xmpp:ping child is the standard XMPP ping, which the addressee
        // answers with a RESULT IQ.
        iq.setType(IQ.Type.GET);
        iq.setTo(rid);
        iq.setPacketID(Integer.toString(new Random().nextInt(1001)));
        return iq;
    }

    private IQ generateXmppPingIq(String rid, String id) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                StringBuilder buf = new StringBuilder();
                buf.append("<ping xmlns='urn:xmpp:ping'/>");
                return buf.toString();
            }
        };
        iq.setType(IQ.Type.GET);
        iq.setTo(rid);
        iq.setPacketID(id);
        Log.i(LOG_TAG, "iq=" + iq.toXML() + ",id=" + id);
        return iq;
    }

    /**
     * message is placed inside the query element as is, with no escaping, so it must already be a
     * well-formed XML fragment; send later overwrites the packet id.
     */
    private IQ generateXmppMessageIq(final String message, String resource) {

        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns=\"com:ctl\">" + message + "</query>";
            }
        };
        iq.setType(IQ.Type.SET);
        iq.setTo(resource);
        if (userName != null) {
            // File.separator is "/" on Android, the same character that separates a JID's
            // resource, so userName u1 with resourceId r1 gives a from address of u1 at the fixed
            // domain followed by /r1.
            iq.setFrom(userName + "@accounts.example" + File.separator + resourceId);
        } else {
            iq.setFrom("anonymous@accounts.example" + File.separator + resourceId);
        }
        iq.setPacketID(Integer.toString(new Random().nextInt(1001)));
        return iq;

    }

    private void registerIqProvider() {
        ProviderManager providerManager = ProviderManager.getInstance();
        // Smack's ProviderManager is process-wide, so the provider then applies to com:ctl query
        // elements on any connection.
        providerManager.addIQProvider("query", "com:ctl", new CtlIQProvider());
    }

    /**
     * Rebuilds the XML inside a com:ctl query as a string, adding Channel="xmpp" to every start
     * tag. For <query xmlns="com:ctl"><ctl a="1">hi</ctl></query>, the loop skips the query start
     * tag, appends <ctl Channel="xmpp" a="1">, then hi, then </ctl>, and stops at </query>, giving
     * <ctl Channel="xmpp" a="1">hi</ctl>.
     */
    public class CtlIQProvider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            String ctlIqContent = "";
            int eventType = 0;
            boolean done = false;
            int AttributeNum;
            while (!done) {
                // eventType starts at 0, the value of START_DOCUMENT, so this branch is tried only
                // on the first pass, copying a ctl element the parser already sits on without
                // adding the Channel attribute; any other starting element is skipped.
                if (eventType == XmlPullParser.START_DOCUMENT && "ctl".equals(parser.getName())) {
                    ctlIqContent = ctlIqContent + "<" + parser.getName();
                    // 获取属性数目
                    AttributeNum = parser.getAttributeCount();
                    for (int i = 0; i < AttributeNum; i++)
                        // 获得属性名称、值
                        ctlIqContent = ctlIqContent + " " + parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\"";
                    ctlIqContent = ctlIqContent + ">";
                } else if (eventType == XmlPullParser.START_TAG) {
                    ctlIqContent = ctlIqContent + "<" + parser.getName() + " Channel" + "=\"" + "xmpp" + "\"";
                    // 获取属性数目
                    AttributeNum = parser.getAttributeCount();
                    for (int i = 0; i < AttributeNum; i++)
                        // 获得属性名称、值
                        ctlIqContent = ctlIqContent + " " + parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\"";
                    ctlIqContent = ctlIqContent + ">";
                } else if (eventType == XmlPullParser.TEXT) {
                    ctlIqContent = ctlIqContent + parser.getText();
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The closing query tag ends the loop and is not copied; end tags of inner
                    // elements are copied.
                    if ("query".equals(parser.getName())) {
                        done = true;
                        parser = null;
                    } else {
                        ctlIqContent = ctlIqContent + "</" + parser.getName() + ">";
                    }
                }

                // Skipping next once done keeps the nulled parser from being used.
                if (!done) {
                    eventType = parser.next();
                }
            }
            // The IQ carries only the rebuilt content as its child, without the query wrapper.
            return new CtlIQ(ctlIqContent);
        }
    }


    /**
     * Replaces the listener given to the constructor; the callbacks above read the field at call
     * time.
     */
    public void registerXmppConnectionListener(XmppConnectionListener xmppConnectionListener) {
        this.xmppConnectionListener = xmppConnectionListener;
    }

    public void unregisterXmppConnectionListener() {
        this.xmppConnectionListener = null;
    }

    /**
     * Returns the stored string unchanged as its child XML.
     */
    public class CtlIQ extends IQ {
        private String mContent;

        public CtlIQ(String content) {
            mContent = content;
        }

        @Override
        public String getChildElementXML() {
            return mContent;
        }
    }
}
