// Stands in for ShareSDK's cn.sharesdk.framework.PlatformDb (only what the app calls): the account that the
// platform has signed in, kept in memory.
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

public class PlatformDb {

    private String userId;
    private String userName;
    private String token;

    void putAccount(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public String exportData() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userID", userId);
        data.put("nickname", userName);
        data.put("token", token);
        return new JSONObject(data).toString();
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
