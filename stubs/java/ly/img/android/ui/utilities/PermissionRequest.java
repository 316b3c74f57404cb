/*
 * Stand-in for img.ly's permission helper (the camera is a device): it only logs the result.
 */
package ly.img.android.ui.utilities;

import android.util.Log;

public class PermissionRequest {
    public interface Response {
        void permissionGranted();

        void permissionDenied();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("PermissionRequest", "permission result " + requestCode);
    }
}
