package com.fenvetix.platform.unionpay;

/**
 * A refusal of the UnionPay TSM service, with its code and description.
 */
public class UnionPayTask$TsmException extends Exception {
    private final String errorCode;
    private final String errorMsg;

    public UnionPayTask$TsmException(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public final String getErrorCode() {
        return errorCode;
    }

    public final String getErrorMsg() {
        return errorMsg;
    }
}
