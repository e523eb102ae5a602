package com.fenvetix.cardwatch.common;

public interface SynchronizeMobileManager$SynchronizeDataListener {
    /**
     * 同步成功时的回调
     */
    void onSuccess();

    void onFailure();
}
