/*
 * Opens the purchase database for writing in its constructor and offers insert, replace, delete
 * and query helpers on it. Each write runs in its own transaction. If the statement throws, the
 * message is printed and the transaction ends without being marked successful, so it rolls back.
 * The "success" line is printed in either case. Queries return cursors that the caller closes, and
 * closeDB releases the connection when the caller is done.
 */
package com.norlavex.socialization.google.play;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class IabDBManager{

	private IabDBHelper helper;
	private SQLiteDatabase db;
	
	public IabDBManager(Context context){
		helper = new IabDBHelper(context);
		// The first writable open creates or upgrades the database through IabDBHelper.
		db = helper.getWritableDatabase();
	}
	
	public void tableInsert(String tableName, String nullColumnHack, ContentValues values){
        if(db != null){
        	db.beginTransaction();
        	try{
        		// SQLiteDatabase.insert and replace report constraint errors by returning -1
        		// rather than throwing, so that case still commits, with no row written.
        		db.insert(tableName, nullColumnHack, values);
        		db.setTransactionSuccessful();
        	}catch(Exception e){
        		System.out.println("tableInsert():e = " + e.getMessage());
        	}finally{
        		db.endTransaction();
        	}
        }
        System.out.println("tableInsert():success");
    }
	
	public void tableReplace(String tableName, String nullColumnHack, ContentValues values){
        if(db != null){
        	db.beginTransaction();
        	try{
        		// replace removes any row that has the same primary key (extra_1) and then inserts
        		// the new values.
        		db.replace(tableName, nullColumnHack, values);
        		db.setTransactionSuccessful();
        	}catch(Exception e){
        		System.out.println("tableReplace():e = " + e.getMessage());
        	}finally{
        		db.endTransaction();
        	}
        }
        System.out.println("tableReplace():success");
    }
	
	public void tableDelete(String tableName, String where, String[] whereArgs){
        if(db != null){
        	db.beginTransaction();
        	try{
        		db.delete(tableName, where, whereArgs);
        		db.setTransactionSuccessful();
        	}catch(Exception e){
        		System.out.println("tableDelete():e = " + e.getMessage());
        	}finally{
        		db.endTransaction();
        	}
        }
        System.out.println("tableDelete():success");
    }
	
	/**
	 * The cursor covers every row of the named table, and the caller must close it.
	 */
	public Cursor tableSelectAll(String tableName){
		String sql = "SELECT * FROM "+tableName;
		Cursor cursor = db.rawQuery(sql, null);
		System.out.println("tableSelect():success");
		return cursor;
    }
	
	/**
	 * Rows are matched on extra_1, where BillingActivity stores the developer payload; the value
	 * is bound as a ? argument.
	 */
	public Cursor developerPayloadSelect(String tableName,String developerPayload){
        Cursor cursor = db.query(tableName,null,"extra_1"+"=?",
        		new String[]{developerPayload},null,null,null);
        System.out.println("orderIdSelect():success");
        return cursor;
    }

	/**
	 * Calls made after this use a closed database.
	 */
	public void closeDB(){
		if(db != null){
			db.close();
		}
	}

}
