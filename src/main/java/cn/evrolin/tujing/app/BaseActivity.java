package cn.evrolin.tujing.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.evrolin.tujing.utils.SharePrefenceUtils;

import java.io.File;
import java.util.HashMap;

public class BaseActivity extends FragmentActivity {

    protected MyApplication application;
    protected String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        application.addActivity(this);
        user_id = SharePrefenceUtils.getUtils().readString("userid");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a login on another screen changes the user
        user_id = SharePrefenceUtils.getUtils().readString("userid");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.finishActivity(this);
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * On the first start the guide is shown over the list; GuideActivity stores is_guide.
     */
    protected void initLogoShow() {
        if (!SharePrefenceUtils.getUtils().readBoolean("is_guide")) {
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    public void showLogin(Context context, LoginActivity.OnLoginListener listener) {
        LoginActivity login = new LoginActivity();
        login.setOnLoginListener(listener);
        login.show(context);
    }

    /**
     * Shares the picture map.get("pic") with the text map.get("desc") through the system's share.
     */
    public void showShare(Context context, HashMap<String, String> map) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(map.get("pic"))));
        intent.putExtra(Intent.EXTRA_TEXT, map.get("desc"));
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
