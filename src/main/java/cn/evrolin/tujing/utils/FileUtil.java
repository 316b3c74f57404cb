/*
 * Saves bitmaps as JPEG files on external storage, copies an image to a new path, registers files
 * with the media scanner or the system gallery, and reports free external space. The save methods
 * return the written path, or an empty string when storage is not mounted or writing throws.
 * copyFile resolves its source through ImageLoaderUtil.getImagePath, which first caches a remote
 * image on disk.
 */
package cn.evrolin.tujing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static String savePicToSdcard(Bitmap bitmap, String filePath) {
        // With a null bitmap nothing is written, and filePath is returned exactly as it was passed
        // in.
        if (bitmap == null) {
            Log.i("=====", "bitmap is null");
        } else {
            try {
                if (sdIsUsable()) {
                    File destFile = new File(filePath);
                    if (!destFile.exists()) {
                        // Creates any missing parent folders so that FileOutputStream can open the
                        // file.
                        destFile.getParentFile().mkdirs();
                    }
                    OutputStream os = new FileOutputStream(destFile);
                    // Always writes JPEG at quality 80, whatever extension filePath carries.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    os.flush();
                    os.close();
                } else {
                    filePath = "";
                }
            } catch (IOException e) {
                filePath = "";
            }
            Log.i("=====", "file path:" + filePath);
        }
        return filePath;
    }

    public static String savePicToSdcard(Bitmap bitmap, String path, String fileName) {
        String filePath = "";
        if (bitmap != null) {
            // The two parts are joined with no separator, so path must end with one, as
            // Constants.PHOTO_PATH does.
            filePath = path + fileName;
            try {
                if (sdIsUsable()) {
                    File destFile = new File(filePath);
                    if (!destFile.exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    OutputStream os = new FileOutputStream(destFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    os.flush();
                    os.close();
                } else {
                    filePath = "";
                }
            } catch (IOException e) {
                filePath = "";
            }
        }
        return filePath;
    }

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void copyFile(Context context, String oldPath, String newPath) {
        try {
            // For an http or https source this can download and cache the image synchronously,
            // which blocks the calling thread.
            File oldfile = ImageLoaderUtil.getImagePath(oldPath);
            Log.i("===oldFile", oldfile.toString());
            // A missing source file is skipped without notice, and any exception is printed rather
            // than thrown.
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldfile.getPath());
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int bytesum = 0;
                while (true) {
                    int byteread = inStream.read(buffer);
                    if (byteread == -1) {
                        break;
                    }
                    bytesum += byteread;
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.flush();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void galleryAddPic(Activity activity, File file) {
        Log.i("=====sync pic", file.getPath());
        // When the value from Util.getSDKVersionNumber is above JELLY_BEAN_MR2, the file is
        // scanned through MediaScannerConnection; otherwise the scan-file broadcast is sent
        // instead.
        if (Util.getSDKVersionNumber() > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.v("MediaScanWork", "file " + path + " was scanned seccessfully: " + uri);
                }
            });
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        activity.sendBroadcast(intent);
    }

    public static void copyToSystemGallery(Context context, String picPath) {
        try {
            // Inserts a copy into MediaStore under a random title, then broadcasts a scan request
            // for the original path.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), picPath, "" + Math.random(), null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picPath)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static long getAvailableSize() {
        long size;
        String sdcardPath = getSDPath();
        if (sdcardPath != null) {
            StatFs statFs = new StatFs(sdcardPath);
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            // Converts bytes to whole megabytes. For example, 4096-byte blocks times 262144
            // available blocks gives 1073741824 bytes, which is 1024 MB.
            size = ((blockSize * availableBlocks) / 1024) / 1024;
        } else {
            size = 0;
        }
        return size;
    }

    public static boolean sdIsUsable() {
        // True only when external storage is mounted with read and write access.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
