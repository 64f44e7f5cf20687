/*
 * Wraps SharedPreferences files opened in private mode behind two lazily created singletons: one
 * fixed to "ecosphere_marvelbot", and one whose file name comes from its first caller. Typed
 * getValue and putValue overloads read and write through one Editor, committing after each write.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class SharedPreHelper {

	private SharedPreferences sharePre;
	private SharedPreferences.Editor editor;
	/**
	 * Singleton for the default file; independent of instanceWithParam.
	 */
	private static SharedPreHelper instanceNoParam = null;
	/**
	 * Singleton for the file named by the first caller of the two-argument getInstance.
	 */
	private static SharedPreHelper instanceWithParam = null;

	/*
	 * singleton single mode
	 */

	/**
	 * 单例模式,不指定xml文件，默认使用的是"ecosphere_marvelbot"文件
	 */
	public static SharedPreHelper getInstance(Context context) {

		if (instanceNoParam == null) {
			synchronized (SharedPreHelper.class) {
				// The second check inside the lock stops two threads that both passed the first
				// check from each building an instance.
				if (instanceNoParam == null) {
					instanceNoParam = new SharedPreHelper(context,
							"ecosphere_marvelbot");
				}
			}
		}
		return instanceNoParam;
	}

	/**
	 * 单例模式,可以指定xml文件
	 */
	public static SharedPreHelper getInstance(Context context,
			String xmlFileName) {
		// Only the first call's xmlFileName counts. For example, getInstance(ctx, "messageCount")
		// followed by getInstance(ctx, "other") returns the "messageCount" helper both times.
		if (instanceWithParam == null) {
			synchronized (SharedPreHelper.class) {
				if (instanceWithParam == null) {
					instanceWithParam = new SharedPreHelper(context,
							xmlFileName);
				}
			}
		}
		return instanceWithParam;
	}

	/**
	 * 
	 * @param context
	 * @param xmlFileName
	 *            :存储的配置文件名
	 */
	private SharedPreHelper(Context context, String xmlFileName) {
		// The context is used only here and is not kept.
		sharePre = context.getSharedPreferences(xmlFileName, Context.MODE_PRIVATE);
		// One Editor is reused for every write and remove in this helper.
		editor = sharePre.edit();
	}

	public String getValue(String key, String defValue) {
		return sharePre.getString(key, defValue);
	}

	public int getValue(String key, int defValue) {
		return sharePre.getInt(key, defValue);
	}

	/**
	 * The Boolean default is unboxed, so passing null throws a NullPointerException.
	 */
	public Boolean getValue(String key, Boolean defValue) {
		return sharePre.getBoolean(key, defValue);
	}

	public long getValue(String key, long defValue) {
		return sharePre.getLong(key, defValue);
	}

	/**
	 * 不用传key以全部value形式返回
	 */
	public ArrayList<String> getAllValue() {
		ArrayList<String> valueList = new ArrayList<String>();
		Map<String, ?> keys = sharePre.getAll();
		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			// Keys are dropped and each value becomes its toString text; for example, an int 3
			// comes back as "3".
			valueList.add(entry.getValue().toString());
		}
		return valueList;
	}

	public void putValue(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}

	public void putValue(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * The Boolean is unboxed, so a null value throws a NullPointerException.
	 */
	public void putValue(String key, Boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putValue(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 删除指定数据
	 */
	public void removeItem(String key) {
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 清除全部数据
	 */
	public void clearAllData(){
		// Removes every key in this helper's file only.
		editor.clear();
		editor.commit();
	};
}
