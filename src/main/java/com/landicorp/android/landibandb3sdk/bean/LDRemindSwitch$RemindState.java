package com.landicorp.android.landibandb3sdk.bean;

/**
 * Three-way state, so a reminder can be reported as never configured, not just open or closed.
 */
public enum LDRemindSwitch$RemindState {
    STATE_OPEN,   //打开
    STATE_CLOSE,  //关闭
    STATE_NO_SET  //未设置
}
