/*
 * Robolectric tests for the picture preview opened from a feed's grid and for what its replace
 * popup leads to. They also cover deleting a long picture, composing one in FreedomActivity, and
 * the shape symbols and row grouping of MagicPicture. Feeds come from CropActivityTest.newFeed and
 * FeedSyncTest.pushedFeed, and picture rows are read back through FeedSyncTest.pics and
 * PicFeedPicsOperator. Picked images are PNG files made at chosen sizes, because only their width
 * and height affect the layout code.
 */
package cn.evrolin.tujing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evrolin.tujing.AppTestBase;
import cn.evrolin.tujing.R;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.utils.Constants;
import cn.evrolin.tujing.utils.MagicPicture;
import cn.evrolin.tujing.view.HackyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PreviewActivityTest extends AppTestBase {

    /** The preview of the first feed's picture at the given position, opened from the list's grid. */
    static PreviewActivity preview(IndexActivity list, int row, int position) throws Exception {
        // Row picks the feed in the list and position picks the grid cell; the wait holds until
        // the preview pager has pages to show.
        GridView grid = FeedSyncTest.row(list, row).findViewById(R.id.gv_listView_main_gridView);
        grid.getChildAt(position).performClick();
        PreviewActivity preview = next(list);
        waitFor(() -> ((HackyViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount() > 0);
        return preview;
    }

    static PopupWindow popup() {
        // The replace menu is a popup window, so the latest popup shown in the application is the
        // one to click in.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void tappedPictureOpensThePreviewThere() throws Exception {
        loggedIn();
        // The feed made with layout_6 has six pictures, which the "n/6" tips show.
        IndexActivity list = CropActivityTest.newFeed(R.id.layout_6);
        PreviewActivity preview = preview(list, 0, 2);
        // The pager opens on the tapped cell, and the tips count from 1, so item 4 shows "5/6".
        assertEquals(2, ((HackyViewPager) preview.findViewById(R.id.pager)).getCurrentItem());
        ((HackyViewPager) preview.findViewById(R.id.pager)).setCurrentItem(4);
        assertEquals("5/6", ((TextView) preview.findViewById(R.id.pager_tips)).getText().toString());
        assertEquals(preview.getString(R.string.action_addgoods), ((TextView) preview.findViewById(R.id.action_replace)).getText().toString());
        preview.findViewById(R.id.action_close).performClick();
        assertTrue(preview.isFinishing());

        // The second row is the older feed, and its preview hides both delete and replace.
        PreviewActivity seed = preview(list, 1, 0);
        assertEquals(View.GONE, seed.findViewById(R.id.action_delete).getVisibility());
        assertEquals(View.GONE, seed.findViewById(R.id.action_replace).getVisibility());
    }

    @Test
    public void replaceMenuOpensLongPictureOrShopAndCancelOnlyCloses() throws Exception {
        loggedIn();
        IndexActivity list = CropActivityTest.newFeed(R.id.layout_4);
        PreviewActivity preview = preview(list, 0, 1);
        preview.findViewById(R.id.action_replace).performClick();
        // Cancel only closes the popup and starts nothing.
        popup().getContentView().findViewById(R.id.action_cancel).performClick();
        assertFalse(popup().isShowing());
        assertTrue(nextIntent(preview) == null);

        preview.findViewById(R.id.action_replace).performClick();
        popup().getContentView().findViewById(R.id.action_longpic).performClick();
        Intent freedom = nextIntent(preview);
        assertEquals(FreedomActivity.class.getName(), freedom.getComponent().getClassName());
        // The long-picture entry starts FreedomActivity with the page position and the picture's
        // data, whose pid is the feed id.
        assertEquals(1, freedom.getIntExtra("pos", -1));
        assertEquals(list.adapter.getDataList().get(0).id, ((PicFeedPics) freedom.getParcelableExtra("picData")).pid);

        preview.findViewById(R.id.action_replace).performClick();
        popup().getContentView().findViewById(R.id.action_shop).performClick();
        assertEquals(StoreActivity.class.getName(), nextIntent(preview).getComponent().getClassName());

        // With no active network, the shop entry only shows the offline toast.
        shadowOf((ConnectivityManager) preview.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        preview.findViewById(R.id.action_replace).performClick();
        popup().getContentView().findViewById(R.id.action_shop).performClick();
        assertEquals("网络异常，请先连接网络~", lastToast());
    }

    @Test
    public void deleteTakesTheLongPictureOff() throws Exception {
        String token = loggedIn();
        IndexActivity list = FeedSyncTest.pushedFeed();
        PicFeedPics picture = FeedSyncTest.pics(list.adapter.getDataList().get(0).id).get(0);
        // Records goods for the picture on the server by its server id, then marks the local row
        // with a long picture (flag 1), so delete becomes visible.
        call("https://project.example/plugins/api/feed/feedimgedit", "token", token, "id", String.valueOf(picture.server_id), "data", "x|g1002");
        ContentValues cv = new ContentValues();
        cv.put("longpath", "http://images.photoapp.example/goods/g1002_long.png");
        cv.put("flag", 1);
        new PicFeedPicsOperator().update("picFeed_pics", cv, "id=?", new String[]{String.valueOf(picture.id)});
        PreviewActivity preview = preview(list, 0, 0);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.action_delete).getVisibility());
        preview.findViewById(R.id.action_delete).performClick();
        // Confirming clears longpath to an empty string and flag to 0, reopens the list, and the
        // server's items show an empty longimg.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(preview::isFinishing);
        PicFeedPics stored = new PicFeedPicsOperator().getRecord("picFeed_pics", String.valueOf(picture.id));
        assertEquals("", stored.longpath);
        assertEquals(0, stored.flag);
        assertEquals(IndexActivity.class.getName(), nextIntent(preview).getComponent().getClassName());
        String items = FeedSyncTest.serverFeeds(token).getJSONObject(0).getString("items");
        assertTrue(items.contains("\"longimg\":\"\""));
    }

    /**
     * Writes a blank ARGB PNG of the given size into the cache directory and returns the file.
     */
    static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void freedomComposesAndSavesALongPicture() throws Exception {
        sdCard();
        IndexActivity list = startList();
        PicFeedPics target = FeedSyncTest.pics(1).get(3);
        FreedomActivity freedom = Robolectric.buildActivity(FreedomActivity.class,
                new Intent().putExtra("picData", target).putExtra("pos", 0)).setup().get();
        // FreedomActivity asks for several images of any type as soon as it starts.
        Intent picker = shadowOf(freedom).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A wide 300x100 picture and a square 300x300 one end up in two rows of the layout.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture("a.png", 300, 100)));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("c.png", 300, 300))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(freedom).receiveResult(picker, Activity.RESULT_OK, picked);
        LinearLayout layout = freedom.findViewById(R.id.layout_photo);
        assertEquals(2, layout.getChildCount());
        ((ViewGroup) layout.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(1, layout.getChildCount());
        // Saving renders the layout at its measured height, so it must be laid out first.
        waitFor(() -> layout.getHeight() > 0);
        shadowOf(freedom).clickMenuItem(R.id.action_save);
        PicFeedPics stored = new PicFeedPicsOperator().getRecord("picFeed_pics", String.valueOf(target.id));
        // Saving marks the row (flag 1), writes the picture under PHOTO_PATH at the layout's
        // height, broadcasts the freedom action, returns to the list and finishes.
        assertEquals(1, stored.flag);
        assertTrue(stored.longpath.startsWith(Constants.PHOTO_PATH));
        Bitmap saved = BitmapFactory.decodeFile(stored.longpath);
        assertEquals(layout.getHeight(), saved.getHeight());
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("evrolin.broadcast.action.freedom", broadcast.getAction());
        assertEquals(IndexActivity.class.getName(), nextIntent(freedom).getComponent().getClassName());
        assertTrue(freedom.isFinishing());
    }

    @Test
    public void freedomGivesTwoWidePicturesAndATallOneTheirShapes() throws Exception {
        sdCard();
        startList();
        FreedomActivity freedom = Robolectric.buildActivity(FreedomActivity.class,
                new Intent().putExtra("picData", FeedSyncTest.pics(1).get(3)).putExtra("pos", 0)).setup().get();
        Intent picker = shadowOf(freedom).getNextStartedActivityForResult().intent;
        // Two wide pictures and one tall one share a single row, with each view keeping its
        // picture's shape.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture("w1.png", 300, 100)));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("w2.png", 300, 100))));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("t.png", 100, 300))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(freedom).receiveResult(picker, Activity.RESULT_OK, picked);
        LinearLayout layout = freedom.findViewById(R.id.layout_photo);
        assertEquals(1, layout.getChildCount());
        for (int id : new int[]{R.id.iv_01, R.id.iv_02}) {
            ViewGroup.LayoutParams wide = layout.findViewById(id).getLayoutParams();
            assertTrue(wide.width > wide.height);
        }
        ViewGroup.LayoutParams tall = layout.findViewById(R.id.iv_03).getLayoutParams();
        assertTrue(tall.height > tall.width);
    }

    @Test
    public void magicPictureRules() throws Exception {
        MagicPicture magic = new MagicPicture(RuntimeEnvironment.getApplication());
        // Going by these examples: 200x100 gives "-", 100x200 gives "|", and 105x100, a ratio of
        // 1.05, already counts as "0".
        HashMap<String, ArrayList<String>> symboles = magic.getPictureSymbole(new ArrayList<>(Arrays.asList(
                picture("w.png", 200, 100).getPath(), picture("h.png", 100, 200).getPath(), picture("s.png", 105, 100).getPath())));
        assertEquals(Arrays.asList("-", "|", "0"), symboles.get(MagicPicture.SYMBOLE_KEY));
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        map.put(MagicPicture.SYMBOLE_KEY, new ArrayList<>(Arrays.asList("|", "|", "|", "0", "-")));
        // Expected grouping: "|||0-" splits into "|||" and "0-", "-00-|" into "-00-" and "|",
        // while "-" and "0" stay in rows of their own.
        assertEquals(Arrays.asList("|||", "0-"), magic.getLayoutStr(map).get(MagicPicture.SYMBOLE_KEY));
        map.put(MagicPicture.SYMBOLE_KEY, new ArrayList<>(Arrays.asList("-", "0", "0", "-", "|")));
        assertEquals(Arrays.asList("-00-", "|"), magic.getLayoutStr(map).get(MagicPicture.SYMBOLE_KEY));
        map.put(MagicPicture.SYMBOLE_KEY, new ArrayList<>(Arrays.asList("-", "0")));
        assertEquals(Arrays.asList("-", "0"), magic.getLayoutStr(map).get(MagicPicture.SYMBOLE_KEY));
    }
}
