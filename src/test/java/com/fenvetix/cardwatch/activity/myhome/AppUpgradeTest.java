package com.fenvetix.cardwatch.activity.myhome;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.fenvetix.cardwatch.R;
import com.fenvetix.core.upgrade.AppUpgradeService;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.dialog.AlertDialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About -> check for updates: a newer release published on the server is downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void upgradeFromAboutDownloadsTheReleaseAndInstallsIt() throws Exception {
        server.register("13800000301");
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        byte[] apk = new byte[200000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.getServer().publishRelease(2, "faster sync", "cardwatch-2.apk", apk);

        final AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        about.findViewById(R.id.item_upgrade).performClick();
        final String upgradeNow = about.getString(R.string.plat_upgrade_now);
        waitFor(() -> SettingsScreensTest.dialog(about) instanceof AlertDialog
                && SettingsScreensTest.find(SettingsScreensTest.dialog(about).getView(), Button.class, upgradeNow) != null);
        SettingsScreensTest.find(SettingsScreensTest.dialog(about).getView(), Button.class, upgradeNow).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppUpgradeService.class.getName(), start.getComponent().getClassName());
        AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class, start).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, FileUtil.readBytes(new File(install.getData().getPath())));
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99);
        assertEquals(app.getString(R.string.core_download_fenvetix_complete), shadowOf(done).getContentTitle().toString());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
