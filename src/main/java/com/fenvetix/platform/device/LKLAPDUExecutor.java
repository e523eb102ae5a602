/*
 * Drives a request-and-execute loop between the TSM server and a card channel. startExecution
 * sends a first request built by TSMApi. TsmIHttpEvents reads each reply into a session, a command
 * list, a progress value and a finish flag, and then either queues run() on DeviceExecutorQueue to
 * execute the commands or ends the job. run() sends each hex command over an LKLChannel, collects
 * the hex responses by index and posts the next request, so the cycle repeats until the server
 * reports completion or an error occurs. Start, progress, finish, success and failure are
 * broadcast as intents carrying the tag and also posted to handler2 through mainHandler.
 */
package com.fenvetix.platform.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.EventTraceManager;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;

import java.io.IOException;
import java.net.ConnectException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过LKLSimCardManager打开的LKLChannel执行TSM下发的APDU指令，并将执行结果回传TSM。
 */
public class LKLAPDUExecutor extends APDUExecutor implements Runnable {
    /**
     * Receives lifecycle callbacks, each posted through mainHandler; a null handler turns off only
     * these callbacks, not the broadcasts.
     */
    APDUExecutorHandler handler2;
    private String tag2;
    private String description;
    String protocol;
    /**
     * While non-empty, requests go to the typed service endpoint (mode 0); it is cleared when that
     * phase ends, which switches the loop to command requests (mode 1).
     */
    String commandType;
    /**
     * Server session token taken from rspSession in each reply and sent back with the next
     * request.
     */
    String session;
    private boolean started2;
    private boolean finished2;
    private String commandId;
    private final LKLSimCardManager simCardManager = LKLSimCardManager.getInstance();
    /**
     * Together with lastResponse, this carries the last command of the previous batch and the data
     * part of its response; both are sent only with command requests.
     */
    private String lastCommand;
    private String lastResponse;
    /**
     * Commands from the latest reply; run() answers them into responses at matching indexes.
     */
    JSONArray commands;
    /**
     * Hex results of the last batch, where index i answers commands index i; both request builders
     * replace a null or empty array with a fresh empty one before sending.
     */
    private JSONArray responses;
    /**
     * Starts empty, so the first request that finds a connected device fills it from that device's
     * seid; after that it is kept.
     */
    private String deviceSn = "";
    private String sessionKey;
    private JSONObject params;
    Handler mainHandler = ApplicationEx.getInstance().getHandler();
    private int progress2 = 0;

    /**
     * Channel shared across commands in run(); it is reopened after a SELECT or when closed, and
     * closed again by notifyFinished.
     */
    LKLChannel channel2;

    /**
     * Optional string from a reply that is kept across replies; when set at the end of command
     * mode, it is sent to the device before success is reported.
     */
    String booster;
    private int counter = 0;

    final Context context = ApplicationEx.getInstance();

    @Override
    public final APDUExecutor startWithHandler(APDUExecutorHandler handler) {
        return this.startWithHandler2(handler);
    }

    @Override
    public final APDUExecutor start() {
        return this.startExecution();
    }

    @Override
    public final void setHandler(APDUExecutorHandler handler) {
        this.handler2 = handler;
    }

    @Override
    public final String getTitle() {
        return this.description;
    }

    @Override
    public final String getTag() {
        return tag2;
    }

    @Override
    public final boolean isStarted() {
        return this.started2;
    }

    @Override
    public final int getProgress() {
        return this.progress2;
    }

    @Override
    public final boolean isFinished() {
        return this.finished2;
    }

    /**
     * Closes the channel through DeviceExecutorQueue instead of on the caller's thread; the state
     * is checked again inside because run() may replace or close channel2 before this task runs.
     */
    private void closeChannel() {
        if (this.channel2 != null && !channel2.isClosed()) {
            DeviceExecutorQueue.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (channel2 != null && !channel2.isClosed()) {
                            channel2.close();
                            logDebug("Close APDUExecutor Channel");
                        }

                    } catch (Exception e) {
                        // A failed close is caught here, so the finish and outcome notifications
                        // already sent are not affected.
                        e.toString();
                        LogUtil.log();
                    }
                }
            });
        }
    }

    private Intent createIntent(String intentAction) {
        Intent intent = new Intent(intentAction);
        intent.putExtra("tag", this.tag2);
        return intent;
    }

    /**
     * Resets both flags and sets progress to 0, so a restarted executor reports from the
     * beginning; this runs on the caller's thread after the first request has been posted.
     */
    private void notifyStarted() {
        this.started2 = true;
        this.finished2 = false;
        this.progress2 = 0;
        this.context.sendBroadcast(this.createIntent("com.fenvetix.cardwath.apduexecutor.action.start"));
        if (handler2 != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    handler2.onStarted(LKLAPDUExecutor.this);
                }

            });
        }
    }

    /**
     * Shared final step of success and failure: closes the channel, marks the executor finished so
     * SimCardExecutorQueue skips it, then sends the finish broadcast and posts onFinished.
     */
    private void notifyFinished() {
        this.closeChannel();
        this.finished2 = true;
        this.context.sendBroadcast(this.createIntent("com.fenvetix.cardwath.apduexecutor.action.finish"));
        if (this.handler2 != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LKLAPDUExecutor.this.handler2.onFinished(LKLAPDUExecutor.this);
                }
            });
        }
    }


    /**
     * The value is exactly what the server sent, for example 40 for a reply with progress 40; it
     * is stored, broadcast under the progress extra and posted to onProgress.
     */
    private void notifyProgress(final int progress) {
        Intent intent = this.createIntent("com.fenvetix.cardwath.apduexecutor.action.process");
        intent.putExtra("progress", progress);
        super.resetProgress();
        this.progress2 = progress;
        LogUtil.log();

        this.context.sendBroadcast(intent);
        if (this.handler2 != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LKLAPDUExecutor.this.handler2.onProgress(LKLAPDUExecutor.this, progress);
                }

            });
        }
    }

    /**
     * Listeners see a fixed order: the success broadcast goes out before the finish broadcast, and
     * onFinished is posted before onSuccess, so the handler receives onFinished first.
     */
    final void notifySuccess() {
        final Intent intent = this.createIntent("com.fenvetix.cardwath.apduexecutor.action.success");
        this.context.sendBroadcast(intent);
        this.notifyFinished();
        if (this.handler2 != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    LKLAPDUExecutor.this.handler2.onSuccess(LKLAPDUExecutor.this);
                }
            });
        }
    }

    /**
     * Follows the same ordering as notifySuccess; the exception travels in the fail broadcast as a
     * Serializable extra.
     */
    private void notifyFailed(final Exception e) {
        final Intent intent = this.createIntent("com.fenvetix.cardwath.apduexecutor.action.fail");
        intent.putExtra("tag", this.tag2);
        intent.putExtra("exception", e);
        this.context.sendBroadcast(intent);
        this.notifyFinished();
        if (this.handler2 != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    LKLAPDUExecutor.this.handler2.onFailed(LKLAPDUExecutor.this, e);
                }

            });
        }
    }

    /**
     * Runs the request on the main handler's thread no matter which thread built it, for example
     * run() on the executor queue.
     */
    private void dispatchRequest(final BusinessRequest request) {

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        });
    }

    /**
     * Reply handler. Mode 0 handles replies to typed service requests and mode 1 handles replies
     * to command requests; it decides whether to run commands, switch phase or finish.
     */
    public class TsmIHttpEvents extends IHttpRequestEvents {
        private int mode = 0;

        public TsmIHttpEvents(int mode) {
            this.mode = mode;
        }

        @Override
        public final void onSuccess(HttpRequest request) {
            super.onSuccess(request);
            JSONObject jsonObject = (JSONObject) request.getResponse().getData();
            // Values are read with opt* methods, so a missing key gives an empty string, null or 0
            // instead of throwing; an absent isFinish therefore means not finished.
            session = jsonObject.optString("rspSession");
            commands = jsonObject.optJSONArray("");
            int progress = jsonObject.optInt("progress");
            boolean isFinished = jsonObject.optInt("isFinish") == 1;
            String booster = jsonObject.optString("booster");
            // An empty booster in a later reply leaves the earlier value in place.
            if (StringUtil.isNotEmpty(booster)) {
                LKLAPDUExecutor.this.booster = booster;
            }
            notifyProgress(progress);
            if (commands != null) {
                commands.length();
            }


            // Typed phase ends when progress is 100, isFinish is 1 or no commands arrived;
            // commandType is then cleared and a command request starts mode 1. Otherwise the
            // commands are executed and run() sends another typed request.
            if (mode == 0) {
                if (progress == 100 || isFinished || commands == null) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            commandType = "";
                            dispatchRequest(buildCommandRequest());
                        }
                    });

                    return;
                }
                DeviceExecutorQueue.getInstance().execute(LKLAPDUExecutor.this);
            } else if (mode == 1) {
                // In the command phase only completion ends the job; a null command list while
                // unfinished still schedules run(), which then sends an empty response array.
                if (progress == 100 || isFinished) {
                    if (StringUtil.isNotEmpty(LKLAPDUExecutor.this.booster)) {
                        // Success waits until the device accepts the booster; a device failure
                        // turns the whole job into a failure, which is traced together with the
                        // connection state.
                        DeviceManger.getInstance().queueStringF(LKLAPDUExecutor.this.booster, new ExecutingHandler() {
                            private void handleResult(Device device, String value) {
                                super.onSuccess(device, value);

                                notifySuccess();
                                // Cleared so each received booster value is sent at most once.
                                LKLAPDUExecutor.this.booster = null;
                            }

                            @Override
                            public final void onSuccess(Device device, Object value) {
                                handleResult(device, (String) value);
                            }

                            @Override
                            public final void onFailure(Exception e) {
                                super.onFailure(e);
                                notifyFailed(e);

                                traceEvent(DeviceManger.getInstance().isConnected() + "-Error:" + e.toString() + "");
                            }
                        });

                        return;
                    } else {
                        notifySuccess();
                    }
                } else {
                    DeviceExecutorQueue.getInstance().execute(LKLAPDUExecutor.this);
                    return;
                }
            }
        }

        /**
         * HTTP errors end the job with a ConnectException carrying the message; the trace also
         * records the status code and the result message.
         */
        @Override
        public final void onFailure(HttpRequest request, BaseException e) {
            super.onFailure(request, e);
            e.printStackTrace();
            notifyFailed(new ConnectException(e.getMessage()));
            traceEvent(DeviceManger.getInstance().isConnected() + "-Error:" + request.getResponse().getStatusCode() + request.getResponse().getResultMessage() + e.getMessage() + "");
        }

    }

    /**
     * Call before start(). A non-empty cmdType makes the first request a typed service request,
     * while an empty one starts directly in command mode; cmdCode is sent only with command
     * requests.
     */
    public final void setCommandInfo(String protocol, String cmdType, String cmdCode, String sessionKey) {
        this.protocol = protocol;
        this.commandType = cmdType;
        this.commandId = cmdCode;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void setTagAndTitle(String tag, String title) {
        this.tag2 = tag;
        this.description = title;
    }

    public final void setParams(JSONObject params) {
        this.params = params;
    }

    private LKLAPDUExecutor startWithHandler2(APDUExecutorHandler handler) {
        this.setHandler(handler);
        return this.startExecution();
    }

    /**
     * notifyStarted runs after the request is posted, not after it completes, and the executor is
     * returned for chaining.
     */
    private LKLAPDUExecutor startExecution() {
        BusinessRequest request;
        if (StringUtil.isNotEmpty(this.commandType)) {
            request = this.buildTypedRequest();
        } else {
            request = this.buildCommandRequest();
        }

        this.dispatchRequest(request);
        this.notifyStarted();
        return this;
    }

    /**
     * Builds the mode 1 request, which carries the previous batch's responses plus lastCommand and
     * lastResponse; it also fills deviceSn once a connected device is found.
     */
    public final BusinessRequest buildCommandRequest() {
        if (DeviceManger.getInstance().isConnected()) {
            Device device = DeviceManger.getInstance().getDevice();
            if (device != null && StringUtil.isEmpty(this.deviceSn)) {
                this.deviceSn = device.getSeid();
            }
        }
        // Guarantees a non-null array, so the very first request sends an empty list.
        if (responses == null || responses.length() == 0) {
            try {
                responses = new JSONArray("[]");
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }
        }
        return TSMApi.buildApduRequest(this.context, this.commandId, this.deviceSn, this.protocol, this.session, this.sessionKey,
                this.responses, this.lastCommand, this.lastResponse,
                this.params, this.new TsmIHttpEvents(1));
    }

    /**
     * Typed counterpart of buildCommandRequest: it prepares the device and responses the same way,
     * but sends commandType instead of the command id, leaves out lastCommand and lastResponse,
     * and has its reply handled in mode 0.
     */
    final BusinessRequest buildTypedRequest() {
        if (DeviceManger.getInstance().isConnected()) {
            Device device = DeviceManger.getInstance().getDevice();
            if (device != null && StringUtil.isEmpty(this.deviceSn)) {
                this.deviceSn = device.getSeid();
            }
        }
        if (responses == null || responses.length() == 0) {
            try {
                responses = new JSONArray("[]");
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }
        }

        return TSMApi.buildServiceRequest(this.context, this.commandType, this.deviceSn, this.protocol, this.session, this.sessionKey,
                this.responses, this.params, this.new TsmIHttpEvents(0));
    }

    /**
     * Opens a new channel selected by the given bytes, stores it in channel2 and returns the
     * select response; callers then send their command on channel2.
     */
    private byte[] transmit(byte[] selectCmd) throws IOException {
        channel2 = LKLSimCardManager.getInstance().openChannel(selectCmd, true);
        return channel2.getSelectResponse();
    }

    /**
     * Runs on DeviceExecutorQueue. A failure on any command stops the batch, reports failure and
     * sends no further request, so the server never receives a partial batch.
     */
    @Override
    public void run() {
        byte[] respBytes = null;
        APDU respapdu = null;
        if (commands != null) {
            int length = commands.length();
            responses = new JSONArray();//存放执行的结果
            String respCmd = null;
            for (int i = 0; i < length; i++) {

                respCmd = commands.optString(i);
                // Each command is hex text, so six hex characters become three bytes; a command
                // shorter than three bytes fails the index checks below and ends the batch as a
                // failure.
                byte[] cmdBytes = StringUtil.hexToBytes(respCmd);
                logDebug("execute command is :" + respCmd);
                try {
                    //如果是SELECT指令(第2、3字节是A4 04)则关闭并重新打开通道,否则直接复用通道发送指令
                    if (cmdBytes[1] == (byte) 0xA4 && cmdBytes[2] == 0x04) {

                        // The old channel is closed first, so the channel opened by transmit
                        // replaces it instead of leaving it open.
                        if (channel2 != null && !channel2.isClosed()) {
                            channel2.close();
                        }

                        transmit(StringUtil.hexToBytes(""));
                        // The SELECT itself is sent on the fresh channel, and its response is
                        // recorded like any other.
                        respBytes = channel2.transmit(cmdBytes);
                        responses.put(i, StringUtil.bytesToHex(respBytes));
                    } else {

                        // Other commands reuse the current channel; a new one is opened with an
                        // AID chosen from protocol only when none is open, for example at the
                        // start of a batch or after notifyFinished closed it.
                        if (channel2 == null || channel2.isClosed()) {
                            String aidStr = "";
                            if ("".contains(protocol.toUpperCase())) {
                                aidStr = "";
                            } else if ("".contains(protocol.toUpperCase())) {
                                aidStr = "";
                            } else {
                                aidStr = protocol;
                            }

                            LKLChannel basicChannel = simCardManager.openChannel(StringUtil.hexToBytes(aidStr), true);
                            channel2 = basicChannel;
                        }

                        respBytes = channel2.transmit(cmdBytes);
                        responses.put(i, StringUtil.bytesToHex(respBytes));
                    }
                    logDebug("execute result  is :" + StringUtil.bytesToHex(respBytes));
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailed(e);
                    traceEvent(DeviceManger.getInstance().isConnected() + "" + lastCommand + "-commandID:" + commandId + "-Error:" + e.toString() + "");
                    return;
                }
                // Only the last command's response survives the loop and becomes lastResponse.
                respapdu = new APDU(respBytes);
            }

            // For an empty command list the loop never runs, so lastCommand becomes null and
            // lastResponse keeps its previous value.
            this.lastCommand = respCmd;
            if (respapdu != null && respapdu.getData() != null) {
                this.lastResponse = StringUtil.bytesToHex(respapdu.getData());
            }
        } else {
            // With no commands the next request carries an empty response list (the builders
            // replace null) and no last command.
            this.responses = null;
            this.lastCommand = null;
            this.lastResponse = "";
        }

        // The next request is built on the main thread, where commandType selects the endpoint;
        // once the typed phase has cleared it, the loop continues with command requests.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BusinessRequest request;
                if (StringUtil.isNotEmpty(commandType)) {
                    request = buildTypedRequest();
                } else {
                    request = buildCommandRequest();
                }

                LKLAPDUExecutor.this.dispatchRequest(request);
            }
        });
    }

    /**
     * Produces output only when Config reports debug mode.
     */
    private static void logDebug(String debug) {
        if (Config.isDebug()) {
            Log.e("", debug);
        }
    }

    /**
     * Reports a single event whose platform is the upper-cased protocol, or empty when protocol is
     * unset; building and sending it are posted to the application handler instead of running on
     * the caller's thread.
     */
    final void traceEvent(final String error) {
        try {
            ApplicationEx.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String platform = "";
                    if (StringUtil.isNotEmpty(protocol)) {
                        platform = protocol.toUpperCase();
                    }
                    JSONObject jsonObject = EventTraceManager.createEvent(DeviceManger.getInstance().getDevice(), "", "ANDROID" + "-" + error, platform, System.currentTimeMillis(), "EventTrace");
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                    EventTraceManager.getInstance().reportEvents(context, jsonArray);
                }

            });
        } catch (Exception e) {
            e.toString();
            LogUtil.log();
        }
    }
}
