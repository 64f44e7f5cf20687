/*
 * Reads the active network from ConnectivityManager; when there is no active network, the result
 * is false.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IfNetworkConnection {

    /**
     * True when any network is connected.
     */
    public static boolean ifNetworkConnection(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        // A network that is still connecting is not counted as connected.
        return info != null && info.isConnected();
    }
}
