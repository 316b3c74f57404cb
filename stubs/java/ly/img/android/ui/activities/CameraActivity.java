/*
 * Stand-in for img.ly's camera screen. The camera is a device that isn't here: the screen closes
 * as cancelled; a test or a run hands back RESULT_IMAGE_PATH as the device would.
 */
package ly.img.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
