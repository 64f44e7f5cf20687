/*
 * Lists the models that can be put on the network and starts the matching setup flow for the
 * tapped one. getData builds a fixed list of ConnDevice entries, and the QuickAdapter binds each
 * entry's icon and name into item_device_conn rows. myOnItemClickListener picks the next screen
 * from the tapped entry's name: DM86G goes straight to DistributionNetwork2Activity, every other
 * model to DistributionNetworkActivity. Both screens receive the name in the "DeviceName" extra
 * and compare it against the same string resources.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class DistributionChoiceActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private QuickAdapter<ConnDevice> mAdapter;
	private ListView listView_conn_device;
	List<ConnDevice> listConnDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   	
        setContentView(R.layout.distribution_choice);
        initializes_Ccomponent();
    }
    
    void initializes_Ccomponent(){
    	mContext = this;
    	listConnDevice = getData();
     	listView_conn_device = (ListView)findViewById(R.id.listView_conn_device);
    	mAdapter = new QuickAdapter<ConnDevice>(mContext, R.layout.item_device_conn,
    			listConnDevice) {
				@Override
				protected void convert(BaseAdapterHelper helper, ConnDevice item) {
					helper.setImageResource(R.id.icon,item.getPicId()); 
					helper.setText(R.id.name, item.getDeviceName());
					
				}
			};
			listView_conn_device.setAdapter(mAdapter);
			listView_conn_device.setOnItemClickListener(myOnItemClickListener);	 
	}
	
	AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent;
			// Matching uses the localized display string, the same text the setup screens compare
			// the "DeviceName" extra against.
			if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.DM86G))){
		    	intent = new Intent(mContext, DistributionNetwork2Activity.class);		    
			}
			else {
		    	intent = new Intent(mContext, DistributionNetworkActivity.class);
			}
	    	// The name is forwarded as-is, so the next screen branches on exactly the string shown
	    	// in this row.
	    	intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
	    	startActivity(intent);
		}
	};
	
	/**
	 * The order here is the on-screen order; DG710 and DG711 share one picture.
	 */
	private List<ConnDevice> getData(){
		List<ConnDevice> connDeviceList = new ArrayList<ConnDevice>();
		connDeviceList.add(new ConnDevice(R.drawable.da611, getResources().getString(R.string.DA611)));
		connDeviceList.add(new ConnDevice(R.drawable.dg710, getResources().getString(R.string.DG710)));
		connDeviceList.add(new ConnDevice(R.drawable.dg710, getResources().getString(R.string.DG711)));
		connDeviceList.add(new ConnDevice(R.drawable.dm86g, getResources().getString(R.string.DM86G)));
		connDeviceList.add(new ConnDevice(R.drawable.dw700, getResources().getString(R.string.DW700)));
		return connDeviceList;
		
	}
    
    public void back(View v)
    {
    	finish();
		overridePendingTransition(0,android.R.anim.slide_out_right);
    }
	
	/**
	 * Plain holder of a drawable resource id and a display name for one list row.
	 */
	class ConnDevice{
		public ConnDevice(int picId, String deviceName) {
			super();
			this.picId = picId;
			this.deviceName = deviceName;
			
		}
		int picId;
		String deviceName;
		public int getPicId() {
			return picId;
		}
		public void setPicId(int picId) {
			this.picId = picId;
		}
		public String getDeviceName() {
			return deviceName;
		}
		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
