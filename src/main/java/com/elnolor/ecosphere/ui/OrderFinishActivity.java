/*
 * Confirms a finished points order and refreshes the user's experience and point balance in
 * GlobalInfo from the server, so screens opened later read the new balance. Both of its exits
 * restart IntegralConsumablesForActivity with FLAG_ACTIVITY_CLEAR_TOP and finish this screen,
 * passing either "continue" or the MyOrderActivity class name under "data".
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;

import java.util.HashMap;
import java.util.Map;

public class OrderFinishActivity extends CommonActivity implements View.OnClickListener {
    private Context mContext;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_finished);
        initializes_Ccomponent();
        getIntegralStatue();
    }

    /**
     * Posts the userId and copies exp and point from the reply into the cached user info. A reply
     * without data, or a missing cached user, only logs the exception.
     */
    private void getIntegralStatue() {
        final Map<String, String> integralReqMap = new HashMap<String, String>() {{
            put("userId", GlobalInfo.getInstance().getUserId());
        }};
        NetworkThread.getInstance().commit(mContext, mQueue, Request.Method.POST,
                "https://api.example:8082/ESTCloud/ESTCloud_IT_getintegral", integralReqMap,
                true, new NetworkThread.ReqCallBack() {
                    @Override
                    public void success(String data) {
                        try {
                            CommonReply commonReply = CommonReply.fromJson(data, CommonReply.Getuserinfo.class);
                            CommonReply.Getuserinfo passBack = (CommonReply.Getuserinfo) commonReply.getData();
                            GlobalInfo.getInstance().getUser().getUserInfo().exp = passBack.exp;
                            GlobalInfo.getInstance().getUser().getUserInfo().point = passBack.point;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(String data) {

                    }
                });
    }

    public void back(View v) {
        back();
    }

    /**
     * Shared by back(View), onBackPressed and the continue view; CLEAR_TOP returns to an existing
     * IntegralConsumablesForActivity in the task instead of stacking a new one.
     */
    private void back() {
        Intent intent_continue = new Intent(mContext, IntegralConsumablesForActivity.class);
        intent_continue.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent_continue.putExtra("data", "continue");
        startActivity(intent_continue);
        OrderFinishActivity.this.finish();
        this.overridePendingTransition(0x00, android.R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first, and back() then still starts the
        // consumables screen.
        super.onBackPressed();
        back();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_order) {
            Intent intent = new Intent(mContext, IntegralConsumablesForActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Here the extra is the full MyOrderActivity class name, built from the package name,
            // instead of "continue".
            intent.putExtra("data", getPackageName() + ".ui.MyOrderActivity");
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.continue_to_change) {
            back();
        }
    }

    /**
     * Must run before getIntegralStatue, which uses mContext and mQueue.
     */
    @Override
    public void initializes_Ccomponent() {
        mContext = this;
        mQueue = ((GlobalApplication) getApplication()).getmQueue();
        findViewById(R.id.my_order).setOnClickListener(this);
        findViewById(R.id.continue_to_change).setOnClickListener(this);
    }

}
