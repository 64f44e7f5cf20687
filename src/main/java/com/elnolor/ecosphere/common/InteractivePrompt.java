/*
 * Shows a short or long toast of the given text through MyToast.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.widget.Toast;

import com.elnolor.ecosphere.view.MyToast;

public class InteractivePrompt {
	
	public static void tip(Context context,String tip){
		MyToast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}
	
	public static void tiplong(Context context,String tip){
		MyToast.makeText(context, tip, Toast.LENGTH_LONG).show();
	}
}
