package com.elnolor.ecosphere.util;

import java.util.concurrent.atomic.AtomicInteger;

public class StringUtil {

    private static final AtomicInteger sequence = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    /**
     * A new id for each request sent to a robot, so its reply can be matched.
     */
    public static String getSequenceId() {
        return String.valueOf(sequence.incrementAndGet());
    }

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    /**
     * The same digest the server keeps of a password (see MD5.getDigest).
     */
    public static String getMd5(String str) {
        return MD5.getDigest(str);
    }

    /**
     * Joins the lines of str, dropping the line breaks and the indentation around them.
     */
    public static String getSingleLineTrimString(String str) {
        return str.replaceAll("\\s*[\\r\\n]+\\s*", "").trim();
    }
}
