/*
 * Reports whether Wi-Fi is connected and, if so, the SSID of that connection. It does this through
 * a lazily created single instance that holds no state of its own.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiStatueManager {
	private static WifiStatueManager wifiStatueManager = null;

	private WifiStatueManager() {

	}

	public static WifiStatueManager getInstance() {
		if (wifiStatueManager == null) {
			wifiStatueManager = new WifiStatueManager();
		}
		return wifiStatueManager;
	}

	public String getWifiName(Context context) {
		String result = null;
		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Returns null when Wi-Fi is not connected or no connection info is available. The SSID is
		// returned as the platform reports it, which can include surrounding quotes.
		if (isWifiAvailable(context)) {
			WifiInfo wifi = wifiMgr.getConnectionInfo();
			if (wifi != null) {
				result = wifi.getSSID();
			}
		}
		return result;
	}

	public boolean isWifiAvailable(Context ctx) {
		ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// Only the CONNECTED state counts; CONNECTING, DISCONNECTED and every other state give
		// false.
		if (NetworkInfo.State.CONNECTED == wifi) {
			return true;
		}
		return false;
	}
}
