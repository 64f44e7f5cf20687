package com.elnolor.ecosphere.xianbot.entity;

import java.io.Serializable;

/**
 * Envelope fields shared by every cloud reply: code "0000" means success.
 */
public class BaseReply implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String msg;
    private String errordesc;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrordesc() {
        return errordesc;
    }
}
