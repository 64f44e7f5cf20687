/*
 * Feeds a list view with device rows built from a list of Device entries. getView picks a layout
 * by the hasData flag given to the constructor. It draws either a placeholder row whose add button
 * opens DistributionChoiceActivity, or a device row filled from the entry's PrivateData. Device
 * rows reuse recycled views through a ViewHolder kept in the view tag, and the flag and list stay
 * fixed for the adapter's life.
 */
package com.elnolor.ecosphere.xianbot.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.DistributionChoiceActivity;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	private static final String TAG = DeviceAdapter.class.getName();
	private List<Device> mlist;
	private Context mcontext;
	/**
	 * When false, every row is drawn as the placeholder and the list contents are never read.
	 */
	private boolean mhasData;

	public DeviceAdapter(Context context, List<Device> list,boolean hasData) {
		mcontext = context;
		mlist = list;
		mhasData=hasData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows.
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist !=null?mlist.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids only stay stable while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(!mhasData) {
			convertView=View.inflate(mcontext, R.layout.item_device_none, null);
			convertView.findViewById(R.id.add_device).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mcontext,DistributionChoiceActivity.class);
					// NEW_TASK is set because mcontext need not be an Activity, and Android
					// refuses to start an activity from a non-Activity context without it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mcontext.startActivity(intent);
				}
			});
		} else {
			// Only a null convertView is inflated and given a holder; a recycled one already
			// carries its holder in its tag.
			if(convertView==null) {
				convertView = View.inflate(mcontext, R.layout.item_device, null);
				ViewHolder vh=new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			PrivateData device=mlist.get(position).getPrivateData();
			final ViewHolder vh=(ViewHolder) convertView.getTag();
			boolean isonline=device.isOnline();
			// The check box mirrors the online flag, and its label switches between the online and
			// offline strings.
			vh.onlineCk.setChecked(isonline);
			if(isonline) {
				vh.onlineCk.setText(mcontext.getString(R.string.online));
				
			} else {
				vh.onlineCk.setText(mcontext.getString(R.string.offline));
				
			}
			String classStr=device.getDeviceClass();
			
			
			String jid = device.getJid();
			Log.i(TAG, "1000px --->>"+classStr+"-->>"+jid);
			// The comparisons differ: "XianBao" and "103" are case-sensitive, while the others
			// ignore case. A class matching none of them leaves the icon and title as the inflated
			// or recycled view already had them.
			if ("XianBao".equals(classStr)) {
				vh.icon.setImageResource(R.drawable.dg710);
				vh.titleContent.setText(R.string.DG710);
			} else if ("MV1".equalsIgnoreCase(classStr)|| "MV2".equalsIgnoreCase(classStr)) {
				vh.icon.setImageResource(R.drawable.da611);//DA611
				vh.titleContent.setText(R.string.DA611);
			}else if ("101".equalsIgnoreCase(classStr)) {//DW700
				vh.icon.setImageResource(R.drawable.dw700);//DW700
				vh.titleContent.setText(R.string.DW700);
			}else if ("102".equalsIgnoreCase(classStr)) {//DM86G
				vh.icon.setImageResource(R.drawable.dm86g);
				vh.titleContent.setText(R.string.DM86G);
			} else if("103".equals(classStr)) {
				vh.icon.setImageResource(R.drawable.dg710);//DG711
				vh.titleContent.setText(R.string.DG711);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView titleContent;
		CheckBox onlineCk;
		TextView arrow_right;
		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			titleContent = (TextView) view.findViewById(R.id.titleContent);
			onlineCk = (CheckBox) view.findViewById(R.id.onlineCk);
			arrow_right = (TextView) view.findViewById(R.id.arrow_right);
			view.setTag(this);
		}
	}
}
