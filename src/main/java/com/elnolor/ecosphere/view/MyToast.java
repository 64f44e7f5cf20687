/*
 * Builds a toast whose view is a TextView with centred text on the black_bg_sharp background. The
 * view is half the screen wide and placed above the bottom edge.
 */
package com.elnolor.ecosphere.view;

import android.app.ActionBar;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.R;

public class MyToast extends Toast {
	public MyToast(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
	}

	public static MyToast makeText(Context context, CharSequence text,
			int duration) {
		MyToast result = new MyToast(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		TextView v = new TextView(context);
		v.setBackgroundResource(R.drawable.black_bg_sharp);
		// Padding and offsets are given in dp and converted with the screen density; at density 2,
		// the 15 dp padding becomes 30 pixels.
		int padding = (int) (15 * dm.density);
		v.setPadding(padding, padding, padding, padding);

		// The width is half the screen in pixels, for example 540 on a 1080-pixel screen. The same
		// value is also set as the minimum width.
		ActionBar.LayoutParams layoutparams = new ActionBar.LayoutParams(dm.widthPixels / 2,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layoutparams.gravity = Gravity.CENTER;
		v.setLayoutParams(layoutparams);
		v.setMinimumWidth(dm.widthPixels / 2);
		v.setGravity(Gravity.CENTER);
		v.setText(text);
		result.setView(v);
		result.setDuration(duration);
		// A 75 dp offset from the bottom, which is 150 pixels at density 2.
		result.setGravity(Gravity.BOTTOM, 0, (int) (75 * dm.density));
		return result;
	}
}
