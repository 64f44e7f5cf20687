// Stands in for ShareSDK's cn.sharesdk.framework.Platform (only what the app calls). No sign-in service can be
// reached here: signing in makes the account on this device (the same user id for a platform every time, a new
// token per sign-in) and reports it to the listener from a background thread, as the real one does.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    public static final int ACTION_USER_INFOR = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** There is no platform client and no web page here, so both ways of signing in go alike. */
    public void SSOSetting(boolean disable) {
    }

    /** Signs in if needed and reports the signed-in user (account null: the user of this device). */
    public void showUser(String account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userName = name + " user";
                if (db.getToken() == null) {
                    String userId = UUID.nameUUIDFromBytes(name.getBytes()).toString().replace("-", "").toUpperCase();
                    db.putAccount(userId, userName, UUID.randomUUID().toString().replace("-", ""));
                }
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", db.getUserId());
                res.put("nickname", userName);
                listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        }).start();
    }

    public void removeAccount(boolean removeCookie) {
        db.putAccount(null, null, null);
    }
}
