package cn.evrolin.tujing.app;

import android.app.Activity;
import android.app.Application;

import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.db.DBHelper;
import cn.evrolin.tujing.db.DatabaseManager;
import cn.evrolin.tujing.utils.SharePrefenceUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MyApplication extends Application {

    public boolean logined = false;
    public int curPosition = 0;
    public int curStoreId = 0;
    public String curStoreType = "";
    private PicFeedPics picData;
    private ArrayList<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SharePrefenceUtils.inization(this);
        DatabaseManager.initializeInstance(new DBHelper(this));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        String token = SharePrefenceUtils.getUtils().readString("token");
        logined = token != null && !token.equals("");
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    public PicFeedPics getPicData() {
        return picData;
    }

    public void setPicData(PicFeedPics picData) {
        this.picData = picData;
    }
}
