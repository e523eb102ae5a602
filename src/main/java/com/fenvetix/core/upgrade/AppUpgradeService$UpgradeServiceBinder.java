package com.fenvetix.core.upgrade;

import android.os.Binder;

/**
 * What AppUpgradeService hands to a client that binds to it.
 */
class AppUpgradeService$UpgradeServiceBinder extends Binder {
    final AppUpgradeService service;

    AppUpgradeService$UpgradeServiceBinder(AppUpgradeService service) {
        this.service = service;
    }
}
