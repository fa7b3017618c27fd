/*
 * Opens and creates the SQLite file that stores saved accounts and their per-app tokens. Set the
 * directory prefix with setDatabasePath before constructing a helper, because the constructor
 * joins the prefix and the file name only once. onCreate then builds both tables the first time
 * the file is opened.
 */
package com.sdk.libproject.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LibDBHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME_ACCOUNT = "account";
	public static final String TABLE_NAME_USERTOKEN = "usertoken";

	private static final String DATABASE_NAME = "libdata.db";
	private static final int DATABASE_VERSION = 1;
	private static final String CREATE_TABLE_USERTOKEN = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USERTOKEN + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "userId INTEGER, " + "appId INTEGER, " + "token text default '');";
	private static final String CREATE_TABLE_ACCOUNT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACCOUNT + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "userId INTEGER, " + "credit INTEGER default '0', "
			+ "plateform INTEGER, " + "isCurrentLoginAccount INTEGER, " + "nick text, " + "userName text, "
			+ "avatar text, " + "email text, " + "phone text, " + "games text);";
	private static String DATABASE_PATH = "";
	
	/**
	 * 设置数据库文件名前面的路径
	 * 
	 * @param path
	 */
	public static void setDatabasePath(String path) {
		// The prefix is concatenated directly to the file name, so it needs a trailing separator:
		// "/data/x" would give "/data/xlibdata.db". The empty default leaves a bare name, which
		// SQLiteOpenHelper places in the app's database directory.
		DATABASE_PATH = path;
	}

	public LibDBHelper(Context context) {
		// 这里写了CursorFactory是Null，就是使用默认的factory来创建cursor
		super(context, DATABASE_PATH + DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 在这里创建全部的表
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ACCOUNT + "; ");
		db.execSQL(CREATE_TABLE_ACCOUNT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_USERTOKEN + "; ");
		db.execSQL(CREATE_TABLE_USERTOKEN);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
