/*
 * Creates the SQLite file "HistoryPosition.db" at schema version 1 with a single history_position
 * table whose coordinates, address and time are all text columns.
 */
package com.telrotro.www.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {


	public DBOpenHelper(Context context) {
		super(context, "HistoryPosition.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history_position (id integer primary key autoincrement," +
				"latitue varchar(128)," +
				"longitude varchar(128)," +
				"address varchar(128)," +
				"time varchar(16))");
	}

	/**
	 * This runs only when the version passed to super is higher than the stored one, and it
	 * changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
