/*
 * Checks a remote version endpoint and, when the server reports a higher version, asks the user to
 * upgrade, downloads the APK to external storage with resume support and opens the system
 * installer. Control passes from a background HTTP call to a Handler, which fills the shared
 * static fields (version, URL, size, file name) from the UpgradeBean and shows a dialog. Accepting
 * the dialog starts an AsyncTask that writes the file through a RandomAccessFile. The task reports
 * progress to the progress dialog and sends errors and completion back to the same Handler as
 * ERROR and DOWNLOADED messages. The SUCCESS branch must have filled the static fields before the
 * download task reads them.
 */
package cn.evrolin.tujing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import cn.evrolin.tujing.bean.BaseDataBean;
import cn.evrolin.tujing.bean.UpgradeBean;
import cn.evrolin.tujing.callback.BaseCallBack;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;

/**
 * All upgrade state is static, so each new instance replaces the activity, progress dialog and
 * handler used by any earlier one.
 */
public class Upgrade {
    private static final String TAG = "==Upgrade";
    /**
     * Activity used for dialogs, package info and starting the installer; replaced by each
     * constructor call.
     */
    private static Activity context;
    /**
     * Server version string from the last UpgradeBean; shown in the progress title and used to
     * build fileName.
     */
    private static String version;
    private static String apkDownUrl;
    private static String md5;
    /**
     * Expected APK size in bytes. It is compared with the length on disk to skip a finished
     * download, and it is the denominator for progress.
     */
    private static long fileTotalSize;
    private static String versionName;
    /**
     * Package name of this app, used as the directory name under external storage.
     */
    private static String packageName;
    private static MyHandler mHandler;
    private static ProgressDialog pbar;
    private static int retry;
    /**
     * Default name, replaced per version in the SUCCESS branch before any download starts.
     */
    private static String fileName = "tujing.apk";
    /**
     * Download directory, set by the download task and read when DOWNLOADED is handled.
     */
    private static String path;
    private int tryDownTotal = 5;
    /**
     * Message codes that MyHandler switches on.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;
    private static final int DOWNLOADED = 3;


    /**
     * The dialog and handler must exist before checkVersion, because the response posts to
     * mHandler. The no-argument Handler constructor binds to the Looper of the calling thread, so
     * this must run on a thread that has a Looper.
     */
    public Upgrade(Activity context) {
        pbar = new ProgressDialog(context);
        Upgrade.context = context;
        mHandler = new MyHandler();
        checkVersion();
    }

    public static void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the request with type=0. Only a response whose code is the string "0" is
                // acted on; other codes are dropped without notice.
                OkHttpUtils
                        .get()
                        .url("https://update.example/plugins/api/sys/version")
                        .addParams("type", "0")
                        .build()
                        .execute(new BaseCallBack<BaseDataBean>() {
                            @Override
                            public void onError(Call call, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(BaseDataBean bean) {
                                if (bean.code.equals("0")) {

                                    // bean.data holds JSON text that fastjson maps onto
                                    // UpgradeBean.
                                    UpgradeBean ub = JSON.parseObject(bean.data, UpgradeBean.class);
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = SUCCESS;
                                    msg.obj = ub;
                                    // Posting to mHandler runs the version comparison and the
                                    // dialogs on the handler's thread.
                                    mHandler.sendMessage(msg);
                                }

                            }
                        });
            }
        }).start();

    }


    /**
     * Resets the retry counter and starts a download; every dialog button that accepts the upgrade
     * comes through here.
     */
    private void predownloadapk() {
        retry = 0;
        downloadapk();
    }

    // download apk
    private void downloadapk() {
        // The 0–100 scale matches the percent values DownloadFilesTask publishes. The dialog
        // cannot be cancelled, so the user cannot dismiss it mid-download.
        pbar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pbar.setTitle("图径的版本号将升级为：" + version);
        pbar.setMessage("正在下载中，请稍候...");
        pbar.setCancelable(false);
        pbar.setMax(100);
        pbar.setProgress(0);
        pbar.show();
        // apkDownUrl is set in the SUCCESS branch, so this only runs after a version response.
        new DownloadFilesTask().execute(apkDownUrl);
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath();
    }

    /**
     * Returns free external space in whole megabytes, or -1 when storage is not mounted. Example:
     * 250000 available blocks of 4096 bytes is 1,024,000,000 bytes, which integer division turns
     * into 976 MB.
     */
    private static long getUsableStorage() {
        long usableSize = -1;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment
                    .getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            usableSize = availCount * blockSize / 1024 / 1024;// Mb
        }
        return usableSize;
    }

    // open the system installer for the downloaded apk
    private void ReplaceLaunchApk(String apkpath) {
        Log.i(TAG, "最终地址：" + apkpath);
        File file = new File(apkpath);
        // If the file is missing, only a log entry is written and no installer appears.
        if (file.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // A file URI with the package-archive MIME type routes the view intent to the system
            // package installer.
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Log.e(TAG, "File not exsit:" + apkpath);
        }

    }


    /**
     * Starts every dialog, toast and installer launch in this class. It runs on the Looper of the
     * thread that constructed the Upgrade instance.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS: // 获取版本信息成功
                    UpgradeBean ub = (UpgradeBean) msg.obj;
                    try {
                        PackageInfo info = context
                                .getPackageManager()
                                .getPackageInfo(
                                        context.getPackageName(),
                                        0);
                        int versionCode = info.versionCode;
                        version = ub.version;
                        // 每个版本各用一个文件，旧版本留下的文件不会被续传或安装
                        fileName = "tujing_" + version + ".apk";
                        apkDownUrl = ub.app_path;
                        fileTotalSize = ub.totalsize;
                        packageName = info.applicationInfo.packageName;
                        versionName = info.versionName;
                        // Deleting the dots turns the server version into an integer, e.g. "1.2.3"
                        // becomes 123, which is compared with the installed versionCode. A
                        // non-numeric version throws and lands in the catch below.
                        int nowVersionCode = Integer.valueOf(ub.version.replace(
                                ".", ""));
                        if (versionCode < nowVersionCode)// 比较版本号，有新版本时提示升级
                        {
                            // ismust 0 offers an optional upgrade with two buttons. ismust 1 shows
                            // one button in a dialog that cannot be cancelled, so downloading is
                            // the only way out. Any other value shows nothing.
                            if (ub.ismust == 0) {
                                // "现在升级" goes in the right-button slot and starts the download;
                                // "下次提醒" goes in the left slot with an empty handler.
                                showDialog("有新版本啦", "是否从当前版本号"
                                                + versionName + "升级到版本号"
                                                + ub.version, "现在升级", "下次提醒",
                                        new DialogHandler() {

                                            @Override
                                            public void fun() {
                                                predownloadapk();
                                            }

                                        }, new DialogHandler() {

                                            @Override
                                            public void fun() {
                                            }

                                        });
                            } else if (ub.ismust == 1) {
                                // Passing null for rightButton selects the single-button form of
                                // showDialog.
                                showDialog("有新版本啦",
                                        "请点击确定更新为最新版本：" + ub.version,
                                        null, "确定", null,
                                        new DialogHandler() {

                                            @Override
                                            public void fun() {
                                                predownloadapk();
                                            }

                                        });

                            }


                        }

                    } catch (Exception e) {
                        // Any failure, such as a missing package or a bad version string, is only
                        // logged and no dialog appears.
                        Log.i(TAG, e.getMessage());
                        e.printStackTrace();
                    }

                    break;
                case ERROR: // 显示错误提示
                    // Closes the progress dialog so the toast is visible and the user regains
                    // control.
                    pbar.dismiss();
                    String res = (String) msg.obj;
                    ToastUtil.showToast(context, res);
                    break;
                case DOWNLOADED: // 当前apk包下载完毕
                    // path and fileName were set before the task ran, so this points at the file
                    // the task wrote.
                    ReplaceLaunchApk(path + "/" + fileName);
                    break;
            }

        }
    }

    /**
     * Picks the layout from which labels are null. With no rightButton, one positive button
     * labelled leftButton calls leftHandler. With both labels, leftButton is the positive button
     * and rightButton the negative one. If leftButton is null while rightButton is set, nothing is
     * shown. In the two-button form leftHandler is called without a null check.
     */
    private static void showDialog(String title, String content,
                                   String rightButton, String leftButton,
                                   final DialogHandler rightHandler,
                                   final DialogHandler leftHandler) {
        if (rightButton == null) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(
                            leftButton,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (leftHandler != null) {
                                        leftHandler.fun();
                                    }
                                }
                            }).show();
        } else if (leftButton != null && rightButton != null) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(
                            leftButton,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    leftHandler.fun();
                                }
                            })
                    .setNegativeButton(
                            rightButton,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                    if (rightHandler != null) {
                                        rightHandler.fun();
                                    }
                                }
                            }).show();
        }

    }


    /**
     * Callback run after a dialog button has dismissed its dialog.
     */
    private interface DialogHandler {
        void fun();
    }

    /**
     * Takes the download URL as its single parameter and returns the byte position reached;
     * onPostExecute ignores that result.
     */
    class DownloadFilesTask extends AsyncTask<String, Integer, Long> {
        /**
         * Byte offset where writing starts; during the loop it also counts how many bytes of the
         * file are written.
         */
        private long beginPosition;
        private URL url;

        @Override
        protected Long doInBackground(final String... params) {
            RandomAccessFile output = null;
            HttpURLConnection httpURLConnection = null;
            InputStream input = null;
            try {
                boolean hasSD = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
                if (!hasSD) {
                    Message msg = Message.obtain(mHandler);
                    msg.what = ERROR;
                    msg.obj = "没有找到SD卡";
                    mHandler.sendMessage(msg);
                    return 0l;
                }

                long usableSize = getUsableStorage();
                // Needs at least 100 MB free. The -1 returned for unmounted storage also fails
                // this check.
                if (usableSize < 100) {
                    Message msg = Message.obtain(mHandler);
                    msg.what = ERROR;
                    msg.obj = "手机存储空间不足";
                    mHandler.sendMessage(msg);
                    return 0l;
                }
                String sddir = getSDCardPath();
                // Kept in the static path so the DOWNLOADED handler can rebuild the full file
                // path.
                path = sddir + "/" + packageName;
                File file = new File(sddir + "/" + packageName + "/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                File saveFile = new File(sddir + "/" + packageName + "/"
                        + fileName);
                // A failed create is only logged; RandomAccessFile in "rw" mode then creates the
                // file or throws on its own.
                if (!saveFile.exists()) {
                    try {
                        saveFile.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                output = new RandomAccessFile(saveFile, "rw");
                long fileLength = saveFile.length();
                Log.i(TAG, "totalSize:" + fileTotalSize);
                Log.i(TAG, "fileLength:" + fileLength);
                // A file whose length already equals the server's total size counts as complete
                // and goes to installation without a network request.
                if (fileTotalSize == fileLength) {
                    publishProgress(100);

                    Message msg = Message.obtain(mHandler);
                    msg.what = DOWNLOADED;

                    mHandler.sendMessage(msg);

                    return fileLength;
                }
                // resume from the bytes already on disk
                beginPosition = fileLength;
                Log.i(TAG, "开始点：" + beginPosition);
                url = new URL(params[0]);
                Log.i(TAG, "下载地址：" + url);
                httpURLConnection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                httpURLConnection.setAllowUserInteraction(true);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setReadTimeout(4000);
                // Asks only for the remaining bytes, e.g. with 300000 bytes on disk the header is
                // bytes=300000-.
                httpURLConnection.setRequestProperty("Range", "bytes="
                        + beginPosition + "-");
                input = httpURLConnection.getInputStream();
                // 服务器不支持Range时返回整个文件，从头写起
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) beginPosition = 0;
                // Writing starts at beginPosition, so a partial response is appended and a full
                // response overwrites from the start.
                output.seek(beginPosition);
                byte[] buffer = new byte[102400];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    beginPosition += read;
                    // Percent of the whole file, counting bytes already on disk. With
                    // fileTotalSize 2,000,000 and beginPosition 500,000 this publishes 25.
                    publishProgress((int) (100.0f * beginPosition / fileTotalSize));

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including no data for 4 seconds during a read, reports a generic
                // failure, and the ERROR branch closes the progress dialog.
                Message msg = Message.obtain(mHandler);
                msg.what = ERROR;
                msg.obj = "下载失败，请稍后再试";
                mHandler.sendMessage(msg);
            } finally {
                // Streams and the connection are closed only when an input stream was opened.
                if (input != null) {
                    try {
                        input.close();
                        if (output != null) {
                            output.close();
                        }

                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Returns the last byte position written, or whatever it held when an error stopped
            // the loop.
            return beginPosition;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pbar.setProgress(values[0]);
            Log.i(TAG, "Value:" + values[0]);
            if (values[0] == 100) {
                Message msg = Message.obtain(mHandler);
                msg.what = DOWNLOADED;
                mHandler.sendMessage(msg);
            }
        }

        /**
         * Completion is signalled through onProgressUpdate and handler messages, so nothing
         * happens here.
         */
        @Override
        protected void onPostExecute(Long result) {


        }
    }

}
