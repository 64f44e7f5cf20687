/*
 * Shows the user's orders as a paged list with pull-to-refresh and a "load more" footer. The
 * list's tag holds the load state, and page holds the next page to request. Footer clicks and
 * scrolling to the footer both go through forMore, which marks the list as loading before
 * getOrderList sends the request. The reply either replaces or extends the list, then sets the
 * state to more or full. When there are no orders at all, the visible container switches from the
 * order view to the none_order view.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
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
import com.elnolor.ecosphere.view.PullToRefreshListView;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderActivity extends CommonActivity {
	private Context mContext;
	private View curView;
	private PullToRefreshListView listView_order;
	/**
	 * The footer view that holds the "load more" or "loading" text and a progress bar, both
	 * updated by forMore and by the request callbacks.
	 */
	private View lv_footer;
	private TextView lv_foot_more;
	private ProgressBar lv_foot_progress;
	private String userId;
	/**
	 * Rows requested per page; a reply with fewer rows than this marks the list as fully loaded.
	 */
	private static final int PAGE_SIZE = 5;

	/**
	 * Holds the order container and the empty-state container, keyed by their view ids; curView
	 * always points at the one currently shown.
	 */
	private SparseArray<View> views = new SparseArray<View>();
	private List<CommonListReply.OrderDetail> mList;
	private QuickAdapter<CommonListReply.OrderDetail> mAdapter;
	/**
	 * Next page to request, counting from 1. It moves forward only after a full page arrives and
	 * is reset to 1 by pull-to-refresh.
	 */
	private int page = 1;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		mContext = this;
		initializes_Ccomponent();
	}

	/**
	 * Swaps the visible container to the order view before any data loads, then builds the
	 * adapter, footer and listeners, and finally starts the first load with a dialog.
	 */
	private void initList() {
		curView.setVisibility(View.GONE);
		curView = views.get(R.id.order);
		curView.setVisibility(View.VISIBLE);

		mList = new ArrayList<CommonListReply.OrderDetail>();

		listView_order = (PullToRefreshListView) findViewById(R.id.listView_order);
		mAdapter = new QuickAdapter<CommonListReply.OrderDetail>(mContext, R.layout.item_myorder, mList) {
			@Override
			protected void convert(BaseAdapterHelper helper, CommonListReply.OrderDetail item) {
				helper.setText(R.id.orderId,
						String.format(MyOrderActivity.this.getString(R.string.order_num), item.orderId));
				// distributionStatus is a numeric string used as an index into distributionArr, so
				// "0" picks the first label.
				int distribustatus = Integer.valueOf(item.distributionStatus);
				helper.setText(R.id.whether_delivery,
						MyOrderActivity.this.getResources().getStringArray(R.array.distributionArr)[distribustatus]);
				helper.setText(R.id.buy_time, item.createTime);
				// Only the first goods entry of an order fills the row; orders with no goods leave
				// those views as they are.
				if(item.goodsList!=null && item.goodsList.size()>=1){
					// 只显示第一条
					CommonListReply.OrderDetail.GoodsList goodsList = (CommonListReply.OrderDetail.GoodsList) item.goodsList.get(0);
					if(goodsList.img != null){
						helper.setImageUrl(R.id.icon, goodsList.img, BaseAdapterHelper.Sharp.RoundedCorner);
					}
										
					helper.setText(R.id.integralvalue, goodsList.point);
					helper.setText(R.id.pricevalue, goodsList.sellPrice);
					((TextView)helper.getView(R.id.pricevalue)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
					helper.setText(R.id.productname, goodsList.goodsName);
					helper.setText(R.id.count, "×"+goodsList.count);
				}
			}
		};
		listView_order.setAdapter(mAdapter);

		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
		listView_order.addFooterView(lv_footer);
		listView_order.setOnScrollListener(myOnScrollListener);
		// The tag holds the load state (more, loading or full) using the IntegralRecordActivity
		// constants. A load starts only in the "more" state, so a request already in flight is not
		// repeated.
		listView_order.setTag(IntegralRecordActivity.LISTVIEW_DATA_MORE);
		lv_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.toInt(listView_order.getTag()) == IntegralRecordActivity.LISTVIEW_DATA_MORE) {
					forMore(false);
				}
			}
		});
		listView_order.setOnRefreshListener(onRefreshListener);

		forMore(true);
	}

	AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// With nothing loaded there is no page to extend, so scrolling starts nothing.
			if (mList.size() == 0) {
				return;
			}
			boolean scrollEnd = false;
			try {
				// A load is due when the footer is the last visible row. An exception from
				// getPositionForView is ignored and leaves scrollEnd false.
				if (view.getPositionForView(lv_footer) == view.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
			}
			int lvDataState = StringUtils.toInt(listView_order.getTag());
			if (scrollEnd && lvDataState == IntegralRecordActivity.LISTVIEW_DATA_MORE) {
				forMore(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Forwarded so the pull-to-refresh view still gets scroll positions while this
			// listener is installed.
			listView_order.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh restarts from page 1 without a dialog. refreshData closes the refresh
			// header after a fixed delay, whether or not the reply has arrived.
			page = 1;
			getOrderList(true);
			refreshData();
		}
	};

	private void forMore(boolean isDialog) {
		// Setting the "loading" state before the request keeps footer clicks and scroll-to-end
		// from starting a second load until a reply resets it.
		listView_order.setTag(IntegralRecordActivity.LISTVIEW_DATA_LOADING);
		lv_foot_more.setText(R.string.load_ing);
		lv_foot_progress.setVisibility(View.VISIBLE);
		getOrderList(isDialog);
	}

	private void getOrderList(boolean isDialog) {
		// The userId is re-read from GlobalInfo on each request rather than cached.
		userId = GlobalInfo.getInstance().getUserId();
		Map<String, String> orderListReqMap = new HashMap<String, String>() {
			{
				put("userId", userId);
				put("page", "" + page);
				put("pageSize", "" + PAGE_SIZE);
			}
		};

		NetworkThread.getInstance().commit(mContext, mQueue, Method.POST,
				"https://app-server.example:8082/ESTCloud/ESTCloud_IT_getorderlist",
				orderListReqMap, isDialog, new NetworkThread.ReqCallBack() {
					@Override
					public void success(String data) {
						try {
							lv_foot_progress.setVisibility(View.GONE);
							CommonListReply commonReply = CommonListReply.fromJson(data, CommonListReply.OrderDetail.class);
							List<CommonListReply.OrderDetail> orderList = commonReply.getData_list();
							if (orderList != null && orderList.size() >= 0) {
								// Page 1 replaces the list contents, as on first load or refresh;
								// later pages are appended to both mList and the adapter.
								if (page == 1) {
									mList.clear();
									mList.addAll(orderList);
									mAdapter.replaceAll(orderList);
								} else {
									mList.addAll(orderList);
									mAdapter.addAll(orderList);
								}

								// Example with PAGE_SIZE 5: page 1 returns 5 rows, so page becomes
								// 2 and the state is "more"; page 2 then returns 3 rows, so the
								// state becomes "full" and page stays 2. Zero rows in total gives
								// "full" with the empty text and shows none_order.
								if (mList.size() == 0) {
									listView_order.setTag(IntegralRecordActivity.LISTVIEW_DATA_FULL);
									lv_foot_more.setText(R.string.load_empty);
									// 切换none
									curView.setVisibility(View.GONE);
									curView = views.get(R.id.none_order);
									curView.setVisibility(View.VISIBLE);
								} else if (orderList.size() < PAGE_SIZE) {
									listView_order.setTag(IntegralRecordActivity.LISTVIEW_DATA_FULL);
									lv_foot_more.setText(R.string.load_full);
								} else {
									page++;
									listView_order.setTag(IntegralRecordActivity.LISTVIEW_DATA_MORE);
									lv_foot_more.setText(R.string.load_more);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Parse errors take the same path as a failed request, so the footer
							// returns to a retryable state.
							fail(null);
						}
					}

					@Override
					public void fail(String data) {
						lv_foot_progress.setVisibility(View.GONE);
						// Puts the state back to "more" so a footer click or scroll can retry the
						// same page, since page was not advanced.
						listView_order.setTag(IntegralRecordActivity.LISTVIEW_DATA_MORE);
						lv_foot_more.setText(R.string.load_more);
					}
				});
	}

	@Override
	public void initializes_Ccomponent() {
		mQueue = ((GlobalApplication)getApplication()).getmQueue();
		views.append(R.id.none_order, findViewById(R.id.none_order));

		views.append(R.id.order, findViewById(R.id.order));

		// Starts at none_order so that initList can hide it and show the order view.
		curView = views.get(R.id.none_order);

		initList();
	}

	
	public void back(View v) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	

	/**
	 * Its handleMessage is empty; it is used only to post the delayed refresh completion.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	private void refreshData() {
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 2000 ms, closes the refresh header with the current time as "yyyy-MM-dd
				// HH:mm:ss" appended to the update label, then scrolls back to the top.
				listView_order.onRefreshComplete(
						getString(R.string.pull_to_refresh_update) + DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
				listView_order.setSelection(0);
			}
		}, 2000);
	}
}
