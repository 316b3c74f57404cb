/*
 * Robolectric tests for the feed list screen. They cover the guide shown on first launch, the
 * paged feed list ending in the built-in seed feed, and the back-key exit toast. They also cover
 * opening a version-5 database, both in the old layout and in the current one. The AppTestBase
 * helpers start activities, read the next started intent, wait on asynchronous work and read
 * toasts. Every test goes through the shared "tujing.db" file, which one test writes by hand and
 * the app then opens.
 */
package cn.evrolin.tujing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.evrolin.tujing.AppTestBase;
import cn.evrolin.tujing.R;
import cn.evrolin.tujing.db.PicFeedOperator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

public class IndexActivityTest extends AppTestBase {

    /**
     * Returns the first RecyclerView among the children of the container that is child 0 of the
     * pull-to-load view; the caller must be sure one exists there.
     */
    static RecyclerView recycler(IndexActivity list) {
        android.view.ViewGroup swipe = (android.view.ViewGroup) ((android.view.ViewGroup) list.findViewById(R.id.pullLoadMoreRecyclerView)).getChildAt(0);
        for (int i = 0; ; i++) if (swipe.getChildAt(i) instanceof RecyclerView) return (RecyclerView) swipe.getChildAt(i);
    }

    @Test
    public void firstStartShowsTheGuideOnceThenTheList() {
        // On a fresh start the list launches the guide instead of showing itself, and nextIntent
        // reads that launch.
        IndexActivity list = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent guide = nextIntent(list);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ImageView page = activity.findViewById(R.id.guide_image);
        // Back is consumed by the guide without finishing it, so the guide can't be skipped with
        // the back key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // The first eight taps on the guide image start nothing; only the ninth starts the list
        // and finishes the guide.
        for (int i = 0; i < 8; i++) {
            page.performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        page.performClick();
        assertEquals(IndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A second list start launches nothing, so having seen the guide is remembered across
        // activity instances.
        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertNull(nextIntent(again));
    }

    @Test
    public void listShowsTheSeedFeedAndLoadsTenMoreAtTheEnd() throws Exception {
        PicFeedOperator feeds = new PicFeedOperator();
        // Inserts 15 feeds whose last_updated rises with i (now minus 100 plus i seconds), so feed
        // 15 is the newest and feed 1 the oldest.
        for (int i = 1; i <= 15; i++) {
            ContentValues feed = new ContentValues();
            feed.put("user_name", "图径小助手");
            feed.put("user_id", "");
            feed.put("content", "feed " + i);
            feed.put("last_updated", String.valueOf(System.currentTimeMillis() / 1000 - 100 + i));
            feed.put("is_sync", 0);
            feeds.insertData("picFeed", feed);
        }
        IndexActivity list = startList();
        RecyclerView recycler = recycler(list);
        // Only the first page of 10 is loaded at first, newest first, so row 0 is "feed 15".
        assertEquals(10, recycler.getAdapter().getItemCount());
        assertEquals("feed 15", list.adapter.getDataList().get(0).content);
        recycler.scrollToPosition(9);
        // Scrolling far past the end triggers the next load: 15 inserted feeds plus the seed feed
        // make 16 rows, with the seed, the oldest, at position 15.
        recycler.scrollBy(0, 100000);
        waitFor(() -> recycler.getAdapter().getItemCount() == 16);
        View seed = recycler.getLayoutManager().findViewByPosition(15);
        // The seed row may not be laid out after the jump, so scroll to it and wait until the
        // layout manager has a view for it.
        if (seed == null) {
            recycler.scrollToPosition(15);
            waitFor(() -> recycler.getLayoutManager().findViewByPosition(15) != null);
            seed = recycler.getLayoutManager().findViewByPosition(15);
        }
        List<String> shown = texts(seed);
        assertTrue(shown.toString(), shown.contains("图径小助手"));
        assertTrue(shown.contains(list.getString(R.string.example_desc)));
        assertTrue(shown.contains("很久很久以前"));
        GridView grid = seed.findViewById(R.id.gv_listView_main_gridView);
        // The seed feed carries nine pictures, shown in a three-column grid.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(3, grid.getNumColumns());
    }

    @Test
    public void backOnceShowsExitInfo() {
        IndexActivity list = startList();
        // A single back press is consumed and only shows the exit toast; the list keeps running.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(list.getString(R.string.exit_info), lastToast());
        assertFalse(list.isFinishing());
    }

    @Test
    public void olderDatabaseIsUpgradedKeepingFeedsAndPictures() {
        // Builds a version-5 database by hand: pictures live in a pipe-separated pics column, and
        // the is_sync and user_id columns don't exist yet.
        RuntimeEnvironment.getApplication().deleteDatabase("tujing.db");
        File path = RuntimeEnvironment.getApplication().getDatabasePath("tujing.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE picFeed(id INTEGER PRIMARY KEY AUTOINCREMENT, user_name VARCHAR, user_headpic VARCHAR, content TEXT, pics TEXT, last_updated VARCHAR)");
        old.execSQL("INSERT INTO picFeed(user_name,user_headpic,content,pics,last_updated) VALUES('老用户','0','旧动态','/a.jpg|/b.jpg|/c.jpg','1400000000')");
        old.execSQL("INSERT INTO picFeed(user_name,user_headpic,content,pics,last_updated) VALUES('老用户','0','没有图','','1300000000')");
        // The second feed gets a NULL pics column, so the upgrade must cope with a missing value
        // as well as an empty one.
        old.execSQL("UPDATE picFeed SET pics = NULL WHERE id = 2");
        old.setVersion(5);
        old.close();
        IndexActivity list = startList();
        // Both old feeds survive, newest first (1400000000 before 1300000000).
        assertEquals("旧动态", list.adapter.getDataList().get(0).content);
        assertEquals("没有图", list.adapter.getDataList().get(1).content);
        // The old pics string "/a.jpg|/b.jpg|/c.jpg" is expected as three picFeed_pics rows for
        // feed 1, numbered from 0, so "/b.jpg" has order_num 1.
        Cursor pics = SQLiteDatabase.openDatabase(path.getPath(), null, 0).rawQuery("SELECT picpath, order_num FROM picFeed_pics WHERE pid = 1 ORDER BY order_num", null);
        assertEquals(3, pics.getCount());
        pics.moveToPosition(1);
        assertEquals("/b.jpg", pics.getString(0));
        assertEquals(1, pics.getInt(1));
    }

    @Test
    public void databaseAlreadyInTheCurrentLayoutIsKeptOnUpgrade() throws Exception {
        // The first start creates the database in the current layout, so the row below can use
        // is_sync.
        startList();
        ContentValues cv = new ContentValues();
        cv.put("content", "新格式");
        cv.put("last_updated", "1500000000");
        cv.put("is_sync", 9);
        int id = new PicFeedOperator().insertData("picFeed", cv);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("tujing.db").getPath(), null, 0);
        // The version is set back to 5 although the tables are already current, so the next open
        // upgrades a database that needs no change and must keep its rows.
        db.setVersion(5);
        db.close();
        IndexActivity list = startList();
        // The inserted feed (1500000000) is newest, and feed 1 still has its nine picture rows
        // while the new feed has none.
        assertEquals("新格式", list.adapter.getDataList().get(0).content);
        assertEquals(9, FeedSyncTest.pics(1).size());
        assertEquals(0, FeedSyncTest.pics(id).size());
    }
}
