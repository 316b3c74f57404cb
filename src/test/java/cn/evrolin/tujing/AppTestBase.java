package cn.evrolin.tujing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evrolin.tujing.app.IndexActivity;
import cn.evrolin.tujing.db.DatabaseManager;
import cn.evrolin.tujing.service.SyncIntentService;
import cn.evrolin.tujing.utils.SharePrefenceUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs the app under Robolectric against the server stand-in (stubs/server), as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** The app keeps its database, settings and image loader in statics: a new app each test. */
    @After
    public void resetStatics() throws Exception {
        for (Class<?> c : new Class<?>[]{SharePrefenceUtils.class, DatabaseManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        SyncIntentService.mListener = null;
        ImageLoader.getInstance().destroy();
    }

    /** Idles the main thread until the condition holds, as the network answers. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 20);
    }

    public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    public static void sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The list, past the guide. */
    public static IndexActivity startList() {
        SharePrefenceUtils.getUtils().write("is_guide", true);
        return Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    /** The last screen of the app the given one asked for (the system's permission screen aside). */
    public static Intent nextIntent(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Waits for the next screen of the app the given one asks for. */
    public static Intent awaitIntent(Activity from) throws Exception {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = nextIntent(from)) != null);
        return intent[0];
    }

    /** Starts the next screen the given one asks for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = awaitIntent(from);
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Runs the services the app started, as the system would: one instance takes every start. */
    public static void runServices() throws Exception {
        org.robolectric.android.controller.ServiceController<SyncIntentService> service = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(SyncIntentService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The options menu as the system makes it again after invalidateOptionsMenu. */
    public static android.view.Menu menu(Activity activity) {
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Taps a button of the latest dialog. */
    public static void tapDialog(int which) {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text the view shows. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The server's answer to a call, for checking what it stored. */
    public static String call(String url, String... form) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
            request.post(body.build());
        }
        return HTTP.newCall(request.build()).execute().body().string();
    }

    /** The code the SMS gateway stand-in sent to the phone (the server's console). */
    public static String smsCode(String phone) throws IOException {
        Matcher m = Pattern.compile("SMS to " + phone + ": code (\\d{6})").matcher(
                new String(Files.readAllBytes(Paths.get(System.getProperty("server.log")))));
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** A new user registered on the server through its SMS code; returns the answer's data. */
    public static com.alibaba.fastjson.JSONObject register(String phone, String passwd) throws IOException {
        call("https://project.example/plugins/api/common/sendsms", "phone", phone, "temp_id", "78679");
        String body = call("https://project.example/plugins/api/user/register", "phone", phone, "code", smsCode(phone), "passwd", passwd);
        return com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.parseObject(body).getString("data"));
    }

    public static String newPhone() {
        return "139" + (System.nanoTime() % 100000000L);
    }

    /** A new user logged in as LoginFragment does (before the screens start); returns the token. */
    public static String loggedIn() throws Exception {
        String phone = newPhone();
        com.alibaba.fastjson.JSONObject data = register(phone, "abc123");
        SharePrefenceUtils.getUtils().write("token", data.getString("token"));
        SharePrefenceUtils.getUtils().write("username", phone);
        SharePrefenceUtils.getUtils().write("userid", data.getString("user_id"));
        ((cn.evrolin.tujing.app.MyApplication) RuntimeEnvironment.getApplication()).logined = true;
        return data.getString("token");
    }
}
