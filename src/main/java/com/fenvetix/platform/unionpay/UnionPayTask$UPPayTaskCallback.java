package com.fenvetix.platform.unionpay;

import org.json.JSONObject;

/**
 * Result of starting the UnionPay TSM service.
 */
public interface UnionPayTask$UPPayTaskCallback {
    void onSuccess(JSONObject jsonObject);

    void onError(String code, String msg);
}
