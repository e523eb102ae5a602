package com.fenvetix.cardwatch.common;

class SynchronizeBillRecordManager$InstanceHolder {
    public static final SynchronizeBillRecordManager INSTANCE = new SynchronizeBillRecordManager();
}
