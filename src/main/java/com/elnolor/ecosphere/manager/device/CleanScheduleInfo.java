package com.elnolor.ecosphere.manager.device;

import java.io.Serializable;

/**
 * One cleaning schedule of the robot. weekDay has seven '0'/'1' characters, index 0 = Sunday.
 * The field must be named isOn: ListUtils.getPointList reads it by that name.
 */
public class CleanScheduleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int hour;
    private int minute;
    private String weekDay;
    private String schduleName;
    private boolean isOn;

    public CleanScheduleInfo() {
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getSchduleName() {
        return schduleName;
    }

    public void setSchduleName(String schduleName) {
        this.schduleName = schduleName;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
    }
}
