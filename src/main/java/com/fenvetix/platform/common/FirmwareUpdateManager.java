package com.fenvetix.platform.common;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;

import org.json.JSONObject;

import java.io.File;

/**
 * Keeps the update that the server offers for the connected watch (queryFirmware.do): a new
 * firmware of the watch (update type 0) or a new package of its card scripts (type 1), with the
 * texts that the device screens show for it. -1 means no update.
 */
public class FirmwareUpdateManager {

    /**
     * Told once a check has finished, with whether the server answered.
     */
    public interface CheckUpdateCallBack {
        void onCheckFinished(boolean success);
    }

    private static FirmwareUpdateManager instance;

    private CheckUpdateCallBack checkUpdateCallBack;
    private int updateType = -1;
    private String firmwareName;
    private String firmwareVersion;
    private String firmwareUrl;
    private String watchUpdateTitle;
    private String watchUpdateMessage;
    private String packageUrl;
    private String appUpdateTitle;
    private String appUpdateMessage;
    private boolean preDownload;

    public static synchronized FirmwareUpdateManager getInstance() {
        if (instance == null) {
            instance = new FirmwareUpdateManager();
        }
        return instance;
    }

    public final void setCheckUpdateCallBack(CheckUpdateCallBack callBack) {
        this.checkUpdateCallBack = callBack;
    }

    /**
     * Asks the server for an update of the connected watch, from its serial number, SE id, model,
     * operator and firmware and profile versions.
     */
    public final void checkUpdate(Context context) {
        Device device = DeviceManger.getInstance().getDevice();
        if (device == null) {
            notifyChecked(false);
            return;
        }
        BusinessRequest request = CommonRequestFactory.queryFirmware(context, device.getSn(), device.getSeid(),
                device.getTypeCode(), device.getOrganization(), device.getFirmwareVersion(), device.getProfileVer());
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                Object data = httpRequest.getResponse().getData();
                if (data instanceof JSONObject) {
                    update((JSONObject) data);
                }
                notifyChecked(true);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseException exception) {
                super.onFailure(httpRequest, exception);
                notifyChecked(false);
            }
        });
        request.execute();
    }

    private void notifyChecked(boolean success) {
        if (checkUpdateCallBack != null) {
            checkUpdateCallBack.onCheckFinished(success);
        }
    }

    /**
     * A firmware offer wins over a script package offer; the watch takes one update at a time.
     */
    final synchronized void update(JSONObject data) {
        firmwareName = data.optString("FirmwareName");
        firmwareVersion = data.optString("FirmwareVersion");
        firmwareUrl = data.optString("FirmwareUrl");
        watchUpdateTitle = data.optString("FirmwareTitle");
        watchUpdateMessage = data.optString("FirmwareMessage");
        packageUrl = data.optString("PackageUrl");
        appUpdateTitle = data.optString("PackageTitle");
        appUpdateMessage = data.optString("PackageMessage");
        preDownload = "1".equals(data.optString("PreDownload"));
        if (StringUtil.isNotEmpty(firmwareUrl)) {
            updateType = 0;
        } else if (StringUtil.isNotEmpty(packageUrl)) {
            updateType = 1;
        } else {
            updateType = -1;
        }
    }

    public final boolean hasUpdate() {
        return updateType != -1;
    }

    public final int getUpdateType() {
        return updateType;
    }

    public final String getFirmwareName() {
        return firmwareName;
    }

    public final String getFirmwareVersion() {
        return firmwareVersion;
    }

    public final String getFirmwareUrl() {
        return firmwareUrl;
    }

    public final String getWatchUpdateTitle() {
        return watchUpdateTitle;
    }

    public final String getWatchUpdateMessage() {
        return watchUpdateMessage;
    }

    public final String getAppUpdateTitle() {
        return appUpdateTitle;
    }

    public final String getAppUpdateMessage() {
        return appUpdateMessage;
    }

    public final String getPackageUrl() {
        return packageUrl;
    }

    /**
     * Where the downloaded package is kept, under the package files' root.
     */
    public final String getPackagePath() {
        return PackageFileManager.getInstance().getRootPath() + File.separator + "firmware";
    }

    public final boolean isPreDownloadEnabled() {
        return preDownload;
    }

    public final synchronized void clearWatchUpdate() {
        firmwareUrl = null;
        watchUpdateTitle = null;
        watchUpdateMessage = null;
        updateType = StringUtil.isNotEmpty(packageUrl) ? 1 : -1;
    }

    public final synchronized void clearAppUpdate() {
        packageUrl = null;
        appUpdateTitle = null;
        appUpdateMessage = null;
        updateType = StringUtil.isNotEmpty(firmwareUrl) ? 0 : -1;
    }

    /**
     * The watch has taken the new firmware.
     */
    public final void onUpdateFinished() {
        clearWatchUpdate();
    }

    /**
     * The watch has taken the new card scripts.
     */
    public final void onScriptUpdated() {
        clearAppUpdate();
    }

    /**
     * The watch went away during an update: the offer stays for the next connection.
     */
    public final void cancelUpdate() {
        // nothing is cleared: the watch is offered the same update when it connects again
    }

    /**
     * Forgets everything, as on logout.
     */
    public final synchronized void reset() {
        checkUpdateCallBack = null;
        firmwareName = null;
        firmwareVersion = null;
        preDownload = false;
        clearWatchUpdate();
        clearAppUpdate();
    }

    /**
     * Tells the server which card the watch now opens by default (its AID, or the bank's name when
     * there is none, and the last digits of the card number).
     */
    public final void updateDefaultCard(Context context, String aid, String issueBank, String cardNoLast4) {
        Device device = DeviceManger.getInstance().getDevice();
        if (device == null) {
            return;
        }
        BusinessRequest request = CommonRequestFactory.uploadDefaultCard(context, device.getSn(), device.getSeid(),
                device.getTypeCode(), device.getOrganization(), device.getFirmwareVersion(), device.getProfileVer(),
                aid, issueBank, cardNoLast4);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.execute();
    }
}
