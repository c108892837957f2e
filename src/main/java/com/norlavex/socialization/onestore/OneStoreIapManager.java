/*
 * Opens a writable SQLite database through OneStoreIapHelper once, at construction, and keeps it
 * until closeDB. Insert, replace and delete each run in their own transaction. Select returns a
 * raw cursor over a whole table.
 */
package com.norlavex.socialization.onestore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class OneStoreIapManager 
{
	private OneStoreIapHelper helper =  null;
	private SQLiteDatabase db;
	
	public OneStoreIapManager(Context context)
	{
		helper = new OneStoreIapHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public void tableInsert(String table,String nullColumnHack, ContentValues vals)
	{
		if(db !=null){ 
			// If the statement throws, setTransactionSuccessful is skipped, so endTransaction
			// rolls the change back. The exception is swallowed here; the other two writes print
			// it.
			db.beginTransaction();
		    try {
		    	db.insert(table, nullColumnHack, vals);
		        db.setTransactionSuccessful();
		    } catch (Exception e) {
		        // 쿼리 수행 시 에러가 있으면 여기로 옴
		    } finally {
		        db.endTransaction();
		    }
		}
	}
	
	public void tableReplace(String table, String nullColumnHack,ContentValues vals)
	{
		if(db != null){
			db.beginTransaction();
			try{
				db.replace(table, nullColumnHack, vals);
				db.setTransactionSuccessful();
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public void tableDelete(String table,String whereClause, String[] whereArgs)
	{
		if(db != null){
			db.beginTransaction();
			try{
				db.delete(table, whereClause, whereArgs);
				db.setTransactionSuccessful();
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns every row of the named table. The caller must close the returned Cursor.
	 */
	public Cursor tableSelect(String table){
		
		return db.rawQuery("SELECT * FROM " + table, null);
	}
	
	public void closeDB() {
		if (db != null) {
			db.close();
		}
	}
}
