/*
 * Shows the user's shipping addresses so one can be picked for an order, and hands the choice back
 * to the caller as an activity result under the "data" extra. Each onResume builds a fresh adapter
 * over a new mList and fetches the list from the server, and pull-to-refresh repeats the fetch.
 * checkedAddressId, read from the launching intent, marks the ticked row and is updated on tap.
 * Tapping a row returns that address at once, while back returns the checked address, or the first
 * one when it cannot be matched.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.CommonAddress;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.PullToRefreshListView;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply.ShipAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAddressActivity extends CommonActivity implements View.OnClickListener {

	private Context mContext;

	private View addAddress;

	private RequestQueue mQueue;

	private PullToRefreshListView listView_address;

	/**
	 * Compared with requestCode in onActivityResult: 0 means a new address was added, 1 means one
	 * was edited or removed.
	 */
	private static final int RESULT_CODE_ADD = 0;
	private static final int RESULT_CODE_EDIT = 1;

	private QuickAdapter<ShipAddress> mAdapter;
	private List<ShipAddress> mList = new ArrayList<ShipAddress>();
	/**
	 * Id of the currently selected address. It starts as the "data" string extra and decides which
	 * row shows the tick and what back returns.
	 */
	private String checkedAddressId = "";
	private TimeoutTimer timeoutTimer = new TimeoutTimer();

	PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		public void onRefresh() {
			getShipAddress();
		}
	};
	int checkPostion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_address);
		mContext = this;

		mQueue = ((GlobalApplication) getApplication()).getmQueue();

		checkedAddressId = getIntent().getStringExtra("data");
		listView_address = (PullToRefreshListView) findViewById(R.id.listView_address);

		// 底部添加地址按钮，同时将底部按钮与列表一同listview滑动
		addAddress = LayoutInflater.from(mContext).inflate(R.layout.item_manager_shipping_address, null);
		// As a footer, the add button scrolls with the rows instead of staying fixed below the
		// list.
		listView_address.addFooterView(addAddress);

		addAddress.findViewById(R.id.addAddress).setOnClickListener(this);

		listView_address.setOnRefreshListener(onRefreshListener);
	}

	public void back(View v) {
		back();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {

		Log.i("CheckedAddressID", "1000px---->>" + checkedAddressId);
		// Every path ends with RESULT_OK. A checked id that matches a loaded entry returns that
		// entry. An unmatched or empty id returns the first loaded address, and with no addresses
		// loaded the intent carries no extra at all.
		if (!StringUtils.isEmpty(checkedAddressId)) {

			List<ShipAddress> checkedAddress = ListUtils.getPointList("addrId", checkedAddressId, mList);

			if (!ListUtils.isEmpty(checkedAddress)) {
				Intent intent = new Intent();
				intent.putExtra("data", checkedAddress.get(0));
				setResult(RESULT_OK, intent);
			} else {
				Intent intent = new Intent();
				if (!ListUtils.isEmpty(mList)) {
					intent.putExtra("data", mList.get(0));
				}
				setResult(RESULT_OK, intent);
			}
		} else {
			Intent intent = new Intent();
			if (!ListUtils.isEmpty(mList)) {
				intent.putExtra("data", mList.get(0));
			}
			setResult(RESULT_OK, intent);
		}

		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);

	}

	public void title_right(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate refetches the list every time the screen returns
		// to the foreground, for example after coming back from ShippingAddressActivity.
		initializes_Ccomponent();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addAddress:
			Intent intent = new Intent(mContext, ShippingAddressActivity.class);
			startActivity(intent);
			break;

		}

	}

	@Override
	public void initializes_Ccomponent() {
		mList = new ArrayList<ShipAddress>();

		mAdapter = new QuickAdapter<CommonListReply.ShipAddress>(mContext, R.layout.item_order_shipping_address, mList) {
			@Override
			protected void convert(final BaseAdapterHelper helper, final ShipAddress item) {
				helper.setText(R.id.username, item.acceptName);

				helper.setVisible(R.id.default_address_flag, "1".equals(item.is_default));

				if (StringUtils.isEmpty(item.areaFullName)) { // 地址补全
					// Fills the missing full area name once and stores it on the list entry, so
					// later bindings of the same row skip CommonAddress.getAddress.
					mList.get(helper.getPosition()).areaFullName = CommonAddress.getAddress(item);
					item.areaFullName = mList.get(helper.getPosition()).areaFullName;
				}
				helper.setText(R.id.address, item.areaFullName + " " + item.address);

				// Reset before the comparison so a row that earlier showed another address does
				// not keep its tick.
				helper.setImageDrawable(R.id.arrow, null);
				if (item.addrId.equals(checkedAddressId)) {
					helper.setImageResource(R.id.arrow, R.drawable.tick_on);
				}

				helper.getView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Log.i("OrderAddressActivity", "1000px--->>onClick:" + item.acceptName);
						// The tick moves to this row before the activity finishes, and the tapped
						// address is returned directly, bypassing the lookup in back.
						checkedAddressId = mList.get(helper.getPosition()).addrId;
						mAdapter.notifyDataSetChanged();

						Intent intent = new Intent();
						intent.putExtra("data", item);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		};

		listView_address.setAdapter(mAdapter);
		getShipAddress();
	}

	private void getShipAddress() {
		Map<String, String> signReqMap = new HashMap<String, String>() {
			{
				put("userId", GlobalInfo.getInstance().getUserId());
			}
		};
		// Posts the current user id. Both callbacks stop the refresh animation with a timestamped
		// label and scroll to the top, but only success touches the list.
		NetworkThread.getInstance().commit(mContext, mQueue, Method.POST, "https://shop-api.example:8082/ESTCloud/ESTCloud_IT_getaddrlist", signReqMap, false,
				new NetworkThread.ReqCallBack() {
					@Override
					public void success(String data) {

						listView_address.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date()));
						listView_address.setSelection(0);

						try {
							CommonListReply commonReply = CommonListReply.fromJson(data, ShipAddress.class);

							List<ShipAddress> shipAddList = commonReply.getData_list();
							// A missing data list, or a parse error caught below, leaves the
							// addresses already shown unchanged.
							if (shipAddList != null) {
								mList.clear();
								mList.addAll(shipAddList);
								mAdapter.replaceAll(mList);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void fail(String data) {
						listView_address.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date()));
						listView_address.setSelection(0);

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == RESULT_CODE_ADD) {
			try {
				ShipAddress shippingAddress = (ShipAddress) data.getExtras().get("data");
				// A new default address first clears the flag on every existing entry, so the new
				// entry is the only one marked default.
				if ("1".equals(shippingAddress.is_default)) {
					for (int i = 0; i < mList.size(); i++) {
						if ("1".equals(mList.get(i).is_default)) {
							mList.get(i).is_default = "0";
						}
					}
				}
				mList.add(shippingAddress);
				mAdapter.replaceAll(mList);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK && requestCode == RESULT_CODE_EDIT) {
			Bundle bundle = data.getExtras();

			if (bundle != null) {
				try {
					ShipAddress shippingAddress = (ShipAddress) bundle.get("data");
					// Casting the Object to int unboxes it, so a missing "position" key throws
					// NullPointerException. The catch below absorbs it and the replacement is
					// skipped.
					int position = (int) bundle.get("position");
					if (shippingAddress != null && position >= 0) {
						if ("1".equals(shippingAddress.is_default)) {
							for (int i = 0; i < mList.size(); i++) {
								if ("1".equals(mList.get(i).is_default)) {
									mList.get(i).is_default = "0";
								}
							}
						}
						mList.set(position, shippingAddress);
						mAdapter.replaceAll(mList);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					// The same unboxing applies here: without a "removeId" extra the
					// NullPointerException is caught and nothing is removed. The value is an
					// index, so remove(int) drops the entry at that position, not a matching
					// object.
					int removeId = (int) bundle.get("removeId");
					mList.remove(removeId);
					mAdapter.remove(removeId);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		}

	}
}
