package com.fenvetix.platform.unionpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.unionpay.tsmservice.UPTsmAddon;
import com.unionpay.tsmservice.data.CardTypeListItem;
import com.unionpay.tsmservice.data.UniteAppDetail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The bank-card token jobs of the watch, done through the UnionPay TSM service one at a time on a
 * worker thread. Every answer comes back on the main thread as a JSONObject; a refusal of the
 * service as a TsmException with its code.
 */
public class UnionPayTask {

    private static UnionPayTask instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UPTsmAddon addon;
    private volatile Future<?> current;

    private UnionPayTask() {
    }

    public static synchronized UnionPayTask getInstance() {
        if (instance == null) {
            instance = new UnionPayTask();
        }
        return instance;
    }

    /** one call to the service, giving the JSON answer */
    interface TsmCall {
        JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception;
    }

    public final void init(Activity activity, ExecutingHandler<JSONObject> handler) {
        addon = UPTsmAddon.getInstance(activity);
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception {
                addon.init();
                return new JSONObject();
            }
        });
    }

    public final void initService(Activity activity, final UPPayTaskCallback callback) {
        init(activity, new ExecutingHandler<JSONObject>() {
            @Override
            public void onSuccess(com.fenvetix.platform.bean.Device device, JSONObject object) {
                callback.onSuccess(object);
            }

            @Override
            public void onFailure(Exception e) {
                if (e instanceof TsmException) {
                    callback.onError(((TsmException) e).getErrorCode(), ((TsmException) e).getErrorMsg());
                } else {
                    callback.onError("error", e.getMessage());
                }
            }
        });
    }

    public final boolean isInitialized() {
        return addon != null && addon.isInitialized();
    }

    public final boolean isRunning() {
        Future<?> future = current;
        return future != null && !future.isDone();
    }

    public final void cancel() {
        Future<?> future = current;
        if (future != null) {
            future.cancel(true);
        }
    }

    /** on a lost link: the running job stops and the service must be started again */
    public final void cleanUp() {
        cancel();
        addon = null;
    }

    public final void getSupportCardList(ExecutingHandler<JSONObject> handler) {
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception {
                JSONArray list = new JSONArray();
                for (CardTypeListItem item : addon.getSupportedCardTypeList().getAppList()) {
                    JSONObject json = new JSONObject();
                    json.put("CardType", item.getCardType());
                    json.put("CardTypeName", item.getCardTypeName());
                    list.put(json);
                }
                return new JSONObject().put("resultData", list);
            }
        });
    }

    public final void checkBinCode(final String pan, ExecutingHandler<JSONObject> handler) {
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception {
                return new JSONObject().put("CardType", addon.checkBinCode(pan));
            }
        });
    }

    public final void openUniteCardApplyPage(final String pan, final String mobile, final String name, final String idNumber,
                                             Activity activity, ExecutingHandler<JSONObject> handler) {
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception {
                return new JSONObject().put("AppId", addon.applyUniteCard(pan, mobile, name, idNumber));
            }
        });
    }

    public final void downloadUniteApp(final String appId, ExecutingHandler<JSONObject> handler) {
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(final ExecutingHandler<JSONObject> handler) throws Exception {
                addon.downloadUniteApp(appId, new UPTsmAddon.ProgressListener() {
                    @Override
                    public void onProgress(final int progress, final int total) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("AppId", appId);
                                    json.put("progress", progress);
                                    json.put("total", total);
                                } catch (Exception e) {
                                }
                                handler.onProgress(json, progress, total);
                            }
                        });
                    }
                });
                return new JSONObject().put("AppId", appId);
            }
        });
    }

    public final void getUniteAppList(ExecutingHandler<JSONObject> handler) {
        loadTokenList(handler);
    }

    /** the token cards on the watch, under "resultData" */
    public final void loadTokenList(ExecutingHandler<JSONObject> handler) {
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception {
                JSONArray list = new JSONArray();
                for (UniteAppDetail app : addon.getUniteAppList().getAppList()) {
                    JSONObject json = new JSONObject();
                    json.put("AppId", app.getAppID());
                    json.put("AppName", app.getAppName());
                    json.put("BankName", app.getAppProviderName());
                    json.put("MPan", app.getMPan());
                    json.put("Status", app.getStatus() == null ? "" : app.getStatus().getStatus());
                    json.put("CardType", app.getCardType());
                    json.put("CallCenterNumber", app.getCallCenterNumber());
                    list.put(json);
                }
                return new JSONObject().put("resultData", list);
            }
        });
    }

    public final void deleteUniteApp(final String appId, ExecutingHandler<JSONObject> handler) {
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception {
                addon.deleteUniteApp(appId);
                return new JSONObject().put("AppId", appId);
            }
        });
    }

    public final void setDefaultUniteCard(final String pan, ExecutingHandler<JSONObject> handler) {
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception {
                addon.setDefaultCard(pan);
                return new JSONObject().put("MPan", pan);
            }
        });
    }

    public final void getDefaultUniteCard(ExecutingHandler<JSONObject> handler) {
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception {
                String pan = addon.getDefaultCard();
                return new JSONObject().put("MPan", pan == null ? "" : pan);
            }
        });
    }

    public final void getActiveCode(final String pan, final String cardSeq, ExecutingHandler<JSONObject> handler) {
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception {
                return new JSONObject().put("SendTo", addon.getActiveCode(pan, cardSeq));
            }
        });
    }

    public final void activateUniteCard(final String pan, final String code, ExecutingHandler<JSONObject> handler) {
        run(handler, new TsmCall() {
            @Override
            public JSONObject call(ExecutingHandler<JSONObject> handler) throws Exception {
                addon.activateCard(pan, code);
                return new JSONObject().put("MPan", pan).put("Status", "01");
            }
        });
    }

    private void run(final ExecutingHandler<JSONObject> handler, final TsmCall call) {
        current = executor.submit(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                Exception error = null;
                try {
                    if (addon == null) {
                        throw new TsmException("10002", "TSM service not initialized");
                    }
                    result = call.call(handler);
                } catch (UPTsmAddon.ServiceException e) {
                    error = new TsmException(e.code, e.getMessage());
                } catch (Exception e) {
                    error = e;
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                final JSONObject answer = result;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            handler.onSuccess(DeviceManger.getInstance().getDevice(), answer);
                        } else {
                            handler.onFailure(failure);
                        }
                        handler.onFinish();
                    }
                });
            }
        });
    }

    /**
     * A refusal of the UnionPay TSM service, with its code and description.
     */
    public static class TsmException extends Exception {
        private final String errorCode;
        private final String errorMsg;

        public TsmException(String errorCode, String errorMsg) {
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

    /**
     * Result of starting the UnionPay TSM service.
     */
    public interface UPPayTaskCallback {
        void onSuccess(JSONObject jsonObject);

        void onError(String code, String msg);
    }
}
