/*
 * Builds and migrates tujing.db, which has two tables. picFeed has one row per feed post, and
 * picFeed_pics has that post's pictures, linked by pid and ordered by order_num. onCreate makes
 * both tables and seeds one example post with nine pictures. onUpgrade splits an older
 * single-table layout, where a post's pictures sat in one pipe-separated column, into the two
 * tables. Because createTable also calls createTableRelated, both paths end with the same schema.
 */
package cn.evrolin.tujing.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.evrolin.tujing.R;

public class DBHelper extends SQLiteOpenHelper
{

    private static final String DATABASE_NAME = "tujing.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database is
     * opened.
     */
    private static final int DATABASE_VERSION = 6;
    private Context context;

    /**
     * The context is kept so that onCreate can read the example post text from resources.
     */
    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

        // 图情总表创建
        createTable(db);

        // 图情Default数据 的添加
        String default_desc = context.getResources().getText(R.string.example_desc).toString();
        // The seeded post belongs to user_id 0 and has is_sync 9; its head picture column holds a
        // drawable resource id written as text. On a fresh table it gets id 1, which default_id
        // below relies on.
        db.execSQL("INSERT INTO picFeed(user_name,user_id,user_headpic,content,last_updated,server_id,is_sync) " +
                "VALUES('"+ "图径小助手" + "', '" + "0" +"', '" + R.drawable.tujingxiaozhushou + "', '" + default_desc + "', '0', '0', '9')");

        // 图情关联表Default数据的添加
        int default_id = 1;
        // Nine picture rows are added, with order_num 0 to 8; for example, i = 0 gives e1.png for
        // picpath and 001.png for longpath.
        for(int i=0; i<9; i++) {
            String default_key = "e" + (i+1) + ".png";
            String long_key = "00"+ (i+1) + ".png";
            db.execSQL("INSERT INTO picFeed_pics(pid,picpath,longpath,type,third_key,flag,order_num,server_id) " +
                    "VALUES('"+ default_id + "', '" + "http://images.photoapp.example/pics/" + default_key +
                    "', '" + "http://images.photoapp.example/pics/" + long_key + "', 'own', '', '0', '" + i + "', '0')");
        }
    }

    private void createTable(SQLiteDatabase db) {

        // 图情总表创建
        db.execSQL("CREATE TABLE IF NOT EXISTS picFeed(id INTEGER PRIMARY KEY AUTOINCREMENT, user_name VARCHAR, user_id INTEGER DEFAULT(0), user_headpic VARCHAR, content TEXT,last_updated VARCHAR, server_id INTEGER DEFAULT(0), is_sync INTEGER DEFAULT(0))");

        // 图情关联表创建
        createTableRelated(db);
    }

    /**
     * pid holds the id of the owning picFeed row; no foreign key is declared, so the code that
     * writes the rows keeps that link.
     */
    private void createTableRelated(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS picFeed_pics(id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER,picpath VARCHAR, "
                + "longpath VARCHAR, type VARCHAR,third_key VARCHAR, flag INTEGER, "
                + "order_num INTEGER,server_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i("============", "updating...");

        // Only the old layout, with the pictures in picFeed itself, is migrated; a database that
        // already has picFeed_pics is kept as it is.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"picFeed_pics"});
        // moveToFirst is true only when the table already exists, which means the newer two-table
        // layout is present.
        boolean current = tables.moveToFirst();
        tables.close();
        if (current) {
            return;
        }

        // Rename, recreate, copy and drop run in one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back. The
        // exception is thrown on, so the version is not raised and the next open tries again.
        db.beginTransaction();
        try {
            // 图情总表创建
            db.execSQL("ALTER TABLE picFeed RENAME TO picFeed_backup");
            createTable(db);

            // 把数据update到目标表中
            Cursor queryCursor = db.rawQuery("SELECT * FROM picFeed_backup WHERE 1 ORDER BY id ASC", null);
            while (queryCursor.moveToNext()) {

                // The old column positions are read as 0 id, 1 user_name, 2 user_headpic, 3
                // content, 4 pics and 5 last_updated. user_id, server_id and is_sync are reset to
                // 0.
                int id = queryCursor.getInt(0);
                String pics = queryCursor.getString(4);
                // A null pics value adds no picture rows, and "a.png|b.png" gives two rows with
                // order_num 0 and 1. An empty string splits to one element "", which gives one row
                // with an empty picpath.
                String[] picArr = pics == null ? new String[0] : pics.split("\\|");

                // 插入到总表
                db.execSQL("INSERT INTO picFeed (id,user_name,user_id,user_headpic,content,last_updated,server_id,is_sync) VALUES("
                        + "?"
                        + ", ?"
                        + ", '" + "0"
                        + "', ?"
                        + ", ?"
                        + ", ?"
                        + ", '" + "0"
                        + "', '" + "0"
                        + "')",
                        new Object[]{id, queryCursor.getString(1), queryCursor.getString(2),
                                queryCursor.getString(3), queryCursor.getString(5)});

                // 插入到关联表
                for(int i=0; i<picArr.length; i++) {
                    // Reusing the old id as pid keeps each picture tied to its post; longpath is
                    // left empty.
                    db.execSQL("INSERT INTO picFeed_pics(pid,picpath,longpath,type,third_key,flag,order_num,server_id) " +
                            "VALUES(?, ?" +
                            ", '" + "" + "', 'own', '', '0', ?, '0')",
                            new Object[]{id, picArr[i], i});
                }

            }
            queryCursor.close();
            // The backup is dropped only after every row has been copied.
            db.execSQL("DROP TABLE picFeed_backup");
            db.setTransactionSuccessful();
        } catch(Exception e) {
            Log.e("====updating====", "upgrade failed", e);
            throw e;

        } finally {
            db.endTransaction();
        }
    }
}
