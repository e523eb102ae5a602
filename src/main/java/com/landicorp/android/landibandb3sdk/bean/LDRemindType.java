/*
 * Maps each band reminder kind to two integer codes and a Chinese display name, fixed per constant
 * and read through final getters.
 */
package com.landicorp.android.landibandb3sdk.bean;

/**
 * 手环提醒类型
 */

public enum LDRemindType {
    /**手机来电提醒**/
    PHONE_REMIND(0, 0, "手机来电提醒"),

    /**短信提醒**/
    SMS_REMIND(1, 1, "短信"),

    /**抬手亮屏**/
    HAND_LIGHT(2, 2, "抬手亮屏"),

    /**手环来电**/
    BAND_REMIND(3, 3, "手环来电"),

    /**久坐提醒**/
    LONG_SIT_REMIND(4, 4, "久坐提醒"),

    /**手机防丢**/
    LOST_REMIND(5, 5, "手机防丢"),

    /**蓝牙速率切换**/
    CHANGE_BLUETOOTH_SPEED(6, 6, "蓝牙速率切换"),

    /**微信运动**/
    WECHAT_SPORT(7, -1, "微信运动"),

    /**心率提醒**/
    HEART_REMIND(8, -1, "心率"),

    /**微信通知类提醒（备注）**/
    WECHAT_REMIND(9, 15, "微信提醒"),

    /**微博通知类提醒（备注）**/
    WEIBO_REMIND(10, 17, "微博提醒"),

    /**QQ**/
    QQ_REMIND(11, 16, "QQ提醒");

    private int ldTag;
    private int lklTag;
    private String name;

    /**
     * The first argument is stored as lklTag and the second as ldTag, so WECHAT_REMIND gives
     * getLklTag() 9 and getLDTag() 15.
     */
    LDRemindType(int tag, int ldTag, String name) {
        this.lklTag = tag;
        this.ldTag = ldTag;
        this.name = name;
    }

    /**
     * Returns -1 for WECHAT_SPORT and HEART_REMIND.
     */
    public final int getLDTag() {
        return ldTag;
    }

    public final int getLklTag() {
        return lklTag;
    }

    public final String getName() {
        return name;
    }

}
