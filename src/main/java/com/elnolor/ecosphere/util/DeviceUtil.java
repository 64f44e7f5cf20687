package com.elnolor.ecosphere.util;

import android.content.Context;
import android.provider.Settings;

import com.elnolor.ecosphere.common.SharedPreHelper;

import java.util.UUID;

public class DeviceUtil {

    private static final String KEY_RESOURCE_ID = "resourceId";

    /**
     * An id that stays the same on this device: the login and XMPP resource.
     */
    public static String getResourceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isEmpty(id)) {
            // A device without ANDROID_ID keeps an id made once.
            SharedPreHelper preHelper = SharedPreHelper.getInstance(context);
            id = preHelper.getValue(KEY_RESOURCE_ID, "");
            if (StringUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                preHelper.putValue(KEY_RESOURCE_ID, id);
            }
        }
        return id;
    }
}
