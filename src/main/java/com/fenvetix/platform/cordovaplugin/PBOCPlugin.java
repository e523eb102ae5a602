/*
 * Connects a Cordova JavaScript layer to a card-transaction handler (PBOCHandler) and to card/TC
 * storage. execute first checks that the device is connected and then dispatches by action name;
 * most actions forward their arguments to the handler or a DAO and answer with NO_RESULT. A single
 * JavaScript listener, registered with setListener, is kept and receives asynchronous events (card
 * info, finish, error) that the handler pushes back through the PBOCTransferCallback methods. Each
 * event is sent with keepCallback so the same listener can receive more. initialize must run
 * before any action because it creates the handler; onDestroy releases the handler and drops the
 * listener.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.swiper.CardDao;
import com.fenvetix.platform.swiper.PBOCHandler;
import com.fenvetix.platform.swiper.PBOCTransferCallback;
import com.fenvetix.platform.swiper.TcDao;
import com.fenvetix.platform.watch.bean.LKLICCardInfo;
import com.fenvetix.platform.watch.bean.LKLTradeDetail;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBOCPlugin extends CordovaPlugin implements PBOCTransferCallback {

    /**
     * Long-lived listener callback installed by setListener; while it is null, handler events are
     * dropped without reaching JavaScript.
     */
    private CallbackContext callbackContext;
    /**
     * Created in initialize with this plugin as its callback target, so handler events come back
     * into onCardInfo, onResult and onError.
     */
    private PBOCHandler handler;

    @Override
    public final void onCardInfo(LKLICCardInfo cardInfo) {

        // Sends the card data as an "onReadCardPin" event; a JSONException is only logged, and
        // nothing is sent to the listener in that case.
        if (callbackContext != null)
            try {


                // Values are copied under these JSON keys exactly as paired below; the JavaScript
                // side reads the key names, not the getter names.
                JSONObject info = new JSONObject();
                info.put("Track2", cardInfo.getExpiryDate());
                info.put("Icc55", cardInfo.getCardHolderName());
                info.put("Posemc", cardInfo.getTrack2());
                info.put("CardSn", cardInfo.getTrack3());
                info.put("Pan", cardInfo.getCardSequence());
                info.put("MaskPan", cardInfo.getCardNumber());


                JSONObject result = new JSONObject();
                result.put("event", "onReadCardPin");
                result.put("cardinfo", info);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                // Keeping the callback is what lets the same listener receive later events such as
                // onFinish or onError.
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);

            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    /**
     * Sends the "onFinish" event with a nested "tc" object; cardInfo must be non-null whenever a
     * listener is set, because its getters are called unconditionally.
     */
    @Override
    public final void onResult(boolean isSuccess, LKLICCardInfo cardInfo) {
        if (callbackContext != null)
            try {

                JSONObject event = new JSONObject();
                event.put("event", "onFinish");
                event.put("isSuccess", isSuccess);


                JSONObject tc = new JSONObject();
                tc.put("Tcicc55", cardInfo.getServiceCode());
                tc.put("Scpicc55", cardInfo.getIssuerName());


                event.put("tc", tc);

                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, event);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);

            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Errors are reported with status OK, not ERROR, so JavaScript tells them apart by the "event"
     * field; "step" is the name of the handler's state enum read at the moment the error is
     * delivered.
     */
    @Override
    public final void onError(Throwable err) {
        if (callbackContext != null)
            try {
                JSONObject error = new JSONObject();
                error.put("event", "onError");
                error.put("msg", err.getMessage());
                error.put("step", handler.getState().name());

                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, error);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);

            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    private static boolean isDeviceConnected() {
        return DeviceManger.getInstance().isConnected();
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        handler = new PBOCHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.releaseManager();
        callbackContext = null;
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (!isDeviceConnected()) {
            callbackContext.error("设备未连接");
            return true;
        }

        switch (action) {
            case "setListener":
                setListener(callbackContext);
                return true;
            case "cleanListener":
                cleanListener(callbackContext);
                return true;

            case "creditForLoad":
                creditForLoad(args, callbackContext);
                return true;


            case "cancel":
                return true;

            case "storeTC":
                storeTC(args, callbackContext);
                return true;
            case "doSecondInssuance":
                doSecondIssuance(args, callbackContext);
                return true;
            case "emvFinish":
                emvFinish(args, callbackContext);
                return true;

            case "saveCardState":
                saveCardState(args, callbackContext);
                return true;

            case "readCardState":
                readCardState(args, callbackContext);
                return true;

            case "getTransactionRecord":
                getTransactionRecord(args, callbackContext);
                return true;

            default:
                // Unknown actions fall through to CordovaPlugin.execute, which by default returns
                // false, so Cordova reports an invalid action.
                return super.execute(action, args, callbackContext);
        }
    }


    /**
     * Only one listener is kept: the previous one is closed with NO_RESULT (keepCallback false),
     * and the new context replaces it.
     */
    private void setListener(CallbackContext context) {
        if (this.callbackContext != null) {
            this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
        }
        this.callbackContext = context;
    }

    /**
     * Closes both the registered listener and the caller's own callback with NO_RESULT; calling it
     * with no listener set only closes the caller.
     */
    private void cleanListener(CallbackContext context) {
        if (callbackContext != null) {
            this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
            callbackContext = null;
        }
        context.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
    }

    /**
     * args[0] is the card serial number ("" if absent). The handler runs the query asynchronously
     * and reports to the anonymous ExecutingHandler; on success its message is treated as a list
     * of LKLTradeDetail.
     */
    private void getTransactionRecord(JSONArray args, final CallbackContext callbackContext) {
        final String cardSn = args.optString(0);
        handler.startTransaction(cardSn, new ExecutingHandler() {
            @Override
            public final void onSuccess(Device device, Object msg) {
                sendTrades(device, (List) msg);
            }

            // An entry whose put fails is logged and left out, because jsonArray.put runs only
            // after all fields succeed; the remaining entries are still returned.
            private JSONArray toTradeJsonArray(List list) {
                JSONArray jsonArray = new JSONArray();
                @SuppressWarnings("unchecked") List<LKLTradeDetail> list1 = list;
                for (LKLTradeDetail detail : list1) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("transactionDate", detail.getTradeDate());
                        jsonObject.put("transactionTime", detail.getTradeTime());
                        jsonObject.put("amountAuthorisedNumeric", detail.getTradeAmount());
                        jsonObject.put("amountOtherNumeric", detail.getOtherAmount());
                        jsonObject.put("terminalCountryCode", detail.getCountryCode());
                        jsonObject.put("transactionCurrencyCode", detail.getCurrencyCode());
                        jsonObject.put("merchantName", detail.getMerchantName());
                        jsonObject.put("transactionType", detail.getTradeType());

                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return jsonArray;
            }

            private void sendTrades(Device device, List list) {
                // The superclass hook runs first, and then the converted array is sent as this
                // call's single success result.
                super.onSuccess(device, list);
                JSONArray pluginResult = toTradeJsonArray(list);
                callbackContext.success(pluginResult);
            }

            @Override
            public final void onFailure(Exception ex) {
                super.onFailure(ex);
                callbackContext.error(ex.getMessage());
            }
        });
    }

    /**
     * args[0] is the serial number and args[1] the order amount, both strings ("" if missing).
     * Only an exception thrown synchronously by requestOnline is answered here; otherwise this
     * method sends no reply.
     */
    private void creditForLoad(JSONArray args, CallbackContext callbackContext) {
        String serialNo = args.optString(0);
        String orderAmount = args.optString(1);

        try {
            handler.requestOnline(serialNo, orderAmount);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * args[0] must be a JSON object, otherwise optJSONObject passes null to TcDao.save; the caller
     * is answered with NO_RESULT.
     */
    private static void storeTC(JSONArray json, CallbackContext callbackContext) {
        JSONObject obj = json.optJSONObject(0);
        TcDao.getInstance().save(obj);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
    }

    /**
     * args[0] is the issuer response object and args[1] the card serial number; the caller gets
     * NO_RESULT straight away, without waiting for the handler.
     */
    private void doSecondIssuance(JSONArray args, CallbackContext callbackContext) {
        JSONObject resp = args.optJSONObject(0);
        String cardSn = args.optString(1);

        handler.sendSecondIssuance(resp, cardSn);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
    }

    private void emvFinish(JSONArray args, CallbackContext callbackContext) {
        // optBoolean yields false when the argument is missing, which disables card detection.
        boolean cardDetectEnabled = args.optBoolean(0);

        handler.setCardDetectEnabled(cardDetectEnabled);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
    }

    /**
     * args[0] is the card serial number and args[1] the state object (null if not an object); both
     * are handed to CardDao unchanged.
     */
    private static void saveCardState(JSONArray args, CallbackContext callbackContext) {
        String cardSn = args.optString(0);
        JSONObject cardState = args.optJSONObject(1);

        CardDao.getInstance().saveCardState(cardSn, cardState);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
    }

    private static void readCardState(JSONArray args, CallbackContext callbackContext) {
        String cardSn = args.optString(0);
        JSONObject record = CardDao.getInstance().getCardState(cardSn);
        // With no stored record, the caller still receives an object whose "CardStat" is the empty
        // string, not an empty result.
        if (record != null) {
            callbackContext.success(record);
        } else {
            try {
                JSONObject result = new JSONObject();
                result.put("CardStat", "");

                callbackContext.success(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
