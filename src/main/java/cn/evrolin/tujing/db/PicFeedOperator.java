/*
 * Reads and writes feed posts in a table shaped like picFeed. Each row maps to a PicFeed by column
 * position 0 to 7: id, user_name, user_id, user_headpic, content, last_updated, server_id,
 * is_sync. Every method opens the database through the shared manager and closes it before
 * returning. The user-filtered queries also return rows with user_id 0, which is the owner of the
 * seeded example post. insertDatas skips posts whose server_id is already stored.
 */
package cn.evrolin.tujing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.utils.Constants;

import java.util.ArrayList;

public class PicFeedOperator extends BaseOperator<PicFeed> {

    private static final String TAG = "==PicFeedOperator";

    /**
     * inSplicing is pasted into the IN list as is, e.g. "12,15,20", and whereArgs holds only the
     * user id. Returned beans carry only server_id.
     */
    public ArrayList<PicFeed> getListForIn(String table, String inSplicing, String[] whereArgs) {
        SQLiteDatabase db = databaseManager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT server_id FROM " + table +
                        " WHERE server_id IN(" + inSplicing + ")" +
                        " AND user_id = ?" +
                        " ORDER BY id DESC",
                whereArgs);
        ArrayList<PicFeed> list = new ArrayList<PicFeed>();
        PicFeed bean;
        Log.i(TAG, "cursor:" + cursor.toString());
        while(cursor.moveToNext()) {
            bean = new PicFeed();
            bean.server_id = cursor.getInt(0);
            list.add(bean);
        }
        cursor.close();

        databaseManager.closeDatabase();

        return list;
    }

    @Override
    public ArrayList<PicFeed> getList(String table, String[] whereArgs) {
        SQLiteDatabase db = databaseManager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table +
                        " WHERE (is_sync < ? OR is_sync is null)" +
                        " AND (user_id = 0 OR user_id = ?)" +
                        " ORDER BY id DESC",
                whereArgs);
        ArrayList<PicFeed> list = getDataList(cursor);

        databaseManager.closeDatabase();

        return list;
    }

    /**
     * This relies on SELECT * returning the columns in their creation order. It closes the cursor
     * but leaves closing the database to the caller.
     */
    private ArrayList<PicFeed> getDataList(Cursor cursor) {
        ArrayList<PicFeed> list = new ArrayList<PicFeed>();
        PicFeed bean;
        while(cursor.moveToNext()) {
            bean = new PicFeed();
            bean.id = cursor.getInt(0);
            bean.user_name = cursor.getString(1);
            bean.user_id = cursor.getInt(2);
            bean.user_headpic = cursor.getString(3);
            bean.content = cursor.getString(4);
            bean.last_updated = cursor.getString(5);
            bean.server_id = cursor.getInt(6);
            bean.is_sync = cursor.getInt(7);
            list.add(bean);
        }
        cursor.close();

        return list;
    }

    @Override
    public ArrayList<PicFeed> getList(String table, int page, String[] whereArgs) {
        SQLiteDatabase db = databaseManager.openDatabase();
        // Pages start at 1: page 1 has offset 0, and page 3 has offset 2 * PAGESIZE. Rows with
        // is_sync 2 are left out, and so are rows with a null is_sync, because null != 2 is not
        // true in SQL.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table +
                        " WHERE is_sync != 2" +
                        " AND (user_id = 0 OR user_id = ?)" +
                        " ORDER BY last_updated DESC LIMIT "+Constants.PAGESIZE+
                        " OFFSET "+(page-1)*Constants.PAGESIZE
                ,
                whereArgs);
        ArrayList<PicFeed> list = getDataList(cursor);

        databaseManager.closeDatabase();
        return list;
    }

    @Override
    public ArrayList<PicFeed> getList(String table) {
        SQLiteDatabase db = databaseManager.openDatabase();
        // Returns every row, newest id first, for all users.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table +
                        " WHERE 1" +
                        " ORDER BY id DESC",
                null);
        ArrayList<PicFeed> list = getDataList(cursor);

        databaseManager.closeDatabase();
        return list;
    }


    public PicFeed getRecord(String table, String row_id) {
        SQLiteDatabase db = databaseManager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table +
                        " WHERE id=?",
                new String[]{row_id});

        // When no row has that id, an empty bean with default field values is returned, not null.
        PicFeed bean = new PicFeed();

        if(cursor.moveToNext()) {
            bean.id = cursor.getInt(0);
            bean.user_name = cursor.getString(1);
            bean.user_id = cursor.getInt(2);
            bean.user_headpic = cursor.getString(3);
            bean.content = cursor.getString(4);
            bean.last_updated = cursor.getString(5);
            bean.server_id = cursor.getInt(6);
            bean.is_sync = cursor.getInt(7);
        }

        cursor.close();
        databaseManager.closeDatabase();

        return bean;
    }

    @Override
    public Cursor searchCursor(String userId, String[] whereArgs) {
        return null;
    }

    @Override
    public boolean isExist(String table, String[] whereArgs) {

        SQLiteDatabase db = databaseManager.openDatabase();
        // whereArgs[0] is the server_id to look for; any matching row makes the result true.
        Cursor cursor = db.rawQuery("select id from " + table + " where server_id = ?", whereArgs);
        boolean flag = false;
        if(cursor != null && cursor.moveToNext()){
            flag = true;
        }
        cursor.close();
        databaseManager.closeDatabase();
        return flag;
    }

    @Override
    public void insertDatas(ArrayList<PicFeed> list, String table, int is_sync) {
        SQLiteDatabase db = databaseManager.openDatabase();
        if(list != null) {
            db.beginTransaction();
            for(PicFeed bean : list) {
                // A post whose server_id is already stored is not inserted again.
                if(!isExist(table, new String[]{""+bean.server_id})) {
                    ContentValues values = new ContentValues();
                    values.put("user_name", bean.user_name);
                    values.put("user_id", bean.user_id);
                    values.put("user_headpic", bean.user_headpic);
                    values.put("content", bean.content);
                    values.put("last_updated", bean.last_updated);
                    values.put("server_id", bean.server_id);
                    // Every row inserted here is stored with is_sync 9.
                    values.put("is_sync", 9);

                    db.insert(table, null, values);
                }

            }
            // The inserts are committed together; when list is null nothing is written, but the
            // database is still closed.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        databaseManager.closeDatabase();
    }
}
