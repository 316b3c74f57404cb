/*
 * Shows a paged list of goods for the current store and lets the user attach one of them to the
 * current picture. loadData fetches a page using the stored token and store id, parses the reply,
 * and posts the list to MyHandler with code 0 or 1; the refresh and load-more callbacks drive it
 * through pageId. Tapping a goods image or title opens its share link in GoodsPreviewActivity.
 * Tapping the check icon sends the picture path and the goods key to the feed image edit endpoint,
 * saves the returned long image on the local picture row, and returns to IndexActivity with a
 * broadcast. Every network result reaches the UI only through MyHandler messages.
 */
package cn.evrolin.tujing.app;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.adapter.GoodsListViewAdapter;
import cn.evrolin.tujing.bean.BaseDataBean;
import cn.evrolin.tujing.bean.DataListBean;
import cn.evrolin.tujing.bean.GoodsBean;
import cn.evrolin.tujing.bean.ItemBean;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.callback.BaseCallBack;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.utils.SharePrefenceUtils;
import cn.evrolin.tujing.utils.ToastUtil;
import cn.evrolin.tujing.view.PullLoadMoreRecyclerView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GoodsListActivity extends BaseActivity implements GoodsListViewAdapter.OnRecyclerViewItemClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {
    private static final String TAG = "==GoodsListActivity";
    private ArrayList<GoodsBean> goodsList ;
    private PullLoadMoreRecyclerView listView;
    private GoodsListViewAdapter adapter ;
    private MyHandler handler ;
    private RelativeLayout loading ;
    /**
     * The picture being edited, taken from the application when the screen opens; its server_id,
     * picpath and id feed the check-icon request and the local update.
     */
    private PicFeedPics curPicData ;
    /**
     * Codes 8 and 9 are kept apart from the 0 and 1 used for list loads, because MyHandler treats
     * any other code as a list result.
     */
    private static final int ERROR = 8 ;
    private static final int SUCCESSED = 9 ;
    /**
     * Last page requested; it is reset to 1 on refresh and raised only when more pages are
     * expected.
     */
    private int pageId = 1 ;
    public static final String action = "evrolin.broadcast.action.selectgoods" ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_list);

        handler = new MyHandler(this) ;
        goodsList = new ArrayList<GoodsBean>() ;


        curPicData = application.getPicData() ;
        loading = (RelativeLayout) findViewById(R.id.loadingpage) ;
        listView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView) ;
        listView.setLinearLayout();
        adapter = new GoodsListViewAdapter(this,goodsList) ;
        listView.setAdapter(adapter);
        listView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        initData() ;
    }

    private void initData() {
        // The first load replaces the list with page 1, and pageId already starts at 1.
        loadData(0,1) ;
    }

    // what: 0 replaces the list, 1 appends to it
    private void loadData(final int what ,int page) {
        OkHttpUtils.get().url("https://project.example/plugins/api/shop/getitems")
                .addParams("token", SharePrefenceUtils.getUtils().readString("token"))
                .addParams("page_num",String.valueOf(page))
                .addParams("shop_id", String.valueOf(application.curStoreId)).build()
                .execute(new BaseCallBack<BaseDataBean>() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure, the exception message becomes the toast text.
                        Log.i(TAG, "E:" + e.toString());
                        Message msg = handler.obtainMessage();
                        msg.obj = e.getMessage();
                        msg.what = ERROR;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(BaseDataBean bean) {

                            // Any code other than "0" is a server error, and its message is shown
                            // as a toast.
                            if (!bean.code.equals("0")) {
                                Message msg = handler.obtainMessage();
                                msg.obj = bean.message;
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                // The data field is itself JSON. It is parsed into a list wrapper,
                                // and that wrapper's list field is parsed again into goods items.
                                DataListBean listBean = JSON.parseObject(bean.data, DataListBean.class);
                                List<GoodsBean> goodsList = JSON.parseArray(listBean.list, GoodsBean.class);
                                Message msg = handler.obtainMessage();
                                msg.obj = goodsList;
                                // The caller's mode is passed through as the message code, which
                                // tells MyHandler whether to replace the list or append to it.
                                msg.what = what ;
                                handler.sendMessage(msg);
                            }
                    }
                });
    }

    @Override
    public void onRefresh() {
       pageId = 1 ;
       loadData(0,pageId) ;
    }

    @Override
    public void onLoadMore() {
        // The page counter advances only while the view still expects more, so pulls past the end
        // send no request.
        if(listView.isHasMore()) {
            pageId++;
            loadData(1, pageId);
        }
    }

    private void showGoodsPreview(String url){
        Intent intent = new Intent(this,GoodsPreviewActivity.class) ;
        intent.putExtra("url",url);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View view, final GoodsBean data, int position) {
        Log.i(TAG, data.toString() + "-" + position);
        switch (view.getId()) {
            case R.id.goodsPic:
                 // Image and title taps both open the goods share link in the preview screen.
                 showGoodsPreview(data.share_url) ;
                break;
            case R.id.checkIcon:
                // The loading overlay is hidden again by MyHandler for every message, whether
                // success or error.
                loading.setVisibility(View.VISIBLE);
                Thread myThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG,"当前server_id："+curPicData.server_id+"---当前封面："+ curPicData.picpath);
                        // The data parameter joins the picture path and the goods third_key with a
                        // vertical bar, giving the form path|key.
                        OkHttpUtils.post().url("https://project.example/plugins/api/feed/feedimgedit")
                                .addParams("token", SharePrefenceUtils.getUtils().readString("token"))
                                .addParams("id", String.valueOf(curPicData.server_id))
                                .addParams("data", curPicData.picpath + "|" + data.third_key)
                                .build().execute(new BaseCallBack<BaseDataBean>() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Message msg = handler.obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onResponse(BaseDataBean bean) {
                                        Message msg = handler.obtainMessage();
                                        if (!bean.code.equals("0")) {
                                            msg.obj = bean.message;
                                            msg.what = ERROR;
                                        } else {
                                            Log.i(TAG, "curPicID:" + curPicData.id);
                                            ItemBean itemBean = JSON.parseObject(bean.data, ItemBean.class);
                                            Log.i(TAG, "longPath:" + itemBean.longimg);
                                            // An empty long image path counts as a failure even
                                            // when the code is "0", and nothing is written
                                            // locally.
                                            if (itemBean.longimg.equals("")) {
                                                msg.obj = "商品图片生成失败";
                                                msg.what = ERROR;
                                            } else {
                                                PicFeedPicsOperator pfpo = new PicFeedPicsOperator();
                                                ContentValues cv = new ContentValues();
                                                cv.put("longpath", itemBean.longimg);
                                                cv.put("flag", "1");
                                                // Stores the returned long image path on the local
                                                // picture row and sets flag to "1"; CropActivity
                                                // creates these rows with flag 0.
                                                pfpo.update("picFeed_pics", cv, "id=?", new String[]{String.valueOf(curPicData.id)});
                                                msg.what = SUCCESSED ;
                                                // The position sent on success is read from the
                                                // application, not from the clicked position in this
                                                // list.
                                                msg.obj = application.curPosition ;
                                                Log.i(TAG,"curPosition:" + application.curPosition);
                                            }
                                        }
                                handler.sendMessage(msg);
                            }
                        });
                    }
                });
                myThread.start();
                break ;
            case R.id.goodsTitle :
                showGoodsPreview(data.share_url) ;
                break ;
        }
    }



    /**
     * Runs on the UI thread's looper, because it is created in onCreate, and holds the activity
     * weakly so that replies arriving after the activity is gone are dropped.
     */
    static class MyHandler extends Handler{

        WeakReference<GoodsListActivity> mActivity ;
        MyHandler(GoodsListActivity activity){
            mActivity = new WeakReference<GoodsListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GoodsListActivity theActivity = mActivity.get() ;
            if (theActivity == null) {
                return;
            }
            if (null != theActivity.loading) {
                theActivity.loading.setVisibility(View.GONE);
            }

            if (msg.what == ERROR) {
                ToastUtil.showToast(theActivity, (String) msg.obj);
            }else  if(msg.what == SUCCESSED) {
                    // On success, this screen finishes, IndexActivity is started, and the position
                    // is broadcast under "pos" with the selectgoods action.
                    theActivity.application.finishActivity(theActivity);
                    Intent intent = new Intent(theActivity, IndexActivity.class);
                    theActivity.startActivity(intent);
                    Intent intentBroad = new Intent("evrolin.broadcast.action.selectgoods");
                    intentBroad.putExtra("pos", ((Integer) msg.obj).intValue());
                    theActivity.sendBroadcast(intentBroad);
            }else {
                ArrayList<GoodsBean> result = (ArrayList<GoodsBean>) msg.obj;
                // A null list turns off load-more and stops the pull indicator, and the items
                // already shown are kept.
                if(result == null){
                    theActivity.listView.setHasMore(false);
                    theActivity.listView.setPullLoadMoreCompleted();
                }else {
                    // Code 0 clears the current items before adding the new ones, while code 1
                    // only appends them; both stop the pull indicator first.
                    switch (msg.what) {
                        case 0:
                            theActivity.listView.setPullLoadMoreCompleted();
                            theActivity.goodsList.clear();
                            theActivity.goodsList.addAll(result);
                            break;
                        case 1:
                            theActivity.listView.setPullLoadMoreCompleted();
                            theActivity.goodsList.addAll(result);
                            break;
                    }
                    // Any non-null result, even an empty one, leaves load-more enabled and
                    // refreshes the adapter.
                    theActivity.listView.setHasMore(true);
                    theActivity.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
