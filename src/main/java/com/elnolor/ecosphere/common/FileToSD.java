/*
 * Appends bytes to a file in a folder under external storage, creating the folder when needed.
 */
package com.elnolor.ecosphere.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileToSD {
	public static final void writeToSdcard(String st){
	}

	/**
	 * 将数据追加写入外部存储中指定目录下的文件
	 */
	public static boolean writeFile(byte[] buffer, String folder,
			String fileName) {
		boolean writeSucc = false;

		// Returns false at once when external storage is not mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		String folderPath = "";
		if (sdCardExist) {
			// folderPath ends with a separator, so fileName is appended directly; for example,
			// folder "logs" and file "a.txt" give <storage>/logs/a.txt.
			folderPath = Environment.getExternalStorageDirectory()
					+ File.separator + folder + File.separator;
		} else {
			return false;
		}

		File fileDir = new File(folderPath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		File file = new File(folderPath + fileName);

		FileOutputStream out = null;
		try {
			// true opens the file in append mode, so repeated calls add to its end instead of
			// overwriting it; any failure leaves the result false.
			out = new FileOutputStream(file, true);
			out.write(buffer);
			writeSucc = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return writeSucc;
	}
}
