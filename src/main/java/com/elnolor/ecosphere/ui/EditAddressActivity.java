/*
 * Creates or edits one shipping address and reports the outcome to the screen that opened it. If a
 * ShipAddress arrives as the "data" extra, its values fill the fields and the delete button
 * appears; if not, the form starts empty and a new address is built on save. The region picker
 * sets the shared proviceId, cityId and areaId fields through onActivityResult with request code
 * 0. title_right reads those ids, validates the form and posts it to the edit endpoint. Success
 * returns the address and its list position to the caller, and a confirmed delete returns
 * "removeId" instead.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.CommonAddress;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.PopupShow;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.EdittextHelper;
import com.elnolor.ecosphere.view.ClearEditText;
import com.elnolor.ecosphere.view.SlideSwitch;
import com.elnolor.ecosphere.xianbot.entity.ChoiceAddress;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * ~ 编辑收货地址
 */
public class EditAddressActivity extends CommonActivity implements View.OnClickListener {

	private TextView area;

	private ClearEditText detail_address;

	private RequestQueue mQueue;

	private ClearEditText phonenum;

	private ClearEditText username;

	/**
	 * Stays null when adding a new address; title_right then creates one with addrId "0" and the
	 * server's reply replaces that id.
	 */
	private CommonListReply.ShipAddress shippingAddress = null;

	/**
	 * Region ids; zero means not chosen, and title_right refuses to save until all three are
	 * non-zero.
	 */
	private int proviceId;

	private int cityId;

	private int areaId;

	private View addressView;

	private TextView tv_right;

	private PopupShow popupShow;

	/**
	 * Index of the address in the caller's list, sent back with save and delete results; finishMy
	 * leaves it out only when it is -1.
	 */
	private int position = -1;

	private SlideSwitch switch_default;

	// * 联系人长度
	private static final int ACCEPT_NAME_MAX_LENGTH = 12;

	// * 收货地址长度
	private static final int DETAIL_ADDR_MAX_LENGTH = 200;
	
	// * 联系手机长度
	private static final int MOBILE_MAX_LENGTH = 11;

	/**
	 * Counts every text edit and every switch move after setup; any value above zero makes back
	 * ask before discarding.
	 */
	private int changeCount = 0;

	/**
	 * These snapshots are taken before the prefill, so they hold the layout's initial text, not
	 * the values of an existing address.
	 */
	private String nameStr;

	private String phoneStr;

	private String areaStr;

	private String detailsStr;


	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address);
		initializes_Ccomponent();
	}

	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		switch_default = (SlideSwitch) findViewById(R.id.switch_default);
		// An empty or missing extra, or any value other than "1", turns the switch on, and only
		// "1" turns it off; an existing address overrides this below.
		String isDefault = getIntent().getStringExtra("isDefault");
		if (StringUtils.isEmpty(isDefault)) {
			switch_default.setChecked(true);
		} else if (isDefault.equals("1")) {
			switch_default.setChecked(false);
		} else {
			switch_default.setChecked(true);
		}
		username = (ClearEditText) findViewById(R.id.username);
		phonenum = (ClearEditText) findViewById(R.id.phonenum);
		area = (TextView) findViewById(R.id.area);
		detail_address = (ClearEditText) findViewById(R.id.detail_address);

		area.setOnClickListener(this);

		nameStr = username.getText().toString();
		phoneStr = phonenum.getText().toString();
		areaStr = area.getText().toString();
		detailsStr = detail_address.getText().toString();

		tv_right = (TextView) findViewById(R.id.right);
		// The save button starts disabled, and only the text watcher or the slide listener enables
		// it.
		tv_right.setEnabled(false);// 默认按钮灰色，不让点击；
		tv_right.setTextColor(getResources().getColor(R.color.gray));

		try {
			// * 获取Intent传递的shippingAddress数据
			shippingAddress = (CommonListReply.ShipAddress) getIntent().getSerializableExtra("data");
			// * 获取收货地址列表position
			position = getIntent().getIntExtra("position", 0);
			if (shippingAddress != null) {
				// * 用户是否设为默认收货地址
				switch_default.setChecked("1".equals(shippingAddress.is_default));
				// * 名
				username.setText(shippingAddress.acceptName);
				setEditTextCursorLast(username);
				// * 手机号
				phonenum.setText(shippingAddress.mobile);
				// The parsed ids seed the region state, so saving without opening the picker again
				// sends the same region.
				proviceId = Integer.valueOf(shippingAddress.province);
				cityId = Integer.valueOf(shippingAddress.city);
				areaId = Integer.valueOf(shippingAddress.area);
				// * 地区
				area.setText(CommonAddress.getAddress(shippingAddress));
				// * 详细地址
				detail_address.setText(shippingAddress.address);
				// * 删除按钮
				findViewById(R.id.delete).setVisibility(View.VISIBLE);
				// The delete button appears only for an existing address, so the delete handler in
				// onClick always has an addrId to send.
				findViewById(R.id.delete).setOnClickListener(this);
				((TextView) findViewById(R.id.titleContent)).setText(getString(R.string.Edit_the_address));
			} else {
				area.setText(getString(R.string.choice_fill_in));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// The name gets its length filter in the watcher's afterTextChanged, not here.
		EdittextHelper.lengthFilter(mContext, phonenum, MOBILE_MAX_LENGTH, getString(R.string.phone_num_too_long));
		EdittextHelper.lengthFilter(mContext, detail_address, DETAIL_ADDR_MAX_LENGTH,
				getString(R.string.details_addr_too_long));
		// Watchers are attached after the prefill, so the prefill's setText calls neither count as
		// changes nor enable the button.
		username.addTextChangedListener(textWatcher);
		phonenum.addTextChangedListener(textWatcher);
		detail_address.addTextChangedListener(textWatcher);
		// Watching the area text means a picker result counts as an edit and re-evaluates the
		// button.
		area.addTextChangedListener(textWatcher);
		// 设置滑动开关监听监听器
		switch_default.setSlideListener(mySlideListener);
	}

	public void back(View v) {
		if (changeCount > 0) {
			DialogHelper dialogHelper = new DialogHelper(mContext);
			dialogHelper.show_Dialog_choice(getString(R.string.drop_this_edit_tit), getString(R.string.drop_this_edit),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							overridePendingTransition(0, android.R.anim.slide_out_right);
						}
					});
		} else {
			finish();
			overridePendingTransition(0, android.R.anim.slide_out_right);
		}
	}

	/**
	 * Form values are copied into shippingAddress before checking, so a rejected save still leaves
	 * the object changed. Checks run in this order: empty name, emoji in the name, mobile through
	 * checkInputRight (no tip is shown here when it fails), province, city and area ids, empty
	 * detail, emoji in the detail. The first failure stops the save, and only a fully valid form
	 * calls editShipAddress.
	 */
	public void title_right(View v) {
		Log.i("Title Right", "This is a click event for title_right");
		if (shippingAddress == null) {
			// ShipAddress is an inner class, so it needs an enclosing CommonListReply instance.
			shippingAddress = new CommonListReply().new ShipAddress();
			shippingAddress.addrId = "0";
		}
		shippingAddress.acceptName = username.getText().toString();
		shippingAddress.address = detail_address.getText().toString();
		shippingAddress.area = areaId + "";
		shippingAddress.city = cityId + "";
		shippingAddress.province = proviceId + "";
		shippingAddress.is_default = switch_default.isChecked() ? "1" : "0";
		shippingAddress.mobile = phonenum.getText().toString();

		// * 各种条件判断
		if (EdittextHelper.checkStrIsEmpty(shippingAddress.acceptName)) {
			InteractivePrompt.tip(mContext, mContext.getString(R.string.addr_user_name_cant_empty));

		} else if (EdittextHelper.containsEmoji(shippingAddress.acceptName)) {
			InteractivePrompt.tip(mContext, mContext.getString(R.string.addr_user_name_cant_joke));
		} else if (!EdittextHelper.checkInputRight(mContext, shippingAddress.mobile)) {

		} else if (proviceId == 0) {

			// * 没有获取到省
			InteractivePrompt.tip(mContext, getString(R.string.area_info_not_null));

		} else if (cityId == 0) {

			// * 没有获取到市
			InteractivePrompt.tip(mContext, getString(R.string.area_info_not_null));

		} else if (areaId == 0) {

			// * 没有获取到区/县
			InteractivePrompt.tip(mContext, getString(R.string.area_info_not_null));

		} else if (EdittextHelper.checkStrIsEmpty(shippingAddress.address)) {

			// * 详细地址不能为空
			InteractivePrompt.tip(mContext, getString(R.string.detail_address_not_null));

		} else if (EdittextHelper.containsEmoji(shippingAddress.address)) {

			// * 详细地址不能包含表情
			InteractivePrompt.tip(mContext, getString(R.string.detail_address_cant_joke));

		} else
			editShipAddress();
	}

	/**
	 * Returns the saved address, with its server id, to the caller, plus the position unless that
	 * is -1.
	 */
	private void finishMy() {
		Intent intent = new Intent();
		intent.putExtra("data", shippingAddress);
		if (position != -1) {
			intent.putExtra("position", position);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The button is enabled only when all four fields are non-empty and at least one differs from
	 * its snapshot. For example, with empty snapshots, filling name, phone and detail while the
	 * area is still empty keeps it disabled. changeCount rises on every change, whatever the
	 * outcome.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i("TextChanged", "1000px-------------->>" + phonenum.getText().toString());
			if (!phonenum.getText().toString().isEmpty() && !area.getText().toString().isEmpty()
					&& !username.getText().toString().isEmpty() && !detail_address.getText().toString().isEmpty()
					&& (!nameStr.equals(username.getText().toString()) || !phoneStr.equals(phonenum.getText().toString())
						|| !areaStr.equals(area.getText().toString()) || !detailsStr.equals(detail_address.getText().toString()))) {
				tv_right.setEnabled(true);
				tv_right.setTextColor(getResources().getColor(R.color.black_233745));
			}else{
				tv_right.setEnabled(false);
				tv_right.setTextColor(getResources().getColor(R.color.gray));
			}
			changeCount++;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Reapplies the name length filter after any change to any of the four watched fields.
		public void afterTextChanged(Editable s) {
			EdittextHelper.lengthFilter(mContext, username, ACCEPT_NAME_MAX_LENGTH,
					getString(R.string.accept_name_too_long));
		}
	};
	/**
	 * Moving the switch either way counts as a change and enables the button when all fields are
	 * filled; it never disables the button.
	 */
	SlideSwitch.SlideListener mySlideListener = new SlideSwitch.SlideListener() {
		public void open() {
			if (!phonenum.getText().toString().isEmpty() && !area.getText().toString().isEmpty()
					&& !username.getText().toString().isEmpty() && !detail_address.getText().toString().isEmpty()) {
				changeCount++;
				tv_right.setEnabled(true);
				tv_right.setTextColor(getResources().getColor(R.color.black_233745));
			}
		}

		public void close() {
			if (!phonenum.getText().toString().isEmpty() && !area.getText().toString().isEmpty()
					&& !username.getText().toString().isEmpty() && !detail_address.getText().toString().isEmpty()) {
				changeCount++;
				tv_right.setEnabled(true);
				tv_right.setTextColor(getResources().getColor(R.color.black_233745));
			}
		}
	};

	// ------修改收货地址请求------//
	private void editShipAddress() {
		// Builds the request with an anonymous HashMap subclass; the region values come from the
		// int fields, formatted as decimal strings.
		Map<String, String> addressReqMap = new HashMap<String, String>() {
			{
				put("userId", GlobalInfo.getInstance().getUserId());
				put("addrId", shippingAddress.addrId);

				put("acceptName", shippingAddress.acceptName);

				put("mobile", shippingAddress.mobile);
				put("province", proviceId + "");
				put("city", cityId + "");
				put("area", areaId + "");
				put("address", shippingAddress.address);
				put("default", shippingAddress.is_default);
			}
		};
		// On success the reply is parsed into a ShipAddress; only a non-null payload updates
		// addrId and closes the screen, and a failed request leaves the form open.
		NetworkThread.getInstance().commit(mContext, mQueue, Method.POST,
				"https://api.example:8082/ESTCloud/ESTCloud_IT_editaddr", addressReqMap, true,
				new NetworkThread.ReqCallBack() {

					@Override
					public void success(String data) {
						try {
							CommonReply commonReply = CommonReply.fromJson(data, CommonListReply.ShipAddress.class);
							CommonListReply.ShipAddress ship = (CommonListReply.ShipAddress) commonReply.getData();
							if (ship != null) {
								shippingAddress.addrId = ship.addrId;
								finishMy();
							}
						} catch (Exception e) {
							// A parse error is only logged, and the screen stays open.
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String data) {
						// 请求失败
					}
				});
	}

	/**
	 * Returns only the list index as "removeId", so the caller drops that row itself.
	 */
	private void deleteSuccess() {
		Intent intent_del = new Intent();
		intent_del.putExtra("removeId", position);
		setResult(RESULT_OK, intent_del);
		finish();
	}

	/**
	 * Any success callback closes the screen as deleted; the reply body is not examined.
	 */
	private void deleteShipAddress(String addrId, final int position) {
		Map<String, String> signReqMap = new HashMap<String, String>();
		signReqMap.put("userId", GlobalInfo.getInstance().getUserId());
		signReqMap.put("addrId", addrId);
		NetworkThread.getInstance().commit(mContext, mQueue, Method.POST,
				"https://api.example:8082/ESTCloud/ESTCloud_IT_deladdr", signReqMap, true,
				new NetworkThread.ReqCallBack() {

					@Override
					public void success(String data) {
						deleteSuccess();
					}

					@Override
					public void fail(String data) {
						// 请求失败
					}
				});
	}

	/**
	 * Request code 0 is the region picker started from the area field. Setting the area text
	 * triggers the watcher, which counts the change and re-checks the save button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0) {
			ChoiceAddress addressChoice = (ChoiceAddress) data.getExtras().get("data");
			proviceId = addressChoice.getProviceId();
			cityId = addressChoice.getCityId();
			areaId = addressChoice.getAreaId();
			// The region is shown as the province, city and area names separated by single spaces.
			area.setText(addressChoice.getProviceName() + " " + addressChoice.getCityName() + " "
					+ addressChoice.getAreaName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.area:
			// 进入选择地址页面
			startActivityForResult(new Intent(mContext, AddressChoiceProvincesActivity.class), 0);
			break;
		case R.id.delete:
			DialogHelper dialogHelper = new DialogHelper(mContext);
			// * 确认删除收货地址
			dialogHelper.show_Dialog_choice(getString(R.string.drop_this_address_item_tit),
					getString(R.string.drop_this_address_item), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Asks the server to delete the address only after the user confirms
							// in the dialog.
							deleteShipAddress(shippingAddress.addrId, position);
						}
					});
			break;
		}
	}
}
