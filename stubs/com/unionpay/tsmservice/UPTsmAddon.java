/*
 * Stand-in for the UnionPay TSM service (the separate app com.unionpay.tsmbleuniteservice that puts
 * bank-card tokens on the watch), which can't be had. Its client calls are written from what
 * UnionPayTask needs; the service keeps its cards in memory: a card is applied for by PAN, loaded,
 * activated with a one-time code sent for it, made default or deleted. It answers only when the
 * service app is installed on the phone.
 */
package com.unionpay.tsmservice;

import android.content.Context;
import android.content.pm.PackageManager;

import com.unionpay.tsmservice.data.AppStatus;
import com.unionpay.tsmservice.data.CardTypeListItem;
import com.unionpay.tsmservice.data.UniteAppDetail;
import com.unionpay.tsmservice.result.GetSupportedCardTypeListResult;
import com.unionpay.tsmservice.result.GetUniteAppListResult;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class UPTsmAddon {
    public static final String SERVICE_PACKAGE = "com.unionpay.tsmbleuniteservice";

    /** A refusal of the service: a code and its description. */
    public static class ServiceException extends Exception {
        public final String code;

        public ServiceException(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    public interface ProgressListener {
        void onProgress(int progress, int total);
    }

    private static UPTsmAddon instance;
    private final Context context;
    private final Map<String, UniteAppDetail> apps = new LinkedHashMap<String, UniteAppDetail>();
    private final Map<String, String> activeCodes = new LinkedHashMap<String, String>();
    private String defaultPan;
    private boolean initialized;

    private UPTsmAddon(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UPTsmAddon getInstance(Context context) {
        if (instance == null) {
            instance = new UPTsmAddon(context);
        }
        return instance;
    }

    public final synchronized void init() throws ServiceException {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ServiceException("10001", "TSM service not installed");
        }
        initialized = true;
    }

    public final synchronized boolean isInitialized() {
        return initialized;
    }

    public final synchronized GetSupportedCardTypeListResult getSupportedCardTypeList() throws ServiceException {
        checkInit();
        CardTypeListItem debit = new CardTypeListItem();
        debit.setCardType("01");
        debit.setCardTypeName("debit");
        CardTypeListItem credit = new CardTypeListItem();
        credit.setCardType("02");
        credit.setCardTypeName("credit");
        GetSupportedCardTypeListResult result = new GetSupportedCardTypeListResult();
        result.setAppList(new CardTypeListItem[]{debit, credit});
        return result;
    }

    /** the card type of a UnionPay PAN (16 to 19 digits, starting with 62): 01 debit, 02 credit */
    public final synchronized String checkBinCode(String pan) throws ServiceException {
        checkInit();
        if (pan == null || !pan.matches("62[0-9]{14,17}")) {
            throw new ServiceException("20001", "card not supported");
        }
        return (pan.charAt(pan.length() - 1) - '0') % 2 == 0 ? "01" : "02";
    }

    /** applies for a token of the card; the new application waits to be loaded */
    public final synchronized String applyUniteCard(String pan, String mobile, String name, String idNumber)
            throws ServiceException {
        String cardType = checkBinCode(pan);
        if (mobile == null || !mobile.matches("1[0-9]{10}") || name == null || name.length() == 0
                || idNumber == null || idNumber.length() == 0) {
            throw new ServiceException("20002", "applicant data incomplete");
        }
        for (UniteAppDetail app : apps.values()) {
            if (pan.equals(app.getMPan())) {
                throw new ServiceException("20003", "card already applied");
            }
        }
        UniteAppDetail app = new UniteAppDetail();
        app.setAppID(String.format("A000000333010%s%02d", cardType, apps.size() + 1));
        app.setAppName("UnionPay " + pan.substring(pan.length() - 4));
        app.setCardType(cardType);
        app.setMPan(pan);
        app.setStatus(status("00"));
        apps.put(app.getAppID(), app);
        return app.getAppID();
    }

    /** loads the applied card onto the watch, in steps */
    public final void downloadUniteApp(String appId, ProgressListener listener) throws ServiceException {
        UniteAppDetail app;
        synchronized (this) {
            app = findApp(appId);
        }
        int total = 4;
        for (int i = 1; i <= total; i++) {
            listener.onProgress(i, total);
        }
        synchronized (this) {
            app.setStatus(status("02"));
        }
    }

    public final synchronized GetUniteAppListResult getUniteAppList() throws ServiceException {
        checkInit();
        GetUniteAppListResult result = new GetUniteAppListResult();
        result.setAppList(apps.values().toArray(new UniteAppDetail[apps.size()]));
        return result;
    }

    public final synchronized void deleteUniteApp(String appId) throws ServiceException {
        UniteAppDetail app = findApp(appId);
        apps.remove(appId);
        if (app.getMPan().equals(defaultPan)) {
            defaultPan = null;
        }
    }

    public final synchronized void setDefaultCard(String pan) throws ServiceException {
        findActive(pan);
        defaultPan = pan;
    }

    public final synchronized String getDefaultCard() throws ServiceException {
        checkInit();
        return defaultPan;
    }

    /** sends a one-time activation code for the loaded card; answers where it went */
    public final synchronized String getActiveCode(String pan, String cardSeq) throws ServiceException {
        UniteAppDetail app = findByPan(pan);
        if (!"02".equals(app.getStatus().getStatus())) {
            throw new ServiceException("30001", "card not loaded");
        }
        activeCodes.put(pan, String.format("%06d", new SecureRandom().nextInt(1000000)));
        return "sms";
    }

    public final synchronized void activateCard(String pan, String code) throws ServiceException {
        UniteAppDetail app = findByPan(pan);
        String expected = activeCodes.get(pan);
        if (expected == null || !expected.equals(code)) {
            throw new ServiceException("30002", "wrong activation code");
        }
        activeCodes.remove(pan);
        app.setStatus(status("01"));
    }

    private void checkInit() throws ServiceException {
        if (!initialized) {
            throw new ServiceException("10002", "TSM service not initialized");
        }
    }

    private UniteAppDetail findApp(String appId) throws ServiceException {
        checkInit();
        UniteAppDetail app = apps.get(appId);
        if (app == null) {
            throw new ServiceException("40001", "no such application");
        }
        return app;
    }

    private UniteAppDetail findByPan(String pan) throws ServiceException {
        checkInit();
        for (UniteAppDetail app : apps.values()) {
            if (app.getMPan().equals(pan)) {
                return app;
            }
        }
        throw new ServiceException("40001", "no such application");
    }

    private UniteAppDetail findActive(String pan) throws ServiceException {
        UniteAppDetail app = findByPan(pan);
        if (!"01".equals(app.getStatus().getStatus())) {
            throw new ServiceException("30003", "card not active");
        }
        return app;
    }

    private static AppStatus status(String value) {
        AppStatus status = new AppStatus();
        status.setStatus(value);
        return status;
    }

}
