/*
 * Lets the user edit their user name: the current name arrives in the "data" extra, and the edited
 * name is checked locally for emptiness, special characters and length. A valid name is POSTed
 * with the global userId. On success the cached user info is marked as changed, and the new name
 * is returned to the caller as the activity result.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.EdittextHelper;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;

import java.util.HashMap;
import java.util.Map;

public class ModifyUsernameActivity extends CommonActivity implements View.OnClickListener {

	/**
	 * Cap passed to EdittextHelper.lengthFilter, which shows wrong_username_length when input goes
	 * past it.
	 */
	private static final int USER_NAME_MAX_LENGTH = 16;
	private Context mContext;
	private EditText usernameEdit;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_username);
		initializes_Ccomponent();
	}

	/**
	 * Finishes with a slide-out-right exit animation and no enter animation.
	 */
	public void back(View view) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	/**
	 * A public method taking a View, as an onClick binding needs; it only starts the submit.
	 */
	public void title_right(View view) {
		modifyUsername();
	}

	/**
	 * Hands the edited name back as the "data" extra with RESULT_OK, so the caller can update its
	 * display before this screen closes.
	 */
	private void changeSuccess() {
		Intent intent = new Intent();
		intent.putExtra("data", usernameEdit.getText().toString());
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}

	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		mQueue = ((GlobalApplication) getApplication()).getmQueue();

		usernameEdit = (EditText) findViewById(R.id.usernameEdit);

		// Missing extras throw NullPointerException here, which is caught so the field stays empty
		// and setup continues to the length filter.
		try {
			String username = (String) getIntent().getExtras().get("data");
			usernameEdit.setText(username);
			setEditTextCursorLast(usernameEdit);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		EdittextHelper.lengthFilter(mContext, usernameEdit, USER_NAME_MAX_LENGTH,
				getString(R.string.wrong_username_length));

	}

	/**
	 * Held in a field so the anonymous request map can read the value taken at submit time.
	 */
	private String newusername = "";

	private void modifyUsername() {
		newusername = usernameEdit.getText().toString();

		// Checks run in order (empty, special characters, then usernameLeng); the first one that
		// fails shows a tip and no request is sent.
		if (StringUtils.isEmpty(newusername)) {
			InteractivePrompt.tip(mContext, mContext.getString(R.string.enter_cant_not_null));
		} else if (EdittextHelper.isContainsSpecial(newusername)) {
			InteractivePrompt.tip(mContext, mContext.getString(R.string.enter_cant_not_special));
		} else if (!EdittextHelper.usernameLeng(newusername)) {
			InteractivePrompt.tip(mContext, mContext.getString(R.string.wrong_username_length));
		} else {
			CommonReply.Getuserinfo getUserInfo = GlobalInfo.getInstance().getUser().getUserInfo();
			String userId = getUserInfo.userId;
			Map<String, String> modifyUsernameReqMap = new HashMap<String, String>() {
				{
					put("userId", GlobalInfo.getInstance().getUserId());
					put("userName", newusername);
				}
			};

			// On success the AnimationDialog is cancelled before the success tip; fail leaves the
			// screen open with the name still editable.
			NetworkThread.getInstance().commit(mContext, mQueue, Method.POST,
					"https://app-server.example:8082/ESTCloud/ESTCloud_IT_changeusername", modifyUsernameReqMap, true,
					new NetworkThread.ReqCallBack() {
						@Override
						public void success(String data) {
							AnimationDialog.getInstance().cancle(mContext);
							InteractivePrompt.tip(mContext, getString(R.string.change_username_success));
							// The flag is set on the cached user info only when it is loaded, to
							// avoid touching an empty user record.
							if(!GlobalInfo.getInstance().isEmptyUserInfo()){
								GlobalInfo.getInstance().getUser().getUserInfo().usernameChanged ="1";
							}
							changeSuccess();
						}

						@Override
						public void fail(String data) {
						}
					});
		}
	}

}
