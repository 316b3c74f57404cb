package cn.evrolin.tujing.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.evrolin.tujing.AppTestBase;
import cn.evrolin.tujing.app.IndexActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UpgradeTest extends AppTestBase {

    static File apk(String version) {
        return new File(Environment.getExternalStorageDirectory(), "cn.evrolin.tujing/tujing_" + version + ".apk");
    }

    /** The project publishes a release; the list then starts with the storage permission granted. */
    static IndexActivity startWithRelease(String version, int ismust) throws Exception {
        call("http://project.example/admin/release", "version", version, "ismust", String.valueOf(ismust), "content", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return startList();
    }

    static byte[] serverApk() throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url("https://update.example/app/tujing.apk").build()).execute().body().bytes();
    }

    static void storage(int freeMegabytes) {
        sdCard();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, freeMegabytes * 256, freeMegabytes * 256);
    }

    static AlertDialog upgradeDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本啦", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** The apk is downloaded, starting with the given bytes already there, and handed to the installer. */
    static void downloaded(IndexActivity list, String version, byte[] there) throws Exception {
        File apk = apk(version);
        waitFor(() -> apk.length() == serverApk().length);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent install = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        byte[] expected = serverApk();
        System.arraycopy(there, 0, expected, 0, there.length);
        assertArrayEquals(expected, java.nio.file.Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void newerVersionAsksThenDownloadsAndInstalls() throws Exception {
        storage(500);
        // what an earlier release left is neither resumed nor installed
        File old = new File(Environment.getExternalStorageDirectory(), "cn.evrolin.tujing/tujing.apk");
        old.getParentFile().mkdirs();
        FileOutputStream left = new FileOutputStream(old);
        left.write(new byte[100000]);
        left.close();
        IndexActivity list = startWithRelease("2.3.11", 0);
        AlertDialog dialog = upgradeDialog();
        assertEquals("下次提醒", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("现在升级", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        downloaded(list, "2.3.11", new byte[0]);
    }

    @Test
    public void aBrokenDownloadResumes() throws Exception {
        storage(500);
        apk("2.4.10").getParentFile().mkdirs();
        FileOutputStream part = new FileOutputStream(apk("2.4.10"));
        part.write(new byte[100000]);
        part.close();
        IndexActivity list = startWithRelease("2.4.10", 1);
        AlertDialog dialog = upgradeDialog();
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(0, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length());
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        downloaded(list, "2.4.10", new byte[100000]);
    }

    @Test
    public void sameVersionAsksNothing() throws Exception {
        startWithRelease("2.3.10", 1);
        Thread.sleep(1000);
        waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noSdCardOrTooLittleSpaceRefuse() throws Exception {
        startWithRelease("2.3.12", 1);
        upgradeDialog();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "没有找到SD卡".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        storage(50);
        ShadowAlertDialog.reset();
        startWithRelease("2.3.12", 1);
        upgradeDialog();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "手机存储空间不足".equals(lastToast()));
    }
}
