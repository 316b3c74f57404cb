/*
 * Starts the app as a home screen would and prints what its first screen shows. It resolves the
 * MAIN/LAUNCHER intent within the app's package, builds that activity with the same intent, idles
 * the main looper once, then prints the class name, the title and every visible text.
 */
package cn.evrolin.tujing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher would (README): the manifest's MAIN/LAUNCHER activity under
 * Robolectric, then prints the texts its screen shows.
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cn.evrolin.tujing");
        // Takes the first match; get(0) throws if the manifest declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(info.activityInfo.name), launch).setup().get();
        // An always-true condition idles the main looper once, so work posted during setup runs
        // before the texts are read.
        waitFor(() -> true);
        System.out.println("== " + info.activityInfo.name + " (" + activity.getTitle() + ")");
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println(text);
    }
}
