/*
 * Stores received push messages in the message_log table of push_message.db and returns them as
 * Cursors, newest first. open must come before every other call, because each one uses the db
 * handle it sets. Inserted rows get an autoincrement _id and start with check_yn 'N', which update
 * later changes. queryMessages returns ten rows per page, selectAll returns every row, and delete
 * removes one row by _id.
 */
package com.quavalio.powerapp.other_binary24.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 수신한 푸쉬 메세지 내역 저장소 (테이블 하나).
 */
public class MessageLogDb {

    private static final String DATABASE_NAME = "push_message.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "message_log";

    // 한 페이지에 보여줄 row 수
    private static final int PAGE_SIZE = 10;

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public MessageLogDb(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void insertMessage(String msg, String title, String imgurl, String regdate, String key, String loadurl) {
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        values.put("title", title);
        values.put("imgurl", imgurl);
        values.put("regdate", regdate);
        values.put("key", key);
        values.put("loadurl", loadurl);
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * 최신순으로 한 페이지 (page는 0부터)
     */
    public Cursor queryMessages(String page) {
        // For example, page "2" binds LIMIT 10 OFFSET 20, which gives the 21st to 30th newest
        // rows. A non-numeric page makes parseInt throw NumberFormatException.
        return db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY _id DESC LIMIT ? OFFSET ?",
                new String[] { String.valueOf(PAGE_SIZE), String.valueOf(Integer.parseInt(page) * PAGE_SIZE) });
    }

    public Cursor selectAll() {
        return db.query(TABLE_NAME, null, null, null, null, null, "_id DESC");
    }

    public void update(int id, String checkYn) {
        ContentValues values = new ContentValues();
        values.put("check_yn", checkYn);
        // When no row has this id, nothing is updated and no error is raised.
        db.update(TABLE_NAME, values, "_id = ?", new String[] { String.valueOf(id) });
    }

    public void delete(int id) {
        db.delete(TABLE_NAME, "_id = ?", new String[] { String.valueOf(id) });
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT, title TEXT, "
                    + "imgurl TEXT, regdate TEXT, key TEXT, loadurl TEXT, check_yn TEXT DEFAULT 'N')");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DATABASE_VERSION drops the table, so every stored message is lost on
            // upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
