/*
 * Defines the SQLite database for received push messages. It has one table, created on first open,
 * with columns for receive time, a message-kind flag, title, content, push message id and
 * notification id.
 */
package com.dalnonia.friedrice.umPush;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local table that stores received push messages.
 */
public class DBHelper extends SQLiteOpenHelper {
    
    private static final String DB_NAME = "push_db";
    
    public static final String TABLE_NAME = "um_push";
    
    public static final int DB_VERSION = 1;
    
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match the keys JPushDBUtil uses in ContentValues and cursor
        // lookups. Time is stored as the text of a millisecond value.
        String sql = "" +
                "CREATE TABLE " + TABLE_NAME +
                "(time VERCHAR" +
                ",is_message INTEGER" +
                ",title VARCHAR(50)" +
                ",content VARCHAR(150)" +
                ",msg_id VARCHAR(50)" +
                ",notifaction_id INTEGER" +
                ");";
        db.execSQL(sql);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
}
