/*
 * Handles replies to the credit requests. onSuccess stores the status, headers and body, records
 * them, and passes the body to handleResponseBody, which reads it according to responseType. For
 * JSON it takes retCode and retMsg, decrypts the nested _resData with the key that encryptAndFill
 * set on this handler, and reports success or failure to the listener. setDecryptKey has to run
 * before the reply arrives, or the decrypt step has no key.
 */
package com.fenvetix.platform.request.zhengxin;

import com.fenvetix.core.http.DefaultHttpResponseHandler;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.ServerResultDataException;
import com.fenvetix.platform.request.zhengxin.lklencrypt.CommonEncrypt;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的响应处理Handler
 */
public class CreditResponseHandler2 extends DefaultHttpResponseHandler {
    
    /** 本次请求对应的解密密钥 */
    private String decryptKey;
    
    /**
     * 请求对应的解密密钥
     */
    public final void setDecryptKey(String key) {
        decryptKey = key;
    }
    
    /**
     * Fields are stored and recorded before handling, so the listener callbacks can read them.
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        setResponseHeaders(headers);
        this.statusCode = statusCode;
        this.responseBody = responseBody;

        recordResponse();

        handleResponseBody(responseBody);
    }
    
    @Override
    protected final void handleResponseBody(byte[] responseBody) {
        // 0 parses JSON, 1 decodes text with getCharset(), and 2 and 3 hand over the raw bytes
        // unchanged.
        switch (responseType) {
        case 0: // JSON
            String exMsg = "";
            JSONObject jsonObject = null;
            // 解析JSON数据
            try {
                jsonObject = new JSONObject(bytesToString(responseBody, getCharset()));
            } catch (JSONException e) {
                exMsg = e.getMessage();
            }
            
            // A body that is not JSON reaches the listener as ServerResultDataException, carrying
            // the raw text and the parser message, and retCode is never read.
            if (jsonObject == null) {
                if (listener != null) {
                    String result = bytesToString(responseBody, getCharset());
                    ServerResultDataException exception = new ServerResultDataException(result, exMsg);
                    listener.onFailure(exception);
                }
                return;
            }
            
            // 获取返回码和返回信息
            resultCode = jsonObject.optString("retCode", "");
            resultMessage = jsonObject.optString("retMsg", "");
            
            // 解密resData数据
            try {
                // retData's text is parsed as JSON a second time to reach _resData; a missing key,
                // bad JSON or decrypt error leaves resultData untouched.
                String retData = jsonObject.getString("retData");
                String resData = new JSONObject(retData).getString("_resData");
                resultData = CommonEncrypt.decrypt(decryptKey, resData);
            } catch (Exception e) {
                // 解析数据失败时忽略
            }
            
            // A reply without decryptable data still gives listeners an empty string rather than
            // null.
            if (resultData == null) {
                resultData = "";
            }
            
            // 返回码成功
            boolean success = isSuccess();
            if (success) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null) {
                    BaseException exception = new BaseException(resultCode, resultMessage);
                    listener.onFailure(exception);
                }
            }
            break;
        case 1: // 文本
            resultData = bytesToString(responseBody, getCharset());// 处理字符串编码问题

            if (listener != null) {
                listener.onSuccess();// 通知监听器请求成功
            }
            break;
        case 2:
            resultData = responseBody;
            if (listener != null) {
                listener.onSuccess();// 通知监听器请求成功
            }
            break;
        case 3:
            resultData = responseBody;
            if (listener != null) {
                listener.onSuccess();// 通知监听器请求成功
            }
            break;
        }
    }
}
