/*
 * Holds a three-way state (open, closed or not set) for each of six reminder kinds, plus a raw
 * list for further states; no constructors or accessors are declared here.
 */
package com.landicorp.android.landibandb3sdk.bean;

import java.util.List;

public class LDRemindSwitch {

    private RemindState AntiLostRemindState;    //防丢失
    private RemindState SMSRemindState;         //短信提醒
    private RemindState TelephoneRemindState;   //来电提醒
    private RemindState MailRemindState;        //邮件
    private RemindState WXRemindState;          //微信
    private RemindState WBRemindState;          //微博
    private List ReserveRemindStates;

    public enum RemindState {
        STATE_OPEN,   //打开
        STATE_CLOSE,  //关闭
        STATE_NO_SET  //未设置
    }
}
