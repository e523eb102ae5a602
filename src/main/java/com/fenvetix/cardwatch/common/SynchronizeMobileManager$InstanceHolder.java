package com.fenvetix.cardwatch.common;

class SynchronizeMobileManager$InstanceHolder {
    public static final SynchronizeMobileManager INSTANCE = new SynchronizeMobileManager();
}
