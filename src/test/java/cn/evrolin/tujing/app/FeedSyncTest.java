/*
 * End-to-end sync tests between the feeds in the local database and the user's feeds on the
 * server: a push of a new feed, of an edit and of a delete, a pull of feeds not yet here, and a
 * server error. Across them is_sync reads 1 after an edit, 2 after deleting a synced feed and 9
 * once the server holds the feed. The static helpers read the server over HTTP, read local rows
 * through the operator classes and wait for the recycler to lay out a row. Each test logs in a new
 * user first, except where it checks the logged-out case.
 */
package cn.evrolin.tujing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.evrolin.tujing.AppTestBase;
import cn.evrolin.tujing.R;
import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.db.PicFeedOperator;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.utils.SharePrefenceUtils;
import cn.evrolin.tujing.utils.SyncUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class FeedSyncTest extends AppTestBase {

    /**
     * The answer's "data" field as text, which callers parse again as JSON.
     */
    static String data(String answer) {
        return JSON.parseObject(answer).getString("data");
    }

    /** The user's feeds on the server, with their pictures. */
    static JSONArray serverFeeds(String token) throws Exception {
        // Two calls: getids gives the user's ids as one string, passed as the items of getitems;
        // an empty string means no feeds, and the second call is skipped.
        String ids = JSON.parseObject(data(call("https://api.example/plugins/api/feed/getids?token=" + token))).getString("ids");
        if (ids.isEmpty()) return new JSONArray();
        return JSON.parseArray(JSON.parseObject(data(call("https://api.example/plugins/api/feed/getitems?token=" + token + "&items=" + ids))).getString("list"));
    }

    static PicFeed feed(int id) {
        // The tests treat a returned id of 0 as the row being gone.
        return new PicFeedOperator().getRecord("picFeed", String.valueOf(id));
    }

    static ArrayList<PicFeedPics> pics(int id) {
        return new PicFeedPicsOperator().getList("picFeed_pics", new String[]{String.valueOf(id)});
    }

    static View row(IndexActivity list, int position) throws Exception {
        // findViewByPosition returns null until the recycler has laid out that position.
        waitFor(() -> IndexActivityTest.recycler(list).getLayoutManager().findViewByPosition(position) != null);
        return IndexActivityTest.recycler(list).getLayoutManager().findViewByPosition(position);
    }

    /** A new feed pushed to the server as the list does after the crop; returns the list. */
    static IndexActivity pushedFeed() throws Exception {
        // The four-cell layout gives four pictures.
        IndexActivity list = CropActivityTest.newFeed(R.id.layout_4);
        int id = list.adapter.getDataList().get(0).id;
        // runServices hands every queued start to one SyncIntentService; is_sync 9 marks the push
        // done.
        runServices();
        waitFor(() -> feed(id).is_sync == 9);
        return list;
    }

    @Test
    public void pushSendsANewFeedAndStoresTheServerIds() throws Exception {
        String token = loggedIn();
        IndexActivity list = CropActivityTest.newFeed(R.id.layout_4);
        PicFeed local = list.adapter.getDataList().get(0);
        // a second push started before the first is done sends nothing again
        SyncUtil.startSync(list, SyncUtil.SYNC_PUSH, null);
        runServices();
        waitFor(() -> feed(local.id).is_sync == 9);
        // The pause and idle give a late second push time to reach the server before it is
        // checked.
        Thread.sleep(1000);
        waitFor(() -> true);
        PicFeed stored = feed(local.id);
        assertTrue(stored.server_id > 0);
        JSONArray remote = serverFeeds(token);
        // One feed on the server shows that the second push created no duplicate.
        assertEquals(1, remote.size());
        assertEquals(stored.server_id, remote.getJSONObject(0).getIntValue("id"));
        JSONArray items = JSON.parseArray(remote.getJSONObject(0).getString("items"));
        ArrayList<PicFeedPics> pics = pics(local.id);
        assertEquals(4, items.size());
        for (int i = 0; i < 4; i++) {
            // After the push each local picture's path is the server's thumbnail address and holds
            // the server's id, in the same order.
            assertEquals(items.getJSONObject(i).getString("thumb"), pics.get(i).picpath);
            assertEquals(items.getJSONObject(i).getIntValue("id"), pics.get(i).server_id);
            assertTrue(pics.get(i).picpath.startsWith("http://project.example/uploads/"));
        }
        // The list's in-memory item also picks up the server id.
        waitFor(() -> list.adapter.getDataList().get(0).server_id == stored.server_id);
    }

    @Test
    public void loggedOutNothingIsSent() {
        IndexActivity list = startList();
        SyncUtil.startSync(list, SyncUtil.SYNC_PUSH, null);
        // Without a token no service start is queued.
        assertNull(shadowOf(list.getApplication()).getNextStartedService());
    }

    @Test
    public void editStoresTheTextAndPushesIt() throws Exception {
        String token = loggedIn();
        IndexActivity list = pushedFeed();
        PicFeed local = list.adapter.getDataList().get(0);
        row(list, 0).findViewById(R.id.action_edit_title).performClick();
        Intent intent = nextIntent(list);
        // A feed never edited opens the editor with empty text.
        assertEquals("", intent.getStringExtra("content"));
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.text_edit)).setText("周末的海边");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Saving marks the feed edited at once, before any push.
        assertEquals(1, feed(local.id).is_sync);
        waitFor(() -> texts(row(list, 0)).contains("周末的海边"));
        // Clears earlier broadcasts so the check below sees only those sent by this push.
        shadowOf(list.getApplication()).clearBroadcastIntents();
        runServices();
        waitFor(() -> feed(local.id).is_sync == 9);
        // the push of an edit alone also tells the list it is done
        waitFor(() -> shadowOf(list.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "evrolin.broadcast.action.crop".equals(i.getAction())));
        assertEquals("周末的海边", serverFeeds(token).getJSONObject(0).getString("content"));
    }

    @Test
    public void deleteAsksAndKeepsOnCancel() throws Exception {
        loggedIn();
        IndexActivity list = CropActivityTest.newFeed(R.id.layout_3);
        int id = list.adapter.getDataList().get(0).id;
        View seed = row(list, 1);
        // Row 1 is the seed feed: its edit button is gone and its delete button hidden but still
        // taking space.
        assertEquals(View.GONE, seed.findViewById(R.id.action_edit_title).getVisibility());
        assertEquals(View.INVISIBLE, seed.findViewById(R.id.action_delete).getVisibility());
        row(list, 0).findViewById(R.id.action_delete).performClick();
        assertEquals("确认删除图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(id, feed(id).id);
        row(list, 0).findViewById(R.id.action_delete).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // A feed never pushed is removed from the database as soon as the delete is confirmed.
        assertEquals(0, feed(id).id);
        assertEquals(1, list.adapter.getItemCount());
    }

    @Test
    public void deleteOfASyncedFeedReachesTheServerOnTheNextPush() throws Exception {
        String token = loggedIn();
        IndexActivity list = pushedFeed();
        int id = list.adapter.getDataList().get(0).id;
        row(list, 0).findViewById(R.id.action_delete).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // A synced feed is instead marked 2 and kept until a push, though already left out of the
        // list.
        assertEquals(2, feed(id).is_sync);
        assertEquals(1, list.adapter.getItemCount());
        SyncUtil.startSync(list, SyncUtil.SYNC_PUSH, null);
        runServices();
        // After the push the row and its pictures are gone locally and the server holds no feeds.
        waitFor(() -> feed(id).id == 0);
        assertTrue(pics(id).isEmpty());
        assertEquals(0, serverFeeds(token).size());
    }

    @Test
    public void pullFetchesTheFeedsNotYetHere() throws Exception {
        String token = loggedIn();
        IndexActivity list = startList();
        // Feeds are added straight on the server; each picture's data ends with "|", and commas
        // separate pictures.
        String feedA = data(call("https://project.example/plugins/api/feed/item", "token", token, "action", "add",
                "content", "A", "data", "http://images.photoapp.example/pics/e1.png|"));
        String feedB = data(call("https://project.example/plugins/api/feed/item", "token", token, "action", "add", "content", "B",
                "data", "http://images.photoapp.example/pics/e2.png|,http://images.photoapp.example/pics/e3.png|"));
        int pictureB = JSON.parseArray(JSON.parseObject(feedB).getString("feed_items")).getJSONObject(0).getIntValue("id");
        // Editing B's first picture on the server is what gives it flag 1 and a long path below.
        call("https://project.example/plugins/api/feed/feedimgedit", "token", token, "id", String.valueOf(pictureB), "data", "x|g1001");
        ContentValues here = new ContentValues();
        here.put("user_id", SharePrefenceUtils.getUtils().readString("userid"));
        here.put("content", "A");
        here.put("last_updated", "1");
        here.put("server_id", JSON.parseObject(feedA).getIntValue("id"));
        here.put("is_sync", 9);
        // A local copy of A already marked synced, with A's server id, so the pull must not fetch
        // A again.
        here.put("id", 100);
        new PicFeedOperator().insertData("picFeed", here);
        list.onRefresh();
        // Three rows: the seed, A and the fetched B, with B first.
        waitFor(() -> list.adapter.getItemCount() == 3 && list.adapter.getDataList().get(0).content.equals("B"));
        PicFeed b = list.adapter.getDataList().get(0);
        assertEquals(JSON.parseObject(feedB).getIntValue("id"), b.server_id);
        ArrayList<PicFeedPics> pics = pics(b.id);
        assertEquals(2, pics.size());
        assertEquals(1, pics.get(0).flag);
        assertFalse(pics.get(0).longpath.isEmpty());
        assertEquals(0, pics.get(1).flag);
        assertEquals(3, list.adapter.getItemCount());
        // the next pull starts after the server's id, not the local row's
        assertEquals(b.server_id, SharePrefenceUtils.getUtils().readInt("lastId"));
    }

    @Test
    public void pullShowsTheServersError() throws Exception {
        loggedIn();
        // An invalid token makes the pull that starts with the list fail, and the server's error
        // message shows as a toast.
        SharePrefenceUtils.getUtils().write("token", "expired");
        startList();
        waitFor(() -> "请先登录".equals(lastToast()));
    }
}
