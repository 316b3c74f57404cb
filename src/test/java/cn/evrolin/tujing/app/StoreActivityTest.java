/*
 * Robolectric tests for the shops screen reached through the preview's replace popup. They cover
 * the empty, filled and offline shop lists, deleting a shop by swiping, adding one through the
 * authorisation web page and its JavaScript bridge, and paging goods before attaching one to a
 * picture. Shops are set up on the test backend with authorise and admin calls. Each flow is read
 * back from the views and from the picture rows stored for the feed.
 */
package cn.evrolin.tujing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.evrolin.tujing.AppTestBase;
import cn.evrolin.tujing.R;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.view.SwipeListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

public class StoreActivityTest extends AppTestBase {

    /** The shops screen, opened from the preview's shop entry for the first picture of the list's first feed. */
    static StoreActivity store(IndexActivity list) throws Exception {
        PreviewActivity preview = PreviewActivityTest.preview(list, 0, 0);
        preview.findViewById(R.id.action_replace).performClick();
        PreviewActivityTest.popup().getContentView().findViewById(R.id.action_shop).performClick();
        StoreActivity store = next(preview);
        // The screen hides its loading page once the shop request has finished.
        waitFor(() -> store.findViewById(R.id.loadingpage).getVisibility() == View.GONE);
        return store;
    }

    static SwipeListView shops(Activity store) {
        return store.findViewById(R.id.listview);
    }

    /** Authorises a shop of the type through its platform's page, as the WebView does. */
    static void authorise(String token, String type) throws Exception {
        // Any type other than "youzan" takes the other platform's path, which is why the swipe
        // test passes "vd".
        call("https://project.example/plugins/api/" + (type.equals("youzan") ? "youzan" : "vdian") + "/index?token=" + token);
    }

    static void swipeLeft(SwipeListView list, View row) {
        // Simulates a left swipe across the row's vertical middle: down near the right edge, moves
        // of 100 and then 300 pixels, and up, 50 ms apart.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 300, y, 0));
    }

    @Test
    public void shopsListAndAnEmptyOrOfflineScreen() throws Exception {
        String token = loggedIn();
        IndexActivity list = FeedSyncTest.pushedFeed();
        StoreActivity empty = store(list);
        // With no shops the add layout shows, and the application keeps position 0 and the picture
        // whose pid is the feed id.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.add_layout).getVisibility());
        assertEquals(0, empty.application.curPosition);
        assertEquals(list.adapter.getDataList().get(0).id, empty.application.getPicData().pid);

        // One authorised platform shop plus a shop added through the admin endpoint gives two
        // rows.
        authorise(token, "youzan");
        call("http://project.example/admin/shop", "token", token, "type", "shop", "shopname", "自营店");
        StoreActivity store = store(list);
        waitFor(() -> shops(store).getChildCount() == 2);
        assertEquals(View.GONE, store.findViewById(R.id.add_layout).getVisibility());
        assertTrue(texts(shops(store)).toString().contains("自营店"));

        // Removing the active network through the list's connectivity service makes a new shops
        // screen show the offline text.
        shadowOf((ConnectivityManager) list.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StoreActivity offline = Robolectric.buildActivity(StoreActivity.class).setup().get();
        assertTrue(texts(offline.getWindow().getDecorView()).contains("网络异常，请连接网络后再试"));
    }

    @Test
    public void swipeDeleteAsksAndRemovesTheShop() throws Exception {
        String token = loggedIn();
        authorise(token, "vd");
        call("http://project.example/admin/shop", "token", token, "type", "shop", "shopname", "自营店");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        waitFor(() -> shops(store).getChildCount() == 2);
        SwipeListView shops = shops(store);
        View own = shops.getChildAt(1);
        swipeLeft(shops, own);
        // A swipe opens the row by exactly the width of its right-hand view.
        assertEquals(shops.getRightViewWidth(), own.getScrollX());
        own.findViewById(R.id.action_delete).performClick();
        // The shop added through the admin endpoint can't be deleted here; the dialog only says
        // so.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("无法从客户端删除"));

        View vd = shops.getChildAt(0);
        swipeLeft(shops, vd);
        // Opening another row closes the one opened before.
        assertEquals(0, own.getScrollX());
        vd.findViewById(R.id.action_delete).performClick();
        assertEquals("是否取消店铺授权？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming removes the authorisation, leaving one row locally and a total of 1 on the
        // server.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shops.getAdapter().getCount() == 1);
        assertTrue(FeedSyncTest.data(call("https://shop-api.example/plugins/api/shop/list?token=" + token)).contains("\"total\":1"));
    }

    @Test
    public void addAShopThroughItsPlatformsPage() throws Exception {
        String token = loggedIn();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        waitFor(() -> store.findViewById(R.id.add_layout).getVisibility() == View.VISIBLE);
        store.findViewById(R.id.action_add_store).performClick();
        AddStoreActivity add = next(store);
        add.findViewById(R.id.readme).performClick();
        assertEquals("搜啊！\n我又不是它们的托儿！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        add.findViewById(R.id.action_youzan).performClick();
        // The platform button passes its type, and AuthActivity loads that platform's page with
        // the token.
        Intent intent = nextIntent(add);
        assertEquals("youzan", intent.getStringExtra("type"));
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        String url = shadowOf((WebView) auth.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://project.example/plugins/api/youzan/index?token=" + token, url);
        String page = call(url);
        // Takes the first argument of the page's callNative(..., true) call, the message the page
        // itself would send.
        String message = page.replaceAll("(?s).*callNative\\(\"([^\"]*)\", true\\).*", "$1");
        Object bridge = shadowOf((WebView) auth.findViewById(R.id.webview)).getJavascriptInterface("Authorization");
        Method callNative = bridge.getClass().getMethod("callNative", String.class, boolean.class);
        callNative.setAccessible(true);
        // Calls the bridge as the page's script would: the message is toasted, authorisation
        // finishes and the shops screen reloads with one shop.
        callNative.invoke(bridge, message, true);
        assertEquals(message, lastToast());
        assertTrue(auth.isFinishing());
        waitFor(() -> shops(store).getChildCount() == 1);
        assertTrue(texts(shops(store)).get(0).startsWith("有赞店铺"));
    }

    @Test
    public void goodsPagesPreviewAndAttachToThePicture() throws Exception {
        String token = loggedIn();
        authorise(token, "youzan");
        IndexActivity list = FeedSyncTest.pushedFeed();
        StoreActivity store = store(list);
        waitFor(() -> shops(store).getChildCount() == 1);
        shops(store).performItemClick(shops(store).getChildAt(0), 0, 0);
        GoodsListActivity goods = next(store);
        ViewGroup swipe = (ViewGroup) ((ViewGroup) goods.findViewById(R.id.pullLoadMoreRecyclerView)).getChildAt(0);
        RecyclerView recycler = null;
        // The recycler sits among the children of the refresh container, found as in
        // IndexActivityTest.
        for (int i = 0; i < swipe.getChildCount(); i++) if (swipe.getChildAt(i) instanceof RecyclerView) recycler = (RecyclerView) swipe.getChildAt(i);
        RecyclerView items = recycler;
        waitFor(() -> items.getAdapter().getItemCount() == 10);
        // Both scrolls to the end wait for 12 rows, so a load past the last page adds nothing; the
        // sleep lets the load start first.
        for (int page = 0; page < 2; page++) {
            items.scrollToPosition(items.getAdapter().getItemCount() - 1);
            items.scrollBy(0, 100000);
            Thread.sleep(300);
            waitFor(() -> items.getAdapter().getItemCount() == 12);
        }
        // a pull to refresh starts the pages again
        goods.onRefresh();
        waitFor(() -> items.getAdapter().getItemCount() == 10);
        items.scrollToPosition(0);
        waitFor(() -> items.getLayoutManager().findViewByPosition(0) != null);
        items.scrollBy(0, 100000);
        waitFor(() -> items.getAdapter().getItemCount() == 12);
        items.scrollToPosition(11);
        waitFor(() -> items.getLayoutManager().findViewByPosition(11) != null);
        // The check on item 11 fails to make the goods picture, which only toasts.
        items.getLayoutManager().findViewByPosition(11).findViewById(R.id.checkIcon).performClick();
        waitFor(() -> "商品图片生成失败".equals(lastToast()));
        items.scrollToPosition(0);
        waitFor(() -> items.getLayoutManager().findViewByPosition(0) != null);
        View first = items.getLayoutManager().findViewByPosition(0);
        assertEquals("帆布托特包", ((TextView) first.findViewById(R.id.goodsTitle)).getText().toString());
        // Tapping a title opens a goods preview with the item's url, which its WebView loads.
        first.findViewById(R.id.goodsTitle).performClick();
        Intent page = nextIntent(goods);
        assertEquals("http://project.example/goods/g1001", page.getStringExtra("url"));
        GoodsPreviewActivity preview = Robolectric.buildActivity(GoodsPreviewActivity.class, page).setup().get();
        assertEquals("http://project.example/goods/g1001", shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl());

        // Checking the first item attaches its long picture to the feed's first picture (flag 1),
        // finishes the goods list and returns to the list.
        first.findViewById(R.id.checkIcon).performClick();
        waitFor(goods::isFinishing);
        PicFeedPics picture = FeedSyncTest.pics(list.adapter.getDataList().get(0).id).get(0);
        assertEquals("http://images.photoapp.example/goods/g1001_long.png", picture.longpath);
        assertEquals(1, picture.flag);
        assertEquals(IndexActivity.class.getName(), nextIntent(goods).getComponent().getClassName());
    }
}
