/*
 * Stand-in for img.ly's camera intent (see ImgLyIntent): starts CameraActivity for a result, which
 * the device hands back as the extra RESULT_IMAGE_PATH.
 */
package ly.img.android.ui.activities;

import android.app.Activity;

public class CameraPreviewIntent extends ImgLyIntent<CameraPreviewIntent> {
    public CameraPreviewIntent(Activity activity) {
        super(activity);
    }

    public CameraPreviewIntent setEditorIntent(PhotoEditorIntent editor) {
        intent.putExtra("EDITOR", editor.intent);
        return this;
    }

    public void startActivityForResult(int requestCode) {
        intent.setClass(activity, CameraActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
