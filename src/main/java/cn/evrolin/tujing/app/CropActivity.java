/*
 * Lets the user crop an image file passed in the intent, choose how many tiles it is cut into, and
 * save the tiles as a new local feed entry. onCreate points the crop view at the path and wires
 * the four layout buttons to onClick, which records the tile count in layoutNum and passes it to
 * the view. The save menu item shows a progress dialog and starts a worker thread. That thread
 * splits the crop, writes each tile to storage, and inserts one picFeed row plus one picFeed_pics
 * row per tile. The worker reports back through MyHandler, which closes the dialog and either
 * shows an error toast or broadcasts the crop action and finishes.
 */
package cn.evrolin.tujing.app;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.db.PicFeedOperator;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.utils.Constants;
import cn.evrolin.tujing.utils.FileUtil;
import cn.evrolin.tujing.utils.ImagePiece;
import cn.evrolin.tujing.utils.ImageUtil;
import cn.evrolin.tujing.utils.ToastUtil;
import cn.evrolin.tujing.view.ImageCropView;

import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CropActivity extends BaseActivity implements View.OnClickListener {
    private ImageCropView imageCropView ;
    public static final String TAG = "CropActivity";
    private Handler handler ;
    private ProgressDialog dialog ;
    /**
     * Broadcast action sent after a successful save; MyHandler builds its intent from the same
     * literal, so the two must change together.
     */
    public static final String action = "evrolin.broadcast.action.crop" ;
    private ImageView layout3,layout4,layout6,layout9 ;
    private final String PAGENAME = "crop" ;
    /**
     * Tile count chosen by the user; only 3, 4, 6 and 9 are ever assigned, and it starts at 3 to
     * match the value given to the view in onCreate.
     */
    private int layoutNum = 3 ;
    private PicFeedOperator picFeedOperator ;
    /**
     * Failure message code; success is sent as code 0, so the two values must stay distinct.
     */
    private static final int ERROR = 1 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.label_crop);
        setContentView(R.layout.crop);
        handler = new MyHandler(this) ;
        imageCropView = (ImageCropView) findViewById(R.id.image);
        // Path of the source image, read from the "image" extra and handed to the crop view
        // unchanged.
        String path = getIntent().getStringExtra("image") ;
        imageCropView.setImageFilePath(path);
        imageCropView.setLayoutNum(this.layoutNum);

        layout3 = (ImageView) findViewById(R.id.layout_3) ;
        layout4 = (ImageView) findViewById(R.id.layout_4) ;
        layout6 = (ImageView) findViewById(R.id.layout_6) ;
        layout9 = (ImageView) findViewById(R.id.layout_9) ;
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout6.setOnClickListener(this);
        layout9.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId() ;
        if(id == R.id.layout_3){
            this.layoutNum = 3 ;
        }else if(id == R.id.layout_4){
            this.layoutNum = 4 ;
        }else if(id == R.id.layout_6){
            this.layoutNum = 6 ;
        }else{
            this.layoutNum = 9 ;
        }
        // The crop view is updated on every click so that its overlay follows the chosen count.
        imageCropView.setLayoutNum(this.layoutNum);


        int[] imgs = {R.id.layout_3,R.id.layout_4,R.id.layout_6,R.id.layout_9} ;

        // dim all layout choices, then highlight the selected one
        for(int img : imgs){
            findViewById(img).setAlpha(0.5f);
        }

        view.setAlpha(1f);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_index, menu);
        // The shared index menu is reused, and only the save item is left visible on this screen.
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(true);
        menu.findItem(R.id.action_user).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // The dialog is indeterminate and cannot be cancelled by the user, so it stays up
            // until MyHandler dismisses it on either outcome.
            dialog = ProgressDialog.show(this, "Loading...", "正在切割图片...", true, false);
                Thread myThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // columns and rows of the split grid
                        int[] xy = {} ;
                        // Maps the tile count to the two grid numbers passed to split: 3 gives 3
                        // by 1, 4 gives 2 by 2, 6 gives 3 by 2, and 9 gives 3 by 3, so each
                        // product equals layoutNum.
                        switch (layoutNum) {
                            case 3:
                                xy = new int[]{3, 1};
                                break;
                            case 4:
                                xy = new int[]{2, 2};
                                break;
                            case 6:
                                xy = new int[]{3, 2};
                                break;
                            case 9:
                                xy = new int[]{3, 3};
                                break;
                        }
                        // While the crop view is still changing scale, no image is taken and the
                        // error branch reports failure instead.
                        if(!imageCropView.isChangingScale()) {
                            Bitmap bitmap = imageCropView.getCroppedImage();
                            List<ImagePiece> tmpData = ImageUtil.split(bitmap, xy[0], xy[1]);
                            ArrayList<String> picsPath = new ArrayList<String>();
                            for (ImagePiece pie : tmpData) {
                                // Each file name is the current millisecond time, an underscore
                                // and the piece index, which keeps names distinct within one save
                                // and across saves.
                                String curTime = System.currentTimeMillis() + "_" + pie.index;
                                String path = FileUtil.savePicToSdcard(pie.bitmap, Constants.PHOTO_PATH, curTime);
                                picsPath.add(path);
                            }
                            picFeedOperator = new PicFeedOperator();
                            ContentValues con = new ContentValues();
                            con.put("user_name", "图径小助手");
                            con.put("user_headpic", R.drawable.avatar);
                            con.put("user_id", user_id);
                            con.put("content", "");
                            // Stored in seconds, because the millisecond time is divided by 1000;
                            // for example, 1234567 ms becomes "1234".
                            con.put("last_updated", String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
                            con.put("server_id", "0");
                            // A new feed starts with server id "0" and is_sync "0"; EditActivity
                            // later sets is_sync to 1 when the text is saved.
                            con.put("is_sync", "0");
                            // The returned id becomes the pid of every tile row, which links the
                            // tiles to this feed.
                            int newId = picFeedOperator.insertData("picFeed", con);
                            PicFeedPicsOperator pfpo = new PicFeedPicsOperator();
                            int i = 0 ;
                            ArrayList<PicFeedPics> picsList = new ArrayList<PicFeedPics>();
                            for (String pic : picsPath) {
                                PicFeedPics pfp = new PicFeedPics();
                                pfp.picpath = pic;
                                pfp.pid = newId;
                                pfp.longpath = "";
                                // order_num counts 0, 1, 2 and so on in the order the paths were
                                // saved, which is the order split returned the pieces.
                                pfp.order_num = i++;
                                pfp.type = "own";
                                pfp.third_key = "";
                                pfp.flag = 0;
                                pfp.server_id = 0;
                                picsList.add(pfp);
                            }
                            // All tile rows are inserted in one call, with the list size passed as
                            // the count.
                            pfpo.insertDatas(picsList, "picFeed_pics", picsList.size());
                            // Code 0 tells MyHandler that the save succeeded.
                            handler.sendEmptyMessage(0);
                        }else{
                            Message msg = handler.obtainMessage() ;
                            msg.what = ERROR ;
                            msg.obj = "图片生成失败" ;
                            handler.sendMessage(msg);
                        }
                    }
                });
            myThread.start();
        } else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, PAGENAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, PAGENAME);
    }


    /**
     * Handles the worker's result on the UI thread, whose looper it takes because it is built in
     * onCreate. It holds the activity weakly so that a pending message does not keep a destroyed
     * activity alive; such messages are dropped.
     */
    static class MyHandler extends Handler{

        WeakReference<CropActivity> mActivity ;

        MyHandler(CropActivity activity){
            mActivity = new WeakReference<CropActivity>(activity) ;
        }
        @Override
        public void handleMessage(Message msg) {

            CropActivity theActivity = mActivity.get() ;
            if (theActivity == null) {
                return;
            }
            // The dialog is dismissed before either outcome is handled, so the screen is not left
            // blocked.
            if(null != theActivity.dialog && theActivity.dialog.isShowing()){
                theActivity.dialog.dismiss();
            }
            if(msg.what == ERROR){
                ToastUtil.showToast(theActivity, (String) msg.obj);
            }else {
                Intent intent = new Intent("evrolin.broadcast.action.crop");
                // Receivers of the crop action get a pulldata flag set to true, and the activity
                // is then finished through the application.
                intent.putExtra("pulldata", true);
                theActivity.sendBroadcast(intent);
                theActivity.application.finishActivity(theActivity);
            }
        }
    }

}
