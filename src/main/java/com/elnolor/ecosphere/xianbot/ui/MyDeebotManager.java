/*
 * Keeps process-wide state about the selected robot in one lazily created instance: its DeviceInfo
 * or jid, its DeviceType, and the DeebotManager connection built from them. Callers set deviceInfo
 * or jid, then call initDeebotManager, which builds the connection and registers their listener.
 * close releases the connection. Screens read getDeviceType and getRobotType to pick styling and
 * model names.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.FileToSD;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.google.gson.Gson;

public class MyDeebotManager {
	private static MyDeebotManager myDeebotManager;
	private DeebotManager deebotManager;

    public enum DeviceType {
        MANWEI1,
        MANWEI2,
        XIANBOT,
        TUOJI,
        DM86G,
        DG711
    }

    /**
     * Stays XIANBOT until setDeviceType changes it, so screens that test for other types see
     * XIANBOT by default.
     */
    private DeviceType deviceType = DeviceType.XIANBOT;
	private DeviceInfo deviceInfo;
	private String jid;

	private MyDeebotManager() {
	}

    // 单例
	public static MyDeebotManager getInstance() {
		if (myDeebotManager == null) {
			myDeebotManager = new MyDeebotManager();
		}
		return myDeebotManager;
	}

	public DeebotManager initDeebotManager(Context context,
			DeebotManager.DeebotListener deebotListener) {
		// deviceInfo wins over jid when both are set. When neither is set, no manager is built,
		// and the currently stored deebotManager is returned, possibly null. The listener is
		// registered only on a non-null manager.
		if (deviceInfo != null) {
			deebotManager = new DeebotManager(context, deviceInfo);
			FileToSD.writeToSdcard("initDeebotManager deviceInfo="
					+ new Gson().toJson(deviceInfo));
		} else if (jid != null) {
			deebotManager = new DeebotManager(context, jid);
			FileToSD.writeToSdcard("initDeebotManager jid=" + jid);
		}
		if (deebotManager != null) {
			deebotManager.registerDeebotListener(deebotListener);
		}
		return deebotManager;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void close() {
		// Clearing the field lets the next initDeebotManager start fresh and makes a second close
		// do nothing.
		if (deebotManager != null) {
			deebotManager.close();
			deebotManager = null;
		}
	}

	/**
	 * Returns a string resource id for the model name. Any unmatched type gives 0.
	 */
	public int getRobotType() {
        // MANWEI1 and MANWEI2 map to the same model string.
        if (deviceType == DeviceType.MANWEI1 || deviceType == DeviceType.MANWEI2) {
            return R.string.DA611;
        } else if (deviceType == DeviceType.XIANBOT) {
            return R.string.DG710;
        } else if (deviceType == DeviceType.TUOJI) {
            return R.string.DW700;
        } else if (deviceType == DeviceType.DM86G) {
            return R.string.DM86G;
        } else if (deviceType == DeviceType.DG711) {
            return R.string.DG711;
        }

        return 0;
	}

	public static MyDeebotManager getMyDeebotManager() {
		return myDeebotManager;
	}

	public static void setMyDeebotManager(MyDeebotManager myDeebotManager) {
		MyDeebotManager.myDeebotManager = myDeebotManager;
	}

	public DeebotManager getDeebotManager() {
		return deebotManager;
	}

	public void setDeebotManager(DeebotManager deebotManager) {
		this.deebotManager = deebotManager;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
}
