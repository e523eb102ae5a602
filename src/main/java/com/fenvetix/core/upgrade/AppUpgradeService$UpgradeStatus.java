package com.fenvetix.core.upgrade;

/**
 * Where the app download of AppUpgradeService stands; a new download starts only when none is
 * started or in progress.
 */
enum AppUpgradeService$UpgradeStatus {
    start, progress, success, fail
}
