/*
 * Tests the seed feed's share sheet. Entry 0 saves the feed's pictures into the public DCIM/Camera
 * folder, hands each file to the media scanner and then opens DownloadedActivity. Entry 1 sends
 * the pictures and text to a timeline screen of a messaging app, and a toast reports success, a
 * missing app or a failed download. One test shows the "string(0)" long-path marker counting as no
 * long picture; another checks WaitActivity's chooser.
 */
package cn.evrolin.tujing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.evrolin.tujing.AppTestBase;
import cn.evrolin.tujing.R;
import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.view.ListGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class DownloadShareTest extends AppTestBase {

    /**
     * Depth-first search for the first AbsListView under the view; null when there is none.
     */
    static AbsListView find(View view) {
        if (view instanceof AbsListView) return (AbsListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the entry of the seed feed's share sheet. */
    static void share(IndexActivity list, int entry) throws Exception {
        // When no user is logged in, row 0 of the list is the seed feed.
        FeedSyncTest.row(list, 0).findViewById(R.id.action_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AbsListView items = find(sheet.getWindow().getDecorView());
        // Clicks the entry as a tap would, with its view, position and id; the entry's child must
        // already be laid out.
        items.performItemClick(items.getChildAt(entry), entry, items.getAdapter().getItemId(entry));
    }

    @Test
    public void downloadCopiesTheFeedIntoTheCameraFolder() throws Exception {
        sdCard();
        // mkdirs first, since the pictures are written into this folder.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        IndexActivity list = startList();
        share(list, 0);
        // Files are named 1_0.png to 1_10.png; the wait is for the highest number, with 60 s
        // allowed for downloads.
        waitFor(() -> new File(camera, "1_10.png").exists(), 60);
        // DownloadedActivity is asked for once the download is done.
        DownloadedActivity downloaded = next(list);
        assertEquals("图径小助手", ((TextView) downloaded.findViewById(R.id.user_name)).getText().toString());
        assertEquals(list.getString(R.string.example_desc), ((TextView) downloaded.findViewById(R.id.title)).getText().toString());
        // Both grids list the feed's nine pictures.
        assertEquals(9, ((ListGridView) downloaded.findViewById(R.id.gridview_preview)).getAdapter().getCount());
        assertEquals(9, ((ListGridView) downloaded.findViewById(R.id.gridview_img)).getAdapter().getCount());
        for (int n = 0; n <= 10; n++) {
            File file = new File(camera, "1_" + n + ".png");
            assertTrue(file.getName(), file.length() > 0);
            // Every saved file, all eleven, must also have been handed to the media scanner.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        }
        // a long picture is three times taller than its piece (stubs/server placeholders)
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        // With bounds only, decodeFile reads just the width and height and leaves the pixels
        // undecoded.
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(new File(camera, "1_1.png").getPath(), size);
        assertEquals(size.outWidth * 3, size.outHeight);
    }

    @Test
    public void shareToMomentsCarriesThePicturesAndText() throws Exception {
        IndexActivity list = startList();
        // Takes the screen the list asked for on start, so the next nextIntent returns the share
        // intent.
        nextIntent(list);
        share(list, 1);
        // The success toast text; the download may take up to 60 s.
        waitFor(() -> "已连接到朋友圈，点发送即可".equals(lastToast()), 60);
        Intent wechat = nextIntent(list);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", wechat.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, wechat.getAction());
        // One stream URI per picture, nine, with the feed text under the "Kdescription" extra.
        assertEquals(9, wechat.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(list.getString(R.string.example_desc), wechat.getStringExtra("Kdescription"));

        // With activity checking on, starting a screen that no installed app provides fails, so
        // the share shows the install-the-app toast; checking is turned off afterwards.
        shadowOf(list.getApplication()).checkActivities(true);
        share(list, 1);
        waitFor(() -> "分享需要先安装微信客户端".equals(lastToast()), 60);
        shadowOf(list.getApplication()).checkActivities(false);

        ContentValues missing = new ContentValues();
        missing.put("longpath", "http://images.photoapp.example/missing.png");
        // The long picture of picture 1 now points at an address that does not exist, so the
        // download fails and the failure toast shows.
        new PicFeedPicsOperator().update("picFeed_pics", missing, "pid=?", new String[]{"1"});
        share(list, 1);
        waitFor(() -> "分享失败".equals(lastToast()), 30);
    }

    @Test
    public void theServersEmptyMarkerMeansNoLongPicture() throws Exception {
        sdCard();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        IndexActivity list = startList();
        nextIntent(list);
        ContentValues none = new ContentValues();
        // "string(0)" stored as the long path must count as no long picture.
        none.put("longpath", "string(0)");
        new PicFeedPicsOperator().update("picFeed_pics", none, "pid=?", new String[]{"1"});
        share(list, 0);
        waitFor(() -> new File(camera, "1_10.png").exists(), 60);
        // Picture 1 is still saved, just without a long version.
        assertTrue(new File(camera, "1_1.png").length() > 0);
        // Takes DownloadedActivity's intent so that nextIntent below returns the share intent.
        awaitIntent(list);
        share(list, 1);
        waitFor(() -> "已连接到朋友圈，点发送即可".equals(lastToast()), 60);
        assertEquals(9, nextIntent(list).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void waitActivitySharesTheLastPictureWithTheText() throws Exception {
        PicFeed feed = new PicFeed();
        feed.content = "一起去看海";
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png"));
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class,
                new Intent().putExtra("data", feed).putExtra("newpaths", paths)).setup().get();
        // WaitActivity starts the chooser during setup.
        Intent chooser = shadowOf(wait).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("一起去看海", send.getStringExtra(Intent.EXTRA_TEXT));
        // Only the last path is sent, as the single stream.
        assertEquals(Uri.fromFile(new File("/sdcard/c.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(wait.isFinishing());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList("/sdcard/a.png", "/sdcard/b.png")));
        // Exactly two paths reach the scanner: the first two, and not the shared last one.
        assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());
    }
}
