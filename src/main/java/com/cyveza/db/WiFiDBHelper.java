/*
 * Creates the SQLite database file named in the constructor, with one wifilist table of ssid and
 * password text columns keyed by an autoincrementing _id, and passes schema version 1 to
 * SQLiteOpenHelper.
 */
package com.cyveza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WiFiDBHelper extends SQLiteOpenHelper {

    public WiFiDBHelper(Context context){
        super(context, "WiFiDBHelper3.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createWifiListTable = "create table wifilist(_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT," +
                "password TEXT" +
                ");";

        db.execSQL(createWifiListTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops wifilist and recreates it empty, so stored rows are lost
        // rather than migrated.
        if(oldVersion < newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS " + "wifilist");
            onCreate(db);
        }
    }
}
