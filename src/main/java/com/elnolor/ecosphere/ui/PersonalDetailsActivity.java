/*
 * Shows the signed-in member's basic profile and lets the user edit and save it. On start it loads
 * the region list (only if none is cached globally) and then the member's basic record, which
 * becomes `userbasic` plus an untouched snapshot in `userbasicclone`. Sub-screens, a sex popup
 * list and a date dialog write their results into `userbasic`, and every such edit re-compares it
 * with the snapshot to enable or gray out the done button. Saving checks every field, posts the
 * update, then posts registration data and closes the screen, returning a flag to the caller when
 * the record was incomplete on load.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.CommonAddress;
import com.elnolor.ecosphere.common.Constant;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.PopupShow;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.DatePickerListener;
import com.elnolor.ecosphere.util.DatePickerUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.AddressList;
import com.elnolor.ecosphere.xianbot.entity.ChoiceAddress;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.elnolor.ecosphere.xianbot.entity.Registered;
import com.elnolor.ecosphere.xianbot.entity.User;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 详细个人信息界面
 */
public class PersonalDetailsActivity extends CommonActivity implements
		View.OnClickListener {
	private DatePicker datePicker;
	private static final String TAG = PersonalDetailsActivity.class.getName();
	/**
	 * 检验当前页面有没有完善基本信息
	 */
	private String FIRST_COMPLETE;
	/**
	 * 返回给上一页面的积分变化标记
	 */
	private String INTEGRAL_CHANGED = "0x01";

	/**
	 * Set to this activity in initializes_Ccomponent; the network callbacks and inner classes use
	 * it for strings, tips and finishing.
	 */
	private Context mContext;
	private TextView username;
	private TextView sex;
	private TextView birth;
	private TextView area;
	private TextView address;
	private TextView email;
	private TextView birthTextView; // 生日
	/**
	 * Holds the birthday label's text just before the date dialog opens, so the dialog starts on
	 * the shown value.
	 */
	private String tempDateTime; // 用户选择日期

	/**
	 * Default date handed to DatePickerUtil when it is built.
	 */
	private String initDateTime = "1990年9月18日"; // 默认的时间

	/**
	 * Request code for the region picker; it shares the onActivityResult switch with the view-id
	 * request codes of the edit screen.
	 */
	private final static int REQ = 1;

	private PopupShow popupShow;

	private RequestQueue mQueue;

	private User user;

	/**
	 * Written to the birthday label and to userbasic.birthday by the sure click, and replaced
	 * there only when datePicker is non-null.
	 */
	private String birthday = "0000-00-00";
	private String sex_value = "0";

	/**
	 * Sex codes as stored on the server; code minus one indexes R.array.sex, so "1" shows the
	 * first entry.
	 */
	private static final String MALE = "1";
	private static final String FEMALE = "2";
	/**
	 * Both stay null until getUserInfo parses a reply; userbasic receives every edit while the
	 * clone stays as loaded, and equals between them decides whether there are unsaved changes.
	 */
	private CommonReply.Getmemberbasic userbasic, userbasicclone;
	/**
	 * Done button, disabled and gray until setBtnClick sees a difference from the snapshot.
	 */
	private TextView tv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailed_personal_information);
		initializes_Ccomponent();
	}

	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		// Shared Volley queue from the application object, reused for every request on this
		// screen.
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		user = GlobalInfo.getInstance().getUser();
		username = (TextView) findViewById(R.id.username);
		sex = (TextView) findViewById(R.id.sex);
		birth = (TextView) findViewById(R.id.birth);
		birthTextView = (TextView) findViewById(R.id.birth);
		area = (TextView) findViewById(R.id.area);
		address = (TextView) findViewById(R.id.address);
		email = (TextView) findViewById(R.id.email);
		getUserDetailInfo();
		tv_right = (TextView) findViewById(R.id.right);
		// Starts disabled because nothing has been edited yet.
		tv_right.setEnabled(false);
		tv_right.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * Builds the update request; the display placeholders are turned back into empty strings here,
	 * so a field still showing its placeholder reaches isFullFill as "" and blocks saving.
	 */
	private Map<String, String> getMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", GlobalInfo.getInstance().getUserId());
		map.put("trueName",
				getContent(username.getText().toString(), true));
		// Passed raw, so an unset "0" is caught by isFullFill's sex check rather than converted
		// here.
		map.put("sex", userbasic.sex);
		// Birthday is read from the label text, which the date dialog and the sure click update,
		// not from userbasic.
		map.put("birthday",
				getContentByChoice(birth.getText().toString(), true));
		// Region is sent as the three ids kept on userbasic, not as the displayed names.
		map.put("province",
				getContent(userbasic.province, true));
		map.put("city",
				getContent(userbasic.city, true));
		map.put("area",
				getContentByChoice(userbasic.area, true));
		map.put("contactAddr",
				getContent(address.getText().toString(), true));
		map.put("email", getContent(email.getText().toString(), true));

		return map;
	}

	/**
	 * Converts between stored and shown values: with flag true, empty or the Did_not_fill_in
	 * placeholder becomes ""; with flag false, empty becomes that placeholder and anything else is
	 * returned as is.
	 */
	private String getContent(String str, boolean flag) {
		if (flag) {
			if (StringUtils.isEmpty(str)) {
				str = "";
			} else if (mContext.getString(R.string.Did_not_fill_in)
					.equals(str)) {
				str = "";
			}
		} else {
			if (StringUtils.isEmpty(str)) {
				str = mContext.getString(R.string.Did_not_fill_in); 
			}
		}
		return str;
	}

	/**
	 * Same two-way conversion as getContent, but using the choice_fill_in placeholder for
	 * pick-from-list fields.
	 */
	private String getContentByChoice(String str, boolean flag) {
		if (flag) {
			if (StringUtils.isEmpty(str)) {
				str = "";
			} else if (mContext.getString(R.string.choice_fill_in).equals(
					str)) {
				str = "";
			}
		} else {
			if (StringUtils.isEmpty(str)) {
				str = mContext.getString(R.string.choice_fill_in);
			}
		}
		return str;
	}

	/**
	 * Used for sex: in the display direction "0" also counts as unset, so "0" or empty shows
	 * choice_fill_in while "1" or "2" pass through unchanged.
	 */
	private String getContentByAge(String str, boolean flag) {
		if (flag) {
			if (StringUtils.isEmpty(str)) {
				str = "";
			} else if (mContext.getString(R.string.choice_fill_in).equals(
					str)) {
				str = "";
			}
		} else {
			if (StringUtils.isEmpty(str) || str.equals("0")) {
				str = mContext.getString(R.string.choice_fill_in);
			}
		}
		return str;
	}

	/**
	 * 获取信息
	 */
	private void getAddressInfo() {

		JSONObject object = new JSONObject();
		try {
			object.put("parent_id", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkThread
				.getInstance()
				.commitjsonObject(
						mContext,
						mQueue,
						Method.POST,
						"https://app-server.example:8082/ESTCloud/ESTCloud_Sel_SYS_AppRegion",
						object.toString(), true,
						new NetworkThread.ReqCallBack() {

							@Override
							public void success(String data) {
								// Caches the region list globally so later visits skip this
								// request, then chains into getUserInfo so the profile loads after
								// the list.
								AddressList addressList = new Gson().fromJson(
										data, AddressList.class);
								GlobalInfo.getInstance().setAddressList(
										addressList);
								getUserInfo();
							}

							@Override
							public void fail(String data) {
								// Without the region list the screen cannot continue, so the
								// loading dialog is closed, a failure tip shown and the activity
								// finished.
								AnimationDialog.getInstance().cancle(mContext);
								InteractivePrompt.tip(mContext,
										getString(R.string.GetFail));
								if (mContext instanceof Activity) {
									((Activity) mContext).finish();
								}
							}
						});
	}

	private void getUserInfo() {

		// Double-brace initializer: an anonymous HashMap subclass whose only entry is the current
		// user id.
		Map<String, String> signReqMap = new HashMap<String, String>() {
			{
				put("userId", GlobalInfo.getInstance().getUserId());
			}
		};

		NetworkThread
				.getInstance()
				.commit(mContext,
						mQueue,
						Method.POST,
						"https://app-server.example:8082/ESTCloud/ESTCloud_IT_getmemberbasic",
						signReqMap, true, new NetworkThread.ReqCallBack() {

							@Override
							public void success(String data) {
								try {
									CommonReply reply = CommonReply.fromJson(
											data,
											CommonReply.Getmemberbasic.class);
									userbasic = ((CommonReply.Getmemberbasic) reply
											.getData());
									// Snapshot taken before any edit; setBtnClick and back compare
									// against it to detect changes.
									userbasicclone = userbasic.clone();
									
									username = (TextView) findViewById(R.id.username);
									username.setText(getContent(
											userbasic.trueName, false));
									sex = (TextView) findViewById(R.id.sex);
									sex_value = userbasic.sex;

									// Example: sex "2" stays "2" and shows strs[1]; "0" becomes
									// the choice_fill_in placeholder and is shown as text; any
									// other value is shown raw.
									String str = getContentByAge(
											userbasic.sex,
											false);
									String[] strs = mContext.getResources()
											.getStringArray(R.array.sex);
									if(str.equals(MALE)||str.equals(FEMALE)){
										sex.setText(strs[Integer.valueOf(str)-1]);
									}else{
										sex.setText(str);
									}
									birth = (TextView) findViewById(R.id.birth);
									birth.setText(getContentByChoice(
											userbasic.birthday,
											false));
									address = (TextView) findViewById(R.id.address);
									address.setText(getContent(
											userbasic.contactAddr,
											false));
									email = (TextView) findViewById(R.id.email);
									email.setText(getContent(
											userbasic.email,
											false));
									area = (TextView) findViewById(R.id.area);
									// The region label is built only when province, city and area
									// are all non-empty and none is "0"; otherwise the choice
									// placeholder is shown.
									if (!StringUtils.isEmpty(userbasic
											.province)
											&& !StringUtils.isEmpty(userbasic
													.city)
											&& !StringUtils.isEmpty(userbasic
													.area)) {
										if (!"0".equals(userbasic
												.province)
												&& !"0".equals(userbasic
														.city)
												&& !"0".equals(userbasic
														.area)) {
											// The ids are copied into a ShipAddress so
											// CommonAddress.getAddress can turn them into the
											// displayed region text.
											CommonListReply.ShipAddress shipAddress = new CommonListReply().new ShipAddress();
											shipAddress.province = userbasic
													.province;
											shipAddress.city = userbasic
													.city;
											shipAddress.area = userbasic
													.area;
											area.setText(CommonAddress.getAddress(shipAddress));
										} else {
											area.setText(getString(R.string.choice_fill_in));
										}
									} else {
										area.setText(getString(R.string.choice_fill_in));
									}
									// Must run after userbasic is set, since it reads the freshly
									// loaded fields.
									getFirstComplete();
									Log.i("PersonalDetailsActivity", "1000px------------>>"
											+ FIRST_COMPLETE);
								} catch (Exception e) {
									// Errors are only printed; if one occurs before the snapshot
									// is taken, userbasic or the clone stays null and both
									// title_right and setBtnClick return early.
									e.printStackTrace();
								}
							}

							@Override
							public void fail(String data) {
								AnimationDialog.getInstance().cancle(mContext);
								InteractivePrompt.tip(mContext,
										getString(R.string.GetFail));
								((Activity) mContext).finish();
							}
						});
	}

	/**
	 * Marks the record as incomplete when name, birthday, area or address is empty, sex is "0" or
	 * email is ""; the field is never set otherwise and stays null, which pushSuccess treats as
	 * complete.
	 */
	private void getFirstComplete() {
		if (StringUtils.isEmpty(userbasic.trueName)
				|| "0".equals(userbasic.sex)
				|| StringUtils.isEmpty(userbasic.birthday)
				|| StringUtils.isEmpty(userbasic.area)
				|| StringUtils.isEmpty(userbasic.contactAddr)
				|| "".equals(userbasic.email)) {
			FIRST_COMPLETE = "0";
		}
	}
	/**
	 * 获取个人详细信息
	 */
	private void getUserDetailInfo() {
		// 首先访问服务器get地址种子
		if (GlobalInfo.getInstance().getAddressList().getDs() == null) {
			// An empty cached region list means it must be fetched first; getAddressInfo then
			// calls getUserInfo itself.
			getAddressInfo();
		} else {
			getUserInfo();
		}

		user = GlobalInfo.getInstance().getUser();

		// Each row routes to onClick; the row's view id later doubles as the request code for its
		// edit screen.
		findViewById(R.id.layout_username).setOnClickListener(this);
		findViewById(R.id.layout_sex).setOnClickListener(this);
		findViewById(R.id.layout_birth).setOnClickListener(this);
		findViewById(R.id.area_ll).setOnClickListener(this);
		findViewById(R.id.layout_address).setOnClickListener(this);
		findViewById(R.id.layout_email).setOnClickListener(this);
	}

	/**
	 * If the record differs from the snapshot, a confirm dialog is shown and only its positive
	 * button closes the screen; otherwise it closes at once with the slide-out animation.
	 */
	public void back(View v) {
		if (userbasicclone != null && userbasicclone!=null&&!userbasicclone.equals(userbasic)) {
			new DialogHelper(mContext)
					.show_Dialog_choice(getString(R.string.Detailed_personal_information),getString(R.string.drop_this_edit),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mContext instanceof Activity) {
								((Activity) mContext).finish();
								overridePendingTransition(0, android.R.anim.slide_out_right);
							}

						}
					});
		}else{
			finish();
			overridePendingTransition(0, android.R.anim.slide_out_right);
		}
	}

	/**
	 * Returns false and shows the matching tip for the first empty value of a known key (sex also
	 * rejects "0"); unknown keys such as userId always pass. HashMap iteration order decides which
	 * tip appears first.
	 */
	private boolean isFullFill(String key, String str) {
		if ("trueName".equals(key)) {
			if (StringUtils.isEmpty(str)) {
				InteractivePrompt.tip(mContext,
						mContext.getString(R.string.username_null));
				return false;
			}
		} else if ("sex".equals(key)) {
			if (StringUtils.isEmpty(str) || "0".equals(str)) {
				InteractivePrompt.tip(mContext,
						mContext.getString(R.string.sex_null));
				return false;
			}
		} else if ("birthday".equals(key)) {
			if (StringUtils.isEmpty(str)) {
				InteractivePrompt.tip(mContext,
						mContext.getString(R.string.birthday_null));
				return false;
			}
		} else if ("province".equals(key) || "city".equals(key)
				|| "area".equals(key)) {
			if (StringUtils.isEmpty(str)) {
				InteractivePrompt.tip(mContext,
						mContext.getString(R.string.area_null));
				return false;
			}
		} else if ("contactAddr".equals(key)) {
			if (StringUtils.isEmpty(str)) {
				InteractivePrompt.tip(mContext,
						mContext.getString(R.string.address_null));
				return false;
			}
		} else if ("email".equals(key)) {
			if (StringUtils.isEmpty(str)) {
				InteractivePrompt.tip(mContext,
						mContext.getString(R.string.email_null));
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends the registration payload after a successful update, with age derived from the
	 * birthday, the installed version name, the phone and the third-party flag; both callbacks go
	 * to pushSuccess, so the screen closes whether or not this request succeeds.
	 */
	private void setRegisterData() {
		String yearData = "";
		try {
			// If the age cannot be computed the payload carries an empty age.
			yearData = StringUtils.getAge(userbasic.birthday) + "";
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String version = "";
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			// 当前版本的版本号
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

		String phone = "";
		String isThird = "";
		// Phone and third-party flag stay empty when no user info is stored.
		if (!GlobalInfo.getInstance().isEmptyUserInfo()) {
			phone = GlobalInfo.getInstance().getUser().getUserInfo().mobile;
			if (GlobalInfo.getInstance().getAccountInfo() != null) {
				isThird = GlobalInfo.getInstance().getAccountInfo().getIsThirdParty() + "";
			}
		}
		Registered rg = new Registered(GlobalInfo.getInstance().getUserId(),
				"", userbasic.sex, yearData, userbasic.area,
				Constant.APPTYPE, version,
				phone, isThird, "");
		NetworkThread.getInstance().commitjsonObject( mContext,((GlobalApplication) getApplication()).getmQueue(),
				Method.POST,
				"https://app-server.example:8082/ESTCloud/Cloud_Registered",
				new Gson().toJson(rg), true, new NetworkThread.ReqCallBack() {

					@Override
					public void success(String data) {
						pushSuccess();
					}

					@Override
					public void fail(String data) {
						pushSuccess();
					}
				});
	}

	private void pushSuccess() {
		if (mContext instanceof Activity) {
			// The flag is returned with RESULT_OK only when the record was incomplete when it was
			// loaded, so completing it the first time notifies the caller.
			if ("0".equals(FIRST_COMPLETE)) {
				Intent mIntent = new Intent();
				mIntent.putExtra("data", INTEGRAL_CHANGED);
				((Activity) mContext).setResult(RESULT_OK, mIntent);
			}
			((Activity) mContext).finish();
		}
	}

	/**
	 * 完成
	 * 
	 * @param v
	 */
	public void title_right(View v) {
		// Nothing to save before the profile has been loaded.
		if (userbasic == null || userbasicclone == null)
			return;
		Map<String, String> signReqMap = getMap();
		Set<Map.Entry<String, String>> entrySet = signReqMap.entrySet();

		// Stops at the first invalid entry without sending anything; isFullFill has already shown
		// the tip.
		for (Iterator<Map.Entry<String, String>> iterator = entrySet.iterator(); iterator
				.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String str = entry.getValue();
			boolean isFull = isFullFill(key, str);
			if (!isFull) {
				return;
			}

		}

		// Success chains into setRegisterData, which ends by closing the screen; failure does
		// nothing, leaving the user on the screen with the edits intact.
		NetworkThread
				.getInstance()
				.commit(mContext,
						mQueue,
						Method.POST,
						"https://app-server.example:8082/ESTCloud/ESTCloud_IT_updatememberbasic",
						signReqMap, true, new NetworkThread.ReqCallBack() {

							@Override
							public void success(String data) {
								setRegisterData();
							}

							@Override
							public void fail(String data) {

							}
						});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled sub-screens leave userbasic and the labels untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request codes here are the row view ids used in onClick, so each edited value is
			// routed back to its own field.
			case R.id.layout_username:
				String trueName = data.getExtras().getString("data");
				userbasic.trueName = trueName;
				username.setText(getContent(userbasic.trueName, false));
				setBtnClick();
				break;

			case R.id.layout_address:
				String contactAddr = data.getExtras().getString("data");
				userbasic.contactAddr = contactAddr;
				address.setText(getContent(userbasic.contactAddr, false));
				setBtnClick();
				break;

			case R.id.layout_email:
				String email = data.getExtras().getString("data");
				userbasic.email = email;
				this.email.setText(getContent(userbasic.email, false));
				setBtnClick();
				break;
			case REQ:
				// The region picker returns a ChoiceAddress; its names go to the label and its
				// ids, as strings, to userbasic for saving.
				addressChoice = (ChoiceAddress) data.getExtras().get("data");
				area.setText(addressChoice.getProviceName() + " "
						+ addressChoice.getCityName() + " "
						+ addressChoice.getAreaName());
				userbasic.area = addressChoice.getAreaId() + "";
				userbasic.province = addressChoice.getProviceId() + "";
				userbasic.city = addressChoice.getCityId() + "";
				setBtnClick();
				break;
			default:
				break;
			}
		}
	}

	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	private ChoiceAddress addressChoice;
	private View addressView;

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 点击进入编辑姓名框
		case R.id.layout_username:
		case R.id.layout_address:// 地址
		case R.id.layout_email:// 邮箱
			// Name, address and email share one edit screen: it gets the whole record plus the row
			// id as "action", and the row id as request code.
			intent = new Intent(mContext, EditPersonalDetailsActivity.class);
			intent.putExtra("data", userbasic);
			intent.putExtra("action", v.getId());
			startActivityForResult(intent, v.getId());
			break;
		// 点击进入选择性别框
		case R.id.layout_sex:
			// Shows R.array.sex in a popup list; the item listener writes the pick into the
			// R.id.sex label and into userbasic.
			View sexView = View.inflate(this, R.layout.pop_choice, null);
			sexView.findViewById(R.id.cancel).setOnClickListener(this);
			ListView sex_lv = (ListView) sexView.findViewById(R.id.list);
			setList(sex_lv, R.array.sex, R.id.sex);
			popupShow = new PopupShow(mContext);
			popupShow.setView(v, sexView);
			break;

		// 点击进入选择日期框
		case R.id.layout_birth:// 生日
			// The callback copies DatePickerUtil's chosen date into userbasic.birthday and
			// refreshes the done button; the dialog receives the birthday label to update.
			DatePickerUtil datePickerUtil = new DatePickerUtil(
					PersonalDetailsActivity.this, initDateTime,
					new DatePickerListener() {

						@Override
						public void changeTitleEnabled() {
							userbasic.birthday = DatePickerUtil.getDateTime();
							setBtnClick();
						}
					});
			tempDateTime = birthTextView.getText().toString();
			datePickerUtil.dateTimePickDialog(birthTextView, tempDateTime);
			break;

		// 点击进入选择地区信息框
		case R.id.area_ll:
			startActivityForResult(new Intent(mContext,
					AddressChoiceProvincesActivity.class), REQ);
			break;

		// Formats the date as year-month-day with zero padding, e.g. year 1990, getMonth 8, day 5
		// gives "1990-09-05", since DatePicker months start at 0.
		case R.id.sure:
			if (popupShow != null)
				popupShow.dismissPop();
			if (datePicker != null) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth() + 1;
				int day = datePicker.getDayOfMonth();
				birthday = new StringBuilder().append(year).append("-")
						.append((month < 10) ? "0" + month : "" + month)
						.append("-").append((day < 10) ? "0" + day : "" + day)
						.toString();

			}
			birth.setText(birthday);
			userbasic.birthday = birthday;
			setBtnClick();
			break;
		// Both cancel ids only close the popup, leaving any edits in place.
		case R.id.cancel:
			if (popupShow != null)
				popupShow.dismissPop();
			break;
		case R.id.cancle:
			if (popupShow != null)
				popupShow.dismissPop();
			break;
		default:
			break;
		}
	}

	/**
	 * 控制完成按钮的颜色 和 是否可以点击
	 */
	private void setBtnClick() {
		if (userbasicclone == null || userbasic==null) return;
		if (userbasicclone.equals(userbasic)) {
			tv_right.setEnabled(false);
			tv_right.setTextColor(getResources().getColor(R.color.gray));
		} else {
			tv_right.setEnabled(true);
			tv_right.setTextColor(getResources().getColor(R.color.black_233745));
		}
	}

	/**
	 * Handles picks in the sex list; which is the id of the label to update.
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {

		int which;

		public onItemClickListener(int which) {
			this.which = which;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (popupShow != null) {
				popupShow.getMpopupWindow().dismiss();
			}
			String[] strs = mContext.getResources().getStringArray(R.array.sex);
			// Stores position plus one as the sex code, e.g. position 0 gives "1", matching MALE.
			if (position < strs.length) {
				((TextView) findViewById(which)).setText(strs[position]);
				sex_value = String.valueOf( position+1);
				userbasic.sex = sex_value;// 保存选择的性别
				setBtnClick();
			}

		}

	}

	/**
	 * Fills the popup list from a string array resource and attaches an item listener bound to the
	 * label id in which.
	 */
	private void setList(ListView lv, int array, int which) {
		ArrayAdapter<String> adapterType = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item_impl, getResources()
						.getStringArray(array));
		adapterType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lv.setAdapter(adapterType);
		lv.setOnItemClickListener(new onItemClickListener(which));
	}

	DatePicker.OnDateChangedListener onDateChanged = new DatePicker.OnDateChangedListener() {

		/** 发生变化 */
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

		}
	};

}
