/*
 * Saves and reads map positions in the history_position table through DBOpenHelper. getInstance
 * gives a shared instance, but the public constructor can also create separate ones, each with its
 * own helper. Inserts and updates stamp the row with the current time in milliseconds. Reads
 * rebuild PositionEntity objects, newest first when paging. The database from the helper is never
 * closed here, and cursors are closed in finally blocks.
 */
package com.telrotro.www.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrotro.www.map.PositionEntity;

import java.util.ArrayList;
import java.util.List;

public class HistoryPositionService {

    private DBOpenHelper dbOpenHelper;
    private static HistoryPositionService instance = null;

    /**
     * @param context
     */
    public HistoryPositionService(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; the context from
     * the first call is kept and later ones are ignored.
     */
    public static synchronized HistoryPositionService getInstance(Context ctx) {
        if (instance == null)
            instance = new HistoryPositionService(ctx);
        return instance;
    }

    public void save(PositionEntity positionEntity) {
        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The key must match the column spelled "latitue" in DBOpenHelper.
        values.put("latitue", positionEntity.latitude);
        values.put("longitude", positionEntity.longitude);
        values.put("address", positionEntity.address);
        // A millisecond count, currently 13 digits, which fits the varchar(16) time column.
        values.put("time", System.currentTimeMillis());
        database.insert("history_position", null, values);
    }

    public void delete(Integer id) {
        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        // A null id throws NullPointerException at toString.
        database.delete("history_position", "id=?", new String[]{id.toString()});
    }

    public void deleteAll() {
        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        // An empty where clause adds no WHERE, so every row is deleted.
        database.delete("history_position", "", null);
    }

    public void update(PositionEntity positionEntity) {
        SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("latitue", positionEntity.latitude);
        values.put("longitude", positionEntity.longitude);
        values.put("address", positionEntity.address);
        values.put("time", System.currentTimeMillis());
        // positionEntity.id must be non-null; all fields are overwritten and the time is
        // refreshed.
        database.update("history_position", values, "id=?", new String[]{positionEntity.id.toString()});
    }

    public PositionEntity find(Integer id) {
        SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
        // The single comma-joined string becomes the column list as written, and the limit "1"
        // returns at most one row.
        Cursor cursor = database.query("history_position", new String[]{"id,latitue,longitude,address,time"}, "id=?",
                new String[]{id.toString()}, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                // getDouble converts the text stored in latitue and longitude back to numbers.
                return new PositionEntity(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getDouble(cursor.getColumnIndex("latitue")),
                        cursor.getDouble(cursor.getColumnIndex("longitude")),
                        cursor.getString(cursor.getColumnIndex("address")),
                        cursor.getString(cursor.getColumnIndex("time")));
            }
        }  finally {
            cursor.close();
        }
        // Returns null when no row has this id.
        return null;
    }

    /**
     * 分页获取记录
     *
     * @param pagenum  当前的页面
     * @param pagesize 每页的记录条数
     * @return
     */
    public List<PositionEntity> getScrollData(int pagenum, int pagesize) {
        // pagenum is 1-based: for page 3 with size 10, the offset is 20 and the limit "20,10"
        // returns rows 21 to 30 in id DESC order.
        int at = (pagenum - 1) * pagesize;
        String start = String.valueOf(at);
        SQLiteDatabase sqLiteDatabase = dbOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query("history_position", new String[]{"id,latitue,longitude,address,time"}, null, null, null, null, "id DESC", start + "," + pagesize);
            List<PositionEntity> positionEntities = new ArrayList<PositionEntity>();
            while (cursor.moveToNext()) {
                positionEntities.add(new PositionEntity(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getDouble(cursor.getColumnIndex("latitue")),
                        cursor.getDouble(cursor.getColumnIndex("longitude")),
                        cursor.getString(cursor.getColumnIndex("address")),
                        cursor.getString(cursor.getColumnIndex("time"))));
            }
            return positionEntities;
        } catch (Exception e) {
            return new ArrayList<PositionEntity>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 计算数据表中总的记录
     *
     * @return
     */
    public int getCount() {
        SQLiteDatabase sqLiteDatabase = dbOpenHelper.getReadableDatabase();
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table.
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) from history_position", null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

}
