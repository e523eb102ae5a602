package com.fenvetix.cardwatch.common;

/**
 * 数据保存到手机后的回调
 */
public interface SynchronizeMobileManager$SaveDataCallBack {
    void onDataSaved();
}
