/*
 * Opens the SQLite file that holds pending OneStore orders and builds its single table from the
 * column names in OneStoreIapConstants. SQLiteOpenHelper calls onCreate when the file is first
 * created and onUpgrade when the stored schema version is below DATABASE_VERSION. Both paths end
 * with the same table.
 */
package com.norlavex.socialization.onestore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store for paid OneStore orders whose server notification has not yet been confirmed;
 * the txid is the key, so a replace of the same payment overwrites its row.
 */
class OneStoreIapHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the next open run onUpgrade, which drops the table and every
     * pending row in it before recreating it.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "info_ost.db";

    OneStoreIapHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade reuse this statement right after its drop and makes a
        // repeated call harmless. The txid column is the key, and the five extra columns are plain
        // TEXT slots.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + OneStoreIapConstants.TABLE_NAME_INFO
                + "(" + OneStoreIapConstants.FIELD_APP_ID + " VARCHAR"
                + ", " + OneStoreIapConstants.FIELD_ORDER_ID + " VARCHAR"
                + ", " + OneStoreIapConstants.FIELD_TXID + " VARCHAR PRIMARY KEY"
                + ", " + OneStoreIapConstants.FIELD_TIME + " VARCHAR"
                + ", " + OneStoreIapConstants.FIELD_RECEIPT + " TEXT"
                + ", " + OneStoreIapConstants.FIELD_SANDBOX + " VARCHAR"
                + ", " + OneStoreIapConstants.FIELD_EXTRA_1 + " TEXT"
                + ", " + OneStoreIapConstants.FIELD_EXTRA_2 + " TEXT"
                + ", " + OneStoreIapConstants.FIELD_EXTRA_3 + " TEXT"
                + ", " + OneStoreIapConstants.FIELD_EXTRA_4 + " TEXT"
                + ", " + OneStoreIapConstants.FIELD_EXTRA_5 + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper only calls onUpgrade when the version has gone up, so this check
        // matters only for a direct call.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + OneStoreIapConstants.TABLE_NAME_INFO);
            onCreate(db);
        }
    }
}
