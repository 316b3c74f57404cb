/*
 * Base for the table operators: it holds the shared DatabaseManager and gives insert, delete and
 * update helpers. Each helper opens the database, runs one statement and closes it again.
 * Subclasses supply the list, existence, batch-insert and cursor queries for their own row type E.
 */
package cn.evrolin.tujing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class BaseOperator<E>
{

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    public static final int WIFI_CONNECT = 10 * 60 * 1000;

    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1800000.
     */
    public static final int MOBILE_CONNECT = 30 * 60 * 1000;

    protected int total = 0;

    protected DatabaseManager databaseManager;

    public BaseOperator()
    {
        this.databaseManager = DatabaseManager.getInstance();
    }

    public int getTotal()
    {
        return total;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, narrowed to int, or -1 if the insert
     * failed.
     */
    public int insertData(String table, ContentValues values)
    {
        SQLiteDatabase db = databaseManager.openDatabase();
        int cnt = (int) db.insert(table,null,values);
        databaseManager.closeDatabase();
        return cnt;
    }

    /**
     * Returns the number of rows removed; ? placeholders in condition are filled from args, and a
     * null condition deletes every row.
     */
    public int deleteData(String table, String condition, String[] args)
    {
        SQLiteDatabase db = databaseManager.openDatabase();
        int cnt = db.delete(table, condition, args);
        databaseManager.closeDatabase();
        return cnt;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = databaseManager.openDatabase();
        int cnt = db.update(table, values, whereClause, whereArgs);
        databaseManager.closeDatabase();
        return cnt;
    }

    public abstract ArrayList<E> getList(String table, String[] whereArgs);

    public abstract ArrayList<E> getList(String table);

    public abstract ArrayList<E> getList(String table, int page, String[] whereArgs);

    public abstract boolean isExist(String table, String[] whereArgs);

    public abstract void insertDatas(ArrayList<E> list, String table, int is_sync);

    public abstract Cursor searchCursor(String userId, String[] whereArgs);

    /**
     * 获取到期时间
     */
    protected long getTimeOut(int type)
    {
        return getSysTime();
    }

    /**
     * 获取系统时间
     */
    protected long getSysTime()
    {
        return System.currentTimeMillis();
    }
}
