/*
 * Gives read access to one location table in location.db. The table is created on first open with
 * a primary-key _id, latitude, longitude and title. open must run before getLocation, which sets
 * the db field that getLocation queries. getLocation turns the row with the given id into a
 * MapLocation, or returns null when no row matches. close releases the helper's database.
 */
package com.quavalio.powerapp.other_binary24.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 위치 테이블 (index로 조회).
 */
public class LocationDb {

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public LocationDb(Context context) {
        helper = new SQLiteOpenHelper(context, "location.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY, latitude REAL, longitude REAL, title TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        db = helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }

    public MapLocation getLocation(int idx) {
        MapLocation location = null;
        Cursor cursor = db.query("location", null, "_id = ?", new String[] { String.valueOf(idx) }, null, null, null);
        // On a fresh cursor, moveToNext lands on the first row. Since _id is the primary key, at
        // most one row can match.
        if (cursor.moveToNext()) {
            location = new MapLocation();
            location.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            location.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            location.title = cursor.getString(cursor.getColumnIndex("title"));
        }
        cursor.close();
        return location;
    }
}
