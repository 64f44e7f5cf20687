package com.elnolor.ecosphere.manager.device.info;

/**
 * States a robot reports about itself.
 */
public class DeebotInfo {

    public enum ChargerStatus {
        IDLE, CHARGING, GO_CHARGING, UNKOWN
    }

    public enum CleanStatus {
        AUTO, BORDER, SPOT, SINGLE_ROOM, STOP, UNKNOWN
    }
}
