package com.fenvetix.platform.fileupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvetix.core.fileupgrade.FileUpgradeExternalInvoke;
import com.fenvetix.core.fileupgrade.FileUpgradeService;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.stubserver.StubServerRule;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundle step of the start (AppInit runs CheckBundleTask): a new build unpacks the packaged
 * package, whose files then check valid; a package that the server publishes is downloaded,
 * checked and installed.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBundleTaskTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** As AppInit runs it on a new install; returns when its caller was told. */
    static void runCheckBundleTask() throws Exception {
        // a new install: the app's upgrade setup is made again, for this test's application
        Field instance = FileUpgradeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final boolean[] done = {false};
        new CheckBundleTask(new CheckBundleTask.MoveCallBack() {
            @Override
            public void onMoveFinished() {
                done[0] = true;
            }
        }).execute(true);
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    @Test
    public void newBuildUnpacksThePackagedPackageWhichChecksValid() throws Exception {
        runCheckBundleTask();

        assertTrue(FileUpgradeExternalInvoke.getInstance(null).checkLocalFiles());
        ConfigFileManager.getInstance().load();
        assertEquals(0, ConfigFileManager.getInstance().getBusinessConfig().getJSONArray("config").length());
        assertTrue(ConfigFileManager.getInstance().getConfig().getJSONObject("config").has("default"));
    }

    @Test
    public void packagePublishedByTheServerIsDownloadedCheckedAndInstalled() throws Exception {
        runCheckBundleTask();
        publishPackage(server);

        // the restore screen's upgrade action asks the server for newer packages
        Robolectric.buildActivity(HandleResultActivity.class, new Intent().putExtra("action_key", 3)).setup();
        installPublishedPackage();
    }

    /** The packaged files with one business more, published by the server. */
    static void publishPackage(StubServerRule server) throws Exception {
        File folder = Files.createTempDirectory("package").toFile();
        new File(folder, "business").mkdirs();
        for (String name : new String[]{"main.upgrade", "config.json", "business/tag.json"}) {
            Files.copy(new File("src/main/upgrade", name).toPath(), new File(folder, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Files.write(new File(folder, "business/business.json").toPath(),
                "{\"config\":[{\"id\":\"cardShop\",\"name\":\"Card shop\"}]}".getBytes("UTF-8"));
        server.getServer().publishPackage(folder);
    }

    /** After the server's answer: the download service installs the published package. */
    static void installPublishedPackage() throws Exception {
        StubServerRule.waitFor(new StubServerRule.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
            }
        });
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileUpgradeService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(FileUpgradeService.class, check).create().startCommand(0, 1);
        StubServerRule.waitFor(new StubServerRule.Condition() {
            @Override
            public boolean holds() {
                ConfigFileManager.getInstance().load();
                JSONArray businesses = ConfigFileManager.getInstance().getBusinessConfig().optJSONArray("config");
                return businesses != null && businesses.length() == 1;
            }
        });
        assertTrue(FileUpgradeExternalInvoke.getInstance(null).checkLocalFiles());
    }
}
