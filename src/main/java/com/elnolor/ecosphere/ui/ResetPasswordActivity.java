/*
 * Runs the change-password screen: the old password, the new one and its repeat are checked
 * locally, and only then sent to the server. checkInputRight() writes any problem into wrong_tip.
 * modifyPassByUserId() posts the current user id with both passwords through NetworkThread, using
 * the application's shared request queue. On success it blanks the stored password in the cached
 * "userinfo" JSON and in every UserInfo row, then reopens LoginActivity with the user name. On
 * failure the message goes back into wrong_tip.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.dbdao.UserInfo;
import com.elnolor.ecosphere.dbdao.UserInfoDao;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.network.NetworkThread.ReqCallBack;
import com.elnolor.ecosphere.util.EdittextHelper;
import com.elnolor.ecosphere.util.SharedPrefManager;
import com.elnolor.ecosphere.xianbot.entity.CommonReply.Getuserinfo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends CommonActivity implements OnClickListener {
	private static final String TAG = ResetPasswordActivity.class.getName();
	/**
	 * Passed to EdittextHelper.lengthFilter for the old and new fields only; the repeat field gets
	 * no filter here.
	 */
	private static final int PASSWORD_MAX_LENGTH = 32;
	private EditText old_password,new_password,new_password_reply;
	private Button reset_button;
	private Context mContext;
	RequestQueue mQueue;
	private TextView wrong_tip;
	
	/**
	 * Filled in modifyPassByUserId() right before the request, so the map's initializer block can
	 * read them.
	 */
	private String userId,old_password_str,new_password_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		initializes_Ccomponent();
	}

	@Override
	public void initializes_Ccomponent() {
		old_password 		= (EditText) findViewById(R.id.old_password);
		new_password 		= (EditText) findViewById(R.id.new_password);
		new_password_reply 	= (EditText) findViewById(R.id.new_password_reply);
		wrong_tip = (TextView) findViewById(R.id.wrong_tip);
		reset_button 		= (Button) findViewById(R.id.reset_button);
		reset_button.setOnClickListener(this);;
		mContext = this;
		// The request queue belongs to the application object, so requests from this screen go
		// through the same queue as other screens.
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		
		EdittextHelper.lengthFilter(mContext, old_password, PASSWORD_MAX_LENGTH, getString(R.string.wrong_password_length));
		EdittextHelper.lengthFilter(mContext, new_password, PASSWORD_MAX_LENGTH, getString(R.string.wrong_password_length));
	}
	
	/**
	 * Runs the checks in a fixed order and returns at the first failure, each with its own
	 * message. wrong_tip is made visible first and hidden only when every check passes. For
	 * example, old "abc123", new "abc123" and repeat "abc123" pass the earlier checks if
	 * passwordLeng accepts them, then stop at the last one with the old-equals-new message. The
	 * repeat is never checked on its own, so an empty repeat fails at the mismatch test.
	 */
	private boolean checkInputRight(String oldPsnStr,String newPsnStr,String newPsnReplyStr){
		wrong_tip.setVisibility(View.VISIBLE);
		boolean isInputRight = false;
		
		if(null == oldPsnStr || oldPsnStr.equals("")){
			wrong_tip.setText(getString(R.string.Password_cannot_be_empty));
			return false;
		}
		if(!EdittextHelper.passwordLeng(oldPsnStr)){
			wrong_tip.setText(getString(R.string.Password_length_is_not_in_conformity_with_the_provisions));
			return false;
		}
		
		if(null == newPsnStr || newPsnStr.equals("")){
			wrong_tip.setText(getString(R.string.newpassword_cannot_be_empty));
			return false;
		}
		if(!EdittextHelper.passwordLeng(newPsnStr)){
			wrong_tip.setText(getString(R.string.Password_length_is_not_in_conformity_with_the_provisions));
			return false;
		}
		if(EdittextHelper.getChineseNum(newPsnStr)>0){
			wrong_tip.setText(getString(R.string.newpassword_cannot_be_chinese));
			return false;
		}
		
		if(!newPsnStr.equals(newPsnReplyStr)){
			wrong_tip.setText(getString(R.string.Two_input_password_is_not_consistent));
			return false;
		}
		// By this point the new password equals its repeat, so checking the new one covers both.
		if(newPsnStr.contains(" ")){
			wrong_tip.setText(getString(R.string.the_password_can_not_contain_spaces));
			return false;
		}
		
		if(oldPsnStr.equals(newPsnStr)){
			wrong_tip.setText(getString(R.string.password_old_new_cant_equal));
			return false;
		}
		
		isInputRight = true;
		wrong_tip.setVisibility(View.INVISIBLE);
		
		return isInputRight;
	}

	public void back(View v) {
		this.finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_button:
			// The request is sent only when validation passes; modifyPassByUserId() reads the text
			// fields again itself.
			if(checkInputRight(old_password.getText().toString(),new_password.getText().toString(),new_password_reply.getText().toString()))
				modifyPassByUserId();			
			break;			
		default:
			break;		
		}
	}

	
	private void showSuccess(){
		final MyDialog myDialog = new MyDialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_tips, null);
		TextView	contentTxt = (TextView)contentView.findViewById(R.id.content);
		contentTxt.setText(R.string.change_password_success);		
		contentView.findViewById(R.id.sure).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (myDialog!=null) {
					myDialog.getDialog().dismiss();	
				}				
			}			
		});
		// Back can cancel the dialog, but a touch outside it cannot; the sure button dismisses it
		// explicitly.
		myDialog
		.builderDialog(contentView, true)
		.setCancelable(true)
		.setCanceledOnTouchOutside(false)
		.show();
	}

	private void modifyPassByUserId() {	
		// Both callbacks cancel this progress dialog, so every finished request closes it.
		AnimationDialog.getInstance().showProgress(mContext);
		userId = GlobalInfo.getInstance().getUserId();
		old_password_str = old_password.getText().toString();
		new_password_str = new_password.getText().toString();
		// A double-brace initializer, i.e. an anonymous HashMap subclass whose values are read
		// from the fields when the map is built.
		Map<String, String> modifyPassMap = new HashMap<String, String>() {
			{
				put("userId", userId);
				put("oldPass", old_password_str);
				put("newPass", new_password_str);
			}
		};
		NetworkThread
				.getInstance()
				.commit(mContext, mQueue, Method.POST,
						"https://app-server.example:8082/ESTCloud/ESTCloud_IT_changepass", modifyPassMap, false,
						new ReqCallBack() {

							@Override
							public void success(String data) {
								AnimationDialog.getInstance().cancle(mContext);
								InteractivePrompt.tip(mContext, getString(R.string.change_success));
								// Reads the cached user JSON, clears only its password and writes
								// it back under the same key, so the rest of the cached profile is
								// kept.
								String userinfo = SharedPrefManager.getInstance(mContext).getSharedInfo("userinfo");
								Getuserinfo getInfo = (new Gson()).fromJson(userinfo, Getuserinfo.class);
								getInfo.password = "";
								SharedPrefManager.getInstance(mContext).setSharedInfo("userinfo", new Gson().toJson(getInfo));
								// auto-login reads the saved account, so its password goes too
								UserInfoDao userDao = ((GlobalApplication) getApplication()).getDaoSession().getUserInfoDao();
								// Clears the password on every stored row, not just the current
								// user's.
								for (UserInfo user : userDao.loadAll()) {
									user.setPassword("");
									userDao.update(user);
								}
								Intent intent = new Intent();
								// With CLEAR_TOP, a LoginActivity already in the back stack is
								// brought forward and the activities above it are removed; the
								// user name goes along as "data".
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(mContext, LoginActivity.class);
								intent.putExtra("data", getInfo.userName);
								startActivity(intent);
								finish();
							}

							@Override
							public void fail(String data) {
								AnimationDialog.getInstance().cancle(mContext);
								wrong_tip.setVisibility(View.VISIBLE);
								wrong_tip.setText(getString(R.string.old_password_is_not_correct));
							}
						});
	}
}
