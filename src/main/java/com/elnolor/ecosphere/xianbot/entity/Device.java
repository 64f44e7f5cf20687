package com.elnolor.ecosphere.xianbot.entity;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.manager.device.DeviceInfo;

import java.io.Serializable;

/**
 * One row of the device list: the cloud entry and, for a robot found on the LAN, its DeviceInfo.
 * Either may be null.
 */
public class Device implements Serializable {
    private static final long serialVersionUID = 1L;
    private DeviceInfo device;
    private PrivateData privateData;

    public Device(DeviceInfo device, PrivateData privateData) {
        this.device = device;
        this.privateData = privateData;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public PrivateData getPrivateData() {
        return privateData;
    }
}
