/*
 * Creates and versions the database file info_mcd.db, which holds a single table of MyCard
 * purchase records. An upgrade drops the table and builds it again, so any stored rows are lost.
 */
package com.norlavex.socialization.mycard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MyCardIAPHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes existing installs run onUpgrade, which discards every record not
     * yet sent.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "info_mcd.db";

    MyCardIAPHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            dropTable(db, MyCardIAPConstants.TABLE_NAME_INFO);
            createTable(db);
        }
    }

    /**
     * Eleven columns are NOT NULL, so a row that leaves any of them out or sets one to null is
     * rejected. The composite key (authCode, myCardTradeNo) means a replace with the same pair
     * overwrites the row instead of adding one. IF NOT EXISTS makes a repeat call do nothing.
     */
    private void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MyCardIAPConstants.TABLE_NAME_INFO
                + "(" + MyCardIAPConstants.FIELD_AUTH_CODE + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_AMOUNT + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_MYCARD_TRADE_NO + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_FAC_TRADE_SEQ + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_CURRENCY + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_MYCARD_TYPE + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_PROMO_CODE + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_PAY_RESULT + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_PAYMENT_TYPE + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_RETURN_CODE + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_RETURN_MSG + " VARCHAR NOT NULL"
                + ", " + MyCardIAPConstants.FIELD_EXTRA_1 + " TEXT"
                + ", " + MyCardIAPConstants.FIELD_EXTRA_2 + " TEXT"
                + ", " + MyCardIAPConstants.FIELD_EXTRA_3 + " TEXT"
                + ", " + MyCardIAPConstants.FIELD_EXTRA_4 + " TEXT"
                + ", " + MyCardIAPConstants.FIELD_EXTRA_5 + " TEXT"
                + ", PRIMARY KEY ("
                + MyCardIAPConstants.FIELD_AUTH_CODE
                + "," + MyCardIAPConstants.FIELD_MYCARD_TRADE_NO
                + "))");
    }

    /**
     * The table name is joined directly into the SQL, so only the constant name is passed here.
     */
    private void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

}
