/*
 * Holds an XMPP server host and port, and carries them between components inside an Intent as a
 * Parcelable. writeToParcel and the private Parcel constructor must write and read the two fields
 * in the same order, ip then port. Otherwise the values come back shifted or misread.
 */
package com.elnolor.ecosphere.engine.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Address of the XMPP server found by the lookup. Sent to CommunicationEngineService with the
 * login broadcast and read back with getParcelableExtra.
 */
public class XmppConfig implements Parcelable {
    private String ip;
    private int port;

    public XmppConfig() {
    }

    private XmppConfig(Parcel in) {
        ip = in.readString();
        port = in.readInt();
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeInt(port);
    }

    /**
     * Android looks up this exact public static field by name to rebuild instances from a Parcel.
     * newArray serves typed arrays of them.
     */
    public static final Parcelable.Creator<XmppConfig> CREATOR = new Parcelable.Creator<XmppConfig>() {
        @Override
        public XmppConfig createFromParcel(Parcel in) {
            return new XmppConfig(in);
        }

        @Override
        public XmppConfig[] newArray(int size) {
            return new XmppConfig[size];
        }
    };
}
