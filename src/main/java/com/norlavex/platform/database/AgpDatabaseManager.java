package com.norlavex.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.model.AccountInfo;

/**
 * 数据库管理类
 */
public final class AgpDatabaseManager {

	/** 数据库帮助类 */
	private AgpDatabaseHelper databaseHelper = null;
	
	/** 数据库 */
	private SQLiteDatabase database = null;
	
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public AgpDatabaseManager(Context context) {
		// Opens the writable database once, at construction; every method afterwards uses this
		// same handle until close() is called.
		databaseHelper = new AgpDatabaseHelper(context);
		database = databaseHelper.getWritableDatabase();
	}
	
	/**
	 * 更新数据
	 * @param table 表名
	 * @param values 更新的值
	 */
	private void tableReplace(String table, ContentValues values) {
		// Runs as a single-statement transaction. An exception is logged and swallowed, and
		// endTransaction then rolls it back; the caller gets no result either way.
		if (database != null) {
			database.beginTransaction();
			try {
				database.replace(table, null, values);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				AGPLogger.error("[AGPDBManager][tableReplace():" + table + " replace failed]");
			} finally {
				database.endTransaction();
				AGPLogger.verbose("[AGPDBManager][tableReplace():" + table + " replace ok]");
			}
		}
	}
	
	/**
	 * 删除数据
	 * @param table 表名
	 * @param whereClause 删除说明
	 * @param whereArgs 删除值
	 */
	private void tableDelete(String table, String whereClause, String[] whereArgs) {
		if (database != null) {
			database.beginTransaction();
			try {
				database.delete(table, whereClause, whereArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				AGPLogger.error("[AGPDBManager][tableDelete():" + table + " delete failed]");
			} finally {
				database.endTransaction();
				AGPLogger.verbose("[AGPDBManager][tableDelete():" + table + " delete ok]");
			}
		}
	}
	
	/**
	 * 查询数据
	 * @param table 表名
	 * @param selection 查询说明
	 * @param selectionArgs 查询值
	 * @return Cursor
	 */
	public Cursor tableQuery(String table, String selection, String[] selectionArgs) {
		// The caller owns the returned cursor and must close it.
		return database.query(table, null, selection, selectionArgs, null, null, null, null);
	}
	
	/**
	 * 删除 Last 表中的记录
	 */
	public void lastClear() {
		// Clears every row in LAST, so no account is marked as the last one.
		AGPLogger.debug("[AGPDBManager][lastClear():START]");
		tableDelete("LAST", null, null);
		AGPLogger.debug("[AGPDBManager][lastClear():END]");
	}

	/**
	 * 更新数据
	 * @param values 创建的新值
	 * @param attribute 字段名称
	 * @param args 字段值
	 */
	public void tableUpdate(ContentValues values, String attribute, String[] args) {
		// attribute is placed directly into the WHERE clause and must be a column name; only the
		// value is bound through args. args must hold exactly one element, for the single
		// placeholder.
		String sql = attribute + "=?";
		String table = "PLAYER";
		if (database != null) {
			database.beginTransaction();
			try {
				database.update(table, values, sql, args);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				AGPLogger.error("[AGPDBManager][tableUpdate():" + table + " replace failed]");
			} finally {
				database.endTransaction();
				AGPLogger.verbose("[AGPDBManager][tableUpdate():" + table + " replace ok]");
			}
		}
	}
	
	/**
	 * 更新 Player 表中的数据
	 * @param account 账号数据对象
	 */
	public void playerReplace(AccountInfo account) {
		// replace() inserts or overwrites the row by the egls_account primary key. The NOT NULL
		// columns (account_type, egls_account, egls_uid) make the replace throw if their values
		// are null, and that exception is swallowed.
		AGPLogger.debug("[AGPDBManager][playerReplace():START]");
		ContentValues values = new ContentValues();
		values.put("account_type", account.getAccountId());
		values.put("login_type", account.getLoginType());
		values.put("user_account", account.getPhoneNumber());
		values.put("egls_account", account.getEmailAddress());
		values.put("user_password", account.getUserPassword());
		values.put("egls_uid", account.getEglsUid());
		values.put("channel_uid", account.getCustomerEmail());
		values.put("egls_token", account.getEglsToken());
		values.put("channel_token", account.getCustomerText());
		values.put("extra_1", account.getAccountMobile());
		values.put("extra_2", account.getAccountMail());
		tableReplace("PLAYER", values);
		AGPLogger.debug("[AGPDBManager][playerReplace():END]");
	}
	
	/**
	 * 更新 Last 表数据
	 * @param accountName 账号
	 */
	public void lastReplace(String accountName) {
		// LAST uses egls_account as its key, so replacing the same name again does not add a
		// second row. Call lastClear first if only one row should remain.
		AGPLogger.debug("[AGPDBManager][lastReplace():START]");
		ContentValues values = new ContentValues();
		values.put("egls_account", accountName);
		tableReplace("LAST", values);
		AGPLogger.debug("[AGPDBManager][lastReplace():END]");
	}
	
	/**
	 * 删除 Player 表中的数据
	 * @param attribute 字段名称
	 * @param arg 字段值
	 */
	public void playerDelete(String attribute, String arg) {
		AGPLogger.debug("[AGPDBManager][playerDelete():START]");
		// attribute must be a trusted column name, because it is concatenated into the clause.
		String sql = attribute + "=?";
		String[] args = new String[] {arg};
		tableDelete("PLAYER", sql, args);
		AGPLogger.debug("[AGPDBManager][playerDelete():END]");
	}
	
	/**
	 * 查询 Player 表的数据
	 * @param attribute 字段名称
	 * @param arg 字段名称的值
	 * @return Cursor
	 */
	public Cursor playerQuery(String attribute, String arg) {
		// Same contract as playerDelete. The caller must close the returned cursor.
		String selection = attribute + "=?";
		String[] selectionArgs = new String[]{arg};
		return tableQuery("PLAYER", selection, selectionArgs);
	}
	
	/**
	 * Last 表是否有数据
	 * @return true 有数据; false 无数据
	 */
	public boolean isLastHaveData() {
		// Only the row count is needed, so the cursor is closed before the method returns.
		Cursor cursor = tableQuery("LAST", null, null);
		boolean flag = false;
		if (cursor != null && cursor.getCount() > 0) {
			AGPLogger.verbose("[AGPDBManager][isLastHaveData():true]");
			cursor.close();
			flag = true;
		} else {
			AGPLogger.verbose("[AGPDBManager][isLastHaveData():false]");
			cursor.close();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 联合查询 Player 表和 Last 表
	 * @return Cursor
	 */
	public Cursor queryPlayerWithLast() {
		// The inner join returns only the PLAYER rows whose account is also present in LAST.
		String sql = "SELECT PLAYER.*,LAST.egls_account FROM PLAYER INNER JOIN LAST ON PLAYER.egls_account=LAST.egls_account";
		return database.rawQuery(sql, null);
	}
	
	/**
	 * 关闭数据库
	 */
	public void close() {
		// The manager cannot be reused after this call; create a new instance instead.
		database.close();
	}
	
}
