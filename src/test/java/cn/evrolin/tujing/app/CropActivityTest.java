/*
 * Tests the crop flow: a picture from the camera or the gallery reaches CropActivity, its layout
 * buttons pick the grid shape, and saving cuts the picture into pieces stored as a new feed at the
 * top of the list. photo and newFeed are shared helpers that FeedSyncTest also calls to make
 * feeds. The tests read the app's database through its operator classes.
 */
package cn.evrolin.tujing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import cn.evrolin.tujing.AppTestBase;
import cn.evrolin.tujing.R;
import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.service.SyncIntentService;
import cn.evrolin.tujing.utils.Constants;
import cn.evrolin.tujing.utils.ImagePiece;
import cn.evrolin.tujing.utils.ImageUtil;
import cn.evrolin.tujing.view.ImageCropView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CropActivityTest extends AppTestBase {

    /** A photo as the camera leaves it. */
    public static File photo(String name) throws Exception {
        // A 900 by 600 bitmap, a 3:2 frame in a single colour, written as lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** From the list's camera to the new feed saved in the given grid; returns the list. */
    public static IndexActivity newFeed(int layoutId) throws Exception {
        // External storage is marked mounted before any screen starts.
        sdCard();
        IndexActivity list = startList();
        shadowOf(list).clickMenuItem(R.id.action_add);
        // nextIntent skips intents with no component, so this is the camera screen the add action
        // asked for.
        Intent camera = nextIntent(list);
        assertEquals("ly.img.android.ui.activities.CameraActivity", camera.getComponent().getClassName());
        // Feeds the camera's result back to the list with the photo's path under
        // RESULT_IMAGE_PATH, as the camera screen would.
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_IMAGE_PATH", photo("photo.png").getPath()));
        // Builds whichever screen the list asked for next; the crop screen is expected.
        CropActivity crop = next(list);
        crop.findViewById(layoutId).performClick();
        shadowOf(crop).clickMenuItem(R.id.action_save);
        waitFor(crop::isFinishing);
        // The wait ends only once the first row's id is above 1, so a row with id 1 at the top
        // does not pass for the new feed.
        waitFor(() -> list.adapter.getItemCount() > 0 && list.adapter.getDataList().get(0).id > 1);
        return list;
    }

    @Test
    public void photoBecomesANewFeedFirstInTheList() throws Exception {
        loggedIn();
        // Seconds, the unit of last_updated; the feed must be stamped within 10 s of this.
        long now = System.currentTimeMillis() / 1000;
        IndexActivity list = newFeed(R.id.layout_9);
        PicFeed feed = list.adapter.getDataList().get(0);
        assertTrue(Math.abs(Long.parseLong(feed.last_updated) - now) < 10);
        ArrayList<PicFeedPics> pics = new PicFeedPicsOperator().getList("picFeed_pics", new String[]{String.valueOf(feed.id)});
        // The nine-cell layout gives nine pieces, stored in order_num 0 to 8 as files under
        // PHOTO_PATH.
        assertEquals(9, pics.size());
        for (int i = 0; i < 9; i++) {
            assertEquals(i, pics.get(i).order_num);
            assertTrue(pics.get(i).picpath.startsWith(Constants.PHOTO_PATH) && new File(pics.get(i).picpath).exists());
        }
        GridView grid = IndexActivityTest.recycler(list).getLayoutManager().findViewByPosition(0).findViewById(R.id.gv_listView_main_gridView);
        assertEquals(9, grid.getAdapter().getCount());
        // The first row's texts must include the relative-time label for a feed only seconds old.
        assertTrue(texts(IndexActivityTest.recycler(list).getLayoutManager().findViewByPosition(0)).toString().contains("秒前"));
        // Saving also queued a start of the sync service; peek leaves that start in the queue.
        assertEquals(SyncIntentService.class.getName(), shadowOf(list.getApplication()).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void layoutButtonsSwitchTheFrame() throws Exception {
        // Built directly with the "image" extra, without going through the list.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("image", photo("frame.png").getPath())).setup().get();
        ImageCropView view = crop.findViewById(R.id.image);
        // Each entry holds a button id, then columns, then rows; the crop's width over height must
        // equal columns over rows, for example 3 over 2 gives 1.5 for layout_6.
        int[][] shapes = {{R.id.layout_3, 3, 1}, {R.id.layout_4, 2, 2}, {R.id.layout_6, 3, 2}, {R.id.layout_9, 3, 3}};
        for (int[] shape : shapes) {
            crop.findViewById(shape[0]).performClick();
            // The chosen button is fully opaque and every other one half transparent, compared
            // exactly.
            for (int[] other : shapes) assertEquals(other == shape ? 1f : 0.5f, crop.findViewById(other[0]).getAlpha(), 0f);
            Bitmap cropped = view.getCroppedImage();
            // The 0.02 tolerance absorbs rounding of the crop's pixel size.
            assertEquals((double) shape[1] / shape[2], (double) cropped.getWidth() / cropped.getHeight(), 0.02);
        }
    }

    @Test
    public void splitCutsReadingOrderPieces() {
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        // Cells of 30 px: red is the column times 100 and green the row times 100, so each cell
        // has its own colour.
        for (int x = 0; x < 90; x++) for (int y = 0; y < 60; y++) bitmap.setPixel(x, y, Color.rgb(x / 30 * 100, y / 30 * 100, 0));
        // Three columns by two rows of a 90 by 60 bitmap gives six 30 px squares.
        List<ImagePiece> pieces = ImageUtil.split(bitmap, 3, 2);
        assertEquals(6, pieces.size());
        for (int i = 0; i < 6; i++) {
            ImagePiece piece = pieces.get(i);
            assertEquals(i, piece.index);
            assertEquals(30, piece.bitmap.getWidth());
            assertEquals(30, piece.bitmap.getHeight());
            // Piece i comes from column i % 3 and row i / 3, reading row by row: piece 4 is column
            // 1, row 1, so rgb(100, 100, 0) at its centre.
            assertEquals(Color.rgb(i % 3 * 100, i / 3 * 100, 0), piece.bitmap.getPixel(15, 15));
        }
    }

    @Test
    public void galleryPictureOpensTheCrop() throws Exception {
        IndexActivity list = startList();
        // Takes the first app screen the list asked for on start, so awaitIntent below returns the
        // crop request.
        nextIntent(list);
        list.getImageFromAlbum();
        // The for-result record is needed so receiveResult can match the gallery's answer to its
        // request.
        Intent gallery = shadowOf(list).getNextStartedActivityForResult().intent;
        byte[] picture = Files.readAllBytes(photo("gallery.png").toPath());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns the PNG's bytes when the list opens this content
        // URI.
        shadowOf(list.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(list).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = awaitIntent(list);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The list copies the picked stream to a file whose path goes in "image"; its bytes must
        // equal the PNG's.
        assertTrue(java.util.Arrays.equals(picture, Files.readAllBytes(new File(crop.getStringExtra("image")).toPath())));
    }
}
