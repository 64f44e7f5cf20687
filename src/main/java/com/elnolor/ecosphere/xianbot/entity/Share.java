package com.elnolor.ecosphere.xianbot.entity;

/**
 * One row of the device-share list: who it went to, when, and whether it was accepted.
 */
public class Share {
    private String account;
    private String titleContentStr;
    private String titleDescribeStr;
    private String titleDescribeStatueStr;

    public Share(String account, String titleContentStr, String titleDescribeStr, String titleDescribeStatueStr) {
        this.account = account;
        this.titleContentStr = titleContentStr;
        this.titleDescribeStr = titleDescribeStr;
        this.titleDescribeStatueStr = titleDescribeStatueStr;
    }

    public String getTitleContentStr() {
        return titleContentStr;
    }

    public String getTitleDescribeStr() {
        return titleDescribeStr;
    }

    public String getTitleDescribeStatueStr() {
        return titleDescribeStatueStr;
    }
}
