package com.elnolor.ecosphere.engine.http;

import org.json.JSONObject;

/**
 * onResponse runs on the UI thread and gets null when nothing could be read or parsed.
 * onRequestTimeOut and onRequestFail come from the request's background thread.
 */
public interface HttpsJsonClientListener {
    void onGetPrivateDataFail();

    void onResponse(JSONObject jsonObject);

    void onSetPrivateDataFail();

    void onRequestFail(int errorCode, String errorString);

    void onRequestTimeOut();
}
