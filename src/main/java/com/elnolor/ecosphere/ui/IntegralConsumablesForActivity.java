/*
 * Paged, pull-to-refresh list of point-mall products. initializes_Ccomponent builds the footer and
 * adapter and requests page 1. Later pages load from a footer tap or from scrolling to the footer,
 * and a pull resets to page 1 and replaces the items. The list view's tag holds the paging state,
 * using IntegralRecordActivity's MORE, LOADING and FULL constants, and is shared by the scroll
 * listener, the footer click and the request callbacks. A load starts only from MORE, and only the
 * callbacks move the state out of LOADING.
 */
package com.elnolor.ecosphere.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.PullToRefreshListView;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply.MallConsumableProducts;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralConsumablesForActivity extends CommonActivity {

    /**
     * Page length sent to the server; a reply shorter than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 20;
    private Context mContext;
    private RequestQueue mQueue;
    private QuickAdapter<MallConsumableProducts> mAdapter;
    /**
     * Backing list for the adapter; it collects every page loaded since the last refresh.
     */
    private List<MallConsumableProducts> mlist = new ArrayList<>();
    private PullToRefreshListView listview;
    private TextView lv_foot_more;
    private ProgressBar lv_foot_progress;
    private View lv_footer;
    /**
     * 1-based number of the next page to request. It advances only after a full page arrives, and
     * a pull refresh resets it to 1.
     */
    private int page = 1;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };
    OnScrollListener myOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll states go to the pull-to-refresh list's own handler first, then the paging
            // check runs.
            listview.onScrollStateChanged(view, scrollState);
            // No paging by scroll happens until the first load has put items in the list.
            if (mlist.size() == 0) {
                return;
            }
            boolean scrollEnd = false;
            try {
                // The footer being the last visible row means the user reached the bottom. If the
                // position lookup throws, scrollEnd stays false and no load starts.
                if (view.getPositionForView(lv_footer) == view.getLastVisiblePosition()) {
                    scrollEnd = true;
                }
            } catch (Exception e) {

            }
            // Moving to LOADING before the request stops later scrolls from starting a second load.
            int lvDataState = StringUtils.toInt(listview.getTag());
            if (scrollEnd && lvDataState == IntegralRecordActivity.LISTVIEW_DATA_MORE) {
                listview.setTag(IntegralRecordActivity.LISTVIEW_DATA_LOADING);
                lv_foot_more.setText(R.string.load_ing);
                lv_foot_progress.setVisibility(View.VISIBLE);
                getMallConsumableProducts(false, false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };
    PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Restarts from the first page; isFresh=true makes the success callback clear the old
            // items before adding new ones.
            page = 1;
            getMallConsumableProducts(false, true);
            // The refresh header closes after a fixed 2000 ms, whether or not the request has
            // answered, and the list then jumps back to the top.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
                            listview.setSelection(0);
                        }
                    });
                }
            }, 2000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs before setContentView. When the intent's "data" extra names an existing class, that
        // activity is started and this one finishes.
        rightJump(getIntent());
        setContentView(R.layout.integral_consumables_for);
        initializes_Ccomponent();
    }

    /**
     * isDialog is passed unchanged to NetworkThread.commit; isFresh chooses replacing the items
     * over appending them.
     */
    private void getMallConsumableProducts(boolean isDialog, final boolean isFresh) {
        Map<String, String> mallProductsReqMap = new HashMap<String, String>() {
            {
                // Numbers are sent as strings; for example, page 3 with a page size of 20 becomes
                // "3" and "20".
                put("page", page + "");
                put("pageSize", PAGE_SIZE + "");
            }
        };

        NetworkThread.getInstance().commit(mContext, mQueue, Method.POST, "https://app-server.example:8082/ESTCloud/ESTCloud_IT_getgoodslist", mallProductsReqMap, isDialog, new NetworkThread.ReqCallBack() {
            @Override
            public void success(String data) {
                try {
                    lv_foot_progress.setVisibility(View.GONE);
                    CommonListReply<MallConsumableProducts> commonReply = CommonListReply.fromJson(data, MallConsumableProducts.class);
                    List<MallConsumableProducts> productList = commonReply.getData_list();
                    if (productList != null && productList.size() >= 0) {
                        // On a refresh the old items are dropped first, so only the new first page
                        // is shown.
                        if (isFresh) {
                            mlist.clear();
                        }
                        mlist.addAll(productList);
                        // replaceAll gives the adapter the whole accumulated list, so the rows
                        // match mlist.
                        mAdapter.replaceAll(mlist);
                        // Three outcomes. No items at all shows the empty text; a short page ends
                        // paging; a full page advances page and allows another load. Example:
                        // pages of 20 and then 7 leave page at 2 after the first reply, then FULL
                        // with 27 rows.
                        if (mlist.size() == 0) {
                            listview.setTag(IntegralRecordActivity.LISTVIEW_DATA_FULL);
                            lv_foot_more.setText(R.string.load_empty);
                        } else if (productList.size() < PAGE_SIZE) {
                            listview.setTag(IntegralRecordActivity.LISTVIEW_DATA_FULL);
                            lv_foot_more.setText(R.string.load_full);
                        } else {
                            page++;
                            listview.setTag(IntegralRecordActivity.LISTVIEW_DATA_MORE);
                            lv_foot_more.setText(R.string.load_more);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error is handled like a network failure, so the footer returns to
                    // the tappable MORE state.
                    fail(null);
                }
            }

            @Override
            public void fail(String data) {
                lv_foot_progress.setVisibility(View.GONE);
                // page is left unchanged and MORE is restored, so the next footer tap or scroll to
                // the end asks for the same page again.
                listview.setTag(IntegralRecordActivity.LISTVIEW_DATA_MORE);
                lv_foot_more.setText(R.string.load_more);
            }
        });
    }

    private void initListViewClick() {
        listview.setOnScrollListener(myOnScrollListener);
        listview.setOnRefreshListener(onRefreshListener);
        listview.setOnItemClickListener(onItemClickListener);
        // A footer tap does the same as scrolling to the end, and it is ignored unless the state
        // is MORE (for example while LOADING or once FULL).
        lv_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.toInt(listview.getTag()) == IntegralRecordActivity.LISTVIEW_DATA_MORE) {
                    listview.setTag(IntegralRecordActivity.LISTVIEW_DATA_LOADING);
                    lv_foot_more.setText(R.string.load_ing);
                    lv_foot_progress.setVisibility(View.VISIBLE);
                    getMallConsumableProducts(false, false);
                }
            }
        });
    }

    public void title_right(View v) {
        startActivity(new Intent(mContext, MyOrderActivity.class));
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity is reused through CLEAR_TOP, the intent is checked again for a
        // forwarding target; other new intents are ignored.
        if ((Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0) {
            rightJump(intent);
        }
    }

    /**
     * The "data" extra is read as a fully qualified class name. An unknown name is only logged,
     * and this screen stays open.
     */
    private void rightJump(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            String className = intent.getStringExtra("data");
            if (!StringUtils.isEmpty(className)) {
                Class myclass = null;
                try {
                    myclass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (myclass != null) {
                    startActivity(new Intent(mContext, myclass));
                    finish();
                }
            }
        }
    }

    @Override
    public void initializes_Ccomponent() {
        mContext = this;
        // The request queue comes from the application object, so these requests share the
        // app-wide queue.
        mQueue = ((GlobalApplication) getApplication()).getmQueue();
        listview = (PullToRefreshListView) findViewById(R.id.listView_product);
        // The footer is inflated without a parent and added before setAdapter below, as older
        // ListView versions require.
        lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
        listview.addFooterView(lv_footer);
        mAdapter = new QuickAdapter<MallConsumableProducts>(mContext, R.layout.item_mall_consumable_products, mlist) {
            @Override
            protected void convert(final BaseAdapterHelper helper, MallConsumableProducts item) {
                // Rows without an image URL skip the image load.
                if (item.img != null) {
                    helper.setImageUrl(R.id.icon, item.img, BaseAdapterHelper.Sharp.RoundedCorner);
                }
                helper.setText(R.id.productname, item.goodsName);
                helper.setText(R.id.integralvalue, item.point);
                helper.setText(R.id.pricevalue, item.sellPrice);
                ((TextView) helper.getView(R.id.pricevalue)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // Tapping the row opens the product details, and the exchange button opens the
                // order form. Each gets its own listener holding this row's item.
                helper.setOnClickListener(R.id.integral_item, new MyOnClickListener(item));
                helper.setOnClickListener(R.id.Changebutton, new MyOnClickListener(item));
            }
        };
        listview.setAdapter(mAdapter);
        initListViewClick();
        // The first load shows a dialog and appends to the still-empty list.
        getMallConsumableProducts(true, false);
    }

    /**
     * Ties one product to a click and passes it as the "data" extra of the next screen.
     */
    class MyOnClickListener implements View.OnClickListener {

        MallConsumableProducts product;

        public MyOnClickListener(MallConsumableProducts product) {
            this.product = product;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.integral_item: {
                    Intent intent = new Intent(mContext, ProductDetailActivity.class);
                    intent.putExtra("data", product);
                    startActivity(intent);
                }
                break;
                case R.id.Changebutton: {
                    Intent intent = new Intent(mContext, OrderFillInActivity.class);
                    intent.putExtra("data", product);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    }
}
