/*
 * Opens the app's SQLite database at a path it works out itself and creates the message table the
 * first time the database is created. getDbInstance hands out one shared helper per process.
 */
package com.elnolor.ecosphere.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static MySQLiteOpenHelper dbHelper;
	public static MySQLiteOpenHelper getDbInstance(Context context){
		// Lazy singleton: the first caller's context builds the helper and later contexts are
		// ignored.
		if(dbHelper == null){
			dbHelper = new MySQLiteOpenHelper(context);
		}
		return dbHelper;
	}
	

	public static final int VERSION = 1;
	public static final String TABLE_NAME = "message";
	public static final String ID = "id";
	public static final String TEXT = "text";

	public static final String DB_NAME = "ecosphere.db";
	
	public MySQLiteOpenHelper(Context context) {
		super(context, getMyDatabaseName(context), null , VERSION);
	}
	
	//generate database path 
	private static String getMyDatabaseName(Context context) {
		String dbPath = "";
		String chkSd = Environment.getExternalStorageState();
		boolean isSdcardEnable = false;
		if (android.os.Environment.MEDIA_MOUNTED.equals(chkSd)) {
			isSdcardEnable = true;
		}

		if (isSdcardEnable) {
			// the app's private database folder: files on the card are open to other apps
			dbPath = context.getDatabasePath(DB_NAME).getParent() + "/";
		} else {
			// Without mounted external storage, the file sits in a package-named folder under the
			// files directory, for example <filesDir>/<package>/ecosphere.db.
			dbPath = context.getFilesDir().getPath() + "/" + context.getPackageName() + "/";
		}
		File dbp = new File(dbPath);
		// The folder is created up front because SQLite can create the database file but not
		// missing parent directories.
		if (!dbp.exists()) {
			dbp.mkdirs();
		}

		return dbPath + DB_NAME;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(TABLE_NAME, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void createTable(String tableName, SQLiteDatabase db){
		// "if not exists" makes a repeated call harmless. The autoincrement id is what
		// MessageService binds, reads back and orders by.
		String strSql = "create table if not exists " + tableName
				+ "(id integer primary key autoincrement,title varchar(100),content varchar(200),status integer)"; 
		db.execSQL(strSql);
	}
}
