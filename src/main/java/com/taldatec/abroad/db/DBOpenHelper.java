/*
 * Opens the app's local SQLite file, which holds one accounts table at schema version 1, for the
 * data-access code in this package.
 */
package com.taldatec.abroad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "lksea_user.db";
    private static final int DATABASE_VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Under SQLite rules the declared type "long" gives lastLoginTime numeric affinity, and IF
        // NOT EXISTS lets this statement run again without error.
        db.execSQL("CREATE TABLE IF NOT EXISTS accounts(_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, password TEXT, type INTEGER, bindEmail INTEGER,lastLoginTime long)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
