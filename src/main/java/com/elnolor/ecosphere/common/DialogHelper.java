/*
 * Wraps dialogs for one Context: a notice from pop_wifi_not_conned with an OK button, an edit
 * dialog that hands the typed text to a SureBtnClick, and a plain AlertDialog confirm. The two
 * custom dialogs are full-screen translucent Dialogs whose content view and Dialog are kept in the
 * view and dialog fields, which each new show replaces; dissDialog and isShowing act on the dialog
 * field.
 */
package com.elnolor.ecosphere.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.elnolor.ecosphere.R;

public class DialogHelper {
	public Dialog dialog;
	private Context mcontext;
	private View view;

	public interface SureBtnClick {
		public void sure_btn(View v, String s);
	}

	public DialogHelper(Context context) {
		mcontext = context;
	}

	public void showDialog_wifi_not_conned() {
		view = LayoutInflater.from(mcontext).inflate(
				R.layout.pop_wifi_not_conned, null);
		view.findViewById(R.id.sure_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();

				}
			}
		});
		// setCanceledOnTouchOutside(false) leaves closing to the button, the back key or
		// dissDialog.
		dialog = new Dialog(mcontext,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void show_edit_Dialog_choice(String title, String content,
			final SureBtnClick sureBtn) {
		view = LayoutInflater.from(mcontext).inflate(R.layout.choice_box_btn,
				null);
		// The field is read at click time, so it gives whatever the user has typed by then.
		final EditText tv = (EditText) view.findViewById(R.id.editName);
		view.findViewById(R.id.sure_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed text is read and handed over before the dialog is dismissed.
				sureBtn.sure_btn(v, tv.getText().toString());
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.cancle_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		((TextView) view.findViewById(R.id.title)).setText(title);
		dialog = new Dialog(mcontext,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void show_Dialog_choice(String title, String content,
			DialogInterface.OnClickListener click) {

		// Built straight from AlertDialog.Builder and not stored in dialog, so dissDialog and
		// isShowing do not see it; Cancel just closes it.
		new AlertDialog.Builder(mcontext).setTitle(title).setMessage(content)
				.setPositiveButton(mcontext.getString(R.string.sure), click)
				.setNegativeButton(mcontext.getString(R.string.cancel), null)
				.show();
	}

	public void dissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		if (dialog != null && dialog.isShowing()) {
			return true;
		}
		return false;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

}
