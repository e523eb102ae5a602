package com.fenvetix.core.upgrade;

import java.io.File;

/**
 * Shows the app download of AppUpgradeService in place of its notifications.
 */
public interface AppUpgradeService$OnUpgradeProgressListener {
    void onUpgradeStart();

    /** @param progress percent downloaded */
    void onUpgradeProgress(int progress);

    void onUpgradeSuccess(File file);

    void onUpgradeFail();

    void onUpgradeFinish();
}
