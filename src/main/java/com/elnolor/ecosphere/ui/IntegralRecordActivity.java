/*
 * Shows the logged-in user's points history as a paged list. initializes_Ccomponent sets up the
 * footer and adapter, then forMore requests page 1; later pages load when the footer is tapped or
 * scrolled into view. forMore sets LOADING before calling getIntegralRecord, and only the request
 * callbacks set MORE or FULL again, so one page is fetched at a time. The public state constants
 * are also used by IntegralConsumablesForActivity.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply.IntegralRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralRecordActivity extends CommonActivity {

    /**
     * Paging states are stored as the list view's tag and read back with StringUtils.toInt.
     */
    public static final int LISTVIEW_DATA_MORE = 0x01;
    public static final int LISTVIEW_DATA_LOADING = 0x02;
    public static final int LISTVIEW_DATA_FULL = 0x03;
    public static final int LISTVIEW_DATA_EMPTY = 0x04;
    private static final int PAGE_SIZE = 20;

    private Context mContext;
    private RequestQueue mQueue;
    private ListView listView_record;
    private QuickAdapter<IntegralRecord> mAdapter;
    private List<IntegralRecord> mlist = new ArrayList<>();

    /**
     * 1-based number of the next page; it advances only after a full page arrives.
     */
    private int page = 1;
    private TextView lv_foot_more;
    private ProgressBar lv_foot_progress;
    private View lv_footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_record);
        initializes_Ccomponent();
    }

    @Override
    public void initializes_Ccomponent() {
        mContext = this;
        mQueue = ((GlobalApplication) getApplication()).getmQueue();
        listView_record = (ListView) findViewById(R.id.listView_record);
        lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
        listView_record.addFooterView(lv_footer);
        listView_record.setOnScrollListener(myOnScrollListener);
        // Starts in MORE, though forMore below switches it to LOADING straight away.
        listView_record.setTag(LISTVIEW_DATA_MORE);
        mAdapter = new QuickAdapter<IntegralRecord>(mContext, R.layout.item_integral_record, mlist) {
            @Override
            protected void convert(final BaseAdapterHelper helper, IntegralRecord item) {
                helper.setText(R.id.integral_source, item.prompt);//积分来源
                helper.setText(R.id.time, item.atime);//时间
                try {
                    // The sign comes from the parsed number: "5" shows as "+5", "0" as "+0", and
                    // "-20" stays "-20". If parsing fails, the score view is not set for that row.
                    int point = Integer.valueOf(item.point_value);
                    if (point >= 0) {
                        helper.setText(R.id.score, "+" + item.point_value);
                    } else {
                        helper.setText(R.id.score, item.point_value);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };
        listView_record.setAdapter(mAdapter);
        // Requests the first page with a dialog. The footer click is wired next and only acts in
        // the MORE state.
        forMore(true);
        lv_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.toInt(listView_record.getTag()) == LISTVIEW_DATA_MORE) {
                    forMore(false);
                }
            }
        });
    }

    private void getIntegralRecord(boolean isDialog) {
        // Without user info no request is sent.
        if (GlobalInfo.getInstance().isEmptyUserInfo()) return;
        Map<String, String> integralRecordReqMap = new HashMap<String, String>() {
            {
                put("userId", GlobalInfo.getInstance().getUserId());
                put("page", page + "");
                put("pageSize", PAGE_SIZE + "");
            }
        };
        NetworkThread.getInstance().commit(mContext, mQueue, Method.POST, "https://app-server.example:8082/ESTCloud/ESTCloud_IT_getintegralrecords", integralRecordReqMap, isDialog, new NetworkThread.ReqCallBack() {
            @Override
            public void success(String data) {
                lv_foot_progress.setVisibility(View.GONE);
                try {
                    CommonListReply<IntegralRecord> commonReply = CommonListReply.fromJson(data, IntegralRecord.class);
                    List<IntegralRecord> list_IntegralRecord = commonReply.getData_list();
                    if (list_IntegralRecord != null && list_IntegralRecord.size() >= 0) {
                        // Pages are always appended (this screen has no refresh), so mlist only
                        // grows.
                        mlist.addAll(list_IntegralRecord);
                        mAdapter.addAll(list_IntegralRecord);
                        // An empty total shows the empty text, a reply under PAGE_SIZE ends
                        // paging, and a full page moves page on. Example: replies of 20, 20 and 3
                        // records leave page at 3 and the state FULL with 43 rows.
                        if (mlist.size() == 0) {
                            listView_record.setTag(LISTVIEW_DATA_FULL);
                            lv_foot_more.setText(R.string.load_empty);
                        } else if (list_IntegralRecord.size() < PAGE_SIZE) {
                            listView_record.setTag(LISTVIEW_DATA_FULL);
                            lv_foot_more.setText(R.string.load_full);
                        } else {
                            page++;
                            listView_record.setTag(LISTVIEW_DATA_MORE);
                            lv_foot_more.setText(R.string.load_more);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String data) {
                lv_foot_progress.setVisibility(View.GONE);
                // page is left unchanged, so the next footer tap or scroll to the end asks for the
                // same page.
                listView_record.setTag(LISTVIEW_DATA_MORE);
                lv_foot_more.setText(R.string.load_more);
            }
        });
    }

    AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scrolling does not page until something has loaded.
            if (mlist.size() == 0) {
                return;
            }
            boolean scrollEnd = false;
            try {
                // The footer at the last visible position means the end is reached; an exception
                // from the lookup leaves scrollEnd false.
                if (view.getPositionForView(lv_footer) == view.getLastVisiblePosition()) {
                    scrollEnd = true;
                }
            } catch (Exception e) {

            }
            int lvDataState = StringUtils.toInt(listView_record.getTag());
            if (scrollEnd && lvDataState == LISTVIEW_DATA_MORE) {
                forMore(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * LOADING and the busy footer are set first, so repeated triggers, which need MORE, are
     * ignored while the request runs.
     */
    private void forMore(boolean isDialog) {
        listView_record.setTag(LISTVIEW_DATA_LOADING);
        lv_foot_more.setText(R.string.load_ing);
        lv_foot_progress.setVisibility(View.VISIBLE);
        getIntegralRecord(isDialog);
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }
}
