/*
 * Keeps a local SQLite database with two tables, PLAYER and LAST, both keyed by egls_account.
 * onCreate builds each table through createTable, which turns parallel arrays of column names and
 * column attributes, plus a list of key columns, into one CREATE TABLE IF NOT EXISTS statement.
 * onUpgrade drops both tables and builds them again whenever the stored version is lower than
 * DATABASE_VERSION, so every stored row is lost on such an upgrade.
 */
package com.norlavex.platform.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.platform.components.AGPLogger;

/**
 * 数据库帮助类
 */
public final class AgpDatabaseHelper extends SQLiteOpenHelper {

	/** 数据库名 */
	private static final String DATABASE_NAME = "info_agp.db";
	/** 数据库版本号 */
	private static final int DATABASE_VERSION = 5;
	
	/** Player 表 */
	private static final String TABLE_PLAYER = "PLAYER";
	
	/** Last 表 */
	private static final String TABLE_LAST = "LAST";
	
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	AgpDatabaseHelper(Context context) {
		// The framework compares this version with the one stored in the file to decide whether
		// onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * 创建主键字段
	 * @param primaryKeyNameArray 主键字段数组
	 * @return 字符串
	 */
	private static String makePrimaryKeyString(String[] primaryKeyNameArray) {
		// Each name gets a trailing comma, and the last comma is cut below; for example {"a","b"}
		// becomes "a,b," and then "a,b". An empty array leaves the buffer empty, so nothing is
		// cut.
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < primaryKeyNameArray.length; i++) {
				stringBuffer.append(primaryKeyNameArray[i] + ",");
		}
		if (stringBuffer.length() > 0) {
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		}
		AGPLogger.verbose("[AGPDBHelper][makeSQLPrimaryKeyString():get string -> " + stringBuffer.toString() + "]");
		return stringBuffer.toString();
	}
	
	/**
	 * 创建sql字段
	 * @param fieldNameArray 字段名称数组
	 * @param fieldAttributeArray 字段属性
	 * @return 字符串
	 */
	private static String makeParamString(String[] fieldNameArray, String[] fieldAttributeArray) {
		StringBuffer paramSql = new StringBuffer();
		for (int i = 0; i < fieldNameArray.length; i++) {
			// Every column ends with ", " so that createTable can append the PRIMARY KEY clause
			// directly; for example {"id"} with {"TEXT"} yields "id TEXT, ".
			paramSql.append(fieldNameArray[i] + " " + fieldAttributeArray[i] + ", ");
		}
		AGPLogger.verbose("[AGPDBHelper][makeSQLParamString():get string -> " + paramSql.toString() + "]");
		return paramSql.toString();
	}
	
	/**
	 * 删除表
	 * @param db 数据库
	 * @param tableName 表名
	 */
	private static void dropTable(SQLiteDatabase db, String tableName) {
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
	}
	
	/**
	 * 创建表
	 * @param db 数据库
	 * @param tableName 表名
	 * @param fieldNameArray 字段名称数组
	 * @param fieldAttributeArray 字段属性数组
	 * @param primaryKeyNameArray 主键字段数组
	 */
	private static void createTable(SQLiteDatabase db, String tableName, String[] fieldNameArray, String[] fieldAttributeArray, 
									 String[] primaryKeyNameArray) {
		AGPLogger.debug("[AGPDBHelper][createTable():START]");
        if ((tableName == null) || (tableName.length() == 0)) {
        	AGPLogger.error("[AGPDBHelper][createTable():tableName is null]");
            return;
        }
        if ((fieldNameArray == null) || (fieldNameArray.length == 0)) {
			AGPLogger.error("[AGPDBHelper][createTable():fieldNameArray is null]");
			return;
		}
        if ((fieldAttributeArray == null) || (fieldAttributeArray.length == 0)) {
			AGPLogger.error("[AGPDBHelper][createTable():fieldAttributeArray is null]");
			return;
		}
        if ((primaryKeyNameArray == null) || (primaryKeyNameArray.length == 0)) {
			AGPLogger.error("[AGPDBHelper][createTable():primaryKeyNameArray is null]");
			return;
		}
		// Only the lengths are compared. A shorter attribute array would throw an index error in
		// makeParamString. Each failed check returns after logging, so the table is silently not
		// created.
		if (fieldNameArray.length != fieldAttributeArray.length) {
            AGPLogger.error("[AGPDBHelper][createTable():the length is not equal between fieldNameArray and fieldAttributeArray]");
            return;
        }
        // For LAST this yields "CREATE TABLE IF NOT EXISTS LAST(egls_account VARCHAR NOT NULL,
        // PRIMARY KEY (egls_account))".
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + makeParamString(fieldNameArray, fieldAttributeArray) + 
					 "PRIMARY KEY (" + makePrimaryKeyString(primaryKeyNameArray) + "))";
        db.execSQL(sql);
        AGPLogger.debug("[AGPDBHelper][createTable():END]");
	}
	
	/**
	 * The PLAYER name and attribute arrays both have 12 entries and are paired by position, so a
	 * new column must be added to both at the same index.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建 Player 表
		createTable(db, TABLE_PLAYER, new String[] {
				"account_type", "login_type", "user_account",
				"egls_account", "user_password",
				"egls_uid", "channel_uid",
				"egls_token", "channel_token",
				"extra_1", "extra_2", "extra_3"
				},
				new String[] {
				"VARCHAR NOT NULL", "VARCHAR", "VARCHAR", "VARCHAR NOT NULL", "VARCHAR",
				"VARCHAR NOT NULL", "VARCHAR", "VARCHAR", "VARCHAR",
				"VARCHAR", "VARCHAR", "TEXT"
				},
				new String[] {
				"egls_account"
				});
		// 创建 Last 表
		createTable(db, TABLE_LAST, new String[] {
				"egls_account"
				},
				new String[] {
				"VARCHAR NOT NULL"
				},
				new String[] {
				"egls_account"
				});
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a rising version rebuilds the tables. onCreate runs after the drops so the same
		// schema is recreated empty.
		if (newVersion > oldVersion) {
			// 修改 Player 表
			dropTable(db, TABLE_PLAYER);
			// 修改 Last 表
			dropTable(db, TABLE_LAST);
			onCreate(db);
		}
	}
	
}
