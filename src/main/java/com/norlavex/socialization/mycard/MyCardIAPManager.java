/*
 * Opens one writable database in the constructor and runs each write in its own transaction.
 * Exceptions are caught, so callers get no result. Callers must call closeDB when they are done.
 */
package com.norlavex.socialization.mycard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MyCardIAPManager {
	private SQLiteDatabase db;
	private MyCardIAPHelper helper;

	public MyCardIAPManager(Context context) {
		helper = new MyCardIAPHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
	 * back, with nothing logged.
	 */
	public void tableInsert(String table, String nullColumnHack, ContentValues values) {
		if (db != null) {
			db.beginTransaction();
			try {
				db.insert(table, nullColumnHack, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * On a primary-key clash, replace removes the old row and inserts the new values.
	 */
	public void tableReplace(String table, String nullColumnHack, ContentValues values) {
		if (db != null) {
			db.beginTransaction();
			try {
				db.replace(table, nullColumnHack, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public void tableDelete(String table, String whereClause, String[] whereArgs) {
		if (db != null) {
			db.beginTransaction();
			try {
				db.delete(table, whereClause, whereArgs);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns every row. The caller owns the cursor, and the database must stay open while it is
	 * read.
	 */
	public Cursor tableSelect(String table) {
		return db.rawQuery("SELECT * FROM " + table, null);
	}
	
	public void closeDB() {
		if (db != null) {
			db.close();
		}
	}
}
