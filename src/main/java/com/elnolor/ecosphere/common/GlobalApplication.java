/*
 * Sets up process-wide services once, when the app process starts: a Volley request queue, a
 * greenDAO session on the "ecosphere-db" SQLite database, and JPush. It then follows the activity
 * lifecycle to record which screen class is current. Other code reaches the queue and the session
 * through the application object's getters, and reads the screen name through the static
 * isCurrentActivity. Both getters return null if they are called before onCreate has run.
 */
package com.elnolor.ecosphere.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elnolor.ecosphere.dbdao.DaoMaster;
import com.elnolor.ecosphere.dbdao.DaoSession;

public class GlobalApplication extends Application {

    private static final String DB_NAME = "ecosphere-db";

    /**
     * Static, so isCurrentActivity needs no instance. It is written by the lifecycle callbacks
     * below, which Android runs on the main thread.
     */
    private static String currentActivity = "";

    private RequestQueue mQueue;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        mQueue = Volley.newRequestQueue(this);
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME, null);
        // getWritableDatabase creates the schema on first use (DevOpenHelper.onCreate) or upgrades
        // it. The single session built from it is the one handed out app-wide by getDaoSession.
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        JPushInterface.init(this);
        // Only the created and resumed callbacks update currentActivity. Pause, stop and destroy
        // leave the last name in place, so after the last screen closes it still names that
        // screen.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // screens check this from their own onCreate, before they are resumed
                currentActivity = activity.getClass().getName();
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Needed as well as onActivityCreated because a screen coming back from the back
                // stack is resumed without being created, so returning from screen B to A makes A
                // current again.
                currentActivity = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public RequestQueue getmQueue() {
        return mQueue;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Class name of the screen shown last ("" before the first one).
     */
    public static String isCurrentActivity() {
        return currentActivity;
    }
}
