/*
 * Shows a fixed list of five named links, picked by the "data" extra: either the instruction set
 * or the FAQ set, as defined by WebViewComActivity's constants. Tapping a row opens
 * WebViewComActivity with the page type and that row's URL. If there is no intent or no extras,
 * setup stops before the adapter is attached, so the list stays empty.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebUrlListActivity extends Activity {
	
	private Context mContext;
	TextView titleCenterTextView;
	TextView titleRightTextView;
	private QuickAdapter<UrlItem> mAdapter;
	private ListView listView_url;
	private String pageType;
	/**
	 * Filled once during setup. The adapter is built over it and the click handler indexes it
	 * directly.
	 */
	private List<UrlItem> urlItemList = new ArrayList<UrlItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_url_list);
		initializes_Ccomponent();
	}
	
	void initializes_Ccomponent() {
		mContext = this;
		listView_url = (ListView) findViewById(R.id.listView_url);
		
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		String listType = (String) extras.get("data");
		// Two separate checks on the same value. A type matching neither leaves the list empty and
		// pageType null.
		if (listType.equals(WebViewComActivity.EXTRA_INSTRUCTION)) {
			pageType = WebViewComActivity.EXTRA_INSTRUCTION;
			findViewById(R.id.title_back).setVisibility(View.VISIBLE);
			titleCenterTextView = (TextView) findViewById(R.id.titleContent);
			titleCenterTextView.setText(R.string.The_instructions);
			urlItemList.add(new UrlItem(getResources().getString(R.string.DA611), "http://forum.example/thread-97580-1-1.html"));
			urlItemList.add(new UrlItem(getResources().getString(R.string.DG710), "http://forum.example/thread-97578-1-1.html"));
			urlItemList.add(new UrlItem(getResources().getString(R.string.DG711), "http://forum.example/thread-99492-1-1.html"));
			urlItemList.add(new UrlItem(getResources().getString(R.string.DM86G), "http://forum.example/thread-99493-1-1.html"));
			urlItemList.add(new UrlItem(getResources().getString(R.string.DW700), "http://forum.example/thread-97583-1-1.html"));
		}
		if (listType.equals(WebViewComActivity.EXTRA_FAQS)) {
			pageType = WebViewComActivity.EXTRA_FAQS;
			findViewById(R.id.title_back).setVisibility(View.VISIBLE);
			titleCenterTextView = (TextView) findViewById(R.id.titleContent);
			titleCenterTextView.setText(R.string.Common_problems);
			urlItemList.add(new UrlItem(getResources().getString(R.string.DA611), "http://forum.example/thread-97581-1-1.html"));
			urlItemList.add(new UrlItem(getResources().getString(R.string.DG710), "http://forum.example/thread-97579-1-1.html"));
			urlItemList.add(new UrlItem(getResources().getString(R.string.DG711), "http://forum.example/thread-99570-1-1.html"));
			urlItemList.add(new UrlItem(getResources().getString(R.string.DM86G), "http://forum.example/thread-99571-1-1.html"));
			urlItemList.add(new UrlItem(getResources().getString(R.string.DW700), "http://forum.example/thread-97582-1-1.html"));
		}
		
		// Each row shows only the item's name; its URL is used only when the row is tapped.
		mAdapter = new QuickAdapter<UrlItem>(mContext, R.layout.item_url, urlItemList) {
			@Override
			protected void convert(final BaseAdapterHelper helper, UrlItem item) {
				helper.setText(R.id.username, item.getItemName());
			}
		};
		listView_url.setAdapter(mAdapter);
		listView_url.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// No header is added to this plain ListView, so the click position is the list index
			// itself.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, WebViewComActivity.class);
				// The page type is forwarded with the URL, so the web screen receives the same
				// constant this screen was opened with.
				intent.putExtra("data", pageType);
				intent.putExtra("urlItem", urlItemList.get(position).getItemUrl());
	    		startActivity(intent);
			}
		});
	}
	
	public void back(View view) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	
	/**
	 * Pairs a display name with its URL; only the URL string is put into the intent, never the
	 * item itself.
	 */
	class UrlItem implements Serializable{
		private static final long serialVersionUID = 4937233278176096489L;
		private String itemName;
		private String itemUrl;
		
		public UrlItem() {
		}
		
		public UrlItem(String itemName, String itemUrl){
			this.itemName = itemName;
			this.itemUrl = itemUrl;
		}
		
		public String getItemName() {
			return itemName;
		}
		public void setItemName(String itemName) {
			this.itemName = itemName;
		}
		public String getItemUrl() {
			return itemUrl;
		}
		public void setItemUrl(String itemUrl) {
			this.itemUrl = itemUrl;
		}
	}
}
