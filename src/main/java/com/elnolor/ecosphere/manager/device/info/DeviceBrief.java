package com.elnolor.ecosphere.manager.device.info;

/**
 * A cloud-list robot that answered GetDeviceInfo, so it is online, with the class it reported.
 */
public class DeviceBrief {
    private String jid;
    private String deviceClass;

    public DeviceBrief(String jid, String deviceClass) {
        this.jid = jid;
        this.deviceClass = deviceClass;
    }

    public String getJid() {
        return jid;
    }

    public String getDeviceClass() {
        return deviceClass;
    }
}
