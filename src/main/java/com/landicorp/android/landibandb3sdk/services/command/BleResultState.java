/*
 * Lists the possible outcomes of a BLE link: disconnect, success, timeout and failure, each for
 * both the first connection and a reconnect.
 */
package com.landicorp.android.landibandb3sdk.services.command;

public enum BleResultState {
    BLE_RESULT_STATE_DISCONNECT,
    BLE_RESULT_STATE_CONNECT_SUCCESS,
    BLE_RESULT_STATE_CONNECT_TIME_OUT,
    BLE_RESULT_STATE_CONNECT_FAILED,
    BLE_RESULT_STATE_RECONNECT_DISCONNECT,
    BLE_RESULT_STATE_RECONNECT_CONNECT_SUCCESS,
    BLE_RESULT_STATE_RECONNECT_CONNECT_TIME_OUT,
    BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED,
    ;
}
