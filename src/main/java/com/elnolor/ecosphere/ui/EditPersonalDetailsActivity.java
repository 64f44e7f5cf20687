/*
 * Edits one personal detail on a single text field and returns the new text to the caller. The
 * caller passes a Getmemberbasic as "data" and a layout id as "action"; the id selects name,
 * contact address or email, which sets the prefill, the hint, the title and the length limit.
 * title_right validates the input and returns it as the "data" extra with RESULT_OK. back asks for
 * confirmation only if the text changed after setup.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.util.EdittextHelper;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.ThinnerDeebotTitleView;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;

/**
 * 编辑个人信息
 */
public class EditPersonalDetailsActivity extends CommonActivity implements View.OnClickListener {

	private EditText inputEdit;

	private ThinnerDeebotTitleView thinnerDeebotTilteView;

	private RequestQueue mQueue;

	private CommonReply.Getmemberbasic getmemberbasic;

	/**
	 * Holds the id of the row the caller picked; 0 or an unknown id matches no case, so
	 * title_right then returns nothing.
	 */
	private int action = 0;

	private TextView titleTip;

	private Context mContext;

	private static final int USER_NAME_MAX_LENGTH = 12;

	private static final int USER_ADDRESS_MAX_LENGTH = 100;

	private int changeCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_truename);
		initializes_Ccomponent();
	}

	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		inputEdit = (EditText) findViewById(R.id.inputEdit);
		thinnerDeebotTilteView = (ThinnerDeebotTitleView) findViewById(R.id.thinnerDeebotTilteView);
		titleTip = (TextView) findViewById(R.id.titleTip);
		Intent intent = getIntent();
		if (null != intent && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			getmemberbasic = (CommonReply.Getmemberbasic) bundle.get("data");
			// Without a data object, action stays 0 and no watcher is attached, so changeCount
			// never rises.
			if (getmemberbasic != null) {
				action = bundle.getInt("action");
				switch (action) {
				// The name case keeps the layout's own hint and title and only limits the length.
				case R.id.layout_username:
					if (!StringUtils.isEmpty(getmemberbasic.trueName)) {
						inputEdit.setText(getmemberbasic.trueName);
					}
					EdittextHelper.lengthFilter(mContext, inputEdit, USER_NAME_MAX_LENGTH,
							getString(R.string.wrong_detailname_length));
					break;
				case R.id.layout_address:
					if (!StringUtils.isEmpty(getmemberbasic.contactAddr)) {
						inputEdit.setText(getmemberbasic.contactAddr);
					}
					inputEdit.setHint(getString(R.string.Contact_address_hint));
					thinnerDeebotTilteView.setTitle(getString(R.string.Contact_address));
					titleTip.setText(getString(R.string.Contact_address_hint));
					EdittextHelper.lengthFilter(mContext, inputEdit, USER_ADDRESS_MAX_LENGTH,
							getString(R.string.enter_cant_not_toolong));
					break;
				// The email case has no length filter; its format is checked only when saving.
				case R.id.layout_email:
					if (!StringUtils.isEmpty(getmemberbasic.email)) {
						inputEdit.setText(getmemberbasic.email);
					}
					inputEdit.setHint(getString(R.string.Email_address_hint));
					thinnerDeebotTilteView.setTitle(getString(R.string.Email_address));
					titleTip.setText(getString(R.string.Email_address));
					break;

				default:
					break;
				}
				// The watcher is added after the prefill, so loading the old value does not count
				// as an edit.
				setEditTextCursorLast(inputEdit);
				inputEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						changeCount++;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		}
	}

	public void back(View v) {
		if (changeCount > 0) {
			DialogHelper dialogHelper = new DialogHelper(mContext);
			// * 标题
			dialogHelper.show_Dialog_choice(getString(R.string.Detailed_personal_information),
					// * 提示
					getString(R.string.drop_this_edit), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							overridePendingTransition(0, android.R.anim.slide_out_right);
						}
					});
		} else {
			finish();
			overridePendingTransition(0, android.R.anim.slide_out_right);
		}
	}

	/**
	 * Rejects empty text, then emoji, and then, for email only, a bad address format; a valid
	 * input is returned unchanged.
	 */
	public void title_right(View v) {
		String input = inputEdit.getText().toString();
		if (StringUtils.isEmpty(input)) {
			// * 输入内容不能为空
			InteractivePrompt.tip(mContext, mContext.getString(R.string.enter_cant_not_null));
		} else if (EdittextHelper.containsEmoji(input)) {
			// * 不能包含表情
			InteractivePrompt.tip(mContext, mContext.getString(R.string.enter_cant_not_emoji));
		} else
			switch (action) {
			case R.id.layout_username:
				finishMyself();
				break;
			case R.id.layout_address:
				finishMyself();
				break;
			case R.id.layout_email:
				if (!EdittextHelper.isEmail(input)) {
					InteractivePrompt.tip(mContext, mContext.getString(R.string.enter_email));
				} else
					finishMyself();
				break;

			default:
				break;
			}
	}

	/**
	 * Returns only the raw text; the caller decides which field it belongs to.
	 */
	private void finishMyself() {
		Intent intent = new Intent();
		intent.putExtra("data", inputEdit.getText().toString());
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
}
