/*
 * Single-method callback that lets a caller ask for initialization to run again.
 */
package com.fenvetix.cardwatch.common.inf;

public interface RepeatInitListener {
    /**
     * 调用此方法来执行初始化
     */
    void callInit();
}
