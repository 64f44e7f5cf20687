/*
 * Shows the current user's shipping addresses in a pull-to-refresh list. Addresses can be added,
 * edited or deleted, and the results of the add and edit screens are merged back in.
 * getShipAddress() loads the list from the server. If GlobalInfo does not yet hold region data,
 * the rows are shown only after getAddressInfo() has fetched and stored it. mList is the adapter's
 * data and is indexed by list position minus one, because position 0 is not an address row.
 * onActivityResult() keeps at most one entry flagged as default when an added or edited address
 * comes back as the default.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.CommonAddress;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.network.NetworkThread.ReqCallBack;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.PullToRefreshListView;
import com.elnolor.ecosphere.view.PullToRefreshListView.OnRefreshListener;
import com.elnolor.ecosphere.xianbot.entity.AddressList;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply.ShipAddress;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddressActivity extends CommonActivity implements OnClickListener {

	private PullToRefreshListView listView_address;
	private Context mContext;

	private QuickAdapter<ShipAddress> mAdapter;
	private View addAddress;
	/**
	 * Edited together with the adapter so that mList indexes match the address rows on screen.
	 */
	private List<ShipAddress> mList = new ArrayList<ShipAddress>();
	/**
	 * Holds the latest server reply, so getAddressInfo() can add it once region data has arrived.
	 */
	private List<ShipAddress> shipAddList = new ArrayList<ShipAddress>();
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they are not
	 * result codes.
	 */
	private static final int RESULT_CODE_ADD = 0, RESULT_CODE_EDIT = 1;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_address);
		initializes_Ccomponent();
	}

	public void back(View view) {
		this.finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	public void title_right(View view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addAddress:
			Intent intent = new Intent(mContext, EditAddressActivity.class);
			// Sends "1" when any loaded address is already the default, otherwise "0".
			if (defaultAddrChecked()) {
				intent.putExtra("isDefault", "1");
			} else {
				intent.putExtra("isDefault", "0");
			}
			startActivityForResult(intent, RESULT_CODE_ADD);
			break;
		}
	}

	/**
	 * Stops at the first entry whose is_default is "1"; an empty list gives false.
	 */
	private boolean defaultAddrChecked() {
		boolean flag = false;
		for (int i = 0; i < mList.size(); i++) {
			if ("1".equals(mList.get(i).is_default)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		mList = new ArrayList<ShipAddress>();
		listView_address = (PullToRefreshListView) findViewById(R.id.listView_address);
		addAddress = LayoutInflater.from(mContext).inflate(R.layout.item_add_shipping_address, null);
		// The add row is a footer that the list marks as not selectable; only its inner addAddress
		// view has a click listener.
		listView_address.addFooterView(addAddress, null, false);
		addAddress.findViewById(R.id.addAddress).setOnClickListener(this);

		listView_address.setOnRefreshListener(onRefreshListener);

		// 设置点击监听事件
		listView_address.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped and row p maps to mList index p-1. For example, tapping
				// position 3 edits mList.get(2) and sends 2 as "position".
				if (position != 0) {
					Intent intent = new Intent(mContext, EditAddressActivity.class);
					intent.putExtra("data", mList.get(position - 1));
					intent.putExtra("position", position - 1);
					startActivityForResult(intent, RESULT_CODE_EDIT);
				}
			}
		});
		
		// 长按删除地址
		listView_address.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				// Ignores position 0 and anything past the last address. With three addresses the
				// footer sits at position 4, 4 > 3, so it returns false and the long press is not
				// consumed.
				if (position == 0 || position > mList.size()) {
					return false;
				}
				new DialogHelper(mContext).show_Dialog_choice(getString(R.string.drop_this_address_item_tit),
						getString(R.string.drop_this_address_item), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The index is worked out from the captured position when the user
						// confirms, and the server id is read from that entry.
						deleteShipAddress(mList.get(position - 1).addrId,position-1);
					}
				});
				return true;
			}
		});
		
		mAdapter = new QuickAdapter<ShipAddress>(mContext, R.layout.item_shipping_address, mList) {
			@Override
			protected void convert(final BaseAdapterHelper helper, ShipAddress item) {
				helper.setText(R.id.username, item.acceptName);
				helper.setVisible(R.id.default_address_flag, "1".equals(item.is_default));
				// A missing area name is rebuilt once with CommonAddress.getAddress and stored on
				// the list entry, so later binds reuse it.
				if (StringUtils.isEmpty(item.areaFullName) ) {
					mList.get(helper.getPosition()).areaFullName = CommonAddress.getAddress(item);
					item.areaFullName = mList.get(helper.getPosition()).areaFullName;
				}
				helper.setText(R.id.address, item.areaFullName + " " + item.address);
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

		// The boolean argument differs between calls in this file: true for the list and region
		// requests, false for delete. Its effect is defined inside NetworkThread.
		NetworkThread.getInstance().commit(mContext, mQueue, Method.POST, "https://app-server.example:8082/ESTCloud/ESTCloud_IT_getaddrlist", signReqMap, true, new NetworkThread.ReqCallBack() {

			@Override
			public void fail(String data) {
			}

			@Override
			public void success(String data) {
				try {
					CommonListReply commonReply = CommonListReply.fromJson(data, ShipAddress.class);
					shipAddList = commonReply.getData_list();
					// When region data is missing, the addresses are not shown here;
					// getAddressInfo() adds them after storing the regions. Otherwise the list
					// contents are replaced in full.
					if(GlobalInfo.getInstance().getAddressList().getDs() == null){
						getAddressInfo();
					}else{
						if (shipAddList != null) {
							mList.clear();
							mList.addAll(shipAddList);
							mAdapter.replaceAll(mList);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// Two seconds after the request is sent, whether or not a reply has come, the refresh
		// header is closed with the current time and the list scrolls to the top.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 下拉刷新调用的方法
						listView_address.onRefreshComplete(getString(R.string.pull_to_refresh_update) + DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));
						listView_address.setSelection(0);
					}
				});

			}
		}, 2000);
	}
	
	/**
	 * A pull-down reloads the whole list through the same path used at startup.
	 */
	OnRefreshListener onRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {// 下拉刷新调用的方法
			getShipAddress();
		}
	};
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		};
	};
	private void getAddressInfo(){
		JSONObject object = new JSONObject();
		try {
			// The region request body is JSON with parent_id "0", unlike the form maps used by the
			// other requests.
			object.put("parent_id", "0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		NetworkThread.getInstance().commitjsonObject(mContext, mQueue, Method.POST, "https://app-server.example:8082/ESTCloud/ESTCloud_Sel_SYS_AppRegion", object.toString(), true,
				new ReqCallBack() {
					@Override
					public void success(String data) {					
						final AddressList addressList = new Gson().fromJson(data, AddressList.class);
						GlobalInfo.getInstance().setAddressList(addressList);
						// Appends rather than replaces; this path is reached only when the region
						// data was absent, right after the address reply.
						if (shipAddList != null) {
							mList.addAll(shipAddList);
							mAdapter.addAll(shipAddList);
						}
					}
					@Override
					public void fail(String data) {	
						
					}
				});
	}

	/**
	 * Removes the local row only after the server replies with a parseable, non-null data list; a
	 * failed request changes nothing on screen.
	 */
	private void deleteShipAddress(String addrId,final int position) {
		Map<String, String> signReqMap = new HashMap<String, String>();
		signReqMap.put("userId", GlobalInfo.getInstance().getUserId());
		signReqMap.put("addrId", addrId);
		NetworkThread.getInstance().commit(mContext, mQueue, Method.POST, "https://app-server.example:8082/ESTCloud/ESTCloud_IT_deladdr", signReqMap, false,
				new ReqCallBack() {
					@Override
					public void success(String data) {
						try {
							CommonListReply commonReply = CommonListReply.fromJson(data, ShipAddress.class);
							// This local list shadows the field, so the field's cached reply is
							// left unchanged.
							List<ShipAddress> shipAddList = commonReply.getData_list();
							if (shipAddList != null) {
								mList.remove(position);
								mAdapter.remove(position);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String data) {

					}
				});
	}

	/**
	 * Only RESULT_OK results are handled. An added address is appended to the end. An edited one
	 * replaces the entry at the returned position. A "removeId" extra drops that index from both
	 * mList and the adapter.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_CODE_ADD) {
				try {
					ShipAddress shippingAddress = (ShipAddress) data.getExtras().get("data");
					// A new default address clears the flag on every existing entry first, leaving
					// exactly one default.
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

			} else if (requestCode == RESULT_CODE_EDIT) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					try {
						ShipAddress shippingAddress = (ShipAddress) bundle.get("data");
						// Unboxing a missing "position" throws NullPointerException, which the
						// catch below handles, so the edit is skipped.
						int position = (Integer) bundle.get("position");
						if (shippingAddress != null && position >= 0) {
							if ("1".equals(shippingAddress.is_default)) {
								for (int i = 0; i < mList.size(); i++) {
									if ("1".equals(mList.get(i).is_default)) {
										mList.get(i).is_default = "0";
									}
								}
							}
							// Clearing the area name makes convert() rebuild it from the edited
							// region fields.
							shippingAddress.areaFullName = "";
							mList.set(position, shippingAddress);
							mAdapter.replaceAll(mList);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					
					try {
						// When there is no "removeId" extra, the unboxing throws, the catch
						// handles it, and nothing is removed.
						int removeId = (Integer) bundle.get("removeId");
						mList.remove(removeId);
						mAdapter.remove(removeId);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
