/*
 * Pairs an incoming-call state, one of four enum values, with a message string.
 */
package com.landicorp.android.landibandb3sdk.bean;

public class LDIncomingCallRemind {

    private IncomingCallState state;
    private String message;

    /**
     * 来电提醒的状态类。
     */
    public enum IncomingCallState {
        STATE_INCOMING, STATE_ACCEPT, STATE_MISSED, SATAE_REJECT
    }
}
