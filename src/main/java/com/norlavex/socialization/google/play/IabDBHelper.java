/*
 * Manages the info_gms.db SQLite database, which holds the single GooglePlay table of purchase
 * records. A new database gets the table on creation, and an upgrade drops the table and builds it
 * again, which discards every stored row.
 */
package com.norlavex.socialization.google.play;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.socialization.utils.AGSDebugUtil;

class IabDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME="info_gms.db";
	/**
	 * Raising this number makes existing databases go through onUpgrade, which deletes all stored
	 * purchases.
	 */
	private static final int DATABASE_VERSION = 4;
	
	
	IabDBHelper(Context context){
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}
	
	public void onCreate(SQLiteDatabase db){
		AGSDebugUtil.logPrint("[IabDBHelper][onCreate:START]");
		createTable(db,"GooglePlay");
		AGSDebugUtil.logPrint("[IabDBHelper][onCreate:END]");
	}
	
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
		AGSDebugUtil.logPrint("[IabDBHelper][onUpgrade:START]");
		if(newVersion>oldVersion){
			AGSDebugUtil.logErrorPrint("[IabDBHelper][onUpgrade:need upgrade db]");
            dropTable(db,"GooglePlay");
            createTable(db,"GooglePlay");
        }else{
        	AGSDebugUtil.logPrint("[IabDBHelper][onUpgrade:no need upgrade db]");
        }
		AGSDebugUtil.logPrint("[IabDBHelper][onUpgrade:END]");
	}
	
	private void createTable(SQLiteDatabase db,String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName);
		// extra_1 is the primary key and must not be null, and appId must not be null; a row
		// without either value is refused.
		sb.append("(appId VARCHAR NOT NULL, orderId VARCHAR, signature VARCHAR, data VARCHAR, purchaseTime VARCHAR, extra_1 VARCHAR NOT NULL, extra_2 TEXT, extra_3 TEXT, extra_4 TEXT, extra_5 TEXT, PRIMARY KEY (extra_1))");
		db.execSQL(sb.toString());
	}
	
	private void dropTable(SQLiteDatabase db,String tableName){
		db.execSQL("DROP TABLE IF EXISTS "+ tableName);
	}
}
