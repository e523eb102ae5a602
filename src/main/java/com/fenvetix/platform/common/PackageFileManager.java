package com.fenvetix.platform.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvetix.core.LibApplicationEx;

import java.io.File;

/**
 * The app's package files: the root folder that holds the downloaded web bundle ("webapp") and the
 * business pictures ("business"), and whether another app is installed on the phone.
 */
public class PackageFileManager {
    private static PackageFileManager instance;
    private final Context context;

    private PackageFileManager(Context context) {
        this.context = context;
    }

    public static synchronized PackageFileManager getInstance() {
        if (instance == null) {
            instance = new PackageFileManager(LibApplicationEx.getInstance());
        }
        return instance;
    }

    /**
     * The folder under the app's files that the package files are unpacked into.
     */
    public final String getRootPath() {
        File root = new File(context.getFilesDir(), "package");
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    public final boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
