package com.fenvetix.platform.common;

/**
 * Signals that device disconnect, if any was needed, has finished and logout can proceed.
 */
interface LoginUtil$CallBack
{
    /** 退出操作已经完成 */
    void  onComplete();
}
