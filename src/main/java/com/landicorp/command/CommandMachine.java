/*
 * Serialises commands to a Bluetooth LE terminal. addCommand queues a CommandBase and submits one
 * task per command to a single-thread executor, where runNextCommand sends the head of the queue
 * through the communication manager and blocks on a latch. The manager then calls this object's
 * onReceive, onError, onTimeout or onProgress, which build up the reply and hand it to the head
 * command or its listener. They remove that command, or the whole queue on timeout or link loss,
 * and release the latch so the next task can run. A 60-second timer shuts the executor down to
 * interrupt a wait that never ends. openDevice or openDeviceWithTimeouts must succeed before
 * commands are accepted.
 */
package com.landicorp.command;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.CommunicationManagerBase.SearchMode;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Command machine managing queue, communication and event dispatching.
 */
public class CommandMachine implements CommunicationCallBack {
    private static CommandMachine instance = null;
    /**
     * Only single instance of Command machine is allowed.
     * @param context activity
     * @return {@link CommandMachine}
     */
    public static synchronized CommandMachine getInstance(Context context) {
        // An existing instance is returned as is, so a different context passed on later calls is
        // ignored until closeDevice resets the field.
        if (instance != null) {
            return instance;
        }
        try {
            instance = new CommandMachine(context);
        } catch (Exception e) {
            // If the constructor fails, the field stays null, so the caller gets null and the next
            // call tries again.
            instance = null;
        }
        return instance;
    }

    Context context;
    /**
     * Pending commands in arrival order; index 0 is the one being sent, and the callbacks remove
     * it.
     */
    private ArrayList commandQueue = null;
    /**
     * Maps the uppercase hex form of progress data to the text that deliverResult passes to the
     * head command's onMessage.
     */
    private Dictionary errorMessages = null;
    /**
     * @param context activity
     */
    public CommandMachine(Context context) {
        // Library logging starts at level 0; setDebugLevel2 changes it later.
        CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
        this.context = context;
        commandQueue = new ArrayList();

        errorMessages = new Hashtable();
        errorMessages.put("FFFF", "\u7ec8\u7aef\u5e94\u7b54\u6570\u636e\u8fc7\u77ed");
        errorMessages.put("", "");
        errorMessages.put("", "");
        errorMessages.put("", "");
        errorMessages.put("", "\u4e0d\u652f\u6301\u7684\u6307\u4ee4");
        errorMessages.put("", "");
        errorMessages.put("", "");
        errorMessages.put("", "");
        errorMessages.put("", "\u7528\u6237\u64cd\u4f5c\u8d85\u65f6");
        errorMessages.put("", "\u7528\u6237\u53d6\u6d88\u64cd\u4f5c");
        errorMessages.put("", "");
        errorMessages.put("", "");
        errorMessages.put("", "");
        errorMessages.put("", "");
        errorMessages.put("",
                "");
        // One worker thread makes commands run one at a time, each blocking until its reply is
        // handled.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Created by the first open call and reused until closeDevice sets it back to null.
     */
    private CommunicationManagerBase manager = null;

    /**
     * Searches for Bluetooth LE devices.
     *
     * @param searchListener monitors device search and triggers callback function
     * @param isQuickModel not used
     * @param filtered not used
     * @param timeout timeout in seconds
     */
    public synchronized void searchDevices(DeviceSearchListener searchListener, boolean isQuickModel, boolean filtered, long timeout){
        // Seconds become milliseconds here, so a timeout of 5 becomes 5000.
        CommunicationManagerBase
                .searchDevices(searchListener, SearchMode.LEBLUETOOTH, context
                        , timeout * 1000);
    }

    synchronized public void setDebugLevel2(int debugLevel) {
        CommunicationManagerBase.getLogCtrl().setDebugLevel(debugLevel);
    }

    synchronized public void stopSearch() {
        CommunicationManagerBase.stopSearchDevices();
    }

    /**
     * Interrupts {@link #openDevice} if it is still connecting.
     */
    public void breakOpenProcess() {
        // Without a manager there is no connect in progress, so nothing is done.
        if (null != manager)
            manager.breakOpenProcess();
    }

    /**
     * Connects to the communication module by its identifier in duplex mode.
     * @param newDevice new device
     * @return connect result
     */
    public boolean openDevice(DeviceInfo newDevice) {
        // Both open methods share this manager on the vendor raw BLE channel.
        if (manager == null)
            manager = CommunicationManagerBase.getInstance(DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW,
                    context);
        Log.e("CommandMachine", "" + CommunicationManagerBase.getLibVersion());
        // This callback only reacts to errors, by broadcasting a close state; per-command data
        // comes through the callback given to exchangeData in runNextCommand.
        int result = manager.openDevice(newDevice.getIdentifier(),
                new CommunicationCallBack() {
                    public void onReceive(byte[] data) {
                    }

                    public void onSendOK() {
                    }

                    public void onError(int arg0, String arg1) {
                        Intent closeIntent = new Intent();
                        closeIntent.setAction("com.landicorp.bleBroadcast");
                        closeIntent.putExtra("deviceState", "close");
                        context.sendBroadcast(closeIntent);
                    }

                    public void onProgress(byte[] arg0) {
                    }

                    public void onTimeout() {
                    }
                }, CommunicationMode.MODE_DUPLEX);

        // The manager reports success as 0, and any other code becomes false.
        if (result == 0)
            return true;
        else {
            return false;
        }
    }

    /**
     *
     * @param newDevice new device
     * @param connectTimeout connect timeout passed to the communication manager
     * @param atuoCloseConnectTimeout auto close timeout passed to the communication manager
     * @return connect result
     */
    public boolean openDeviceWithTimeouts(DeviceInfo newDevice, int connectTimeout, int atuoCloseConnectTimeout) {
        if (manager == null)
            manager = CommunicationManagerBase.getInstance(DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW,
                    context);
        Log.e("CommandMachine", "" + CommunicationManagerBase.getLibVersion());
        // Same connection as openDevice, but the two timeouts go to the manager; on error,
        // receivers of the com.landicorp.bleBroadcast action get deviceState close.
        int result = manager.openDevice(newDevice.getIdentifier(),
                new CommunicationCallBack() {
                    public void onReceive(byte[] data) {
                    }

                    public void onSendOK() {
                    }

                    public void onError(int arg0, String arg1) {
                        Intent closeIntent = new Intent();
                        closeIntent.setAction("com.landicorp.bleBroadcast");
                        closeIntent.putExtra("deviceState", "close");
                        context.sendBroadcast(closeIntent);
                    }

                    public void onProgress(byte[] arg0) {
                    }

                    public void onTimeout() {
                    }
                }, CommunicationMode.MODE_DUPLEX, connectTimeout, atuoCloseConnectTimeout);

        if (result == 0)
            return true;
        else {
            return false;
        }
    }

    /**
     * stops the command running
     */
    public void cancelCommand() {
        Log.e("CommandMachine", "cancelCommand!!!");
        // With no live link there is nothing to cancel, and the executor is left running.
        if(manager == null || !manager.isConnected()) {
            return;
        }
        // Shutting down interrupts a runNextCommand task blocked on the latch, which then clears
        // the queue and reports IO_TIMEOUT; addCommand creates a new executor later.
        executor.shutdownNow();
        if(manager != null && manager.isConnected()) {
            byte[] header = StringUtil.hexStr2Bytes("");
            List<Byte> arrayList = new ArrayList<Byte>();
            for (int i = 0; i < header.length; i++) {
                arrayList.add(header[i]);
            }
            // This frame goes out with a 10-second timeout and no callback, so no reply to it is
            // handled here.
            manager.exchangeData(arrayList, (long) (10 * 1000), null);
        }
    }

    /**
     * checks if it connects to opposite communication device
     *
     * @return true for connected
     */
    public boolean isConnected() {
        if(manager == null) {
            return false;
        }
        return (manager.isConnected());
    }

    /**
     * closes connection with the communications device
     */
    public void closeDevice() {
        Log.e("CommandMachine", "closeDevice");
        // Clearing the shared instance first lets getInstance build a new machine on its next
        // call.
        instance = null;
        if (manager != null) {
            manager.closeDevice();
            manager.closeResource();
            manager = null;
        }
        else
            return;

        // These steps run only when a manager existed; with no manager the executor is not shut
        // down.
        errorMessages = null;
        commandQueue = null;
        executor.shutdownNow();
    }

    /**
     * Closes the link but keeps the manager, queue and shared instance, unlike closeDevice.
     */
    public void disconnectLink() {
        Log.e("CommandMachine", "disconnectLink!!!");
        if (manager != null) {
            manager.closeDevice();
        }
        // Stopping the executor interrupts any command that is waiting for a reply.
        executor.shutdownNow();
    }

    /** Adds a command to the queue controlling the inner sequence of commands. */
    public void addCommand(CommandBase command) {
        // Commands are accepted only on a live link; otherwise nothing is queued and the listener
        // gets IO_DEVICE_NOT_LINK at once, on the caller's thread.
        if (!(manager == null)) {
            if (manager.isConnected()) {
                synchronized (commandQueue) {
                    this.commandQueue.add(command);
                }
                logI("ADD new Command to list= "
                        + command.getClass().getName() + " size = "
                        + commandQueue.size());
                // An executor shut down by cancel, timeout or disconnect is replaced, so new
                // commands still run.
                if (executor.isShutdown()) {
                    executor = Executors.newSingleThreadExecutor();
                }
                // One task is submitted per added command; each task runs whatever is at the head
                // of the queue, which need not be this command.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        runNextCommand();
                    }
                });
                return;
            }
        }
        CommandBase tempCommand = command;
        tempCommand.listener.onError(IO_DEVICE_NOT_LINK, "");
    }

    /**
     * Shut down by the timer, cancelCommand, disconnectLink and closeDevice; replaced in
     * addCommand.
     */
    ExecutorService executor;

    final void runNextCommand() {
        logI("exchangceDataWithBand size = " + commandQueue.size());
        // A timeout or link loss clears the whole queue, so a task queued behind it finds nothing to run.
        if (commandQueue.isEmpty()) {
            return;
        }
        // A fresh buffer for each command keeps reply bytes from an earlier exchange out of this
        // frame.
        responseBuffer = new ByteArrayOutputStream();
        CommandBase command = (CommandBase) commandQueue.get(0);
        logI(("Run Command = " + command.getClass().getName()));
        byte[] pack = command.buildFrame();
        // The command's own timeout goes to the manager; the 60-second timer below is a separate
        // guard on the wait.
        int overtime = command.timeout;
        logI(("Send data = " + StringUtil.byte2HexStr(pack)));
        List<Byte> arrayList = new ArrayList<Byte>();
        for (int i = 0; i < pack.length; i++) {
            arrayList.add(pack[i]);
        }
        if (!(manager == null)) {
            if (manager.isConnected()) {
                // The latch is created before sending, so a callback that arrives early still
                // finds it to count down.
                responseLatch = new CountDownLatch(1);
                // A nonzero return means the frame was not sent: the command is dropped with
                // IO_SEND_DATA_ERROR and no wait happens.
                if (manager.exchangeData(arrayList, (long) overtime, this) != 0) {
                    commandQueue.remove(0);
                    command.listener.onError(IO_SEND_DATA_ERROR, "");
                    return;
                }

                timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        Log.e("CommandMachine", "Communication Time Out!!!");
                        // Shutting down the executor interrupts the await below on the worker
                        // thread.
                        executor.shutdownNow();
                    }
                };
                timer.schedule(task, 1000 * 60);
                try {
                    // Released by onReceive when a full frame arrives, by onTimeout, by onError,
                    // or when a frame is rejected.
                    responseLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (manager != null) {
                        // An interrupted wait drops every queued command, but only the head
                        // command's listener is told.
                        commandQueue.clear();
                        command.listener.onError(IO_TIMEOUT, "");
                    }
                }
                // The guard timer is stopped once the wait ends, whichever way it ended.
                timer.cancel();
                return;
            }
        }
        // Reached when there is no manager or the link is down; emptying the queue makes the later
        // tasks return at once.
        command.listener.onError(IO_DEVICE_NOT_LINK, "");
        synchronized (commandQueue) {
            commandQueue.clear();
        }
    }

    /**
     * Local error codes passed to listeners; all four are negative.
     */
    private final int ERROR_FRAME_WRONG = -0x00000004;
    private final int IO_TIMEOUT = -0x00000001;
    private final int IO_SEND_DATA_ERROR = -0x00000002;
    private final int IO_DEVICE_NOT_LINK = -0x00000003;

    @Override
    public void onTimeout() {
        // The queue may already be empty if another callback finished the command, but the latch
        // is released either way.
        if (!this.commandQueue.isEmpty()) {
            notifyTimeout();
        }
        responseLatch.countDown();
    }

    @Override
    public void onSendOK() {
    }

    private Timer timer;
    /**
     * Collects the onReceive chunks for the current command until the frame length is reached.
     */
    private ByteArrayOutputStream responseBuffer;

    private CountDownLatch responseLatch;
    private final int timeoutMillis = 60000;

    @Override
    public void onReceive(byte[] data) {

        String result = StringUtil.byte2HexStr(data);

        try {
            responseBuffer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] responseData = responseBuffer.toByteArray();
        // Each reply must start with the ASCII bytes L and B; otherwise the head command fails
        // with ERROR_FRAME_WRONG and the wait ends.
        if (responseData[0] != 'L' || responseData[1] != 'B') {
            if (commandQueue.size() > 0) {
                CommandBase command = (CommandBase) commandQueue.get(0);
                commandQueue.remove(0);
                command.listener.onError(ERROR_FRAME_WRONG, "");
                responseLatch.countDown();
            }
            return;
        }

        try {

            // Bytes 2 and 3 give the body length; until more than four bytes have arrived, the
            // chunk is only buffered.
            if (responseData.length > 4) {
                String pack = String.format("", responseData[2],
                        responseData[3]);
                Log.e("CommandMachine", "Rev Length = " + pack);

                int need = Integer.parseInt(pack, 10);
                // The frame is complete when the buffer holds that length plus six bytes, so a
                // parsed length of 10 needs 16 bytes; a shorter buffer waits for more chunks.
                if ((need + 6) == responseBuffer.toByteArray().length) {
                    // A reply with no command left still releases the waiting task.
                    if (commandQueue.isEmpty()) {
                        responseLatch.countDown();
                        return;
                    }
                    dispatchResponse(responseBuffer.toByteArray());
                    responseLatch.countDown();
                }
            }
        } catch (NumberFormatException e) {
            // A length field that cannot be parsed is handled like a bad header.
            if (commandQueue.size() > 0) {
                CommandBase command = (CommandBase) commandQueue.get(0);
                commandQueue.remove(0);
                command.listener.onError(ERROR_FRAME_WRONG, "");
                responseLatch.countDown();
            }
        }

    }

    @Override
    public void onProgress(byte[] curData) {
        String result = StringUtil.byte2HexStr(curData);
        // Partial data goes to the head command only while a command is pending.
        if (!this.commandQueue.isEmpty()) {
            deliverResult(curData);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Codes 20 and 21 are handled as link loss: a close broadcast goes out, the whole queue is
        // emptied, and the head command gets IO_DEVICE_NOT_LINK with the message and code.
        if ((errorCode == 20)
                || (errorCode == 21)) {
            Intent closeIntent = new Intent();
            closeIntent.setAction("com.landicorp.bleBroadcast");
            closeIntent.putExtra("deviceState", "close");
            context.sendBroadcast(closeIntent);

            if(commandQueue.size() > 0) {
                CommandBase command = (CommandBase) commandQueue.get(0);
                commandQueue.clear();
                command.listener.onError(IO_DEVICE_NOT_LINK, "" + errorMsg + errorCode);
                responseLatch.countDown();
            }
            return;
        }
        // Errors 12 and 13 leave the queue untouched.
        if ((commandQueue.isEmpty()) || (errorCode == 12) || (errorCode == 13))
            return;
        // Any other code drops only the head command and passes the manager's code and message to
        // its listener.
        failCommand(errorCode, errorMsg);
        responseLatch.countDown();
    }

    // Debug logging is disabled.
    private void logI(String info) {
    }

    /**
     * The head is removed before parsing, so the next executor task sees the following command.
     */
    private void dispatchResponse(byte[] response) {
        CommandBase command = (CommandBase) commandQueue.get(0);
        commandQueue.remove(0);
        command.parseResponse(response);
    }

    /**
     * Every command behind the head is dropped too, and its pending task then finds an empty
     * queue.
     */
    private void notifyTimeout() {
        CommandBase command = (CommandBase) commandQueue.get(0);
        commandQueue.clear();
        if (command.listener != null)
            command.listener.onError(IO_TIMEOUT, "");
    }

    /**
     * Unlike notifyTimeout, only the head is removed, so the commands behind it still run.
     */
    private void failCommand(int errorCode, String errorMsg) {
        CommandBase command = (CommandBase) commandQueue.get(0);
        commandQueue.remove(0);
        if (command.listener != null)
            command.listener.onError(errorCode, errorMsg);
    }

    /**
     * The lookup key is the uppercase hex of the data; a key missing from the table gives null to
     * onMessage.
     */
    @SuppressLint("DefaultLocale")
    public void deliverResult(byte[] message) {

        ((CommandBase) commandQueue.get(0)).onMessage((String) errorMessages
                .get(StringUtil.byte2HexStr(message).toUpperCase(Locale.getDefault())));
    }
}
