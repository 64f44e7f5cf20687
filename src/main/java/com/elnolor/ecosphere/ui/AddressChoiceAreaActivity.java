/*
 * Last step of the province, city and county picker. It lists the regions whose parent_id equals
 * the city id carried in the incoming ChoiceAddress, taken from the region list cached in
 * GlobalInfo. Picking one adds that region's id and name to the same ChoiceAddress and sends it to
 * AddressChoiceProvincesActivity with FLAG_ACTIVITY_CLEAR_TOP, so the first screen can return the
 * finished address.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.view.ThinnerDeebotTitleView;
import com.elnolor.ecosphere.xianbot.entity.AddressList;
import com.elnolor.ecosphere.xianbot.entity.ChoiceAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择县或区界面
 */
public class AddressChoiceAreaActivity extends Activity implements View.OnClickListener{

	public static AddressList addressList;
	private static final String TAG = AddressChoiceAreaActivity.class.getName();
	private ThinnerDeebotTitleView titleView;
	private RequestQueue mQueue;
	private QuickAdapter<AddressList.AddressInfo> mAdapter;
	private Context mContext;
	private List<AddressList.AddressInfo> mlist = new ArrayList<AddressList.AddressInfo>();
	private ListView listView;
	private ChoiceAddress choiceAddress;
	/**
	 * Stays -1 when the intent has no extras; the filter then keeps only entries whose parent_id
	 * is -1.
	 */
	int parentid=-1;

	/**
	 * Function  :	初始化函数
	 *  
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the list layout shared by all three picker screens.
		setContentView(R.layout.integral_record);
		initializes_Ccomponent();
	}

	/**
	 * Function  :	初始化布局 
	 *  
	 */
	void initializes_Ccomponent() {
		//获取传递过来的市id
		Intent intent=this.getIntent();
		if(intent!=null){
			Bundle bundle=intent.getExtras();
			if(bundle!=null){
				// Arrives from the city screen with province and city already filled in.
				choiceAddress=(ChoiceAddress) bundle.get("data");
				parentid=choiceAddress.getCityId();
			}
		}
		
		mContext = this;
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		titleView = (ThinnerDeebotTitleView) findViewById(R.id.thinnerDeebotTilteView);
		titleView.setTitle(getString(R.string.myaddress));
		
		List<AddressList.AddressInfo> addressInfos=GlobalInfo.getInstance().getAddressList().getDs();
		// Filters the cached region list by reflection on its parent_id field; see getAddressList.
		mlist=AddressChoiceProvincesActivity.getAddressList("parent_id", parentid, addressInfos);
		
		listView = (ListView) findViewById(R.id.listView_record);
		mAdapter = new QuickAdapter<AddressList.AddressInfo>(mContext, R.layout.item_address, mlist) {
			@Override
			protected void convert(BaseAdapterHelper helper, final AddressList.AddressInfo item) {
				helper.setText(R.id.address, item.area_name);
				helper.getView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, AddressChoiceProvincesActivity.class);
						// CLEAR_TOP finishes the activities stacked above an existing
						// AddressChoiceProvincesActivity; its onNewIntent checks this flag before
						// returning the address.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						//定义市或区实体类
						choiceAddress.setAreaId(item.area_id);
						choiceAddress.setAreaName(item.area_name);
						intent.putExtra("data",choiceAddress);
						startActivity(intent);
						// Also closes this screen explicitly once the address has been sent on.
						finish();
					}
				});
			}
		};
		listView.setAdapter(mAdapter);
	}

	/**
	 * Function  :	返回上一级 
	 *  
	 * @param view 返回按钮
	 */
	public void back(View view) {
		finish();
		// Plays no enter animation and slides this screen out to the right.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		
	}
}
