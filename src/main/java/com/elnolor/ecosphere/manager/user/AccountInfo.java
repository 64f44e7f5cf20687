/*
 * Holds one account's login and session values as plain fields with getters and setters.
 * writeToParcel flattens the seven fields in a fixed order, and CREATOR rebuilds an instance
 * through the private Parcel constructor, which reads them back in that same order. No field is
 * checked or defaulted, so string fields left unset travel as null and isThirdParty as 0.
 */
package com.elnolor.ecosphere.manager.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in account. It travels to CommunicationEngineService as an intent extra, which reads
 * it back with getParcelableExtra, so it is Parcelable only.
 */
public class AccountInfo implements Parcelable {
    private String userName;
    private String password;
    private String resourceId;
    private String token;
    private String userId;
    // 1 for an account signed in through a third party (QQ, Weibo, WeChat)
    private int isThirdParty;
    private String appid;

    public AccountInfo() {
    }

    /**
     * Reads must follow writeToParcel exactly: five strings, then the int, then appid. A new field
     * must go at the same position in both methods, or every value after it shifts into the wrong
     * field.
     */
    private AccountInfo(Parcel in) {
        userName = in.readString();
        password = in.readString();
        resourceId = in.readString();
        token = in.readString();
        userId = in.readString();
        // readInt here matches writeInt at the same position in writeToParcel, between userId and
        // appid.
        isThirdParty = in.readInt();
        appid = in.readString();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getIsThirdParty() {
        return isThirdParty;
    }

    public void setIsThirdParty(int isThirdParty) {
        this.isThirdParty = isThirdParty;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(resourceId);
        dest.writeString(token);
        dest.writeString(userId);
        dest.writeInt(isThirdParty);
        dest.writeString(appid);
    }

    /**
     * Parcel looks this up as a public static field named CREATOR when the extra is read back, so
     * neither its name nor its modifiers can change.
     */
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new AccountInfo[size];
        }
    };
}
