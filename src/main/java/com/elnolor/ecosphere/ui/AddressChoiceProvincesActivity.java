/*
 * First step of the address picker. It shows top-level regions, those with parent_id 0, from the
 * region list cached in GlobalInfo, and fetches the whole list from the server only when nothing
 * is cached. Tapping a province starts the city screen with a new ChoiceAddress. When the county
 * screen comes back here with CLEAR_TOP, onNewIntent sets the completed ChoiceAddress as the
 * RESULT_OK result and closes, so the activity that started this one can read province, city and
 * county. The static getAddressList is the reflection filter all three screens use to pick entries
 * by an integer field.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.view.ThinnerDeebotTitleView;
import com.elnolor.ecosphere.xianbot.entity.AddressList;
import com.elnolor.ecosphere.xianbot.entity.ChoiceAddress;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省界面
 */
public class AddressChoiceProvincesActivity extends Activity implements View.OnClickListener{

	private static final String TAG = AddressChoiceProvincesActivity.class.getName();
	ThinnerDeebotTitleView titleView;
	private RequestQueue mQueue;
	private ListView listView;
	private QuickAdapter<AddressList.AddressInfo> mAdapter;
	private Context mContext;
	private List<AddressList.AddressInfo> mlist = new ArrayList<AddressList.AddressInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_record);
		initializes_Ccomponent();
	}

	void initializes_Ccomponent() {
		mContext = this;
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		titleView = (ThinnerDeebotTitleView) findViewById(R.id.thinnerDeebotTilteView);
		titleView.setTitle(getString(R.string.myaddress));
		listView = (ListView) findViewById(R.id.listView_record);
		// Filters only when cached data exists; otherwise mlist stays the empty list and the
		// adapter starts empty.
		if(GlobalInfo.getInstance().getAddressList().getDs()!=null){
			mlist=getAddressList("parent_id", 0, GlobalInfo.getInstance().getAddressList().getDs());
		}
		
		mAdapter = new QuickAdapter<AddressList.AddressInfo>(mContext, R.layout.item_address, mlist) {
			@Override
			protected void convert(BaseAdapterHelper helper, final AddressList.AddressInfo item) {
				helper.setText(R.id.address, item.area_name);
				helper.getView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, AddressChoiceCityActivity.class);
						//定义省实体类
						ChoiceAddress choiceAddress=new ChoiceAddress();
						choiceAddress.setProviceId(item.area_id);
						choiceAddress.setProviceName(item.area_name);
						intent.putExtra("data",choiceAddress);
						startActivity(intent);
					}
				});
			}
		};
		listView.setAdapter(mAdapter);
		
		// Runs after the adapter is set, because the success callback refreshes the list through
		// mAdapter.replaceAll.
		if(GlobalInfo.getInstance().getAddressList()==null||GlobalInfo.getInstance().getAddressList().getDs()==null){
			getAddressInfo();
		}
	}
	
	private void getAddressInfo() {
		JSONObject object = new JSONObject();
		try {
			// Sends parent_id as the string "0" in the request body.
			object.put("parent_id", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NetworkThread.getInstance().commitjsonObject(mContext, mQueue, Method.POST, "https://app-server.example:8082/ESTCloud/ESTCloud_Sel_SYS_AppRegion", object.toString(), true, new NetworkThread.ReqCallBack() {
			@Override
			public void success(String info) {
				Gson gson = new Gson();
				AddressList addinfo = gson.fromJson(info, AddressList.class);
				// Caches the whole response so the city and county screens can filter it without
				// making their own requests.
				GlobalInfo.getInstance().setAddressList(addinfo);
				if(GlobalInfo.getInstance().getAddressList().getDs()!=null){
					mlist=getAddressList("parent_id", 0, GlobalInfo.getInstance().getAddressList().getDs());
					//重新加载数据
					mAdapter.replaceAll(mlist);
				}
			}

			// On failure the list stays empty and nothing is cached, so the next visit to this
			// screen requests again.
			@Override
			public void fail(String info) {
				
			}
		});
	}

	/*
	 * Function  :	从区界面返回时，把选好的地址作为结果返回并关闭
	 * @param intent
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		int flags = intent.getFlags();
		// Acts only on intents carrying CLEAR_TOP, as sent by the county picker; other new intents
		// are ignored.
		if((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0){
		    if(intent != null && intent.getExtras() != null) {
		        ChoiceAddress data = (ChoiceAddress) intent.getExtras().get("data");
		        Intent intentBack = new Intent();
		        intentBack.putExtra("data", data);
		        // Hands the full ChoiceAddress back under "data" with RESULT_OK before closing.
		        setResult(Activity.RESULT_OK, intentBack);
		        finish();
		    }
       }
	}
	
	/**
	 * Function  :	获取地址列表
	 *  
	 * @param key 匹配数据中的唯一标识
	 * @param keyvalue 匹配数据中的值，与唯一标识的值相等时，添加到list
	 * @param list 数据源
	 * @return List<T>
	 */
	public static <T>  List<T> getAddressList(String key,int keyvalue, List<T> list){
		// Takes the class of the first element and, for each element, scans that class's declared
		// fields for one whose name equals key and whose type is int or Integer. It keeps the
		// element when that field equals keyvalue. Example: with key "parent_id" and keyvalue 5,
		// items with parent_id 5, 7 and 5 yield the first and third. getDeclaredFields does not
		// include inherited fields.
		List<T> list_addressInfo=new ArrayList<T>();
		if (list!= null && list.size() >= 0) {
			try {
				T t = list.get(0);
				@SuppressWarnings("rawtypes")
				Class itemClass = t.getClass();
				for (int j = 0; j < list.size(); j++) {
					Field[] fs = itemClass.getDeclaredFields();
					for (int i = 0; i < fs.length; i++) {
						Field f = fs[i];
						// Lets reflection read private fields.
						f.setAccessible(true); // 设置些属性是可以访问的
						// Matches primitive int, whose type name is "int", as well as
						// java.lang.Integer.
						if ((f.getGenericType().toString().endsWith("int") || f.getGenericType().toString().endsWith("Integer")) && f.getName().equals(key)) {
							// Unboxing a null Integer throws NullPointerException; the catch below
							// then returns the matches collected so far.
							int val = (Integer) f.get(list.get(j));
							if (val == keyvalue) {
								list_addressInfo.add(list.get(j));
							}
							System.out.println("name:" + f.getName() + "\t value = " + val);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns a new list, never null; it is empty when nothing matched or the input was null.
		return list_addressInfo;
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

	class MyOnClickListener implements View.OnClickListener {
		public MyOnClickListener() {
		}

		@Override
		public void onClick(View arg0) {

		}
	}
}
