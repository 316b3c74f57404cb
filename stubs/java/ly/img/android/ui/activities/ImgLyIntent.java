/*
 * Stand-in for img.ly's camera SDK (the camera is a device): the intent builders the app calls.
 */
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;

public class ImgLyIntent<T extends ImgLyIntent<T>> {
    public enum Directory { DCIM }

    protected final Activity activity;
    protected final Intent intent = new Intent();

    ImgLyIntent(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public T setExportDir(Directory directory, String folder) {
        intent.putExtra("EXPORT_DIR", directory.name() + "/" + folder);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setExportPrefix(String prefix) {
        intent.putExtra("EXPORT_PREFIX", prefix);
        return (T) this;
    }
}
