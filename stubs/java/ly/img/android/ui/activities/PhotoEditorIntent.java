/*
 * Stand-in for img.ly's photo editor intent (see ImgLyIntent).
 */
package ly.img.android.ui.activities;

import android.app.Activity;

public class PhotoEditorIntent extends ImgLyIntent<PhotoEditorIntent> {
    public PhotoEditorIntent(Activity activity) {
        super(activity);
    }

    public PhotoEditorIntent destroySourceAfterSave(boolean destroy) {
        intent.putExtra("DESTROY_SOURCE", destroy);
        return this;
    }
}
