package cn.com.dormetra.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.MainActivity;
import stubserver.ReportModule;
import stubserver.StubServer;
import unnamed.CommonUtils;

/**
 * The update check at the main screen's start and from the Mine tab against /upgrade/cu/update:
 * an optional update, "up to date", and a forced update downloaded and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void updatesAreOfferedAtStartAndOnRequestAndTheForcedOneIsDownloadedAndInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer server = StubServer.start();
        ReportModule releases = server.module(ReportModule.class);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000093", "赵六");

        // the check the main screen makes at start: an optional update, put off
        releases.publish("1.1", 0, "新版本", "app-1.1.apk", new byte[] {1});
        assertTrue(app.launch() instanceof MainActivity);
        app.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下次再说", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowAlertDialog.reset();

        // asked from the Mine tab: the same version written longer is not newer
        releases.publish("1.0.0", 0, "", "app-1.0.0.apk", new byte[] {1});
        app.click(R.id.rb_mine);
        app.click(R.id.checkupdate);
        app.await(() -> "您当前已是最新版本，无需升级".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // a forced update: it can only be left by quitting or downloading
        byte[] apk = new byte[200 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        releases.publish("1.10", 1, "必须更新", "app-1.10.apk", apk);
        app.click(R.id.checkupdate);
        app.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals("退出应用", forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // once downloaded the package goes to the installer and the app exits
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            app.await(() -> false, 30000);
            fail("the app did not exit");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("exit 0", cause.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://cn.com.dormetra/external_files/app-1.10.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, Files.readAllBytes(new File(CommonUtils.getCacheDir(true) + "app-1.10.apk").toPath()));
    }
}
