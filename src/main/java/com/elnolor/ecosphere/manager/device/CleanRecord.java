package com.elnolor.ecosphere.manager.device;

/**
 * One entry of the robot's work log: when ("yyyy-MM-dd HH:mm") and the event code.
 */
public class CleanRecord {
    private String date;
    private String event;

    public CleanRecord(String date, String event) {
        this.date = date;
        this.event = event;
    }

    public String getDate() {
        return date;
    }

    public String getEvent() {
        return event;
    }
}
