/*
 * Collects feedback text and a contact string and posts them as JSON. Both fields have length
 * limits. Submitting needs non-empty content and a contact of at least 6 characters, and on
 * success the screen shows a tip and closes.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.Constant;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.EdittextHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends CommonActivity implements View.OnClickListener {

	private EditText editTextCnt;

	private EditText editTextContact;

	private String editTextCntStr;

	private Context mContext;

	private RequestQueue mQueue;

	private String editTextContactStr;

	// * 输入反馈内容最大长度
	private static final int FEEDBACK_CONTENT_MAX_LENGTH = 1000;

	// * 联系人信息输入最大长度
	private static final int FEEDBACK_CONTACT_MAX_LENGTH = 64;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initializes_Ccomponent();
	}

	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		editTextCnt = (EditText) findViewById(R.id.feedback_content);
		editTextContact = (EditText) findViewById(R.id.feedback_contact);
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		findViewById(R.id.submit).setOnClickListener(this);
		EdittextHelper.lengthFilter(mContext, editTextContact, FEEDBACK_CONTACT_MAX_LENGTH,
				getString(R.string.wrong_length_feedback_contacts));
		EdittextHelper.lengthFilter(mContext, editTextCnt, FEEDBACK_CONTENT_MAX_LENGTH,
				getString(R.string.wrong_length_feedback_faqs));
	}

	public void back(View v) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			editTextCntStr = editTextCnt.getText().toString();
			editTextContactStr = editTextContact.getText().toString();
			if (editTextCntStr == null || editTextCntStr.isEmpty()) {
				InteractivePrompt.tip(mContext, getResources().getString(R.string.null_feedback_content));
			} else if (editTextContactStr == null || editTextContactStr.isEmpty()) {
				InteractivePrompt.tip(mContext, getResources().getString(R.string.null_feedback_contact));
			} else if (editTextContactStr.length() < 6) {
				InteractivePrompt.tip(mContext, getResources().getString(R.string.too_short_feedback_contact));
			} else {
				sendFeedback();
			}
			break;
		}
	}

	// * 反馈
	private void sendFeedback() {
		// If a put throws, the error is only logged and the request still sends whatever fields
		// were added; Title is always a single space.
		JSONObject object = new JSONObject();
		try {
			object.put("AppType", Constant.APPTYPE);
			object.put("Title", " ");
			object.put("FeedbackContent", editTextCntStr);
			object.put("Mobile", editTextContactStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts the JSON text as the request body; a failed request leaves the form filled so the
		// user can retry.
		NetworkThread.getInstance().commitjsonObject(mContext, mQueue, Method.POST,
				"https://api.example:8082/ESTCloud/ESTCloud_OP_Feedback", object.toString(), true,
				new NetworkThread.ReqCallBack() {

					@Override
					public void success(String data) {
						// * 反馈成功
						InteractivePrompt.tip(mContext, getResources().getString(R.string.success_feedback));
						// The screen closes only after a successful reply.
						finish();
					}

					@Override
					public void fail(String data) {
						// * 请求失败
					}
				});
	}
}
