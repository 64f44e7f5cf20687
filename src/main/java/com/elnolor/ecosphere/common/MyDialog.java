package com.elnolor.ecosphere.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.elnolor.ecosphere.R;

/**
 * Dialog in MyDialogStyle, set up by chained calls after builderDialog.
 */
public class MyDialog {

    private Context context;
    private Dialog dialog;

    public MyDialog(Context context) {
        this.context = context;
    }

    /**
     * @param isCard true for a tip card (85% of the screen width), false keeps the content's own
     *            size (the progress spinner)
     */
    public MyDialog builderDialog(View view, boolean isCard) {
        dialog = new Dialog(context, R.style.MyDialogStyle);
        dialog.setContentView(view);
        if (isCard) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
            dialog.getWindow().setAttributes(lp);
        }
        return this;
    }

    public MyDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public MyDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
