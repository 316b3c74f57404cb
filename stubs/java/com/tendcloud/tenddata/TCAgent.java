/*
 * Stand-in for TalkingData's analytics agent, a service that can't be had here: it only logs.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void onPageStart(Context context, String page) {
        Log.d(TAG, "page start: " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.d(TAG, "page end: " + page);
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "event: " + event);
    }
}
