package com.landicorp.android.landibandb3sdk.bean;

import java.util.List;

/**
 * Holds one on/off/unset state per reminder kind; the Chinese comments name each kind, and other
 * reminder states go in the list below.
 */
public class LDRemindSwitch {

    private LDRemindSwitch$RemindState AntiLostRemindState;    //防丢失
    private LDRemindSwitch$RemindState SMSRemindState;         //短信提醒
    private LDRemindSwitch$RemindState TelephoneRemindState;   //来电提醒
    private LDRemindSwitch$RemindState MailRemindState;        //邮件
    private LDRemindSwitch$RemindState WXRemindState;          //微信
    private LDRemindSwitch$RemindState WBRemindState;          //微博
    private List ReserveRemindStates;

}
