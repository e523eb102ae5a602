/*
 * Names the 24 kinds of band data that can be restored, each paired with a Chinese description and
 * a tag holding one distinct bit, from 0x0001 up to 0x800000.
 */
package com.landicorp.android.landibandb3sdk.bean;

public enum LDRestoreType {
    DORMANCYTIME(0x0001, "系统休眠时间"),
    HEIGHT(0x0002, "身高"),
    WEIGHT(0x0004, "体重"),
    SEX(0x0008, "性别"),
    WALK_STEPLENGTH(0x0010, "健步步长"),
    RUN_STEPLENGTH(0x0020, "跑步步长"),
    SPORT_TARGET(0x0040, "运动目标"),
    SPORT_RECORD(0x0080, "运动记录"),
    SLEEP_TARGET(0x0100, "睡眠目标"),
    SLEEP_RECORD(0x0200, "睡眠记录"),
    ALARM0(0x0400, "闹钟0"),
    ALARM1(0x0800, "闹钟1"),
    ALARM2(0x1000, "闹钟2"),
    ALARM3(0x2000, "闹钟3"),
    ALARM4(0x4000, "闹钟4"),
    LOST_REMIND(0x8000, "防丢失提醒"),
    REMIND(0x10000, "设置提醒"),
    CARDPACKAGE_LIST(0x20000, "卡包列表"),
    CONSUMRECORDS_LIST(0x40000, "消费记录"),
    BALANCE_REMIND(0x80000, "余额提醒"),
    HEART_RECORD(0x100000, "心率记录"),
    TIME(0x200000, "时间格式"),
    DISPLAY(0x400000, "显示"),
    SIT_REMINDER(0x800000, "久坐提醒");

    private int tag;
    private String msg;

    LDRestoreType(int tag, String msg) {
        this.tag = tag;
        this.msg = msg;
    }

    /**
     * No two tags share a bit, so tags can be OR-ed into one mask and tested back with AND; HEIGHT
     * and WEIGHT together give 0x0006.
     */
    public final int getTag() {
        return tag;
    }

    public final String getMsg() {
        return msg;
    }
}
