package com.elnolor.ecosphere.manager.device;

import java.io.Serializable;

/**
 * A robot found on the LAN: its jid and class from the GetDeviceInfo reply, and the address the
 * reply came from, which DeebotManager then talks to over UDP.
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String jid;
    private String deviceType;
    private String ip;
    private int port;

    public DeviceInfo(String jid, String deviceType, String ip, int port) {
        this.jid = jid;
        this.deviceType = deviceType;
        this.ip = ip;
        this.port = port;
    }

    public String getJid() {
        return jid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
