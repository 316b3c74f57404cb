/*
 * Stand-in for MobTools' host activity (see FakeActivity): runs the FakeActivity it was opened for.
 */
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

public class FakeActivityHost extends Activity {
    private FakeActivity fake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fake = FakeActivity.SHOWING.remove(getIntent().getStringExtra(FakeActivity.EXTRA_KEY));
        if (fake == null) {
            finish();
            return;
        }
        fake.activity = this;
        fake.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fake != null) fake.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fake != null) fake.onPause();
    }
}
