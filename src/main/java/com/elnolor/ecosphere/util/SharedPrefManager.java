package com.elnolor.ecosphere.util;

import android.content.Context;

import com.elnolor.ecosphere.common.SharedPreHelper;

/**
 * Text values kept in the app's default preferences file (see SharedPreHelper).
 */
public class SharedPrefManager {

    private static SharedPrefManager instance;
    private SharedPreHelper preHelper;

    private SharedPrefManager(Context context) {
        preHelper = SharedPreHelper.getInstance(context);
    }

    public static SharedPrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefManager(context);
        }
        return instance;
    }

    /**
     * "" when nothing is stored under key.
     */
    public String getSharedInfo(String key) {
        return preHelper.getValue(key, "");
    }

    public void setSharedInfo(String key, String value) {
        preHelper.putValue(key, value);
    }
}
