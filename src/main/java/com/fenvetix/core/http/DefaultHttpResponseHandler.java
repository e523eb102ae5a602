package com.fenvetix.core.http;

import com.fenvetix.library.exception.ServerResultDataException;
import com.fenvetix.library.exception.TradeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认响应处理：正文是 JSON {"retCode": ..., "retMsg": ..., "retData": ...}。
 * 返回码成功时 resultData 为 retData，否则以 TradeException 报出返回码与信息；
 * 不是 JSON 时报 ServerResultDataException。
 */
public class DefaultHttpResponseHandler extends HttpResponseHandler {

    @Override
    protected void handleResponseBody(byte[] responseBody) {
        if (responseType != 0) {
            super.handleResponseBody(responseBody);
            return;
        }
        String exMsg = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bytesToString(responseBody, getCharset()));
        } catch (JSONException e) {
            exMsg = e.getMessage();
        }

        if (jsonObject == null) {
            if (listener != null) {
                listener.onFailure(new ServerResultDataException(bytesToString(responseBody, getCharset()), exMsg));
            }
            return;
        }

        resultCode = jsonObject.optString("retCode", "");
        resultMessage = jsonObject.optString("retMsg", "");
        resultData = jsonObject.opt("retData");
        if (resultData == null || resultData == JSONObject.NULL) {
            resultData = "";
        }

        if (listener != null) {
            if (isSuccess()) {
                listener.onSuccess();
            } else {
                listener.onFailure(new TradeException(resultCode, resultMessage));
            }
        }
    }
}
