/*
 * Bridges JavaScript calls from a Cordova web view to card operations on SHCardManager for the
 * connected device. execute first checks the DeviceManger connection, maps the action string to an
 * integer code, then dispatches to a private method that unpacks positional JSONArray arguments,
 * adds the device's SE id and device type where needed, and starts an asynchronous SHCardManager
 * call. Each call gets its own ExecutingHandler subclass holding the CallbackContext. On success
 * it notifies the base handler and then answers JavaScript; on failure it sends text from
 * getErrorMessage or the exception message. The private methods return true at once because the
 * answer arrives later through these handlers.
 */
package com.fenvetix.platform.cordovaplugin;

import android.os.Handler;

import cn.com.melrevik.tsm.business.exception.BusinessException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.SHCardManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHCardPlugin extends CordovaPlugin {
    // 未识别的action，交给父类处理
    private static final int SH_CARD_EXEC = -1;
    /**
     * Codes for the recognised actions. They must be distinct as case labels and differ from
     * SH_CARD_EXEC. execute reuses the same int variable first for this code and then for the
     * boolean result as 1 or 0.
     */
    private static final int SH_CARD_EXEC_getCardInfo = 0;
    private static final int SH_CARD_EXEC_applyIssue = 1;
    private static final int SH_CARD_EXEC_delShTrip = 2;
    private static final int SH_CARD_EXEC_doPrepareBusiness = 3;
    private static final int SH_CARD_EXEC_getBalance = 4;
    private static final int SH_CARD_EXEC_getSHCardRecords = 5;
    private static final int SH_CARD_EXEC_applyRecharge = 6;
    private static final int SH_CARD_EXEC_recharge = 7;
    private static final int SH_CARD_EXEC_queryBalance4PreDeposit = 8;
    private static final int SH_CARD_EXEC_queryBusinessOrder = 9;
    private static final int SH_CARD_EXEC_queryBusinessOrders = 10;
    private static final int SH_CARD_EXEC_doUnsolvedOrder = 11;
    private static final int SH_CARD_EXEC_orderCancel = 12;
    private static final int SH_CARD_EXEC_getInvoiceToken = 13;

    private Handler handler = new Handler();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the connection state from the DeviceManger singleton on every call, so each execute
     * sees the current state.
     */
    private static boolean isDeviceConnected() {
        boolean flag = DeviceManger.getInstance().isConnected();
        return flag;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Starts as SH_CARD_EXEC so that an action matching none of the names below reaches the
        // default branch.
        int flag = SH_CARD_EXEC;
        // With no device connected, the error callback is sent at once and no action runs. flag
        // stays -1, so execute still returns true.
        if (!isDeviceConnected()) {
            callbackContext.error("设备未连接");
        } else {
            // Names are matched exactly and case-sensitively. The JS name getCardRecords maps to
            // SH_CARD_EXEC_getSHCardRecords.
            if ("getCardInfo".equals(action)) {
                flag = SH_CARD_EXEC_getCardInfo;
            } else if ("applyIssue".equals(action)) {
                flag = SH_CARD_EXEC_applyIssue;
            } else if ("doPrepareBusiness".equals(action)) {
                flag = SH_CARD_EXEC_doPrepareBusiness;
            } else if ("delShTrip".equals(action)) {
                flag = SH_CARD_EXEC_delShTrip;
            } else if ("getBalance".equals(action)) {
                flag = SH_CARD_EXEC_getBalance;
            } else if ("getCardRecords".equals(action)) {
                flag = SH_CARD_EXEC_getSHCardRecords;
            } else if ("applyRecharge".equals(action)) {
                flag = SH_CARD_EXEC_applyRecharge;
            } else if ("recharge".equals(action)) {
                flag = SH_CARD_EXEC_recharge;
            } else if ("queryBusinessOrder".equals(action)) {
                flag = SH_CARD_EXEC_queryBusinessOrder;
            } else if ("queryBusinessOrders".equals(action)) {
                flag = SH_CARD_EXEC_queryBusinessOrders;
            } else if ("queryBalance4PreDeposit".equals(action)) {
                flag = SH_CARD_EXEC_queryBalance4PreDeposit;
            } else if ("doUnsolvedOrder".equals(action)) {
                flag = SH_CARD_EXEC_doUnsolvedOrder;
            } else if ("orderCancel".equals(action)) {
                flag = SH_CARD_EXEC_orderCancel;
            } else if ("getInvoiceToken".equals(action)) {
                flag = SH_CARD_EXEC_getInvoiceToken;
            }
            // Each branch overwrites flag with 1 or 0 from the method's boolean. Every private
            // action method here returns true, so for known actions only the base-class path can
            // yield false.
            switch (flag) {
                case SH_CARD_EXEC_getCardInfo:
                    flag = getCardInfo(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_applyIssue:
                    flag = applyIssue(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_doPrepareBusiness:
                    flag = doPrepareBusiness(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_delShTrip:
                    flag = delShTrip(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_getBalance:
                    flag = getBalance(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_getSHCardRecords:
                    flag = getCardRecords(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_applyRecharge:
                    flag = applyRecharge(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_recharge:
                    flag = recharge(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_queryBusinessOrder:
                    flag = queryBusinessOrder(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_queryBusinessOrders:
                    flag = queryBusinessOrders(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_queryBalance4PreDeposit:
                    flag = queryBalance4PreDeposit(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_doUnsolvedOrder:
                    flag = doUnsolvedOrder(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_orderCancel:
                    flag = orderCancel(args, callbackContext) ? 1 : 0;
                    break;

                case SH_CARD_EXEC_getInvoiceToken:
                    flag = getInvoiceToken(args, callbackContext) ? 1 : 0;
                    break;
                case SH_CARD_EXEC:
                default:
                    // Unknown actions are decided by CordovaPlugin.execute, and its boolean
                    // becomes the return value.
                    flag = super.execute(action, args, callbackContext) ? 1 : 0;
                    break;
            }
        }
        // Turns the reused int back into the boolean Cordova expects. Any non-zero value,
        // including -1 from the disconnected path, gives true.
        return flag != 0;
    }

    /**
     * Arguments: [0] aid, [1] paraType. optString and optInt yield "" and 0 for missing entries,
     * so a short array still starts the query with those defaults.
     */
    private boolean getCardInfo(JSONArray args, final CallbackContext callbackContext) {
        String aid = args.optString(0);
        int paraType = args.optInt(1);
        SHCardManager.getInstance().queryCardInfo(aid, paraType, new ObjectResultHandler(this, callbackContext));
        return true;
    }

    /**
     * 申请领卡
     */
    private boolean applyIssue(JSONArray args, final CallbackContext callbackContext) {
        // Positional arguments are card id, issue type, card type, aid and public key. The SE id
        // and the value from getCardType are added before the call.
        String cardID = args.optString(0);
        int applyIssueType = args.optInt(1);
        String cardType = args.optString(2);
        String aid = args.optString(3);
        String publicKey = args.optString(4);

        String sendSEId = DeviceManger.getInstance().getDevice().getSeid();

        String deviceType = getCardType();
        // An empty device type means the product code matched neither known substring, so the
        // request gets an error callback instead of being sent.
        if (StringUtil.isEmpty(deviceType)) {
            callbackContext.error("设备不支持空发");
        }else{
            SHCardManager.getInstance().personalizeCard(sendSEId, cardID, applyIssueType, cardType, aid, deviceType, publicKey,
                    new ObjectResultHandler(this, callbackContext));
        }

        return true;
    }

    /**
     * Same guard as applyIssue. initCardApp gets the SE id, card id ([0]), type ([1]), city string
     * ([2]) and device type only when getCardType recognises the device.
     */
    private boolean delShTrip(JSONArray args, final CallbackContext callbackContext) {
        String cardID = args.optString(0);
        int delShTripType = args.optInt(1);
        String shCity = args.optString(2);

        String sendSEId = DeviceManger.getInstance().getDevice().getSeid();
        String deviceType = getCardType();
        if (StringUtil.isEmpty(deviceType)) {
            callbackContext.error("设备不支持空发");
        } else {

            SHCardManager.getInstance().initCardApp(sendSEId, cardID, delShTripType, shCity, deviceType,
                    new ObjectResultHandler(this, callbackContext));
        }


        return true;
    }

    /**
     * Maps the connected device's type code to the device-type string sent to SHCardManager. The
     * test is a case-insensitive substring match, and the first branch wins: a code containing the
     * first substring in any letter case gives "B3", the second gives "ME19B". A null or empty
     * code, or one matching neither, returns "", which callers treat as unsupported.
     */
    private static String getCardType() {
        String productType = DeviceManger.getInstance().getDevice().getTypeCode();
        String deviceType = "";
        if (StringUtil.isNotEmpty(productType)) {
            if (productType.toLowerCase().contains("lakalab3")) {
                deviceType = "B3";
            } else if (productType.toLowerCase().contains("lakalab2")) {
                deviceType = "ME19B";
            }
        }
        return deviceType;
    }

    /**
     * prepareEnvironment receives the card id ([0]), order type ([3]) and order message ([4])
     * together with the SE id and device type. Its result goes through PrepareBusinessHandler.
     */
    private boolean doPrepareBusiness(JSONArray args, final CallbackContext callbackContext) {
        String cardID = args.optString(0);
        int probBusinessId = args.optInt(1);
        String businessTime = args.optString(2);
        String orderType = args.optString(3);
        String orderMessage = args.optString(4);
        String sendSEId = DeviceManger.getInstance().getDevice().getSeid();
        String deviceType = getCardType();
        if (StringUtil.isEmpty(deviceType)) {
            callbackContext.error("设备不支持空发");
        } else {

            SHCardManager.getInstance().prepareEnvironment(sendSEId, cardID, orderType, orderMessage, deviceType,
                    new PrepareBusinessHandler(this, callbackContext));
        }


        return true;
    }

    /**
     * Static and package-private so the nested handlers can call it without a plugin instance.
     * Without an ErrorMessage, the generic unknown-error text is returned. Otherwise a non-empty
     * description replaces it and the code is appended in brackets: description "Timeout" with
     * code "0105" gives "Timeout [0105]", and an empty description with that code gives the
     * generic text plus " [0105]".
     */
    static String getErrorMessage(BusinessException ex) {
        String errMsg = "系统未知错误";
        BusinessException.ErrorMessage msg = ex.getErrorMessage();
        if (msg != null) {
            String msgTxt = msg.getDescription();
            if (!StringUtil.isEmpty(msgTxt)) {
                errMsg = msgTxt;
            }
            // msg.getCode() is compared by calling it as the receiver, so a null code would throw here.
            if (msg.getCode().equals("0002")) {
                // Code "0002" drops both the description and the code and returns the
                // device-disconnected text alone.
                errMsg = "设备已断开";
            } else {
                errMsg = errMsg + " [" + msg.getCode() + "]";
            }
        }
        return errMsg;
    }


    /**
     * Arguments: [0] card id, [1] balance type. Unlike the issuing paths, there is no getCardType
     * check before the query.
     */
    private boolean getBalance(JSONArray args, final CallbackContext callbackContext) {
        String cardId = args.optString(0);
        int balanceType = args.optInt(1);

        SHCardManager.getInstance().queryBalance(cardId, balanceType, new ObjectResultHandler(this, callbackContext));
        return true;

    }

    /**
     * 获取公交卡交易记录
     */
    private boolean getCardRecords(JSONArray args, final CallbackContext callbackContext) {
        String cardId = args.optString(0);
        int recordType = args.optInt(1);

        // Records come back as a JSONArray, which is why the separate CardRecordsHandler is used.
        SHCardManager.getInstance().queryTransactions(cardId, recordType, new CardRecordsHandler(this, callbackContext));
        return true;
    }

    /**
     * 获取圈存订单号
     */
    private boolean applyRecharge(JSONArray args, final CallbackContext callbackContext) {
        String cardId = args.optString(0);
        // Argument layout: [0] card id, [1] epay id, [2] recharge type, [3] order type, [4]
        // amount. queryOrder takes the amount first and the SE id second, so the call order
        // differs from the array order.
        int epayID = args.optInt(1);
        String reChargeType = args.optString(2);
        String orderType = args.optString(3);
        int amount = args.optInt(4);

        String sendSeid = DeviceManger.getInstance().getDevice().getSeid();

        SHCardManager.getInstance().queryOrder(amount, sendSeid, cardId, epayID, reChargeType, orderType,
                new ObjectResultHandler(this, callbackContext));
        return true;
    }

    /**
     * 按订单异步充值
     */
    private boolean recharge(JSONArray args, final CallbackContext callbackContext) {
        String cardId = args.optString(0);
        String orderID = args.optString(1);
        String reChargeType = args.optString(2);
        int epayID = args.optInt(3);


        String sendSEId = DeviceManger.getInstance().getDevice().getSeid();

        // submitOrder receives the SE id, card id ([0]), order id ([1]) and recharge type ([2]).
        // Its JSONObject result is answered through RechargeHandler.
        SHCardManager.getInstance().submitOrder(sendSEId, cardId, orderID, reChargeType, new RechargeHandler(this, callbackContext));
        return true;
    }

    /**
     * 异步查询圈存订单
     */
    private boolean queryBusinessOrder(JSONArray args, final CallbackContext callbackContext) {
        String cardId = args.optString(0);
        String orderId = args.optString(1);

        String sendSeid = DeviceManger.getInstance().getDevice().getSeid();

        // Looks up one order, keyed by SE id, card id and order id, with the order id as a string.
        SHCardManager.getInstance().queryOrderDetail(sendSeid, cardId, orderId, new ObjectResultHandler(this, callbackContext));
        return true;
    }

    /**
     * 查询圈存订单列表
     */
    private boolean queryBusinessOrders(JSONArray args, final CallbackContext callbackContext) {
        String cardId = args.optString(0);
        int merchantId = args.optInt(1);
        int epayId = args.optInt(2);
        // The order id is read as an int here, unlike queryBusinessOrder where it is a string.
        // optInt gives 0 for a missing or non-numeric entry.
        int orderId = args.optInt(3);
        String sendSeid = DeviceManger.getInstance().getDevice().getSeid();

        // queryOrderList takes the order id first. The list arrives as a JSONArray and is answered
        // by BusinessOrdersHandler.
        SHCardManager.getInstance().queryOrderList(orderId, sendSeid, cardId, merchantId, epayId,
                new BusinessOrdersHandler(this, callbackContext));
        return true;
    }

    /**
     * 查询余额(电子钱包充值)
     */
    private boolean queryBalance4PreDeposit(JSONArray args, final CallbackContext callbackContext) {
        String cardId = args.optString(0);
        int epayId = args.optInt(1);

        // Keyed only by card id and epay id; no SE id is sent for this query.
        SHCardManager.getInstance().queryPreDeposit(cardId, epayId, new ObjectResultHandler(this, callbackContext));
        return true;
    }

    /**
     * 处理未完成订单
     */
    private boolean doUnsolvedOrder(JSONArray args, final CallbackContext callbackContext) {
        String cardId = args.optString(0);
        String orderId = args.optString(1);
        String time = args.optString(2);

        String sendSeid = DeviceManger.getInstance().getDevice().getSeid();

        // verifyCard receives the card id, order id and time string ([0] to [2]) alongside the SE
        // id.
        SHCardManager.getInstance().verifyCard(sendSeid, cardId, orderId, time, new ObjectResultHandler(this, callbackContext));
        return true;
    }

    /**
     * 取消订单
     */
    private boolean orderCancel(JSONArray args, final CallbackContext callbackContext) {
        String cardId = args.optString(0);
        String orderId = args.optString(1);
        String time = args.optString(2);

        String sendSeid = DeviceManger.getInstance().getDevice().getSeid();


        // Cancellation goes through checkCardStatus with the same argument layout as
        // doUnsolvedOrder and is answered by OrderCancelHandler.
        SHCardManager.getInstance().checkCardStatus(sendSeid, cardId, orderId, time, new OrderCancelHandler(this, callbackContext));

        return true;
    }

    /**
     * 获取电子发票Token
     */
    private boolean getInvoiceToken(JSONArray args, final CallbackContext callbackContext) {
        String cardId = args.optString(0);
        String aid = args.optString(1);

        String sendSeid = DeviceManger.getInstance().getDevice().getSeid();

        // Sends the SE id, card id ([0]) and aid ([1]); the token result is answered by
        // InvoiceTokenHandler.
        SHCardManager.getInstance().getInvoiceToken(sendSeid, cardId, aid, new InvoiceTokenHandler(this, callbackContext));
        return true;
    }

    /**
     * Callback for delShTrip and the other actions whose result is a JSONObject. It notifies the base
     * handler before answering JS.
     */
    private static final class ObjectResultHandler extends ExecutingHandler {

        final SHCardPlugin plugin;

        /**
         * Each handler instance is bound to one JS call, since every action method creates a new
         * one.
         */
        final CallbackContext callbackContext;

        ObjectResultHandler(SHCardPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;

        }

        @Override
        public final void onSuccess(final Device device, final Object result) {
            // The cast expects a JSONObject from every SHCardManager call using this handler. Any
            // other type throws ClassCastException before JavaScript is answered.
            deliverResult(device, (JSONObject)result);
        }

        private void deliverResult(Device device, JSONObject result) {
            // The base ExecutingHandler is notified first, then JavaScript receives the same
            // object.
            super.onSuccess(device, result);
            callbackContext.success(result);
        }

        @Override
        public final void onFailure(final java.lang.Exception ex) {
            // The base handler sees the failure first. JavaScript then gets one error: business
            // errors formatted by getErrorMessage, others by their raw message.
            super.onFailure(ex);
            if ((ex instanceof BusinessException)) {
                callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
            } else {
                callbackContext.error(ex.getMessage());
            }
        }

    }

    /**
     * Same success and failure flow as ObjectResultHandler, used only for the prepareEnvironment
     * call.
     */
    private static final class PrepareBusinessHandler extends ExecutingHandler {

        final SHCardPlugin plugin;

        final CallbackContext callbackContext;

        PrepareBusinessHandler(SHCardPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;

        }

        @Override
        public final void onSuccess(final Device device, final Object result) {
            // Expects a JSONObject result; another type fails the cast before any callback is
            // sent.
            deliverResult(device, (JSONObject) result);
        }

        private void deliverResult(Device device, JSONObject result) {
            super.onSuccess(device, result);
            callbackContext.success(result);
        }

        @Override
        public final void onFailure(final java.lang.Exception ex) {
            super.onFailure(ex);
            if ((ex instanceof BusinessException)) {
                BusinessException businessException = (BusinessException) ex;
                callbackContext.error(SHCardPlugin.getErrorMessage(businessException));
            } else {
                callbackContext.error(ex.getMessage());
            }
        }

    }

    /**
     * Like ObjectResultHandler but casts the result to JSONArray, so JavaScript receives the
     * record list as an array.
     */
    private static final class CardRecordsHandler extends ExecutingHandler {

        final SHCardPlugin plugin;

        final CallbackContext callbackContext;

        CardRecordsHandler(SHCardPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;

        }

        @Override
        public final void onSuccess(final Device device, final Object result) {
            deliverResult(device, (JSONArray) result);
        }

        private void deliverResult(Device device, JSONArray result)
        {
            // Notifies the base handler before passing the array to JavaScript, keeping the same
            // order as the object handlers.
            super.onSuccess(device, result);
            callbackContext.success(result);

        }

        @Override
        public final void onFailure(final java.lang.Exception ex) {
            super.onFailure(ex);
            if ((ex instanceof BusinessException)) {
                callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
            } else {
                callbackContext.error(ex.getMessage());
            }
        }

    }

    /**
     * Answers the submitOrder call from recharge with a JSONObject; failures follow the shared
     * error formatting.
     */
    private static final class RechargeHandler extends ExecutingHandler {

        final SHCardPlugin plugin;

        final CallbackContext callbackContext;

        RechargeHandler(SHCardPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;

        }

        @Override
        public final void onSuccess(final Device device, final Object result) {

            deliverResult(device, ((JSONObject) result));
        }

        private void deliverResult(final Device device, final JSONObject result) {
            // The cast to Object changes no value; the base handler gets the same object sent to
            // JavaScript.
            super.onSuccess(device, (Object) result);
            callbackContext.success(result);
        }

        @Override
        public final void onFailure(final java.lang.Exception ex) {
            super.onFailure(ex);
            if ((ex instanceof BusinessException)) {
                callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
            } else {
                callbackContext.error(ex.getMessage());
            }
        }

    }

    /**
     * Answers queryOrderList with a JSONArray. A non-array result fails the cast in onSuccess.
     */
    private static final class BusinessOrdersHandler extends ExecutingHandler {

        final SHCardPlugin plugin;

        final CallbackContext callbackContext;

        BusinessOrdersHandler(SHCardPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;
        }

        @Override
        public final void onSuccess(final Device device, final Object result) {
            deliverResult(device, (JSONArray) result);
        }

        private void deliverResult(Device device, JSONArray result) {
            super.onSuccess(device, (Object) result);
            callbackContext.success(result);
        }

        @Override
        public final void onFailure(final java.lang.Exception ex) {
            // The base handler is told of the failure before the error reaches JavaScript.
            super.onFailure(ex);
            if ((ex instanceof BusinessException)) {
                callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
            } else {
                callbackContext.error(ex.getMessage());
            }
        }

    }

    /**
     * Answers the checkCardStatus call made by orderCancel, expecting a JSONObject result.
     */
    private static final class OrderCancelHandler extends ExecutingHandler {

        final SHCardPlugin plugin;

        final CallbackContext callbackContext;

        OrderCancelHandler(SHCardPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;

        }

        @Override
        public final void onSuccess(final Device device, final Object result) {
            deliverResult(device, (JSONObject) result);
        }

        private void deliverResult(Device device, JSONObject result) {
            super.onSuccess(device, (Object) result);
            callbackContext.success(result);
        }

        @Override
        public final void onFailure(final java.lang.Exception ex) {
            // Uses the same error text rules as the other handlers, so a code "0002" failure reads
            // as device disconnected.
            super.onFailure(ex);
            if ((ex instanceof BusinessException)) {
                callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
            } else {
                callbackContext.error(ex.getMessage());
            }
        }

    }

    /**
     * Answers getInvoiceToken, expecting a JSONObject, with the same base-then-JavaScript order on
     * success.
     */
    private static final class InvoiceTokenHandler extends ExecutingHandler {

        final SHCardPlugin plugin;

        final CallbackContext callbackContext;

        InvoiceTokenHandler(SHCardPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;

        }

        @Override
        public final void onSuccess(final Device device, final Object result) {
            deliverResult(device, (JSONObject) result);
        }

        private void deliverResult(Device device, JSONObject result) {
            super.onSuccess(device, (Object) result);
            callbackContext.success(result);
        }

        @Override
        public final void onFailure(final java.lang.Exception ex) {
            // The base handler is notified first; then business errors use getErrorMessage and
            // others their raw message.
            super.onFailure(ex);
            if ((ex instanceof BusinessException)) {
                callbackContext.error(SHCardPlugin.getErrorMessage((BusinessException) ex));
            } else {
                callbackContext.error(ex.getMessage());
            }
        }

    }
}
