package com.fenvetix.cardwatch.common;

/**
 * 健康信息管理类
 */
public class HomeHealthManager {
    private final String logPrefix = "Home Health Msg *********  ";

    // 供单例持有类创建实例
    HomeHealthManager(byte unused) {
        this();
    }

    private HomeHealthManager() {
    }

    public static HomeHealthManager getInstance() {
        return HomeHealthManager$InstanceHolder.instance;
    }

    /**
     * 120 and above counts as high.
     */
    public static boolean isHighValue(int value) {
        if (value >= 120) {
            return true;
        }
        return false;
    }
}
