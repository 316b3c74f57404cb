/*
 * Shows the signed-in user's picture feeds as a paged list read from the local picFeed table, and
 * drives the screens that create, edit, share and download those feeds. Reloads take one of three
 * paths in loadData: a pull sync, a background page load, or a synchronous reload. Background
 * results come back through MyHandler, which hides the loading overlay and then updates the
 * adapter or opens the next screen. A single BroadcastReceiver reacts to crop, edit, login and
 * selection events by reloading rows and starting push syncs. Camera and gallery picks both end in
 * CropActivity.
 */
package cn.evrolin.tujing.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.evrolin.tujing.R;
import cn.evrolin.tujing.adapter.MainListViewAdapter;
import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.bean.UserInfo;
import cn.evrolin.tujing.db.PicFeedOperator;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.provider.InternalStorageContentProvider;
import cn.evrolin.tujing.receiver.ConnectionReceiver;
import cn.evrolin.tujing.service.DownloadThread;
import cn.evrolin.tujing.utils.BitmapLoadUtils;
import cn.evrolin.tujing.utils.Constants;
import cn.evrolin.tujing.utils.FileUtil;
import cn.evrolin.tujing.utils.ImageLoaderUtil;
import cn.evrolin.tujing.utils.SharePrefenceUtils;
import cn.evrolin.tujing.utils.SyncUtil;
import cn.evrolin.tujing.utils.ToastUtil;
import cn.evrolin.tujing.utils.Upgrade;
import cn.evrolin.tujing.view.PullLoadMoreRecyclerView;
import cn.sharesdk.framework.Platform;

import com.cocosw.bottomsheet.BottomSheet;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.img.android.ui.activities.CameraPreviewIntent;
import ly.img.android.ui.activities.ImgLyIntent;
import ly.img.android.ui.activities.PhotoEditorIntent;
import ly.img.android.ui.utilities.PermissionRequest;

/**
 * Acts as its own row-click, pull/load-more and permission-response listener, so list gestures and
 * permission results arrive as callbacks on this activity.
 */
public class IndexActivity extends BaseActivity implements MainListViewAdapter.OnRecyclerViewItemClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener, PermissionRequest.Response {

    /**
     * Request codes for startActivityForResult; the img.ly camera in the menu and
     * getImageFromCamera both use SELECT_CAMERA, so both results reach the same branch of
     * onActivityResult.
     */
    private static final int SELECT_CAMERA = 111;
    private static final int SELECT_GALLERY = 110;
    /**
     * Message codes for MyHandler; they sit above 1 so they never clash with the loadData modes 0
     * and 1, which are also sent as msg.what.
     */
    private static final int DOWNLOAD_PHOTO=112, ERROR=115,LOAD_GALLERY=114;
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10 ;                   //获取存储权限标记码
    public static final String TAG = "==IndexActivity";
    private final String PAGENAME="index";
    Context mContext;
    private MyHandler handler=null;
    private ArrayList<PicFeed> picList = new ArrayList<>();
    private PicFeedOperator picFeedOperator=null;
    private RelativeLayout loading;
    private TextView loadingText;
    /**
     * Static so the static requestPermission can reach a context; it is only set in onCreate, so
     * requestPermission must not run before that.
     */
    private static Activity activity;
    public MainListViewAdapter adapter;
    private PullLoadMoreRecyclerView lstv;
    /**
     * Page number for load-more; doOnRefresh resets it to 1 and doOnLoad pre-increments it, so the
     * first load-more asks for page 2.
     */
    private int pageId=1;
    private final static int SHARE_TO_WEIBO=113;
    /**
     * Time of the last back press that showed the exit toast; compared in onKeyDown.
     */
    private long exitTime;
    ProgressDialog dialog;
    /**
     * Capture target for getImageFromCamera, chosen once by createTempFile in onCreate.
     */
    private File mFileTemp;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Same string as one of the filters in initReceiver; receiving it only starts a push sync.
     */
    public static final String action = "evrolin.broadcast.action.index";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLogoShow();
        setContentView(R.layout.index);
        handler=new MyHandler(this);
        mContext=this;
        activity=this;
        picFeedOperator = new PicFeedOperator();
        loading = (RelativeLayout) findViewById(R.id.loadingpage);
        loadingText = (TextView) findViewById(R.id.loading_text);
        lstv = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
        lstv.setLinearLayout();
        adapter = new MainListViewAdapter(this, picList);
        lstv.setAdapter(adapter);
        // Pull-to-refresh starts enabled only for a signed-in user; the login broadcast enables it
        // later and logout disables it again.
        lstv.setPullRefreshEnable(application.logined);
        lstv.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        createTempFile();
        initData();
        initReceiver();
        // The outer if has no braces, so the whole inner if/else is its body: with no network,
        // neither the permission request nor the upgrade check runs.
        if(ConnectionReceiver.isNetworkAvailable(this))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
          }else{
             new Upgrade(this);
           }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode , @NonNull String[] permissions , @NonNull int[] grantResults){
        PermissionRequest.onRequestPermissionsResult(requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            switch (requestCode) {
            case EXTERNAL_STORAGE_REQ_CODE: {
               if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                  new Upgrade(this);
                }
               break;
             }
          }
    }


    /**
     * Left empty because the storage outcome is handled in onRequestPermissionsResult.
     */
    @Override
    public void permissionGranted() {}

    @Override
    public void permissionDenied() {}

    /**
     * Requests the storage write permission, then starts the upgrade check once it is granted.
     */
    public static void requestPermission() {
        // When the permission is already held, the upgrade starts straight away; otherwise it
        // starts later from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity , Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              // Both branches send the same request; the rationale branch only adds a toast first.
              if (ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                  ToastUtil.showToast(activity,"please give me the permission");
                  ActivityCompat.requestPermissions(activity , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} , EXTERNAL_STORAGE_REQ_CODE);
              } else {
                 ActivityCompat.requestPermissions(activity , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} , EXTERNAL_STORAGE_REQ_CODE);
            }
        }else{
              new Upgrade(activity);
        }
     }



    @Override
    public void onRefresh() {
        doOnRefresh();
    }

    @Override
    public void onLoadMore() {
        doOnLoad();
    }

    @Override
    public void onItemClick(View view, final List<PicFeed> data, final int position) {
        switch (view.getId()) {
            case R.id.title:
            case R.id.action_edit_title: {
                // The edit screen gets the row's local id, content, server id and list position as
                // extras.
                Intent intent = new Intent(view.getContext(), EditActivity.class);
                intent.putExtra("curid",data.get(position).id);
                intent.putExtra("content",data.get(position).content);
                intent.putExtra("server_id",data.get(position).server_id);
                intent.putExtra("pos",position);
                view.getContext().startActivity(intent);
                break;
            }
            case R.id.action_share:
                // Opens the share/download sheet; a new listener is built for each sheet, so its
                // collected paths start empty every time.
                new BottomSheet.Builder(this).sheet(R.menu.actionsheet).listener(new SetOnActionSheetClickListener(view.getContext(),data.get(position))).show();
                break;
            case R.id.action_delete:
                new AlertDialog.Builder(view.getContext())
                        .setTitle("确认删除图片")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A row that already has a server copy (server_id > 0) is kept and
                                // flagged is_sync = 2 instead of deleted; a row with server_id 0
                                // or less is removed from the table outright.
                                PicFeedOperator picFeedOperator=new PicFeedOperator();
                                int delId=data.get(position).id;
                                if(data.get(position).server_id>0){
                                    ContentValues con=new ContentValues();
                                    con.put("is_sync",2);
                                    picFeedOperator.update("picFeed",con,"id=?",new String[]{String.valueOf(delId)});
                                }else{
                                    picFeedOperator.deleteData("picFeed", "id=?", new String[]{String.valueOf(delId)});
                                }
                                // The row is removed from the list and the whole list is redrawn,
                                // so the later positions shift down by one.
                                data.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    /**
     * One receiver serves all six actions registered in initReceiver and compares the action
     * string to choose a branch.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            Log.i(TAG,"Action:"+action);
            // Crop result: pushes local data first when the pulldata extra is true, then scrolls
            // up and reloads page 1. Mode 2 falls to the synchronous branch of loadData.
            if(action.equals("evrolin.broadcast.action.crop")){
                    Log.i(TAG,"Receiver:evrolin.broadcast.action.crop");
                    boolean pulldata=intent.getBooleanExtra("pulldata",false);
                    Log.i(TAG,"===Pushdata:"+pulldata);
                    if(pulldata){
                        Log.i(TAG,"向上推送数据...");
                        SyncUtil.startSync(context,"push",null);
                    }
                    lstv.scrollToTop();
                    loadData(2, 1);
                 }else if(action.equals("evrolin.broadcast.action.edit")){
                    String updateId=intent.getStringExtra("updateId");
                    int pos=intent.getIntExtra("position",0);
                    // The row is reloaded from the database and replaced only when the position is
                    // in range. The push sync still runs when the record was not found. Example:
                    // pos 3 of 10 rows redraws rows 3 to 9.
                    if(updateId!=null&&!updateId.equals("")){
                        PicFeed data=picFeedOperator.getRecord("picFeed",updateId);
                        if(data!=null&&pos>=0&&pos<picList.size()){
                            picList.set(pos,data);
                            adapter.notifyItemRangeChanged(pos,adapter.getItemCount());
                        }
                        Log.i(TAG, "修改内容后向上推送数据...");
                        SyncUtil.startSync(context,"push",null);
                    }
                 }else if(action.equals("evrolin.broadcast.action.index")){
                    SyncUtil.startSync(context,"push",null);
                 }else if(action.equals("evrolin.broadcast.action.selectgoods")||action.equals("evrolin.broadcast.action.freedom")){
                    int position=intent.getIntExtra("pos",0);
                    if(position<0||position>=picList.size()){
                        return;
                    }
                    int updateId1=picList.get(position).id;
                    Log.i(TAG, "pos:" + position + "---updateId:" + updateId1);
                    PicFeed data=picFeedOperator.getRecord("picFeed",String.valueOf(updateId1));
                    if(data!=null&&data.id>0){
                        picList.set(position, data);
                        adapter.notifyItemChanged(position);
                    }
                 }else if(action.equals("evrolin.broadcast.action.login")){
                    lstv.setPullRefreshEnable(true);
                    invalidateOptionsMenu();
                    loadData(0, 1);
                }
        }
    };

    /**
     * Registers the same receiver once per action; the single unregisterReceiver in onDestroy
     * removes all six filters.
     */
    private void initReceiver() {
        IntentFilter filter=new IntentFilter("evrolin.broadcast.action.crop");
        registerReceiver(broadcastReceiver,filter);
        IntentFilter filterEdit=new IntentFilter("evrolin.broadcast.action.edit");
        registerReceiver(broadcastReceiver, filterEdit);
        IntentFilter filterSync=new IntentFilter("evrolin.broadcast.action.index");
        registerReceiver(broadcastReceiver, filterSync);
        IntentFilter filterGoods=new IntentFilter("evrolin.broadcast.action.selectgoods");
        registerReceiver(broadcastReceiver, filterGoods);
        IntentFilter filterLogin=new IntentFilter("evrolin.broadcast.action.login");
        registerReceiver(broadcastReceiver,filterLogin);
        IntentFilter filterFreedom=new IntentFilter("evrolin.broadcast.action.freedom");
        registerReceiver(broadcastReceiver,filterFreedom);
    }

    /**
     * Shows the overlay, downloads the feed's pictures on a DownloadThread, then sends them to the
     * WeChat timeline share screen as a multi-image ACTION_SEND_MULTIPLE with the feed text.
     */
    private void shareToWeixin(ArrayList<PicFeedPics> pics, final PicFeed mData) {
        loading.setVisibility(View.VISIBLE);
        try {
            DownloadThread dt = new DownloadThread(getApplicationContext(), pics);
            dt.setOnCompleteListener(new DownloadThread.OnCompleteListener() {
                @Override
                public void onCompleted(ArrayList<Uri> urls) {
                    Intent intent = new Intent();
                    ComponentName cName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    intent.setComponent(cName);
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("image/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urls);    //多张分享
                    intent.putExtra("Kdescription", mData.content);
                    // Success and failure both post an ERROR message; in MyHandler that code only
                    // shows msg.obj as a toast and hides the overlay, so the success hint travels
                    // the same way.
                    Message msg=handler.obtainMessage();
                    msg.obj="已连接到朋友圈，点发送即可";
                    try {
                        IndexActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        msg.obj="分享需要先安装微信客户端";
                    }
                    msg.what=ERROR;
                    handler.sendMessage(msg);
                }
                @Override
                public void onError() {
                    Message msg=handler.obtainMessage();
                    msg.what=ERROR;
                    msg.obj="分享失败";
                    handler.sendMessage(msg);
                }
            });
            dt.start();
        } catch (Exception e) {
            e.printStackTrace();
            Message msg=handler.obtainMessage();
            msg.what=ERROR;
            msg.obj="分享需要先安装微信客户端";
            handler.sendMessage(msg);
        }
    }

    private void initData() {
        loadData(0, 1);
    }

    /**
     * Mode 0 with a signed-in user and a network starts a pull sync. Mode 1 reads the page on a
     * worker thread and posts it to MyHandler to append. Any other case reads the page
     * synchronously and replaces the list. Example: mode 0 while offline matches neither of the
     * first two tests, so it does the synchronous replace.
     */
    private void loadData(int what,int page) {
        if(what==0&&application.logined&&ConnectionReceiver.isNetworkAvailable(this)){            //下拉刷新
                Log.i(TAG, "向下同步...");
                SyncUtil.syncPullData(this);
        }else if(what==1){               //查看老数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg=handler.obtainMessage();
                    // The mode is reused as the message code, so MyHandler cases 0 and 1 map
                    // straight onto the updateAdapter modes.
                    msg.what=what;
                    msg.obj=getData(page);
                    handler.sendMessage(msg);
                }
            }).start();
        }else{
            Log.i(TAG,"响应通知或未登录或无网络");
            ArrayList<PicFeed> result=getData(page);
            picList.clear();
            picList.addAll(result);
            adapter.notifyDataSetChanged();
            lstv.setPullLoadMoreCompleted();
        }
    }


    /**
     * Reads one page of picFeed rows filtered by the current user_id; page numbering starts at 1
     * in every caller shown here.
     */
    public ArrayList<PicFeed> getData(int page) {
        Log.i(TAG,"getData Userid:"+user_id);
        return picFeedOperator.getList("picFeed", page, new String[]{String.valueOf(user_id)});
    }

    /**
     * Starts a pull sync; when it starts, the page counter resets to 1 and loadData(0, 1) runs.
     */
    public void doOnRefresh(){
            SyncUtil.startSync(this,"pull",new SyncUtil.OnSyncListener() {
                @Override
                public void onSyncStart() {
                    pageId=1;
                    loadData(0,pageId);
                }
            });    //同步数据
    }

    /**
     * Pre-increment, so the counter already points at the requested page when loadData runs.
     */
    public void doOnLoad(){
        loadData(1, ++pageId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPageEnd in onPause under the same page name.
        TCAgent.onPageStart(this,PAGENAME);
    }

    private void init(){
        // Initialises the JPush client with the application context.
        JPushInterface.init(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,PAGENAME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All six registrations used this one receiver, so a single unregister covers them.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {                                     //  大于2000ms则认为是误操作，使用Toast进行提示
                ToastUtil.showToast(this,getString(R.string.exit_info));
                exitTime = System.currentTimeMillis();
            } else {
                finish();//否则退出程序
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_index, menu);
        // The user icon reflects the sign-in state when the menu is first built.
        int iconId=application.logined?R.drawable.user_logined:R.drawable.user;
        MenuItem item=menu.findItem(R.id.action_user);
        item.setIcon(iconId);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i(TAG,"onPrepareOptionsMenu....");
        Log.i(TAG, "logined:" + application.logined);
        // Only switches to the signed-in icon; the logout dialog sets the plain icon back itself.
        if(application.logined)menu.findItem(R.id.action_user).setIcon(R.drawable.user_logined);
        return super.onPrepareOptionsMenu(menu);
    }


    private void sendLoginBroadcast() {
        // Caught by this activity's own receiver, which runs the login branch.
        Intent intent = new Intent("evrolin.broadcast.action.login");
        sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // While signed out, any menu item opens the login flow instead of its own action. A social
        // sign-in or basic login broadcasts the login event; sign-up only returns true.
        if(!application.logined){
            showLogin(this,new LoginActivity.OnLoginListener(){
                @Override
                public boolean onSignin(Platform platform, HashMap<String, Object> res) {
                    sendLoginBroadcast();
                    return true;
                }
                @Override
                public boolean onSignUp(UserInfo info) {
                    return true;
                }

                @Override
                public void onBasicLogined() {
                    sendLoginBroadcast();
                }
            });
        }else {
            switch (id) {
                case R.id.action_user:
                    new AlertDialog.Builder(this).setTitle("是否退出登录？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Logout clears the stored token and the flag, resets the
                                    // icon, disables pull-to-refresh and reloads page 1
                                    // synchronously from the database with mode 2.
                                    SharePrefenceUtils.getUtils().write("token",null);
                                    application.logined=false;
                                    item.setIcon(R.drawable.user);
                                    lstv.setPullRefreshEnable(false);
                                    loadData(2, 1);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    break;
                case R.id.action_add:
                    // Opens the img.ly camera with its editor chained. The editor deletes the
                    // source shot after saving, and the edited image path comes back under
                    // RESULT_IMAGE_PATH in onActivityResult.
                    new CameraPreviewIntent(this)  // set the context as the first parameter
                            .setExportDir(ImgLyIntent.Directory.DCIM, "Tujing") // set the export directory
                            .setExportPrefix("tj_").setEditorIntent(new PhotoEditorIntent(this).setExportDir(ImgLyIntent.Directory.DCIM, "Tujing")
                                    .setExportPrefix("result_").destroySourceAfterSave(true)).startActivityForResult(SELECT_CAMERA);  // define a request code
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void getImageFromAlbum(){
        // Any image picker can answer; the returned Uri is turned into a file path in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_GALLERY);
    }

    /**
     * 调用相机拍照，照片保存到临时文件
     */
    protected void getImageFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri;
            String state = Environment.getExternalStorageState();
            // Writes to the temp file when external storage is mounted, and otherwise to the app's
            // internal content provider URI.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            takePictureIntent.putExtra("return-data", true);
            startActivityForResult(takePictureIntent, SELECT_CAMERA);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Can't take picture", e);
            ToastUtil.showToast(this, "读取相机照片失败");
        }
    }

    private void createTempFile() {
        // Keeps one fixed file name, so each capture overwrites the previous one.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }

    private void gotoSelectLayoutIntent(final String imgPath) {
        // CropActivity takes the image path under the "image" extra; the LOAD_GALLERY case in
        // MyHandler builds the same intent.
        Intent intent=new Intent(getApplicationContext(), CropActivity.class);
        intent.putExtra("image",imgPath);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Resolving the Uri to a path runs on a worker thread; MyHandler then hides the
            // overlay and opens CropActivity with that path.
            case SELECT_GALLERY:
                if(RESULT_OK==resultCode) {
                    loading.setVisibility(View.VISIBLE);
                    loadingText.setText("图片加载中");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = data.getData();
                            if (uri != null) {
                                String filePath = BitmapLoadUtils.getPathFromUri(getApplicationContext(), uri);
                                Message msg=handler.obtainMessage();
                                msg.what=LOAD_GALLERY;
                                msg.obj=filePath;
                                handler.sendMessage(msg);
                            } else {
                                ToastUtil.showToast(getApplicationContext(), "相册图片读取错误");
                            }
                        }
                    }).start();
                }
                break;
            case SELECT_CAMERA:
                // On success the edited image path is read from the result intent and handed to
                // the crop screen.
                if(RESULT_OK==resultCode) {
                    String path = data.getStringExtra("RESULT_IMAGE_PATH");
                    Log.i(TAG, "photo path:" + path);
                    gotoSelectLayoutIntent(path);
                }
                break;
        }
    }



    /**
     * Holds the activity weakly, so a pending message does nothing once the activity is gone
     * instead of keeping it in memory.
     */
    static class MyHandler extends Handler{

        WeakReference<IndexActivity> mActivity;

        MyHandler(IndexActivity activity){
            mActivity=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IndexActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            // Every message hides the loading overlay and restores its default text before the
            // case-specific work.
            theActivity.loading.setVisibility(View.GONE);
            theActivity.loadingText.setText(theActivity.getString(R.string.label_loading));
            switch (msg.what){
                case 0:
                    theActivity.updateAdapter(theActivity,(List<PicFeed>)msg.obj,msg.what);
                    break;
                case 1:
                    theActivity.updateAdapter(theActivity,(List<PicFeed>)msg.obj,msg.what);
                    break;
                case DOWNLOAD_PHOTO:
                    theActivity.showResultIntent(theActivity,msg.getData(),DownloadedActivity.class);
                    break;
                case SHARE_TO_WEIBO:
                    theActivity.showResultIntent(theActivity,msg.getData(),WaitActivity.class);
                    break;
                case LOAD_GALLERY:
                    String filePath= (String) msg.obj;
                    Intent intent=new Intent(theActivity,CropActivity.class);
                    intent.putExtra("image",filePath);
                    theActivity.startActivity(intent);
                    break;
                case ERROR:
                    ToastUtil.showToast(theActivity, (String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Unpacks the bundle built by the copy helpers into extras for the result screen; the feedPics
     * list is forwarded only to DownloadedActivity.
     */
    private void showResultIntent(IndexActivity activity,Bundle data,Class cls) {
        PicFeed picData=data.getParcelable("data");
        ArrayList<String>newPaths=data.getStringArrayList("newpics");
        Intent intent=new Intent(activity,cls);
        intent.putExtra("data",picData);
        intent.putExtra("newpaths",newPaths);
        if(cls==DownloadedActivity.class)intent.putExtra("feedPics",data.getParcelableArrayList("feedPics"));
        activity.startActivity(intent);
    }

    /**
     * Mode 0 replaces the list (refresh), mode 1 appends a page (load more), and both end the
     * pull/load spinner; any other mode only redraws.
     */
    private void updateAdapter(IndexActivity activity,List<PicFeed> result,int type){
        if(type==0){
            activity.lstv.setPullLoadMoreCompleted();
            activity.picList.clear();
            activity.picList.addAll(result);
        }else if(type==1){
            activity.lstv.setPullLoadMoreCompleted();
            activity.picList.addAll(result);
        }
        activity.adapter.notifyDataSetChanged();
    }


    /**
     * Handles the share sheet for one feed; newPaths gathers the copied file paths for this
     * listener's lifetime and travels in the handler message.
     */
    public class SetOnActionSheetClickListener implements DialogInterface.OnClickListener{
        private Context context;
        private ArrayList<String>newPaths=new ArrayList<>();
        private PicFeed mData;
        SetOnActionSheetClickListener(Context context,PicFeed data){
            this.context=context;
            mData=data;
        }
        /**
         * Recurses from n down to 1, copying entry n-1 to downloads/id_(n-1).png. Example: n = 3
         * copies indexes 2, 1 and 0, adds their paths in that order, then posts one message with
         * the given code. n must be at least 1.
         */
        private void looperDownload(final Context context,int id,int n,ArrayList<String>picsPath,int type){
            String newPath=Constants.PHOTO_PATH+"/downloads/"+id+"_"+(n-1)+".png";
            newPaths.add(newPath);
            FileUtil.copyFile(context,picsPath.get(n-1),newPath);
            if(n-1>0){
                looperDownload(context,id,n-1,picsPath,type);
            }else{
                Bundle data=new Bundle();
                data.putParcelable("data",mData);
                data.putStringArrayList("newpics",newPaths);
                Message msg=handler.obtainMessage();
                msg.what=type;
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }

        // 依次把每张图片复制到 DCIM/Camera，全部完成后通知 handler
        private void looperDownloadToGallery(final Context context,int id,int n,ArrayList<String>picsPath,ArrayList<PicFeedPics>pics,int type){
            // Copies entry n to DCIM/Camera/id_n.png and recurses upward until the last index.
            // Example: four paths starting at 0 copy indexes 0 to 3, then post one message. The
            // list must not be empty.
            String newPath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/Camera/"+id+"_"+n+".png";
            Log.i(TAG,"newPath:"+newPath);
            newPaths.add(newPath);
            FileUtil.copyFile(context,picsPath.get(n),newPath);
            if(n+1<picsPath.size()){
                looperDownloadToGallery(context,id,n+1,picsPath,pics,type);
            }else{
                Bundle data=new Bundle();
                data.putParcelable("data",mData);
                data.putStringArrayList("newpics",newPaths);
                data.putParcelableArrayList("feedPics",pics);
                Message msg=handler.obtainMessage();
                msg.what=type;
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int index) {
            // Loads the feed's stored pictures before the switch; the sheet passes the chosen menu
            // item id as index.
            PicFeedPicsOperator pfpo=new PicFeedPicsOperator();
            final ArrayList<PicFeedPics> pics=pfpo.getList("picFeed_pics",new String[]{String.valueOf(mData.id)});
            switch (index){
                case R.id.download:
                TCAgent.onEvent(getApplicationContext(),"下载图片到本地相册");
                loading.setVisibility(View.VISIBLE);
                loadingText.setText("正在下载图片...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Renders the start and end drawables as 200×200 bitmaps and saves them as
                        // id_start.png and id_end.png under the downloads folder; a failure is
                        // only printed.
                        int []flags=new int[]{R.drawable.start, R.drawable.end};
                        int i=0;
                        for(int resId:flags){
                            Bitmap bitmap=null;
                            try{
                                bitmap = ImageLoaderUtil.loadBitmap(resId, new ImageSize(200, 200));
                                FileUtil.savePicToSdcard(bitmap,Constants.PHOTO_PATH+"downloads/",mData.id+"_"+(i==0?"start":"end")+".png");
                                i++;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        String startPath=Constants.PHOTO_PATH+"downloads/"+mData.id+"_start.png";
                        String endPath=Constants.PHOTO_PATH+"downloads/"+mData.id+"_end.png";
                        ArrayList<String> newPics=new ArrayList<>();
                        newPics.add(startPath);
                        // Builds the gallery order as start marker, each picture, then end marker.
                        // A picture's longpath is used unless it is empty or the literal
                        // "string(0)", in which case picpath is used.
                        for(PicFeedPics pic:pics){
                            newPics.add((!pic.longpath.isEmpty()&&!pic.longpath.equals("string(0)"))?pic.longpath:pic.picpath);
                        }
                        newPics.add(endPath);
                        Log.i(TAG,"newPicsPath:"+newPics.toString());
                        // Copies everything from index 0 into the gallery, then the DOWNLOAD_PHOTO
                        // message opens DownloadedActivity with the new paths and the picture
                        // records.
                        looperDownloadToGallery(context,mData.id,0,newPics,pics,DOWNLOAD_PHOTO);
                    }
                }).start();
                break;
                case R.id.sharetoweixin:
                TCAgent.onEvent(getApplicationContext(),"分享图片到微信朋友圈");
                // Sharing reuses the picture list already loaded for this sheet.
                shareToWeixin(pics,mData);
                break;
            }
        }
    }
}
