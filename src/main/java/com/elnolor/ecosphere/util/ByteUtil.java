package com.elnolor.ecosphere.util;

import java.io.UnsupportedEncodingException;

public class ByteUtil {

    /**
     * The UTF-8 text of an XML reply; null when there is no body.
     */
    public static String getXmlString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
