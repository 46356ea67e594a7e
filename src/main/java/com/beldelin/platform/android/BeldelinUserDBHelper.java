/*
 * Stores one age per user id in a local SQLite table and reads it back. Each get or set opens the
 * database through the helper, does one query or replace, and closes it again. onCreate builds the
 * table the first time the version-1 database is opened.
 */
package com.beldelin.platform.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BeldelinUserDBHelper extends SQLiteOpenHelper {
	
	private SQLiteDatabase database;

	public BeldelinUserDBHelper(Context context) {
		super(context, "beldelin_user.db", null, 1);
	}
	
	public int getUserAge(String uid) {
		database = getReadableDatabase();
		Cursor cursor = database.query("user_age", null, "uid=?", new String[] {uid}, null, null, null);
		
		int age = 0;
		// Only the first row is read; with no row for the uid, the result is 0.
		while(cursor.moveToNext()) {
			age = cursor.getInt(cursor.getColumnIndex("age"));
			break;
		}
		
		cursor.close();
		database.close();
		
		return age;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String USER_AGE_TABLE = "CREATE TABLE IF NOT EXISTS user_age(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,uid VARCHAR UNIQUE,age SMALLINT)";
		database.execSQL(USER_AGE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public void setUserAge(String uid, int age) {
		database = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("age", age);
		// replace inserts a new row, or on a duplicate uid swaps the old row for a new one.
		database.replace("user_age", null, values);
		database.close();
	}

}
