/*
 * Reads and writes the pictures of feed posts in a table shaped like picFeed_pics. Each row maps
 * to a PicFeedPics by column position 0 to 8: id, pid, picpath, longpath, type, third_key, flag,
 * order_num, server_id. getList(table, whereArgs) takes the parent post's id as whereArgs[0] and
 * returns its pictures in order_num order, so index 0 is the first picture. Each method opens the
 * database through the shared manager and closes it before returning.
 */
package cn.evrolin.tujing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.evrolin.tujing.bean.PicFeedPics;

import java.util.ArrayList;

public class PicFeedPicsOperator extends BaseOperator<PicFeedPics> {

    @Override
    public ArrayList<PicFeedPics> getList(String table, String[] whereArgs) {
        SQLiteDatabase db = databaseManager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table +
                        " WHERE pid = ?" +
                        " ORDER BY order_num ASC",
                whereArgs);
        // getDataList closes the cursor, and the database is closed afterwards.
        ArrayList<PicFeedPics> list = getDataList(cursor);

        databaseManager.closeDatabase();

        return list;
    }

    @Override
    public ArrayList<PicFeedPics> getList(String table, int page, String[] whereArgs) {
        return null;
    }

    @Override
    public ArrayList<PicFeedPics> getList(String table) {
        return null;
    }


    public PicFeedPics getRecord(String table, String row_id) {
        SQLiteDatabase db = databaseManager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table +
                        " WHERE id=?",
                new String[]{row_id});

        // When no row has that id, an empty bean with default field values is returned, not null.
        PicFeedPics bean = new PicFeedPics();

        if(cursor.moveToNext()) {
            bean.id = cursor.getInt(0);
            bean.pid = cursor.getInt(1);
            bean.picpath = cursor.getString(2);
            bean.longpath = cursor.getString(3);
            bean.type = cursor.getString(4);
            bean.third_key = cursor.getString(5);
            bean.flag = cursor.getInt(6);
            bean.order_num = cursor.getInt(7);
            bean.server_id = cursor.getInt(8);

        }

        cursor.close();
        databaseManager.closeDatabase();

        return bean;
    }

    /**
     * This relies on SELECT * returning the nine columns in their creation order; each row becomes
     * one bean, in cursor order.
     */
    private ArrayList<PicFeedPics> getDataList(Cursor cursor) {
        ArrayList<PicFeedPics> list = new ArrayList<PicFeedPics>();
        PicFeedPics bean;

        while(cursor.moveToNext()) {
            bean = new PicFeedPics();
            bean.id = cursor.getInt(0);
            bean.pid = cursor.getInt(1);
            bean.picpath = cursor.getString(2);
            bean.longpath = cursor.getString(3);
            bean.type = cursor.getString(4);
            bean.third_key = cursor.getString(5);
            bean.flag = cursor.getInt(6);
            bean.order_num = cursor.getInt(7);
            bean.server_id = cursor.getInt(8);
            list.add(bean);
        }
        cursor.close();

        return list;
    }

    @Override
    public Cursor searchCursor(String userId, String[] whereArgs) {
        return null;
    }

    @Override
    public boolean isExist(String table, String[] whereArgs) {

        SQLiteDatabase db = databaseManager.openDatabase();
        Cursor cursor = db.rawQuery("select id from " + table +
                " where user_id = ? AND server_id = ?", whereArgs);
        boolean flag = false;
        // The cursor is closed on both branches before the database is released.
        if(cursor != null && cursor.moveToNext()){
            cursor.close();
            flag = true;
        }else if(cursor != null){
            cursor.close();
        }
        databaseManager.closeDatabase();
        return flag;
    }

    @Override
    public void insertDatas(ArrayList<PicFeedPics> list, String table, int is_sync) {
        SQLiteDatabase db = databaseManager.openDatabase();
        if(list != null) {
            db.beginTransaction();
            for(PicFeedPics bean : list) {
                ContentValues values = new ContentValues();
                values.put("pid", bean.pid);
                values.put("picpath", bean.picpath);
                values.put("longpath", bean.longpath);
                values.put("type", bean.type);
                values.put("third_key", bean.third_key);
                values.put("flag", bean.flag);
                values.put("order_num", bean.order_num);
                values.put("server_id", bean.server_id);

                db.insert(table, null, values);
            }
            // All rows are committed together; a null list writes nothing, but the database is
            // still closed.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        databaseManager.closeDatabase();
    }
}
