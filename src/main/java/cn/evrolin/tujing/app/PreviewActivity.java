/*
 * Shows the pictures stored for one pid in a swipeable pager and lets the user delete or replace
 * the current one. onCreate reads pid and position from the Intent, binds an empty list to the
 * adapter and calls loadData. loadData queries the picFeed_pics table on a worker thread and hands
 * the rows to MyHandler with LOAD. Page changes keep curPos, curData, the counter and the buttons
 * in step. Deleting posts to the server, clears the local row and, through SUCCESS, opens
 * IndexActivity and broadcasts the position; replacing opens another screen with the current
 * picture. Worker threads reach the UI only through MyHandler messages.
 */
package cn.evrolin.tujing.app;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.adapter.ImageViewPagerAdapter;
import cn.evrolin.tujing.bean.BaseDataBean;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.callback.BaseCallBack;
import cn.evrolin.tujing.callback.PopupWindowListener;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.receiver.ConnectionReceiver;
import cn.evrolin.tujing.utils.SharePrefenceUtils;
import cn.evrolin.tujing.utils.ToastUtil;
import cn.evrolin.tujing.utils.Util;
import cn.evrolin.tujing.view.HackyViewPager;

import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    ImageViewPagerAdapter adapter;
    HackyViewPager pager;
    RelativeLayout loading;
    ImageView close;
    TextView actionDelete;
    TextView actionReplace;
    TextView tips;
    /**
     * Shared by the adapter and the page listener; it is refilled only in MyHandler's LOAD case,
     * after which the adapter is notified.
     */
    private ArrayList<PicFeedPics> list;
    private static final String TAG = "==perviewActivity";
    private MyHandler handler;
    private static final int LOAD = 1;
    private static final int SUCCESS = 2;
    private static final int ERROR = 3;
    /**
     * 0 when the Intent has no pid. A value of 1 hides delete and replace, and only values above 1
     * switch the buttons on each page change.
     */
    private int pid=0;
    /**
     * Start page requested by the Intent, applied once LOAD arrives; curPos then follows the
     * pager.
     */
    private int pos=0;
    private int curPos=0;
    /**
     * Picture on the current page. It is set in LOAD and on each page change, and read by delete
     * and replace.
     */
    private PicFeedPics curData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        handler=new MyHandler(this);
        Intent intent=getIntent();
        pid=intent.getIntExtra("pid",0);
        pos=intent.getIntExtra("position",0);

        Log.i(TAG,"当前pos:"+pos);

        tips= (TextView) this.findViewById(R.id.pager_tips);
        close= (ImageView) this.findViewById(R.id.action_close);
        actionDelete= (TextView) this.findViewById(R.id.action_delete);
        actionReplace= (TextView) this.findViewById(R.id.action_replace);

        close.setOnClickListener(this);

        if (pid==1){
            actionDelete.setVisibility(View.GONE);
            actionReplace.setVisibility(View.GONE);
        }else {
            actionDelete.setOnClickListener(this);
            actionReplace.setOnClickListener(this);
        }


        loading= (RelativeLayout) this.findViewById(R.id.loadingpage);

        pager= (HackyViewPager) this.findViewById(R.id.pager);
        list=new ArrayList<>();
        // The adapter gets the same list instance that LOAD later refills, so notifyDataSetChanged
        // is enough to show the rows.
        adapter=new ImageViewPagerAdapter(getSupportFragmentManager(),list);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG,"curPos:"+position);
                curPos=position;
                // position is zero-based, so page index 2 of 5 rows shows "3/5".
                tips.setText((position+1)+"/"+list.size());

                curData=list.get(position);
                if (pid>1){
                    // An empty longpath marks a slot with no picture: delete is hidden and replace
                    // shows the add label. Otherwise both are restored, because the same buttons
                    // serve every page.
                    if (curData.longpath.isEmpty()){
                        actionDelete.setVisibility(View.GONE);
                        actionReplace.setText(getString(R.string.action_addgoods));
                    }else {
                        actionDelete.setVisibility(View.VISIBLE);
                        actionReplace.setText(getString(R.string.action_replace));
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        loadData();

    }

    private void loadData(){
        loading.setVisibility(View.VISIBLE);
        // The database query runs off the main thread, and its result reaches the UI only through
        // handler, whose message handling also hides loading.
        new Thread(new Runnable() {
            @Override
            public void run() {

                PicFeedPicsOperator picFeedPicsOperator=new PicFeedPicsOperator();
                // Selects the rows for this pid; the only selection argument is pid as a string.
                ArrayList<PicFeedPics> picItems=picFeedPicsOperator.getList("picFeed_pics",new String[]{String.valueOf(pid)});

                Message msg=handler.obtainMessage();
                msg.obj=picItems;
                msg.what=LOAD;
                handler.sendMessage(msg);


            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.action_close:
                application.finishActivity(this);
                break;
            case R.id.action_delete:

                new AlertDialog.Builder(this)
                        .setTitle("确认删除图片")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Log.i(TAG,"当前id："+curData.id+"--当前ServerId:"+curData.server_id);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server picture is identified by server_id and the
                                        // local row by id. Both are read from curData when the
                                        // code runs, so they follow whichever page is shown at
                                        // that moment.
                                        OkHttpUtils.post().url("https://project.api.example/plugins/api/feed/feedimgdel")
                                                .addParams("token", SharePrefenceUtils.getUtils().readString("token"))
                                                .addParams("id", String.valueOf(curData.server_id)).
                                                build().execute(new BaseCallBack<BaseDataBean>() {
                                            @Override
                                            public void onError(Call call, Exception e) {

                                                Message msg=handler.obtainMessage();
                                                msg.obj=e.getMessage();
                                                msg.what=ERROR;
                                                handler.sendMessage(msg);
                                            }

                                            @Override
                                            public void onResponse(BaseDataBean bean) {
                                                // A code of "0" counts as success. The local row is
                                                // reset to an empty longpath and flag 0, the same
                                                // state the pager treats as an empty slot. SUCCESS
                                                // is sent only when at least one row was updated;
                                                // otherwise nothing is reported.
                                                if (bean.code.equals("0")){

                                                    PicFeedPicsOperator picFeedPicsOperator=new PicFeedPicsOperator();
                                                    ContentValues cv=new ContentValues();
                                                    cv.put("longpath","");
                                                    cv.put("flag","0");
                                                    int result=picFeedPicsOperator.update("picFeed_pics",cv,"id=?",new String[]{String.valueOf(curData.id)});
                                                    if (result>0){
                                                        handler.sendEmptyMessage(SUCCESS);
                                                    }

                                                }else {
                                                    // Any other code reaches the user as a toast of the
                                                    // server's message through ERROR.
                                                    Message msg=handler.obtainMessage();
                                                    msg.obj=bean.message;
                                                    msg.what=ERROR;
                                                    handler.sendMessage(msg);
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton("取消", null).show();
                break;

            case R.id.action_replace:
                Log.i(TAG,"curpos:"+curPos);
                // The network check runs before any popup item is acted on, and the popup stays
                // open while there is no network.
                Util.showPopupWindow(PreviewActivity.this, view, R.layout.popup_make_menu, new int[]{R.id.action_longpic, R.id.action_shop, R.id.action_cancel}, new PopupWindowListener() {
                    @Override
                    public void onPopupItemClick(PopupWindow obj, int id) {
                        if (!ConnectionReceiver.isNetworkAvailable(PreviewActivity.this)){
                            ToastUtil.showToast(PreviewActivity.this,"网络异常，请先连接网络~");
                        }else{
                            // longpic opens FreedomActivity and shop opens StoreActivity; either
                            // one receives the current picture as picData and its page index as
                            // pos.
                            Class cls=null;
                            switch (id){
                                case R.id.action_longpic:
                                    cls = FreedomActivity.class;
                                    break;
                                case R.id.action_shop:
                                    cls = StoreActivity.class;
                                    break;
                            }
                            Intent intent=new Intent(PreviewActivity.this,cls);
                            intent.putExtra("picData",curData);
                            intent.putExtra("pos",curPos);

                            startActivity(intent);
                            obj.dismiss();
                        }
                    }
                });
                break;
        }

    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished
     * PreviewActivity reachable; it reads and writes the activity's fields directly.
     */
    static class MyHandler extends Handler{

        WeakReference<PreviewActivity> mActivity;
        MyHandler(PreviewActivity activity){
            mActivity=new WeakReference<PreviewActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {

            final PreviewActivity theActivity=mActivity.get();
            // 页面已被回收时不再处理
            if (theActivity==null){
                return;
            }
            // loading is hidden for every message kind, before the switch.
            theActivity.loading.setVisibility(View.GONE);
            switch (msg.what){
                case LOAD:
                    ArrayList<PicFeedPics> pics=(ArrayList)msg.obj;
                    theActivity.list.clear();
                    theActivity.list.addAll(pics);
                    // The counter starts at 1. When setCurrentItem below moves to a later page,
                    // onPageSelected fires and rewrites it; for example pos 3 with 5 rows ends as
                    // "4/5".
                    theActivity.tips.setText(1+"/"+pics.size());

                    // Both branches index into the list, so they need at least one row and a pos
                    // that is smaller than the row count.
                    if (theActivity.pos>0){
                        Log.i(TAG,"pos大于0＝"+theActivity.pos);
                        theActivity.curPos=theActivity.pos;
                        theActivity.curData=theActivity.list.get(theActivity.pos);

                    }else {
                        theActivity.curPos=0;
                        theActivity.curData=pics.get(0);
                    }

                    // Only the empty case is handled here; a non-empty first picture keeps the
                    // buttons as the layout set them.
                    if (theActivity.curData.longpath.isEmpty()){
                        theActivity.actionDelete.setVisibility(View.GONE);
                        theActivity.actionReplace.setText(theActivity.getString(R.string.action_addgoods));
                    }


                    theActivity.adapter.notifyDataSetChanged();
                    theActivity.pager.setCurrentItem(theActivity.pos);
                    break;
                case ERROR:
                    ToastUtil.showToast(theActivity, (String) msg.obj);
                    break;
                case SUCCESS:

                    // After a delete, the preview is closed and IndexActivity is started; the
                    // broadcast carries the deleted picture's page index under pos.
                    theActivity.application.finishActivity(theActivity);
                    Intent intent=new Intent(theActivity,IndexActivity.class);
                    theActivity.startActivity(intent);

                    Intent intentBroad=new Intent("evrolin.broadcast.action.selectgoods");
                    intentBroad.putExtra("pos",theActivity.curPos);
                    theActivity.sendBroadcast(intentBroad);
                    break;
            }

        }
    }
}
