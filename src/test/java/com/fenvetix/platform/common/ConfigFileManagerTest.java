package com.fenvetix.platform.common;

import static org.junit.Assert.assertEquals;

import com.fenvetix.core.LibApplicationEx;
import com.fenvetix.library.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibApplicationEx.class)
public class ConfigFileManagerTest {

    @Test
    public void readsThePackagesBusinessConfigAfterLoad() throws Exception {
        // no package installed yet (another test's start may have unpacked one)
        FileUtil.deleteRecursively(new File(PackageFileManager.getInstance().getRootPath(), "business"));
        ConfigFileManager manager = ConfigFileManager.getInstance();
        manager.load();
        assertEquals(0, manager.getBusinessConfig().length());

        File business = new File(PackageFileManager.getInstance().getRootPath(), "business");
        business.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(business, "business.json"));
        out.write("{\"config\":[{\"id\":\"pay\"},{\"id\":\"bus\"}]}".getBytes("UTF-8"));
        out.close();

        manager.load();
        assertEquals(2, manager.getBusinessConfig().optJSONArray("config").length());
        assertEquals(0, manager.getTagConfig().length());
    }
}
