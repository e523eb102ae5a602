/*
 * Drives a server-led exchange of APDU commands with the secure element. start sends a
 * channel-binding request built from the current device's SEID and serial number and the user's
 * channel number. Each reply carries a progress percent, a next step number, a list of hex command
 * APDUs and a finish flag. onSuccess then reports success, fails when no command list came back,
 * or queues this object on DeviceExecutorQueue, whose run sends each command over an LKLChannel
 * and posts the collected responses as the body of the next request. The cycle repeats until the
 * server sets isFinish to 1 or a request or transmit fails, and each stage is announced both as a
 * broadcast and as a callback posted to the main handler.
 */
package com.fenvetix.platform.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;

import java.io.IOException;
import java.net.ConnectException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPTokenInitExecutor extends IHttpRequestEvents implements Runnable {

    /**
     * Writes to the log only when Config reports a debug build.
     */
    private static final void logError(String message)
    {
        if (Config.isDebug())
            Log.e("UPTokenInitExecutor", message);
    }

    private final Context context = ApplicationEx.getInstance();
    /**
     * HTTP requests and client callbacks are posted to this handler, while the card I/O in run
     * happens on DeviceExecutorQueue.
     */
    private Handler mainHandler = ApplicationEx.getInstance().getHandler();
    private final LKLSimCardManager simCardManager = LKLSimCardManager
            .getInstance();

    UPTokenExecutorHandler callback;
    LKLChannel channel;
    private boolean finished;
    private boolean started;
    private String tag;
    /**
     * Commands from the latest server reply; onSuccess must set it before queuing this object,
     * because run reads its length first.
     */
    private JSONArray apduList;
    private int progress;
    /**
     * Echoed back as "stepNo" in the request body that run builds.
     */
    private String stepNo = "";

    private void setHandler(UPTokenExecutorHandler callback) {
        this.callback = callback;
    }

    /**
     * The close is queued on DeviceExecutorQueue, the same executor that runs the command loop,
     * rather than done on the calling thread.
     */
    private void closeChannel()
    {
        if ((this.channel != null) && (!this.channel.isClosed()))
            DeviceExecutorQueue.getInstance().execute(new Runnable()
            {
                public void run()
                {
                    channel.close();
                    UPTokenInitExecutor.logError("Close APDUExecutor Channel");
                }
            });
    }

    /**
     * Every broadcast intent carries this executor's tag as the "tag" extra.
     */
    private Intent createIntent(String action)
    {
        Intent intent = new Intent(action);
        intent.putExtra("tag", this.tag);
        return intent;
    }

    private void broadcastStart() {
        this.started = true;
        this.context.sendBroadcast(createIntent("com.fenvetix.cardwath.apduexecutor.action.start"));
        if (this.callback != null) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    callback.onStart();
                }
            });
        }
    }

    /**
     * Both broadcastSuccess and broadcastFail call this first, so the channel close is queued and
     * the finish broadcast goes out before the success or fail broadcast.
     */
    private void broadcastFinish() {
        closeChannel();
        this.finished = true;
        this.context.sendBroadcast(createIntent("com.fenvetix.cardwath.apduexecutor.action.finish"));
        if (this.callback != null) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /**
     * Stores the percent in the progress field before announcing it.
     */
    private void broadcastProcess(final int percent) {
        this.progress = percent;
        this.context.sendBroadcast(createIntent("com.fenvetix.cardwath.apduexecutor.action.process"));
        if (this.callback != null) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                }
            });
        }
    }

    private void broadcastSuccess() {
        broadcastFinish();
        this.context.sendBroadcast(createIntent("com.fenvetix.cardwath.apduexecutor.action.success"));
        if (this.callback != null) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * The exception rides along as a Serializable extra under "exception".
     */
    private void broadcastFail(final Exception e) {
        broadcastFinish();
        Intent intent = createIntent("com.fenvetix.cardwath.apduexecutor.action.fail");
        intent.putExtra("exception", e);
        this.context.sendBroadcast(intent);
        if (this.callback != null) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * Requests are always executed on the main handler, including the follow-up request that run
     * triggers from the device queue thread.
     */
    private void executeRequest(final BusinessRequest request) {
        this.mainHandler.post(new Runnable()
        {
            public void run()
            {
                request.execute();
            }
        });
    }

    public final UPTokenInitExecutor start(UPTokenExecutorHandler handler) {
        setHandler(handler);
        return launch();
    }

    /**
     * The first request goes out with a null body. The request is posted before the start
     * broadcast, so on the main handler request.execute runs before the posted onStart.
     */
    private UPTokenInitExecutor launch() {
        BusinessRequest request = this.buildRequest((JSONObject)null);

        this.executeRequest(request);
        this.broadcastStart();
        return this;
    }

    /**
     * A null body marks the first step; later calls pass the JSON built by run. This executor is
     * passed as the listener, so replies come back to onSuccess and onFailure.
     */
    private BusinessRequest buildRequest(JSONObject body) {
        Device device = DeviceManger.getInstance().getDevice();
        String seid = device.getSeid();
        String sn = device.getSn();
        String channelNo = ApplicationEx.getInstance().getSession().getUser().getChannelNo();
        return TSMApi.buildChannelBindingRequest(this.context, seid, "10000001", sn, channelNo, body, this);
    }

    /**
     * The HTTP error is rewrapped as a ConnectException that carries the original message.
     */
    @Override
    public final void onFailure(HttpRequest request, BaseException e) {
        e.printStackTrace();
        broadcastFail(new ConnectException(e.getMessage()));
    }

    @Override
    public final void onSuccess(HttpRequest request) {
        // Missing numeric keys read as 0. For example, a reply with progressPercent 40, isFinish 0
        // and a command list broadcasts progress 40 and queues run.
        JSONObject response = (JSONObject)request.getResponse().getData();
        int progress = response.optInt("progressPercent");
        broadcastProcess(progress);
        stepNo = response.optString("nextStepNo");
        apduList = response.optJSONArray("cApduList");
        int isFinish = response.optInt("isFinish");
        // isFinish is checked before the command list, so a final reply needs no cApduList.
        if (isFinish == 1)
            broadcastSuccess();
        else if (apduList == null)
            broadcastFail(new IOException("Missing cApduList in server reply"));
        else
            DeviceExecutorQueue.getInstance().execute(this);
    }

    /**
     * The SELECT response returned when the channel opens serves as the reply to the SELECT
     * command.
     */
    private byte[] openChannel(byte[] aid)
            throws IOException {
        this.channel = LKLSimCardManager.getInstance().openChannel(aid, true);
        return this.channel.getSelectResponse();
    }

    @Override
    public void run() {
        int count = apduList.length();

        JSONArray responseArray = new JSONArray();

        String command = null;
        APDU response = null;
        // Commands run in order. The first exception fails the whole executor and returns, so no
        // follow-up request is sent.
        for (int i = 0; i < count; i++) {
            command = apduList.optString(i);
            byte[] bytes = StringUtil.hexToBytes(command);

            logError("execute command is :" + command);
            try {
                byte[] responseBytes = null;
                // SELECT by AID: reopen the channel on the requested applet
                if ((bytes[1] == (byte) 0xa4) && (bytes[2] == 4)) {
                    // Any open channel is closed first so the newly selected one replaces it.
                    if ((channel != null)
                            && (!channel.isClosed())) {
                        channel.close();
                    }

                    // Byte 4 (Lc) gives the AID length and the AID starts at offset 5; for 00 A4
                    // 04 00 08 followed by 8 bytes, those 8 bytes become aidBytes.
                    byte[] aidBytes = new byte[bytes[4]];
                    System.arraycopy(bytes, 5, aidBytes, 0, aidBytes.length);
                    responseBytes = openChannel(aidBytes);
                } else {
                    // Other commands reuse the current channel and open one on a fixed AID only
                    // when none is open.
                    if ((this.channel == null)
                            || (this.channel.isClosed())) {
                        this.channel = this.simCardManager.openChannel(StringUtil.hexToBytes("D1560001010001600000000100000000"), true);
                    }

                    responseBytes = this.channel.transmit(bytes);
                }
                // Responses are collected in command order as APDU.toString values.
                response = new APDU(responseBytes);
                responseArray.put(response.toString());
                logError("execute result  is :" + StringUtil.bytesToHex(responseBytes));
            } catch (Exception e) {
                e.printStackTrace();
                broadcastFail(e);
                return;
            }
        }
        // The body reports the step number, the last command, that command's status word in hex
        // and every response.
        JSONObject responseJson = new JSONObject();
        try {
            responseJson.put("stepNo", stepNo);
            responseJson.put("lastApdu", command);
            responseJson.put("lastApduSW", StringUtil.bytesToHex(response.getStatusWord()));
            responseJson.put("rApduList", responseArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JSONObject finalResponseJson = responseJson;
        // Building and executing the next request on the main handler continues the cycle through
        // onSuccess.
        mainHandler.post(new Runnable() {
            public void run() {
                BusinessRequest request = buildRequest(finalResponseJson);

                executeRequest(request);
            }
        });
    }
}
