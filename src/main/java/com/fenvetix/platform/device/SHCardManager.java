/*
 * Wraps the NFC client library's card-app and order operations in asynchronous calls, each queued
 * on DeviceExecutorQueue as an ExecutorTask. Each task reports back through postResult, with the
 * current Device and a JSONObject or JSONArray, or through postError. All work goes through one
 * lazily created NfcosClientManager held by the singleton. getClientManager rebinds that client's
 * APDU handler to whatever non-empty hex id it receives, so the id passed last decides where the
 * next client call's APDUs go. Order and card-app calls first run login, which registers the user
 * on error code "1000" and logs in again; they continue only when the login type is 0. Several
 * tasks call queryCount in a finally block, and two of them retry a signature or credential check
 * once after one second when isRetryableError accepts the code.
 */
package com.fenvetix.platform.device;

import android.os.Handler;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManagerFactory;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.PreDepositInfo;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumOrderType;
import cn.com.melrevik.tsm.business.exception.BusinessException;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; its public methods return at once, and each sends its
 * outcome through postResult or postError of an ExecutorTask built with the caller's handler.
 */
public class SHCardManager {

    /**
     * Private, so the only instance is the one InstanceHolder creates.
     */
    private SHCardManager() {

    }

    /**
     * The shared client. It is assigned only when null on the first getClientManager call and then
     * kept. It is package-private and read directly by prepareEnvironment's finally block.
     */
    NfcosClientManager nfcosClient;
    /**
     * Holder idiom: the JVM initializes InstanceHolder, and so builds the instance, the first time
     * getInstance touches it, and class initialization guarantees one construction across threads.
     */
    static class InstanceHolder {
        public static final SHCardManager instance = new SHCardManager();
    }

    public static SHCardManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Synchronized so concurrent tasks cannot create two clients. Creates the client on first use.
     * For an id that StringUtil.isNotEmpty accepts, it installs a new ApduExternalHandlerImpl
     * built from the LKLSimCardManager SE service and the id decoded from hex; any other id keeps
     * the handler the previous call installed. The change stays on the shared client, so a later
     * call with a different id rebinds it for every caller.
     */
    final synchronized NfcosClientManager getClientManager(String seid) {
        if (nfcosClient == null) {
            nfcosClient = NfcosClientManagerFactory.getNfcosClientManager();
        }
        if (StringUtil.isNotEmpty(seid)) {
            nfcosClient.setApduHandler(new ApduExternalHandlerImpl(LKLSimCardManager.getInstance().getSeService(), StringUtil.hexToBytes(seid)));
        }
        return nfcosClient;
    }

    /**
     * 获取卡片信息
     */
    public final void queryCardInfo(final String seid, final int cardAppType,
            ExecutingHandler handler) {
        // Queued rather than run inline, so the caller gets nothing back and hears from the task
        // only through postResult or postError.
        DeviceExecutorQueue.getInstance().execute(
                new ExecutorTask(handler) {
                    @Override
                    public void run() {

                        try {
                            // No login and no queryCount here. The client bound to seid loads the
                            // app chosen by toCardAppType, and any exception, including a failed
                            // load, goes to postError.
                            CardAppInfo cardAppInfo = getClientManager(seid).loadCardApp(
                                    toCardAppType(cardAppType));
                            postResult(DeviceManger.getInstance().getDevice(),
                                    buildCardInfoJson(cardAppInfo));

                        } catch (Exception exception) {
                            postError(exception);
                        }

                    }

                    // Maps library fields to JSON keys as the code stands: Balance takes
                    // getAppType, CardNo the hex of getAppData (an empty string when that is
                    // null), ExpirationDate takes getLabel and CardSn takes getAppName.
                    private JSONObject buildCardInfoJson(CardAppInfo cardAppInfo)
                            throws JSONException {

                        JSONObject jsonObject = new JSONObject();
                        int balance = cardAppInfo.getAppType();
                        String cardNo = cardAppInfo.getAppData() != null ? StringUtil.bytesToHex(cardAppInfo
                                .getAppData()) : "";
                        String expirationDate = cardAppInfo.getLabel();
                        String cardSn = cardAppInfo.getAppName();
                        jsonObject.put("CardNo", cardNo);
                        jsonObject.put("CardSn", cardSn);
                        jsonObject.put("ExpirationDate", expirationDate);
                        jsonObject.put("Balance", balance);

                        return jsonObject;

                    }
                });
    }

    /**
     * 初始化卡应用
     * 
     * @param loginAid 登录标识 16进制字符串
     * @param cardAid SE标识 16进制字符串
     * @param initData 初始化数据
     */
    public final void initCardApp(final String loginAid, final String cardAid,
            final int cardAppType, final String cardAppSerialNo, final String initData,
            ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(
                new ExecutorTask(handler) {
                    @Override
                    public void run() {

                        // Fetched before the try so the finally block can always reach it. This
                        // binds the handler to cardAid, and login below binds the same id again.
                        NfcosClientManager nfcosClient = getClientManager(cardAid);
                        // Device captured up front and reused for the success result at the end.
                        Device mDevice = DeviceManger.getInstance().getDevice();
                        try {

                            // login returns the login type and only 0 continues. Any other value
                            // reports "business login failed" and returns, and the finally block
                            // still calls queryCount.
                            if (login(loginAid, cardAid) == 0) {
                                byte[] aid = StringUtil.hexToBytes(loginAid);
                                byte[] cardAppSign = StringUtil.hexToBytes(cardAppSerialNo);
                                // Builds a 128-character order number. Each UUID prints as 36
                                // characters including four dashes, so four UUIDs give 144
                                // characters. Removing the 16 dashes leaves 128 hex digits, and
                                // since these are all ASCII, getBytes turns them into 128 bytes.
                                String orderNo = UUID.randomUUID() +""+UUID.randomUUID()+""+UUID.randomUUID()+""+UUID.randomUUID();
                                orderNo = orderNo.replace("-", "");
                                // The login aid, decoded from hex, is the aid passed here, and
                                // initData goes in as the raw string.
                                nfcosClient.selectCardApp(orderNo.getBytes(),toCardAppType(cardAppType),
                                        aid, initData);

                            } else {
                                postError(new Exception("business login failed"));
                                return;
                            }

                        } catch (Exception e) {
                            // An exception from login (including a rethrown BusinessException) or
                            // from selectCardApp ends the task here. Returning keeps the success
                            // result from being posted after postError.
                            e.printStackTrace();
                            postError(e);
                            return;
                        } finally {
                            // Runs on every path, including both early returns. A
                            // BusinessException from it is only printed, so it neither hides the
                            // earlier error nor blocks the success result posted afterwards.
                            try {
                                // 关闭会话
                                nfcosClient.queryCount();
                            } catch (BusinessException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached only when login gave 0 and selectCardApp returned without
                        // throwing. The payload carries nothing beyond isSuccess true.
                        JSONObject jsonObject = new JSONObject();
                        try{
                            jsonObject.put("isSuccess", true);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        postResult(mDevice,jsonObject);

                    }
                });
    }

    /**
     * 个人化卡片
     * 
     * @param loginAid 登陆id 16进制字符串
     * @param updateData 个人化数据 16进制字符串
     * @param cardAppId 卡应用id 16进制字符串
     * @param cardAppSerialNo 卡应用秘钥
     * @param name 卡应用姓名
     */
    public final void personalizeCard(final String loginAid, final String psamCardId,
            final int cardAppType, final String updateData, final String cardAppId,
            final String cardAppSerialNo, final String name, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(
                new ExecutorTask(handler) {
                    @Override
                    public void run() {
                        // Holds the first BusinessException from verifySignature, so the final
                        // error report can carry it instead of the generic message.
                        BusinessException ex = null;

                    	 // Set on every failure branch below, then checked once after the nested
                    	 // checks so that a single error is posted.
                    	 boolean isError = false;
                        // Binds the handler to cardAppId. login below passes psamCardId, which
                        // (when non-empty) rebinds the same shared client, so
                        // createMainOrderWithData runs with the handler bound to psamCardId.
                        // getClientManager(cardAppId) is called again before verifySignature.
                        NfcosClientManager nfcosClient = getClientManager(cardAppId);
                        try {

                            if (login(loginAid, psamCardId) == 0) {
                                byte[] aid = StringUtil.hexToBytes(loginAid);
                                // updateData, decoded from hex, goes to createMainOrderWithData
                                // with the mapped card app type, the login aid and cardAppSerialNo
                                // as given.
                                byte[] cardAppSign = StringUtil.hexToBytes(updateData);

                                MainOrder mainOrder = nfcosClient
                                        .createMainOrderWithData(toCardAppType(cardAppType),
                                        		 aid, cardAppSerialNo, cardAppSign);

                                // A null main order, a null or empty business-order array, or no
                                // ISSUE order each set isError and end in the generic "个人化失败"
                                // error.
                                if (mainOrder != null) {

                                    BusinessOrder task = null;
                                    BusinessOrder[] businessOrders = mainOrder.getBusinessOrders();
                                    if (businessOrders != null && businessOrders.length > 0) {

                                        // Takes the first ISSUE order and ignores any later ISSUE
                                        // entries.
                                        for (BusinessOrder businessOrder : businessOrders) {
                                            if (businessOrder.getOrderType() == EnumBusinessOrderType.ISSUE) {
                                                task = businessOrder;
                                                break;
                                            }
                                        }

                                        if (task != null) {
                                            // The payload read as text is the number used both for
                                            // the upload and, on success, as ShtAirNo.
                                            String orderNo = StringUtil.bytesToString(task.getPayload());
                                            // Queued on the main-thread handler before the
                                            // signature check, so the upload is queued whatever
                                            // the verification outcome.
                                            postRequest(name,orderNo);

                                            try {
                                                // Calling getClientManager(cardAppId) here rebinds
                                                // the handler from psamCardId back to cardAppId. The
                                                // ISSUE payload and login aid are the inputs.
                                                boolean executeResult = getClientManager(cardAppId)
                                                        .verifySignature(task.getPayload(),
                                                        		 aid);
                                                Device mDevice = DeviceManger.getInstance()
                                                        .getDevice();
                                                // true posts the result now. false marks failure,
                                                // and since ex is still null, the generic error is
                                                // posted.
                                                if (executeResult) {
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("ShtAirNo", orderNo);
                                                    postResult(mDevice,jsonObject);
                                                }else{
                                                	isError =true;
                                                }
                                            } catch (BusinessException e) {
                                                // Kept even if the retry succeeds, which does no
                                                // harm: isError stays false then, and ex is read
                                                // only when isError is set.
                                                ex = e;

                                                // Retries once after one second, only for codes that
                                                // isRetryableError lists. Example: a first failure
                                                // with code "9011" followed by a retry that returns
                                                // false sets isError, and the error posted is that
                                                // first "9011" BusinessException, not the generic
                                                // message. A code such as "9013" skips the retry and
                                                // its exception is posted directly.
                                                if (isRetryableError(ex)) {
                                                    try {
                                                        Thread.sleep(1000);
                                                        boolean executeResult = getClientManager(cardAppId)
                                                                .verifySignature(task.getPayload(),
                                                                		 aid);
                                                        Device mDevice = DeviceManger.getInstance()
                                                                .getDevice();
                                                        if (executeResult) {
                                                            JSONObject jsonObject = new JSONObject();
                                                            jsonObject.put("ShtAirNo", orderNo);
                                                            postResult(mDevice,jsonObject);

                                                        }else{
                                                        	isError =true;
                                                        }
                                                    } catch (Exception e2) {
                                                        // Any retry exception, including an interruption of
                                                        // the sleep, counts as failure. ex still holds the
                                                        // first error, and that is what gets posted.
                                                        e2.printStackTrace();
                                                        isError =true;
                                                    }
                                                }else{
                                                	isError =true;
                                                }
                                            }

                                        }else{
                                        	isError =true;
                                        }

                                    }else{
                                    	isError =true;
                                    }

                                }else{
                                	isError =true;
                                }

                            }else{
                            	isError =true;
                            }
                            
                            // One error per run: the stored BusinessException when the signature
                            // check threw, otherwise the generic personalization-failure message.
                            if(isError){
                            	if(ex != null){
                            		postError(ex);
                            	}else{
                            		postError(new Exception("个人化失败"));
                            	}
                            }
                        } catch (Exception e) {
                            // Catches what escapes the checks, such as a non-"1000" rethrow from
                            // login, a failure in createMainOrderWithData or a JSON error.
                            e.printStackTrace();
                            postError(e);
                        } finally {
                            try {
                                // 关闭会话
                                nfcosClient.queryCount();
                            } catch (BusinessException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

    }

    /*
     * 通过主线程 Handler 发送上传请求
     */
    final void postRequest(final String orderNo,final String airNo) {

        try {
        	// Reads the application's handler on each call. When it is null, the upload is skipped
        	// and nothing is reported.
        	Handler handler = ApplicationEx.getInstance().getHandler();
            if (handler != null)
            {
	            // Posting moves request creation and execute onto the handler's thread; the
	            // calling task only queues the Runnable and returns.
	            handler.post(
	                    new Runnable() {
	                        @Override
	                        public void run() {
	                        	// The first argument goes to uploadShtAirNo first. personalizeCard
	                        	// passes the card holder name there and the ISSUE payload text
	                        	// second.
	                        	BusinessRequest request = CommonRequestFactory.uploadShtAirNo(orderNo,airNo);
	                        	// Progress and toast are disabled, so the upload shows nothing to
	                        	// the user.
	                        	request.setShowProgress(false);
	                            request.setShowToast(false);
	                            request.execute();
	                        }
	                    });
            }

        } catch (Exception e) {
            // Any exception while fetching the handler or posting is printed and swallowed, so a
            // failed upload never reaches the device task's result.
            e.printStackTrace();
        }

    }

    /**
     * 登录、会员注册
     *
     * @param username 用户名
     * @return 0：登录成功
     * @throws BusinessException
     */
    final int login(String username, String psamCardId) throws BusinessException {
        // Stays -1 when login returns null, and every caller treats that as failure, since only 0
        // proceeds.
        int result = -1;
        // Derived from the username alone through Digest.digest, so the same username yields the
        // same password for both login and registration.
        String password = Digest.digest(username);
        try {
            // Also binds the shared client's APDU handler to psamCardId, and the calls that follow
            // on the client keep that binding until another non-empty id is set.
            LoginInfo loginInfo = getClientManager(psamCardId).login(username, password);

            if (loginInfo != null) {
                result = loginInfo.getLoginType();
            }

        } catch (BusinessException e) {
            // Code "1000" leads to the registration branch below. Any other code is rethrown as a
            // new BusinessException with the same message and error message.
            if ("1000".equals(e.getErrorMessage().getCode())) {
                result = 1000;
            } else {
                throw new BusinessException(e.getMessage(), e.getErrorMessage());
            }

        }
        // Registration branch: registerUser must return 0, and a second login then supplies the
        // type. If registration returns anything else, the result stays 1000, which callers treat
        // as a failed login. Exceptions from these two calls propagate unchanged.
        if (result == 1000) {
            int regResult = getClientManager(psamCardId).registerUser(username, password);
            if (regResult == 0) {
                LoginInfo loginInfo = getClientManager(psamCardId).login(username, password);
                if (loginInfo != null) {
                    result = loginInfo.getLoginType();
                }
            }
        }
        return result;
    }

    /**
     * Returns true only for the fifteen listed codes. A null error message, or any other code,
     * gives false and so no retry.
     */
    private static boolean isRetryableError(BusinessException e) {
        BusinessException.ErrorMessage errorMessage = e.getErrorMessage();
        if (errorMessage != null) {
            return "9010".equals(errorMessage.getCode()) || "9011".equals(errorMessage.getCode())
                    || "9012".equals(errorMessage.getCode()) || "9014".equals(errorMessage.getCode())
                    || "9017".equals(errorMessage.getCode()) || "9018".equals(errorMessage.getCode())
                    || "9019".equals(errorMessage.getCode()) || "9020".equals(errorMessage.getCode())
                    || "9021".equals(errorMessage.getCode()) || "9022".equals(errorMessage.getCode())
                    || "9023".equals(errorMessage.getCode()) || "9024".equals(errorMessage.getCode())
                    || "9025".equals(errorMessage.getCode()) || "9027".equals(errorMessage.getCode())
                    || "9030".equals(errorMessage.getCode());
        }
        return false;
    }

    /**
     * Maps 1 to STPC, 2 to SH_TOUR_CARD and 3 to SH_TOUR_APP. Any other value, such as 0 or 4,
     * falls back to STPC, so an unknown type is never rejected.
     */
    private static EnumCardAppType toCardAppType(int cardAppType) {
        return cardAppType == 1 ?EnumCardAppType.STPC :
                cardAppType == 2 ? EnumCardAppType.SH_TOUR_CARD :
                cardAppType == 3 ? EnumCardAppType.SH_TOUR_APP :EnumCardAppType.STPC;
    }

    /**
     * 环境准备
     *
     * @param psamCardId 登录用户名 16进制字符串
     * @param seapid SE标识
     */
    public final void prepareEnvironment(final  String psamCardId, final  String aid,
                                         final  String keys,final  String seapid,
                                         final String seapkey,
                                         ExecutingHandler handler){
        DeviceExecutorQueue.getInstance().execute(
                new ExecutorTask(handler) {
                    @Override
                    public void run() {
                        try {
                            Device mDevice = null;
                            // Starts true, so a login type other than 0, or a non-retryable
                            // BusinessException from verifyCredential, ends in the generic
                            // "环境准备失败" error.
                            boolean isError = true;
                            // psamCardId is the username and aid the id bound for login;
                            // verifyCredential then rebinds the client to seapid.
                            if (login(psamCardId, aid)==0) {
                                try {
                                    // psamCardId is decoded from hex and passed with seapkey and
                                    // keys unchanged.
                                    byte[] cardId = StringUtil.hexToBytes(psamCardId);
                                    boolean result = getClientManager(seapid).verifyCredential(cardId,seapkey, keys);
                                    isError = !result;
                                } catch (BusinessException e) {
                                    // The same single retry after one second as in
                                    // personalizeCard. A false result from either attempt leaves
                                    // isError true.
                                    if (isRetryableError(e)) {
                                        try {
                                            Thread.sleep(1000);
                                            byte[] cardId = StringUtil.hexToBytes(psamCardId);
                                            boolean result = getClientManager(seapid).verifyCredential(cardId,seapkey, keys);
                                            isError = !result;
                                        } catch (Exception e2) {
                                            LogUtil.log();
                                            e2.printStackTrace();
                                            postError(e2);
                                        }
                                    }
                                }

                            }
                            // Success only when login gave 0 and one verifyCredential attempt
                            // returned true.
                            if(isError){
                                postError(new Exception("环境准备失败"));
                            }else{
                                mDevice = DeviceManger.getInstance()
                                        .getDevice();

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("isSuccess", true);

                                postResult(mDevice, jsonObject);
                            }


                        } catch (Exception e) {
                            // Covers login rethrowing a non-"1000" error and JSON failures.
                            e.printStackTrace();
                            postError(e);
                        }  finally {
                            try {
                                // Reads the field directly instead of calling getClientManager, so
                                // no handler is rebound; the handler stays bound to the last id
                                // set.
                                nfcosClient.queryCount();
                            } catch (BusinessException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
        );
    }



    /**
     * Reads the balance without login or queryCount. queryCardCount on the client bound to aid
     * supplies the value posted under Balance, and any exception goes to postError.
     */
    public final void queryBalance(final String aid, final int cardAppType, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {
            @Override
            public void run() {
                try {
                    int balance = getClientManager(aid).queryCardCount(toCardAppType(cardAppType));

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Balance", balance);

                    postResult(DeviceManger.getInstance().getDevice(), jsonObject);
                } catch (Exception exception) {
                    postError(exception);
                }
            }

        });
    }

    /**
     * 查询交易记录
     */
    public final void queryTransactions(final String aid, final int cardAppType,ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {

            @Override
            public void run() {
                try {
                    // No login. The records from listCardApps become one JSONObject each, in list
                    // order.
                    List<CardAppRecord> result = getClientManager(aid).listCardApps(toCardAppType(cardAppType));
                    postResult(DeviceManger.getInstance().getDevice(), toJsonArray(result));

                } catch (Exception exception) {
                    postError(exception);
                }

            }

            // deType comes from the trade type's id; amount, balance, date and time are taken as
            // the record reports them. An empty list gives an empty array.
            private JSONArray toJsonArray(List<CardAppRecord> records) throws JSONException {

            	JSONArray arrays = new JSONArray();

                for (int i = 0; i < records.size(); i++) {
                    CardAppRecord record =  records.get(i);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deType", record.getTradeType().getId());
                    jsonObject.put("amount", record.getAmount());
                    jsonObject.put("balance", record.getBalance());
                    jsonObject.put("date", record.getTradeDate());
                    jsonObject.put("time", record.getTradeTime());

                    arrays.put(jsonObject);
                }

                return arrays;
            }
        });
    }

    /**
     * 查询预定额
     */
    public final void queryPreDeposit(final String aid, final int cardAppType,ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {

            @Override
            public void run() {
                try {

                    List<PreDepositInfo> objects = getClientManager(aid).listCardInfos(toCardAppType(cardAppType));

                    PreDepositInfo enableInfo = null;

                    // There is no break, so when several entries have available equal to 1, the
                    // last one wins.
                    for (PreDepositInfo info : objects) {
                        if (info.getAvailable() == 1) {
                            enableInfo = info;
                        }
                    }

                    // total takes the chosen entry's balance and balance takes its frozen amount.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("total", enableInfo.getBalance());
                    jsonObject.put("balance", enableInfo.getFrozen());
                    postResult(DeviceManger.getInstance().getDevice(), jsonObject);

                } catch (Exception exception) {
                    postError(exception);
                }

            }
        });
    }

    /**
     * 查询订单
     *
     * @param type      订单状态
     * @param cardAppSerialNo 密钥
     */
    public final void queryOrder(final int cardAppType,final String psamCardId, final String aid, final int type, final String cardAppSerialNo,
                                 final String suser, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {
            @Override
            public void run() {
                try {
                    // Logs in with psamCardId as username against aid. The finally block closes
                    // the session through getClientManager(aid) on every path, including the
                    // login-failure branch.
                    if (login(psamCardId, aid) == 0) {
                        // cardAppSerialNo and suser are hex-decoded, and type is passed to
                        // createMainOrder unchanged.
                        byte[] cardAppSign = StringUtil.hexToBytes(cardAppSerialNo);
                        byte[] appId = StringUtil.hexToBytes(suser);

                        MainOrder mainOrder = getClientManager(aid).createMainOrder(toCardAppType
                                (cardAppType), type, cardAppSign, appId);
                        JSONObject jsonObject = buildMainOrderJson(mainOrder);
                        postResult(DeviceManger.getInstance().getDevice(), jsonObject);
                    } else {
                        postError(new Exception("business login failed"));
                    }

                } catch (Exception exception) {
                    postError(exception);
                } finally {
                    try {
                        getClientManager(aid).queryCount();
                    } catch (BusinessException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Picks the first RECHARGE business order. When the array is null or holds none, an
            // empty JSON object is posted as the result rather than an error.
            private JSONObject buildMainOrderJson(MainOrder mainOrder) throws JSONException {
                JSONObject mainOrderJsonObject = new JSONObject();

                BusinessOrder[] orders = mainOrder.getBusinessOrders();

                if (orders != null) {
                    BusinessOrder order = null;
                    for (int i = 0; i < orders.length; i++) {
                        BusinessOrder businessOrder = orders[i];
                        if (businessOrder.getOrderType() == EnumBusinessOrderType.RECHARGE) {
                            order = businessOrder;
                            break;
                        }
                    }

                    if (order != null) {
                        byte[] data = order.getChallenge();
                        // The challenge in hex becomes cardNo, or an empty string when it is null.
                        String cardNo = data != null ? StringUtil.bytesToHex(data) : "";
                        byte[] payload = order.getPayload();
                        // Keys as the code maps them: orderNo is the payload as text, mainOrderNo
                        // the signature in hex, invoiceStatus the count, date the order number,
                        // time the settlement number, product the remark and orderStatus the
                        // status id.
                        mainOrderJsonObject.put("orderNo", StringUtil.bytesToString(payload));
                        new StringBuilder("orderNO >>>>>>>>>>> ").append(new String(payload));
                        LogUtil.log();
                        mainOrderJsonObject.put("mainOrderNo", StringUtil.bytesToHex(order.getSignature()));
                        mainOrderJsonObject.put("invoiceStatus", order.getCount());
                        mainOrderJsonObject.put("cardNo", cardNo);
                        mainOrderJsonObject.put("date", order.getOrderNo());
                        mainOrderJsonObject.put("time", order.getSettlementNo());
                        mainOrderJsonObject.put("product", order.getRemark());
                        mainOrderJsonObject.put("orderStatus", order.getStatus().getId());

                    }
                }
                return mainOrderJsonObject;
            }

        });
    }

    /**
     * 登录后校验订单, 结果 0 表示成功
     */
    public final void verifyCard(final String psamcard, final String ordercardId,final String userOrderId, final String metedata,
                                 ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {
            @Override
            public void run() {
                try {

                    // psamcard is the username, and the client is bound to ordercardId, the same
                    // id used for checkIntegrity and the closing queryCount.
                    if (login(psamcard, ordercardId) == 0) {
                        // userOrderId must be a decimal long, or Long.parseLong throws
                        // NumberFormatException, which the catch posts. For example, "1024"
                        // becomes the bytes StringUtil.longToBytes gives for 1024L.
                        byte[] orderNo = StringUtil.longToBytes(Long.parseLong(userOrderId));
                        byte[] challeng = StringUtil.hexToBytes(metedata);

                        boolean result = getClientManager(ordercardId).checkIntegrity(orderNo, challeng);

                        JSONObject jsonObject = new JSONObject();
                        // Converts the boolean to a numeric code: 0 when the integrity check
                        // passes, 1 when it fails.
                        jsonObject.put("result", result ? 0 : 1);
                        postResult(DeviceManger.getInstance().getDevice(), jsonObject);
                    } else {
                        postError(new Exception("business login failed"));
                    }

                } catch (Exception exception) {
                    postError(exception);
                } finally {
                    try {
                        getClientManager(ordercardId).queryCount();
                    } catch (BusinessException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Logs in, parses userOrderId as a decimal long, converts it with StringUtil.longToBytes and
     * passes it to cancelOrder on the client bound to ordercardId. The integer cancelOrder returns
     * is posted unchanged under result; a non-numeric id or any client failure goes to postError.
     */
    public final void checkCardStatus(final String psamcard, final String ordercardId, final String userOrderId,
                                      final String ordercardSerialNo, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {
            @Override
            public void run() {
                try {
                    if (login(psamcard, ordercardId) == 0) {

                        byte[] ordercardSign = StringUtil.longToBytes(Long.parseLong(userOrderId));
                        byte[] useId = StringUtil.hexToBytes(ordercardSerialNo);

                        int result = getClientManager(ordercardId).cancelOrder(ordercardSign);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", result);
                        postResult(DeviceManger.getInstance().getDevice(), jsonObject);

                    } else {
                        postError(new Exception("business login failed"));
                    }

                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }

    /**
     * 查询订单详情
     */
    public final void queryOrderDetail(final String aid, final String psamcard, final String metedata,
                                       ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {
            @Override
            public void run() {
                try {
                    // aid is the username and psamcard the id the client binds to, the reverse of
                    // the argument roles in queryOrder.
                    if (login(aid, psamcard) == 0) {
                        // metedata must be a decimal long; converted to bytes, it is the order
                        // number passed to getOrder.
                        byte[] orderNo = StringUtil.longToBytes(Long.parseLong(metedata));

                        BusinessOrder order = getClientManager(psamcard).getOrder(orderNo);
                        postResult(DeviceManger.getInstance().getDevice(), buildOrderDetailJson(order));
                    } else {
                        postError(new Exception("business login failed"));
                    }

                } catch (Exception e) {
                    postError(e);
                }
            }

            // The same field mapping as queryOrder's RECHARGE order, with amount added and without
            // invoiceStatus.
            private JSONObject buildOrderDetailJson(BusinessOrder order) throws JSONException {
                JSONObject orderDetailJsonObject = new JSONObject();
                orderDetailJsonObject.put("date", order.getOrderNo());
                orderDetailJsonObject.put("time", order.getSettlementNo());
                orderDetailJsonObject.put("amount", order.getAmount());
                byte[] challenge = order.getChallenge();
                String cardNo = challenge != null ? StringUtil.bytesToHex(challenge) : "";
                orderDetailJsonObject.put("cardNo", cardNo);
                byte[] payload = order.getPayload();
                orderDetailJsonObject.put("orderNo", StringUtil.bytesToString(payload));
                LogUtil.log();
                orderDetailJsonObject.put("orderStatus", order.getStatus().getId());
                orderDetailJsonObject.put("product", order.getRemark());
                orderDetailJsonObject.put("mainOrderNo", StringUtil.bytesToHex(order.getSignature()));

                return orderDetailJsonObject;
            }


        });
    }

    /**
     * 查询订单列表
     */
    public final void queryOrderList(final int cardAppType, final String user, final String psamcard,
                                     final int orderStatus, final int count,ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {

            @Override
            public void run() {
                try {
                    // Logs in with user against psamcard, then passes count, the mapped app type,
                    // RECHARGE and the status list below to queryBusinessOrders.
                    if (login(user, psamcard) == 0) {
                        List<EnumOrderStatus> status = getOrderStatuses(orderStatus);
                        List<BusinessOrder> orderList = getClientManager(psamcard)
                                .queryBusinessOrders(count, toCardAppType(cardAppType), EnumBusinessOrderType.RECHARGE, status);

                        JSONArray jsonArray = toOrderJsonArray(orderList);
                        postResult(DeviceManger.getInstance().getDevice(), jsonArray);
                    } else {
                        postError(new Exception("business login failed"));
                    }

                } catch (Exception exception) {
                    postError(exception);
                }
            }


            // A null or empty list yields an empty array. Otherwise each order gets the same keys
            // as in queryOrderDetail except cardNo.
            private JSONArray toOrderJsonArray(List<BusinessOrder> businessOrders)
                    throws JSONException {

                JSONArray orderJsonArray = new JSONArray();
                if (businessOrders != null && businessOrders.size() > 0) {
                    for (int i = 0; i < businessOrders.size(); i++) {
                        BusinessOrder order = businessOrders.get(i);
                        JSONObject orderJsonObject = new JSONObject();
                        orderJsonObject.put("date", order.getOrderNo());
                        orderJsonObject.put("time", order.getSettlementNo());
                        orderJsonObject.put("amount", order.getAmount());
                        byte[] payload = order.getPayload();
                        orderJsonObject.put("orderNo", StringUtil.bytesToString(payload));
                        LogUtil.log();
                        orderJsonObject.put("orderStatus", order.getStatus().getId());
                        orderJsonObject.put("product", order.getRemark());

                        orderJsonObject.put("mainOrderNo", StringUtil.bytesToHex(order.getSignature()));

                        orderJsonArray.put(orderJsonObject);
                    }
                }

                return orderJsonArray;
            }

            /**
             * 生成查询条件
             * @param selectStatus 订单状态
             */
            private List<EnumOrderStatus> getOrderStatuses(int selectStatus) {
                // 1 selects PROCESSED, CANCELED and REFUNDED, and 0 selects FAILED. Any other
                // value, such as 2, leaves the list empty, and it is passed on as is.
                List<EnumOrderStatus> status = new ArrayList<EnumOrderStatus>();

                if (selectStatus == 1) {
                    status.add(EnumOrderStatus.PROCESSED);
                    status.add(EnumOrderStatus.CANCELED);
                    status.add(EnumOrderStatus.REFUNDED);
                } else if (selectStatus == 0) {
                    status.add(EnumOrderStatus.FAILED);
                }

                return status;
            }

        });
    }

    /**
     * 订单提交
     */
    public final void submitOrder(final String loginid, final String orderId, final String amount,final String data,
                                  ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {

            @Override
            public void run() {
                try {

                    // Checked before login, so an empty loginid never reaches the client.
                    if (StringUtil.isEmpty(loginid)) {
                        postError(new Exception("seid is null"));
                        return;
                    }

                    // loginid is the username, and orderId is the id bound for both login and
                    // processOrder.
                    if (login(loginid, orderId) == 0) {
                        // amount must be a decimal long and becomes bytes through
                        // StringUtil.longToBytes. data is hex-decoded, and both go to processOrder
                        // with EnumOrderType.MAIN, whose int result is posted unchanged.
                        byte[] ONLINE_ORDER = StringUtil.longToBytes(Long.parseLong(amount));
                        byte[] data1 = StringUtil.hexToBytes(data);
                        int result = getClientManager(orderId).processOrder(EnumOrderType.MAIN, ONLINE_ORDER, data1);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", result);
                        postResult(DeviceManger.getInstance().getDevice(), jsonObject);
                    } else {
                        postError(new Exception("business login failed"));
                    }

                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }


    /**
     * 获取发票token
     */
    public final void getInvoiceToken(final String seid, final String orderAid, final String data,
                                      ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {

            @Override
            public void run() {
                try {

                    // The same empty-id guard as submitOrder, run before any client call.
                    if (StringUtil.isEmpty(seid)) {
                        postError(new Exception("seid is null"));
                        return;
                    }
                    if (login(seid, orderAid) == 0) {
                        // data is hex-decoded and handed to readStringValue on the client bound to
                        // orderAid; the returned string is posted under invoiceToken.
                        byte[] ONLINE_ORDER = StringUtil.hexToBytes(data);
                        String tokenid = getClientManager(orderAid).readStringValue(ONLINE_ORDER);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("invoiceToken",tokenid);
                        postResult(DeviceManger.getInstance().getDevice(), jsonObject);
                    } else {
                        postError(new Exception("business login failed"));
                    }

                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }




}
