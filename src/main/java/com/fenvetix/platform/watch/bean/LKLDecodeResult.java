/*
 * Four decode failure outcomes, each carrying an int code from 1 to 4 in a private field.
 */
package com.fenvetix.platform.watch.bean;

public enum LKLDecodeResult {
    DECODE_SWIPE_FAIL(1),
    DECODE_CRC_ERROR(2),
    DECODE_COMM_ERROR(3),
    DECODE_UNKNOWN_ERROR(4);

    private int code;

    private LKLDecodeResult(int code) {
        this.code = code;
    }
}
