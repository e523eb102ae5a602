package com.fenvetix.platform.thirdpay.alipay;

/**
 * The answer of the Alipay SDK, a string like "resultStatus={9000};memo={...};result={...}", split
 * into its three parts ("9000" is paid).
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }

    public final String getResultStatus() {
        return resultStatus;
    }

    public final String getResult() {
        return result;
    }

    public final String getMemo() {
        return memo;
    }
}
