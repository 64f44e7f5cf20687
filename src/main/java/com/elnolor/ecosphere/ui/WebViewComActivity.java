/*
 * Shows one web page in an embedded WebView, choosing the page and the title bar from the "data"
 * string extra sent by the caller. The register and forget-password pages show a right-hand title
 * button that returns to the login screen. The agreement, instruction, FAQ and ad pages show a
 * back control instead, and the last three read their address from the "urlItem" extra. The back
 * key first steps back through the WebView history and closes the activity only when there is
 * nothing left to go back to.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnolor.ecosphere.R;

public class WebViewComActivity extends Activity implements View.OnClickListener{
	/**
	 * Values the caller puts under the "data" extra; each one selects one branch in
	 * initializes_Ccomponent.
	 */
	public static final String EXTRA_REGISTER = "register";
	public static final String EXTRA_FORGET_PASSWORD = "forget_password";
	public static final String EXTRA_USER_AGREEMENT = "agreement";
	public static final String EXTRA_INSTRUCTION = "instruction";
	public static final String EXTRA_FAQS = "faq";
	public static final String EXTRA_ADS = "ads";
	
	TextView titleCenterTextView;
	TextView titleRightTextView;
	WebView webView;
	WebUrlListActivity.UrlItem urlItemTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewcom);
		
		initializes_Ccomponent();
	}
	
	/**
	 * Reads the launch extras and sets up the title and page. A missing intent or extras bundle
	 * leaves the layout as inflated with no page loaded, and so does a "data" value that matches
	 * none of the six constants.
	 */
	void initializes_Ccomponent(){
		Intent intent = getIntent();
		if(intent == null)
			return;
		
		Bundle b = intent.getExtras();
		if(b == null)
			return;
		
		String data = (String) b.get("data");
		if(data.equals(EXTRA_REGISTER)){//注册
			titleCenterTextView = (TextView)findViewById(R.id.titleContent);
			titleCenterTextView.setText(R.string.register);
			
			// The right title button is only made visible on this page and the next; its click
			// handler, title_right, goes back to login.
			titleRightTextView = (TextView)findViewById(R.id.right);
			titleRightTextView.setVisibility(View.VISIBLE);
			titleRightTextView.setText(R.string.login_imm);
			
			String url = "https://api.vendor.example/simple/app_reg";
			getUrl(url);
		}
		else if(data.equals(EXTRA_FORGET_PASSWORD)){//忘记密码
			titleCenterTextView = (TextView)findViewById(R.id.titleContent);
			titleCenterTextView.setText(R.string.forget_password);
			
			titleRightTextView = (TextView)findViewById(R.id.right);
			titleRightTextView.setVisibility(View.VISIBLE);
			titleRightTextView.setText(R.string.login_imm);
			
			String url = "https://api.vendor.example/simple/app_find_pass_mobile";
			getUrl(url);
		}
		else if(data.equals(EXTRA_USER_AGREEMENT)){//用户协议
			View back = findViewById(R.id.title_back);
			back.setVisibility(View.VISIBLE);
			
			titleCenterTextView = (TextView)findViewById(R.id.titleContent);
			titleCenterTextView.setText(R.string.User_agreement);
			
			String url = "https://account.vendor.example:8004/deebot9/html/zh_cn/mobile/user_agreement.htm";
			getUrl(url);
		}
		else if(data.equals(EXTRA_INSTRUCTION)){//使用说明
			// Here the page address comes from the caller rather than from a fixed string.
			String url_temp = (String) b.get("urlItem");
			
			View back = findViewById(R.id.title_back);
			back.setVisibility(View.VISIBLE);
			
			titleCenterTextView = (TextView)findViewById(R.id.titleContent);
			titleCenterTextView.setText(R.string.The_instructions);
			
			getUrl(url_temp);
		}
		else if(data.equals(EXTRA_FAQS)){//常见问题
			String url_temp = (String) b.get("urlItem");
			
			View back = findViewById(R.id.title_back);
			back.setVisibility(View.VISIBLE);
			
			titleCenterTextView = (TextView)findViewById(R.id.titleContent);
			titleCenterTextView.setText(R.string.Common_problems);
			
			getUrl(url_temp);
		}
		else if(data.equals(EXTRA_ADS)){//广告url
			String url_temp = (String) b.get("urlItem");
			
			View back = findViewById(R.id.title_back);
			back.setVisibility(View.VISIBLE);
			
			titleCenterTextView = (TextView)findViewById(R.id.titleContent);
			// Ad pages have no title, so the text is cleared.
			titleCenterTextView.setText("");
			
			getUrl(url_temp);
		}
	}
	
	/**
	 * Stores the WebView in webView, which onKeyDown needs in order to walk the page history.
	 * Passwords and form data are not saved, and JavaScript runs but may not open windows by
	 * itself.
	 */
	private void getUrl(String url) {
		webView = (WebView) findViewById(R.id.webview_content);
		webView.loadUrl(url);
		
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.setWebChromeClient(new WebChromeClient());
		// Links clicked inside the page load in this same view.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); 
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted; other keys get the default handling.
		if(keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// webView stays null when no page branch ran, so back then just closes the screen.
		if(webView != null && webView.canGoBack()){
			webView.goBack();
			return true;
		}
		finish();
		// No enter animation; the closing activity slides out to the right.
		overridePendingTransition(0, android.R.anim.slide_out_right);
		return true;
	}

	/**
	 * Closes the screen with the same slide-out animation the back key uses.
	 */
	public void back(View v){
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	

	public void title_right(View v){//返回登陆界面
		Intent it = new Intent();
		// CLEAR_TOP brings an existing LoginActivity in the task to the top and closes the
		// activities above it; this page finishes in either case.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.setClass(WebViewComActivity.this, LoginActivity.class);
		startActivity(it);
		finish();
	}
	
}
