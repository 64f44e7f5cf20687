/*
 * Plain holder with no logic. Each setter only stores its value, so the ids and names of the three
 * levels are set independently. Ids not yet set read as 0 and names as null.
 */
package com.elnolor.ecosphere.xianbot.entity;

import java.io.Serializable;

/**
 * Province, city and area picked one after another in the region screens.
 */
public class ChoiceAddress implements Serializable {
    /**
     * A fixed serialVersionUID lets a serialized choice be read back after code changes that keep
     * these fields compatible.
     */
    private static final long serialVersionUID = 1L;
    private int proviceId;
    private String proviceName;
    private int cityId;
    private String cityName;
    private int areaId;
    private String areaName;

    public int getProviceId() {
        return proviceId;
    }

    public void setProviceId(int proviceId) {
        this.proviceId = proviceId;
    }

    public String getProviceName() {
        return proviceName;
    }

    public void setProviceName(String proviceName) {
        this.proviceName = proviceName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
