/*
 * Wraps the push-message table in one process-wide instance that inserts, lists and deletes
 * JPushInfo records. Each method opens the database through DBHelper, does one operation and
 * closes it again, so no connection is held between calls. Callers may pass any Context, but only
 * the context from the first call is used to build the helper.
 */
package com.dalnonia.friedrice.umPush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class JPushDBUtil {
    
    private DBHelper helper;
    private static JPushDBUtil instance;
    
    private JPushDBUtil(Context context) {
        helper = new DBHelper(context);
    }
    
    /**
     * The instance is created lazily. Later calls return the existing instance whatever context
     * they pass.
     */
    public static JPushDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new JPushDBUtil(context);
        }
        return instance;
    }
    
    public void insert(JPushInfo jpushInfo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Time is written as the string form of the long, so 12345 becomes "12345". queryAll reads
        // it back with getLong, and findTimeByDelete matches against the same string form.
        values.put("time", jpushInfo.getTime()+"");
        values.put("is_message", jpushInfo.getIsMessage());
        values.put("title", jpushInfo.getTitle());
        values.put("content", jpushInfo.getContent());
        values.put("msg_id", jpushInfo.getMsgId());
        values.put("notifaction_id", jpushInfo.getNotifactionId());
        db.insert(DBHelper.TABLE_NAME, null, values);
        db.close();
    }
    
    /**
     * 查询到所有的推送消息
     */
    public ArrayList<JPushInfo> queryAll() {
        ArrayList<JPushInfo> jpushs = new ArrayList<JPushInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Rows come back oldest first by ordering on time. Since time is stored as text, the
        // ordering compares strings, which matches numeric order as long as all values have the
        // same number of digits.
        Cursor reCursor = db.query(DBHelper.TABLE_NAME, null, null, null,
                null, null, "time ASC");
        // Every row becomes one JPushInfo. An empty table gives an empty list, never null.
        for (int i = 0; i < reCursor.getCount(); i++) {
            reCursor.moveToPosition(i);
            JPushInfo jpushInfo = new JPushInfo();
            long msg_time = reCursor.getLong(reCursor
                    .getColumnIndex("time"));
            int msg_isMsg = reCursor.getInt(reCursor.getColumnIndex("is_message"));
            String msg_title = reCursor.getString(reCursor.getColumnIndex("title"));
            String msg_content = reCursor.getString(reCursor.getColumnIndex("content"));
            int msg_notify_id = reCursor.getInt(reCursor.getColumnIndex("notifaction_id"));
            String msg_msg_id = reCursor.getString(reCursor.getColumnIndex("msg_id")); 
            jpushInfo.setTime(msg_time);
            jpushInfo.setIsMessage(msg_isMsg);
            jpushInfo.setTitle(msg_title);
            jpushInfo.setContent(msg_content);
            jpushInfo.setNotifactionId(msg_notify_id);
            jpushInfo.setMsgId(msg_msg_id);
            
            jpushs.add(jpushInfo);
        }
        reCursor.close();
        db.close();
        return jpushs;
    }
    
    public void findTimeByDelete(long time){
        SQLiteDatabase sq = helper.getWritableDatabase();
        // Removes every row whose time equals the given millisecond value, so two messages stored
        // in the same millisecond are removed together.
        sq.delete(DBHelper.TABLE_NAME, "time = ?", new String[]{time+""});
        sq.close();
    }
    
    public void deleteAll(){
        SQLiteDatabase sq = helper.getWritableDatabase();
        // A null where clause removes every row in the table.
        sq.delete(DBHelper.TABLE_NAME, null, null);
        sq.close();
    }
    
    
}
