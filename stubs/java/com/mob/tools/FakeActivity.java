/*
 * Stand-in for MobTools' FakeActivity: a screen written as a plain object. show() opens
 * FakeActivityHost, which sets activity and hands it onCreate, onResume and onPause.
 */
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class FakeActivity {
    static final String EXTRA_KEY = "fake_activity";
    static final HashMap<String, FakeActivity> SHOWING = new HashMap<>();

    protected Activity activity;

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void show(Context context, Intent intent) {
        Intent host = intent == null ? new Intent() : intent;
        host.setClass(context, FakeActivityHost.class);
        String key = String.valueOf(System.identityHashCode(this));
        SHOWING.put(key, this);
        host.putExtra(EXTRA_KEY, key);
        if (!(context instanceof Activity)) {
            host.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(host);
    }
}
