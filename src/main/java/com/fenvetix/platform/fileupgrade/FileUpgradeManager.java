package com.fenvetix.platform.fileupgrade;

import android.content.Context;

import com.fenvetix.core.fileupgrade.ConfigEntity;
import com.fenvetix.core.fileupgrade.FileUpgradeExternalInvoke;
import com.fenvetix.platform.R;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.config.Config;

import java.io.File;
import java.util.Vector;

/**
 * The app's side of the bundle upgrade: sets up core's FileUpgradeExternalInvoke with the app's
 * folders (the package root, the packaged main.upgrade.zip in the assets, the server's upgrade
 * address) and runs its checks for CheckBundleTask, ValidateFileHandler and HandleResultActivity.
 */
public class FileUpgradeManager {
    private static FileUpgradeManager instance;
    private final Context context;
    private final FileUpgradeExternalInvoke invoke;
    private String resultMessage;

    private FileUpgradeManager(Context context) {
        this.context = context;
        ConfigEntity configEntity = new ConfigEntity(context,
                PackageFileManager.getInstance().getRootPath() + File.separator,
                new File(context.getCacheDir(), "upgrade_temp").getAbsolutePath(), "");
        configEntity.setMainEntity("main.upgrade", "main", "main.upgrade.zip");
        configEntity.setInitRequestConfig(new ConfigEntity.InitRequestConfig(Config.getServerUrl(), "fileUpgrade/init"));
        this.invoke = FileUpgradeExternalInvoke.getInstance(configEntity);
    }

    public static synchronized void prepare() {
        if (instance == null) {
            instance = new FileUpgradeManager(ApplicationEx.getInstance());
        }
    }

    public static synchronized FileUpgradeManager getInstance() {
        prepare();
        return instance;
    }

    /**
     * A new build, or local bundles that fail their check, get the packaged bundles unpacked again
     * (the entries that failed stay listed for getFileEntities).
     */
    public final void checkBundles(boolean buildChanged) {
        if (buildChanged || !invoke.checkLocalFiles()) {
            resultMessage = buildChanged ? null : context.getString(R.string.plat_file_invalid_prompt);
            invoke.initFiles();
        }
    }

    /**
     * The entries that failed the last check.
     */
    public final Vector getFileEntities() {
        return invoke.getFailedEntities();
    }

    /**
     * Restores the packaged bundles and asks the server for newer ones.
     */
    public final void handleUpgradeAction() {
        invoke.initFiles();
        invoke.requestDownloadUrls();
    }

    public final String getResultMessage() {
        return resultMessage != null ? resultMessage : context.getString(R.string.plat_file_invalid_prompt);
    }
}
