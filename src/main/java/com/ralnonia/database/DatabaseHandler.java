package com.ralnonia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Position records kept while offline. The columns are named by the keys the callers put in the
 * ContentValues; getRecord returns the row id first, then the eight fields in record order.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "autolog.db";
	/**
	 * onCreate runs only when autolog.db doesn't exist yet.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_AUTOLOG = "autolog";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column names are the literal KEY_... strings, so the ContentValues keys must match
		// them exactly. AUTOINCREMENT never reuses ids, even after deleteall.
		db.execSQL("CREATE TABLE " + TABLE_AUTOLOG + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "KEY_DEVICEID TEXT, KEY_DATETIME TEXT, KEY_LONGITUDE TEXT, KEY_LATITUDE TEXT, "
				+ "KEY_SATELLITES TEXT, KEY_SPEED TEXT, KEY_HEADING TEXT, KEY_USERINPUT TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertdata_autolog(ContentValues values) {
		getWritableDatabase().insert(TABLE_AUTOLOG, null, values);
	}

	public Cursor getRecord() {
		// Ordering by id returns rows in insert order.
		return getReadableDatabase().rawQuery("SELECT id, KEY_DEVICEID, KEY_DATETIME, KEY_LONGITUDE, "
				+ "KEY_LATITUDE, KEY_SATELLITES, KEY_SPEED, KEY_HEADING, KEY_USERINPUT FROM "
				+ TABLE_AUTOLOG + " ORDER BY id", null);
	}

	public void deleteall() {
		// Removes every row; later ids go on counting up from the highest one used.
		getWritableDatabase().delete(TABLE_AUTOLOG, null, null);
	}
}
