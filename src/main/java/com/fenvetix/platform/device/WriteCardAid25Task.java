package com.fenvetix.platform.device;

import android.util.Log;

import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.watch.bean.LKLPBOCAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

class WriteCardAid25Task extends ExecutorTask {
    final DeviceManger manager;
    final String aid;

    WriteCardAid25Task(DeviceManger manager,
                    ExecutingHandler handler, String aid) {
        super(handler);
        this.manager = manager;
        this.aid = aid;
    }

    private static JSONObject accountInfoToJson(
            LKLPBOCAccountInfo accountInfo) throws JSONException {
        JSONObject json = new JSONObject();
        // JSON keys do not match the getters: CardSn holds the expiry date and ExpirationDate
        // holds the currency code. Consumers depend on these key names.
        json.put("CardNo", accountInfo.getAccountNumber());
        json.put("CardSn", accountInfo.getExpiryDate());
        json.put("ExpirationDate",
                accountInfo.getCurrencyCode());
        json.put("Balance", accountInfo.getBalance());
        return json;
    }

    @Override
    public void run() {
        try {
            if (Config.isDebug())
                Log.e(DeviceManger.logTag, "getAccountInfo aid is ".concat(this.aid));
            LKLPBOCAccountInfo info = this.manager.watchController.getAccountInfo(this.aid);
            JSONObject json = null;
            // A null account info posts a null JSON result instead of an error.
            if (info != null)
                json = accountInfoToJson(info);
            postResult(manager.device, json);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
