/*
 * Builds a short, centred toast from the toast_point_added layout. Its point_to_add text is the
 * Integral_add_five format string filled with the given value.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.R;

/**
 * 自定义Toast
 * 
 * 
 */
public class PointToast extends Toast {
	public PointToast(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
	}

	public static PointToast makeText(Context context, CharSequence addedpoint
			) {
		PointToast result = new PointToast(context);

		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With a null parent, the layout params of the inflated root are not applied.
		View v = inflate.inflate(R.layout.toast_point_added, null);
		TextView point_to_add = (TextView) v.findViewById(R.id.point_to_add);
		// addedpoint is the single format argument; a %s placeholder uses its toString, and
		// String.format ignores the argument if the resource has no placeholder.
		point_to_add.setText(String.format(context.getString(R.string.Integral_add_five),addedpoint));
		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		result.setGravity(Gravity.CENTER, 0, 0);
		return result;
	}
}
