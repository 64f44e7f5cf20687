/*
 * Process-wide singleton that shows one MyDialog at a time over an Activity: a progress spinner,
 * an error tip with an OK button, an error tip with a title, button text and callback, or a
 * warning that only its button can close. Each show method first dismisses the dialog held in
 * myDialog, then builds a new one from an inflated layout and stores it there, so cancle and the
 * buttons act on the latest dialog. Every method does nothing unless the context is an Activity
 * that is not finishing.
 */
package com.elnolor.ecosphere.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.util.StringUtils;

public class AnimationDialog {

    private static AnimationDialog animationDialog;
    MyDialog myDialog;

    private AnimationDialog() {
    }

    public static AnimationDialog getInstance() {
        // Created lazily without locking, so it relies on callers staying on the main thread, as
        // Android UI work must.
        if (animationDialog == null) {
            animationDialog = new AnimationDialog();
        }

        return animationDialog;
    }

    public void showProgress(Context mContext) {
        // A dialog needs a live Activity window, so for an application context or a finishing
        // Activity the call is silently ignored.
        if (mContext != null 
    		&& mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
            if (myDialog != null) {
                myDialog.getDialog().dismiss();
            }
            myDialog = new MyDialog(mContext);
            View v = LayoutInflater.from(mContext).inflate(R.layout.pop_progress,
                    null);
            // The back key may close the spinner, but a touch outside it may not.
            myDialog.builderDialog(v, false).setCancelable(true)
                    .setCanceledOnTouchOutside(false).show();
        }

    }

    public void errTip(String err, Context mContext) {
    	if (mContext != null 
    		&& mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
    		if (myDialog != null) {
                myDialog.getDialog().dismiss();
            }
    		myDialog = new MyDialog(mContext);
            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_tips,
                    null);
            ((TextView) v.findViewById(R.id.content)).setText(err);
            // Dismisses whatever myDialog holds when tapped, which is this dialog unless a later
            // call has replaced it.
            v.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (myDialog != null) {
                        myDialog.getDialog().dismiss();
                    }
                }
            });
            myDialog.builderDialog(v, true).setCancelable(true)
                    .setCanceledOnTouchOutside(false).show();
    	}
    }

    public void errTip(String title, String err,String btn, Context mContext, final OnClickListener btnClick) {
    	if (mContext != null 
    		&& mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
    		if (myDialog != null) {
                myDialog.getDialog().dismiss();
            }
    		myDialog = new MyDialog(mContext);
            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_tips,
                    null);
            // Without a title, the title view keeps the visibility set in the layout.
            if (!StringUtils.isEmpty(title)) {
                v.findViewById(R.id.title).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.title)).setText(title);
            }
            ((TextView) v.findViewById(R.id.content)).setText(err);
            ((TextView) v.findViewById(R.id.sure)).setText(btn);

            v.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (myDialog != null) {
                        myDialog.getDialog().dismiss();
                    }
                    // The dialog is closed before the callback runs, and btnClick must not be null
                    // because it is called unconditionally.
                    btnClick.onClick(v);
                }
            });
            myDialog.builderDialog(v, true).setCancelable(true)
                    .setCanceledOnTouchOutside(false).show();
    	}
    }

    /**
     * Dismisses the dialog but keeps the reference, so the next show call dismisses it once more
     * before replacing it.
     */
    public void cancle(Context mContext) {
        if (mContext != null 
        		&& mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
        	if (myDialog != null && myDialog.getDialog() != null) {
        		myDialog.getDialog().dismiss();
        	}
        }

    }

    public void warningTip(String err, Context mContext) {
        if (mContext != null 
        		&& mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
        	if (myDialog != null) {
                myDialog.getDialog().dismiss();
            }
            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_tips,
                    null);
            ((TextView) v.findViewById(R.id.content)).setText(err);
            v.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (myDialog != null) {
                        myDialog.getDialog().dismiss();
                    }
                }
            });
            // The listener above reads the field only on click, so creating MyDialog after
            // inflating still lets the button close this dialog; setCancelable(false) leaves that
            // button as the only way out.
            myDialog = new MyDialog(mContext);
            myDialog.builderDialog(v, true).setCancelable(false).setCanceledOnTouchOutside(false)
                    .show();
        }

    }

}
