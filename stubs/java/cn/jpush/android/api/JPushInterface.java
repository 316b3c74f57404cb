/*
 * Stand-in for the JPush Android client, a push service that can't be had here: it only logs.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void init(Context context) {
        Log.d("JPushInterface", "push stand-in: no push service here");
    }
}
