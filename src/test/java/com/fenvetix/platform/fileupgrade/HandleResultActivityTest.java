package com.fenvetix.platform.fileupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.core.fileupgrade.CheckLocalFileService;
import com.fenvetix.core.fileupgrade.FileUpgradeExternalInvoke;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.dialog.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A changed package file: the scheduled local check (alarm, CheckLocalFileReceiver,
 * CheckLocalFileService) reports the files invalid, ValidateFileHandler opens this screen with
 * action 1, and its dialog's button restores the packaged files and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleResultActivityTest {

    /** The restore also asks the app's server for newer bundles. */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void changedFileFailsTheScheduledCheckAndIsRestored() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        CheckBundleTaskTest.runCheckBundleTask();
        File business = new File(PackageFileManager.getInstance().getRootPath(), "business/business.json");
        byte[] packaged = Files.readAllBytes(business.toPath());
        Files.write(business.toPath(), "{\"config\":[{\"id\":\"x\"}]}".getBytes("UTF-8"));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckLocalFileService.class.getName(), check.getComponent().getClassName());
        restore(app, check);
        assertEquals(new String(packaged, "UTF-8"), new String(Files.readAllBytes(business.toPath()), "UTF-8"));
        assertTrue(FileUpgradeExternalInvoke.getInstance(null).checkLocalFiles());
        // and asked the server for newer packages, whose answer starts the download service
        StubServerRule.waitFor(new StubServerRule.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
    }

    /** A process killed while a check runs leaves the flag set; the next process checks again. */
    @Test
    public void checkRunsAgainAfterAProcessKilledDuringOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CheckBundleTaskTest.runCheckBundleTask();
        Robolectric.buildService(CheckLocalFileService.class).create(); // killed before onDestroy
        app.onCreate(); // the next process
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CheckLocalFileService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A package that the server published is installed again after a restore of the packaged one. */
    @Test
    public void publishedPackageIsDownloadedAgainAfterARestore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CheckBundleTaskTest.runCheckBundleTask();
        CheckBundleTaskTest.publishPackage(server);
        File business = new File(PackageFileManager.getInstance().getRootPath(), "business/business.json");
        for (int round = 0; round < 2; round++) {
            Files.write(business.toPath(), "{\"config\":[{\"id\":\"x\"}]}".getBytes("UTF-8"));
            restore(app, new Intent(app, CheckLocalFileService.class)); // the check the alarm starts
            CheckBundleTaskTest.installPublishedPackage();
        }
    }

    /** The check service fails the changed files, ValidateFileHandler opens this screen, OK restores. */
    private static void restore(final Application app, Intent check) throws Exception {
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(CheckLocalFileService.class, check).create().startCommand(0, 1);
        StubServerRule.waitFor(new StubServerRule.Condition() {
            @Override
            public boolean holds() {
                return invalidBroadcast(app) != null;
            }
        });
        new ValidateFileHandler().onReceive(app, invalidBroadcast(app));

        HandleResultActivity activity = Robolectric.buildActivity(HandleResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("base_dialog");
        assertNotNull(dialog);
        clickFirstButton(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    private static Intent invalidBroadcast(Application app) {
        // a copy: the check service broadcasts from its own thread
        for (Intent intent : new java.util.ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if ("com.fenvetix.fileupgrade.local_file_invalided".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static boolean clickFirstButton(View view) {
        if (view instanceof TextView && view.isClickable() && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickFirstButton(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
