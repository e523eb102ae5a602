/*
 * Drives a Bluetooth card reader through one shared device connection manager. It connects the
 * link using an address taken from a "btaddr:" string, runs EMV transactions and second issuance,
 * and sends APDUs to IC cards. It also reads and writes device TLV tags, writes profile and boot
 * files, and manages balance AIDs, consume records and OTA firmware updates. Most device calls run
 * ensureDevice, fetch a module from the manager's current device and call it directly. Recovery
 * and status steps are Runnables posted on a main-looper handler; they report through
 * CSwiperStateChangedListener, and the poster and showErrorTask share errorMessage. startOta
 * registers a broadcast receiver that releaseOta removes.
 */
package com.fenvetix.cswiper6.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceConnManager;
import com.newland.me.MESeriesDriver;
import com.newland.me.module.emv.level2.EmvLevel2Controller;
import com.newland.me.module.emv.level2.PbocTransLog;
import com.newland.me.module.security.GetDeviceInfo;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceModule;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.BluetoothConnectListener;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardpackageinfo.LocalConsumeRecords;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.manage.DeviceManager;
import com.newland.mtype.module.common.manage.FileOperateType;
import com.newland.mtype.module.common.manage.FileType;
import com.newland.mtype.module.common.manage.ProFileResult;
import com.newland.mtype.module.common.manage.ProfileItem;
import com.newland.mtype.module.common.manage.RestoreType;
import com.newland.mtype.module.common.security.BalanceAidEntry;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.module.common.tlvmsgmanage.PersonalParams;
import com.newland.mtype.module.common.tlvmsgmanage.TLVMsgManage;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothBLEConnParams;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CSwiperController
{
    private final static Integer DEFAULT_TIMEOUT_SECONDS = 60;
    private static final Integer CONST_ONE = 0x01;
    private static final Integer CONST_TWO = 0x02;
    private static final Integer CONST_THREE = 0x03;
    /**
     * computeCode compares the hundreds digit of the linker's result against this value, so digits
     * 5 to 9 round up and 0 to 4 round down.
     */
    private static final Integer CONST_FOUR = 0x04;
    private static final Integer CONST_FIVE = 0x05;
    private static final Integer CONST_SIX = 0x06;
    /**
     * find() looks for "btaddr:" followed by at least one letter, digit, dash or colon.
     * initBluetooth then takes everything after the seven-character prefix as the address.
     */
    private static final Pattern BT_ADDR_PATTERN = Pattern.compile("btaddr:([A-Za-z0-9\\-\\:])");

    /**
     * The caller's listener, saved by connect; the internal connect callback forwards results to
     * it, and powerTask passes it again when it reconnects.
     */
    BluetoothConnectListener connectListener;

    /* 设备连接辅助类 */
    private static DeviceConnManager deviceManager = ConnUtils.getDeviceManager();

    /**
     * The single zero byte that setTagFlag and setTagFlagHigh write as the value of a flag tag.
     */
    private static final byte[] ZERO_BYTE_ARRAY = new byte[]{0x00};
    /**
     * Text that showErrorTask delivers. Code sets it before posting that task, and the handler
     * overwrites it with every message it receives.
     */
    String errorMessage;
    DecodeResult decodeResult;
    /* 获得磁卡信息 */
    CardData cardData;

    /* emv交易控制类 */
    EmvTransController emvTransController;

    /* 刷卡硬件上状态改变监听 */
    CSwiperStateChangedListener stateListener;
    /* emv交易过程中监听 */
    EmvControllerListener emvListener;
    /*  日志处理 */
    DeviceLogger logger = DeviceLoggerFactory.getLogger(this.getClass());

    /* ui线程执行的handler */
    Handler handler;

    /**
     * OTA helper used for prepare, start and release; the constructor reuses the shared instance
     * when one exists.
     */
    private BTLinkerUtils linker;
    /**
     * Set by initBluetooth from its "btaddr:" argument; connect and powerTask build their BLE
     * connection parameters from it.
     */
    private String bluetoothAddress = null;
    private DeviceDriver deviceDriver = new MESeriesDriver();
    private Map pendingTlv = new HashMap();
    private UpdateInOTAListener otaListener;
    /**
     * Coarse lifecycle state, written by the tasks, the connect callback and the connection-close
     * listeners.
     */
    private CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
    /**
     * Seconds that bindDevice waits for the device's binding answer.
     */
    private long bindTimeout = 20;
    private Boolean running = false;
    Object transLock = false;
    private Context context;
    private String deviceName = null;

    /**
     * Worker thread handles that stopReader interrupts and clears; startSecondIssuance stores its
     * thread in issuanceThread.
     */
    private Thread pollingThread;
    private Thread commandThread;
    private Thread issuanceThread;

    /**
     * Recovery step. It resets a live device in place and falls back to a full reconnect when
     * there is no device or it is not alive. A failed reset is only logged, with no reconnect
     * after it.
     */
    private Runnable retryTask = new Runnable()
    {

        public final void run()
        {
            state = CSwiperControllerState.STATE_RESETING;

            Device device = deviceManager.getDevice();
            if (device != null && device.isAlive()) {
                logger.debug("reset command is available, try reset...");
                try {
                    device.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.debug("reset command is unuseful!");
                }
            }
            else {
                logger.debug("reset command is unuseful, try reconnect");
                deviceManager.reconnect();
            }
        }
    };
    /**
     * Marks the controller as connecting and tells the listener it is idle, then refreshes a live
     * device or reconnects otherwise. A refresh failure is logged and nothing else follows.
     */
    private Runnable reconnectTask = new Runnable()
    {

        public final void run()
        {
            state = CSwiperControllerState.STATE_CONNECTING;
            stateListener.onDeviceIdle();
            Device device = deviceManager.getDevice();
            if (device != null && device.isAlive()) {
                logger.debug("refresh command is available, try to refresh...");
                try {
                    device.refresh();
                } catch (Exception e1) {
                    logger.debug("here Exception" + e1.getMessage());
                    logger.debug("reset command is unuseful!");
                }
            }
            else {
                logger.debug("reset command is unuseful, try reconnect");
                logger.debug("here go connect" + deviceManager);
                deviceManager.reconnect();
            }
        }
    };
    /**
     * After a successful reset of a live device it clears errorMessage and chains into
     * refreshTask, which in turn schedules syncTask. A missing, dead or failing device ends in
     * showErrorTask with a fixed message instead.
     */
    private Runnable resetTask = new Runnable()
    {

        public final void run()
        {
            state = CSwiperControllerState.STATE_RESETING;

            Device device = deviceManager.getDevice();
            if (device != null && device.isAlive()) {

                try {
                    device.reset();
                    state = CSwiperControllerState.STATE_TRANSING;
                    handler.post(refreshTask);
                    errorMessage = "";
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            errorMessage = "重置异常！";
            handler.post(showErrorTask);
        }
    };
    /**
     * Reports idle, then delivers errorMessage. The field is read when the task runs, not when it
     * is posted, so a later write before it runs replaces the text shown.
     */
    Runnable showErrorTask = new Runnable()
    {

        public final void run()
        {
            stateListener.onDeviceIdle();
            stateListener.onMessage(errorMessage);
        }
    };
    /**
     * Only a live device is set up again: the manager is re-initialised with the stored address
     * and a ConnectionCloseListener, then connected with the caller's connectListener.
     * onDeviceReady fires before init, so the listener hears ready even if init then throws and
     * the error path runs.
     */
    private Runnable powerTask = new Runnable()
    {

        public final void run()
        {

            Device device = deviceManager.getDevice();
            if (device != null && device.isAlive()) {
                logger.debug("here to connected");

                try {
                    stateListener.onDeviceReady();
                    deviceManager.init(context, deviceDriver, new BlueToothBLEConnParams(bluetoothAddress),
                            new ConnectionCloseListener(CSwiperController.this, (byte) 0));
                    deviceManager.connect(connectListener);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            errorMessage = "磁卡设备初始化异常！";
            handler.post(showErrorTask);
        }
    };
    /**
     * Cancels the running EMV transaction first, and a failure there is only logged. It then
     * reconnects the link and reports idle, with state WAITING meanwhile.
     */
    private Runnable cancelTask = new Runnable()
    {

        public final void run()
        {
            try {
                // Refreshes the emvTransController field to the current controller, so a later
                // cancelEmv acts on that same one.
                emvTransController = getEmvModule().getCurrentEmvTransController();
                emvTransController.cancelEmv(true);
            }catch (Exception e)
            {
                logger.info("交易超时取消失败："+e.getMessage());
            }

            state = CSwiperControllerState.STATE_WAITING;
            logger.debug("here go connect" + deviceManager);
            deviceManager.reconnect();
            stateListener.onDeviceIdle();
        }
    };
    /**
     * Reports power-off, then cancels whatever the device is executing before destroying it. Both
     * steps sit in one try, so a failing cancel skips destroy.
     */
    private Runnable closeTask = new Runnable()
    {

        public final void run()
        {
            state = CSwiperControllerState.STATE_CONNECTING;
            stateListener.onPowerOff();

            try {

                Device device = deviceManager.getDevice();
                if (device != null) {
                    try {
                        device.cancelCurrentExecute();
                        device.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Asks the device manager module to power the device on by itself. onPowerOn is only called
     * from the failure path, and with no device nothing happens.
     */
    private Runnable rebootTask = new Runnable()
    {

        public final void run()
        {

            Device device = deviceManager.getDevice();
            if (device != null) {

                try {
                    ((DeviceManager) device.getStandardModule(ModuleType.COMMON_DEVICEMANAGER)).powerOnDeviceSelf();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    stateListener.onPowerOn();
                }
            }

        }
    };
    /**
     * Sends an APK update through the device manager module. An exception's message is mapped by
     * errorText, so only known two-character codes turn into text and any other message yields
     * null.
     */
    private Runnable updateTask = new Runnable()
    {
        public final void run()
        {
            state = CSwiperControllerState.STATE_SEND_UPDATE;

            Device device = deviceManager.getDevice();
            if (device != null) {
                try {
                    ((DeviceManager)device.getStandardModule(ModuleType.COMMON_DEVICEMANAGER)).updateAndroidApk(new ByteArrayInputStream(null));
                    stateListener.onMessage("发送升级文件\r\n正在更新");
                } catch (Exception e) {
                    e.printStackTrace();

                    stateListener.onMessage(errorText(e.getMessage()));
                }
            }
            else {
                logger.debug("没有设备...");
                stateListener.onMessage("空设备...");
            }
        }
    };
    /**
     * Tells the reader which kind of card event to expect. SyncData type is 3, and the event byte
     * comes from cardData's type: IC 1, MAG 2, NFC 7, anything else 8. With no cardData nothing is
     * sent and only a message goes out; exceptions become listener messages.
     */
    private Runnable syncTask = new Runnable()
    {
        public final void run()
        {
            SyncData syncData;
            String eventText;
            state = CSwiperControllerState.STATE_TRANSING;
            Device device = deviceManager.getDevice();

            if (device != null) {
                try {
                    stateListener.onSwipeStart();
                    if (cardData != null) {
                        syncData = new SyncData();
                        syncData.setType(((byte)3));
                        if (cardData.getType() == CardData.CardType.IC) {
                            eventText = "是IC卡事件";
                            syncData.setEvent(((byte)1));
                        }
                        else if (cardData.getType() == CardData.CardType.MAG) {
                            eventText = "是MAG卡事件";
                            syncData.setEvent(((byte)2));
                        }
                        else if (cardData.getType() == CardData.CardType.NFC) {
                            eventText = "是NFC事件";
                            syncData.setEvent(((byte)7));
                        }
                        else {
                            eventText = "未知事件";
                            syncData.setEvent(((byte)8));
                        }

                        ((GainMSRAndIC)device.getStandardModule(ModuleType.COMMON_GAIN_MSR_IC_NFC_ON)).sync(syncData);
                        stateListener.onMessage("同步磁卡事件发送成功+" + eventText + "正在刷卡中...");
                        return;
                    }

                    stateListener.onMessage("同步磁卡事件+空界面+正在刷卡中");
                } catch (Exception e) {
                    e.printStackTrace();
                    stateListener.onMessage(e.getLocalizedMessage());
                }
            }
            else {
                stateListener.onMessage("设备为空...");
            }
        }
    };
    /**
     * Uses the same module as syncTask, but sync(null) carries no event; errors are passed on as
     * messages.
     */
    private Runnable finishTask = new Runnable()
    {
        public final void run()
        {
            state = CSwiperControllerState.STATE_TRANSING;
            Device device = deviceManager.getDevice();

            if (device != null) {
                try {
                    ((GainMSRAndIC)device.getStandardModule(ModuleType.COMMON_GAIN_MSR_IC_NFC_ON)).sync(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    stateListener.onMessage(e.getLocalizedMessage());
                }
            }

        }
    };
    /**
     * Runs after a successful reset. With a device present it schedules syncTask 50 ms later on
     * the same handler; otherwise it posts a fixed error message.
     */
    Runnable refreshTask = new Runnable()
    {

        public final void run()
        {
            Device device = deviceManager.getDevice();

            if (device != null)

            {
                state = CSwiperControllerState.STATE_TRANSING;
                handler.postDelayed(syncTask,50);
            }
            else {
                errorMessage = "交易刷新失败，请重启硬件后重试";
                handler.post(showErrorTask);
            }

        }
    };
    /**
     * Scratch map for tag writes. Each setter clears it, puts one or a few tag-to-value entries
     * and encodes it, so it only holds the last request; calls that use it must not overlap across
     * threads.
     */
    private Map tagValues = new HashMap();
    /**
     * Receives DFU library broadcasts while startOta has it registered. Progress values go
     * straight to otaListener.onUpdateStatus, and at 100 the state listener hears ready and
     * otaListener is dropped. Error broadcasts go to handleErrorCode with the current part and
     * part count; log broadcasts are only written to the logger.
     */
    private final BroadcastReceiver dfuReceiver = new BroadcastReceiver()
    {
        public final void onReceive(Context ctx, Intent intent) {
            String value = intent.getAction();
            logger.info("Receive DFU action: \"" + value + "\"");
            if("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(value)) {
                int time = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PROGRESS", -1);
                logger.info("DFU update percent: " + time + "%");
                otaListener.onUpdateStatus(time);
                if(time == 100) {
                    stateListener.onDeviceReady();
                    otaListener = null;
                }
            } else {
                if("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(value)) {
                    int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", -1);
                    handleErrorCode(error, intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_CURRENT_PART", -1), intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_COUNT", -1));
                } else {
                    if("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG".equals(value)) {
                        value = intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_LOG_MESSAGE");
                        intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_LOG_LEVEL", 0);
                        logger.info("DFU log: level 0, message \"" + value + "\"");
                    }

                }
            }
        }
    };

    /**
     * Stores both listeners and obtains the OTA linker, creating one for this context when no
     * shared instance exists. It builds the handler on the context's main looper, so every posted
     * task and forwarded message runs on the UI thread.
     */
    public CSwiperController(Context context, CSwiperStateChangedListener stateListener, EmvControllerListener emvListener)
    {
        this.context = context;
        this.stateListener = stateListener;
        this.emvListener = emvListener;
        // 初始化linker
        linker = BTLinkerUtils.getInstance();
        if(linker == null) {
            linker = new BTLinkerUtils(context);
        }

        // ui线程执行的handler
        handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg)
            {
                // msg.obj must be a String. Every message overwrites errorMessage, but only what
                // codes 1 to 5 reach onMessage; other codes are recorded and nothing more.
                String message = (String) msg.obj;
                errorMessage = message;
                logger.debug("[handleMessage]" + errorMessage);
                switch (msg.what)
                {
                    case 5:
                        stateListener.onMessage(message);
                        break;
                    case 4:
                        stateListener.onMessage(message);
                        break;
                    case 3:
                        stateListener.onMessage(message);
                        break;
                    case 2:
                        stateListener.onMessage(message);
                        break;
                    case 1:
                        stateListener.onMessage(message);
                        break;

                }
            }
        };
        //获得磁卡信息
        cardData = null;

        //tag值
        pendingTlv.clear();

    }

    /**
     * Rounds the linker's result to the nearest thousand, half up: the quotient by 1000 is kept,
     * and one is added when the hundreds digit is above 4. Example: 12500 gives 12 plus 1, so 13,
     * while 12499 gives 12.
     */
    public static int computeCode(boolean isSwipe, int trackOneLength, int trackTwoLength, int trackThreeLength, int formatNumber)
    {
        long cardCode = BTLinkerUtils.calculate(isSwipe, trackOneLength, trackTwoLength, trackThreeLength, formatNumber);


        int code = (int) (cardCode / 1000);


        if ((int) (cardCode % 1000 / 100) > CONST_FOUR)
        {
            return code + 1;
        }
        else
        {
            return code;
        }
    }


    /**
     * Matches the three actions that dfuReceiver handles: progress, error and log.
     */
    private static IntentFilter createDfuIntentFilter() {
        IntentFilter result = new IntentFilter();
        result.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        result.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        result.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
        return result;
    }

    /**
     * Reads a GBK text profile line by line. The first line must start with MAIN_START and name
     * the profile in parentheses, and that name must equal profileName. Each AID_START to AID_END
     * block becomes one ProfileItem, and lines outside blocks are skipped. Any failure, checked or
     * not, is rethrown unchanged through sneakyThrow.
     */
    private List parseProfile(InputStream stream, String profileName) {
        try {
            List items = new ArrayList();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "gbk"));
            String readLine = reader.readLine();
            if (!readLine.trim().startsWith("MAIN_START")) {
                throw new Exception("配置文件格式不对，第一行不是MAIN_START开头");
            }

            while (readLine != null) {
                // Each line gets CRLF back, so buffered blocks keep their line breaks and the
                // split below can step over them.
                String line = readLine + "\r\n";
                logger.debug("line===" + line);
                if (line.trim().startsWith("MAIN_START")) {
                    logger.debug("获取文件名称");
                    if (line.indexOf("(") < 0 || line.indexOf(")") < 0) {
                        logger.error("文件格式不对");
                        throw new Exception("文件格式不对");
                    }
                    else {
                        String fileName = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
                        logger.debug("proFileName====" + fileName);
                        if (!fileName.equals(profileName)) {
                            throw new Exception("文件名不一致");
                        }
                    }
                }

                if (line.trim().startsWith("AID_START")) {
                    logger.debug("开始读取子文件");
                    StringBuffer buffer = new StringBuffer();
                    while (true) {
                        if (line.trim().startsWith("AID_END")) {
                            // The name is the text between the block's first parentheses. The info
                            // starts three characters after the first ")", skipping it and the
                            // CRLF. Example: "AID_START(A001)\r\nK=1\r\n" gives name A001 and info
                            // "K=1\r\n". The AID_END line itself is not stored.
                            ProfileItem item = new ProfileItem(buffer.substring(buffer.indexOf("(") + 1, buffer.indexOf(")")), buffer.substring(buffer.indexOf(")") + 3));
                            items.add(item);
                            break;
                        }
                        else {
                            logger.debug("子文件内容为：" + line);
                            buffer.append(line);
                            String nextLine = reader.readLine();
                            if (nextLine != null) {
                                line = nextLine + "\r\n";
                                continue;
                            }
                            // Running out of lines inside a block aborts the whole parse, so no
                            // items are returned at all.
                            throw new Exception("文件格式不对,没有AID_END");
                        }
                    }
                }
                else {
                    logger.debug("不是子文件头");
                }

                readLine = reader.readLine();
            }

            // On success the stream is closed here, so the caller must not read from it
            // afterwards.
            reader.close();
            stream.close();
            return items;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Interprets the DFU error extra, which can also carry progress values. -7, -6, -4, 133 and
     * 129 end the update: -6 calls onUpdateFinished, the others report their code, and all of them
     * release OTA. -5, -3, -2 and -1 are ignored. Any other negative value, or a value of 101 or
     * more, is reported as a status without release. 0 to 100 become progress, e.g. 40 at part 1
     * of 2 reports (40, 1, 2).
     */
    private void handleErrorCode(int errorType, int currentPart, int partTotal) {

        switch (errorType) {
            case -7: {
                this.otaListener.onUpdateStatus(errorType);
                this.releaseOta();
                return;
            }
            case -6: {
                this.otaListener.onUpdateFinished();
                this.releaseOta();
                return;
            }
            case -5:
            case -3:
            case -2:
            case -1: {
                return;
            }
            case -4: {
                this.otaListener.onUpdateStatus(errorType);
                this.releaseOta();
                return;
            }
            case 133: {
                this.otaListener.onUpdateStatus(errorType);
                this.releaseOta();
                return;
            }
            case 129: {
                this.otaListener.onUpdateStatus(errorType);
                this.releaseOta();
                return;
            }
        }
        if (errorType < 0 || errorType >= 101) {
            this.otaListener.onUpdateStatus(errorType);
            return;
        }

        this.otaListener.onUpdateProgress(errorType, currentPart, partTotal);
    }

    /**
     * Appends each Integer tag with its byte[] value to one TLV package and returns the packed
     * bytes. Order follows the map's iteration, which for a HashMap is unspecified.
     */
    private static byte[] encodeTlvMap(Map map) {
        TLVPackage pack = ISOUtils.newTlvPackage();
        Iterator iterator = map.keySet().iterator();

        while(iterator.hasNext()) {
            Integer tag = (Integer)iterator.next();
            pack.append(tag.intValue(), (byte[])map.get(tag));
        }

        return pack.pack();
    }

    /**
     * Builds the tag list for a read request: each tag is converted with ISOUtils.intToBytes(tag,
     * true), and the results are concatenated with no lengths or values between them.
     */
    private static byte[] encodeTagSet(Set tagSets) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Iterator iterator = tagSets.iterator();

        while(iterator.hasNext()) {
            Integer tag = (Integer)iterator.next();
            byte[] tagBytes = ISOUtils.intToBytes(tag.intValue(), true);

            try {
                stream.write(tagBytes);
            }
            catch(IOException e) {
                // write(byte[]) is declared with IOException even on a ByteArrayOutputStream, so
                // the catch turns it into the unchecked device error -100.
                throw new DeviceRTException(-100, "init trans context required tag failed!");
            }
        }

        return stream.toByteArray();
    }

    /**
     * Single gateway to the TLV message module. msgType 0 sends param1 as a set request and
     * returns null; 1 sends it as a get request and returns the reply; any other type calls
     * nothing and returns null.
     */
    private byte[] tlvMessage(byte[] param1, int msgType)
    {
        byte[] result = null;
        this.ensureDevice();
        Device device = this.deviceManager.getDevice();

            TLVMsgManage tlvMsgManage = (TLVMsgManage)device.getStandardModule(ModuleType.COMMON_TLVMSGMANAGE);
            if (msgType == 0) {
                tlvMsgManage.setTLVMsg(param1);

            }
            else if (msgType == 1) {
                result = tlvMsgManage.getTLVMsg(param1);
            }


        return result;
    }

    /**
     * Issues a DELETE for the whole file type with no data. When the reply carries data, that data
     * is unpacked into the result's entry list.
     */
    private ProFileResult deleteFile(FileType fileType)
    {
        this.ensureDevice();
        DeviceManager manager = (DeviceManager)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_DEVICEMANAGER);

            FileOperateType operateType = FileOperateType.DELETE;
            this.logger.debug("fileOperateType==========" + operateType);
            new ArrayList();
            ProFileResult result = manager.operateFile(operateType, fileType, null);
            this.logger.debug("OperateFileResult===operatetype==" + result.getFileOperateType());
            this.logger.debug("OperateFileResult===filetype==" + result.getFileType());
            new ArrayList();
            if (result == null || result.getData() == null) {
                this.logger.debug("文件操作返回data=====null");
            }
            else {
                result.setFileDataEntryList(result.unpackFileData(result.getData()));
                this.logger.debug("OperateFileResult=====" + result.getFileDataEntryList());
            }

        return result;
    }

    /**
     * Unpacks a TLV reply and returns the value of one tag; readConsumeRecords treats a null value
     * from here as the end of its loop.
     */
    private static byte[] decodeTlvValue(byte[] data, int tagFlag) {
        TLVPackage pack = ISOUtils.newTlvPackage();
        pack.unpack(data);
        return pack.getValue(tagFlag);
    }

    /**
     * Maps the device's two-character status codes to fixed user messages. A code with no entry
     * returns null, and a null code throws NullPointerException from equals.
     */
    private static String errorText(String errCode) {
        if(errCode.equals("00")) {
            return "\u6210\u529f\uff01";
        } else if(errCode.equals("01")) {
            return "\u6307\u4ee4\u7801\u4e0d\u652f\u6301\uff01";
        } else if(errCode.equals("02")) {
            return "\u53c2\u6570\u9519\u8bef\uff01";
        } else if(errCode.equals("03")) {
            return "\u53ef\u53d8\u6570\u636e\u57df\u957f\u5ea6\u9519\u8bef\uff01";
        } else if(errCode.equals("04")) {
            return "\u5e27\u683c\u5f0f\u9519\u8bef\uff01";
        } else if(errCode.equals("05")) {
            return "LRC\u4ea4\u6613\u5931\u8d25\uff01";
        } else if(errCode.equals("06")) {
            return "\u5176\u4ed6\uff01";
        } else if(errCode.equals("07")) {
            return "\u8d85\u65f6\uff01";
        } else if(errCode.equals("13")) {
            return "\u65e0IC\u5361\u6743\u9650\uff01";
        } else if(errCode.equals("14")) {
            return "IC\u5361\u4e0a\u7535\u5931\u8d25\uff01";
        } else if(errCode.equals("15")) {
            return "IC\u5361\u8bfb\u5199\u5931\u8d25\uff01";
        } else if(errCode.equals("16")) {
            return "IC\u5361\u968f\u673a\u6570\u5931\u8d25\uff01";
        } else if(errCode.equals("17")) {
            return "\u4e32\u53e3\u53d1\u9001\u5931\u8d25\uff01";
        } else if(errCode.equals("18")) {
            return "\u5237\u5361\u5931\u8d25\uff01";
        } else if(errCode.equals("19")) {
            return "\u8bf7\u4f7f\u7528IC\u5361\u4ea4\u6613\uff01";
        } else if(errCode.equals("20")) {
            return "flash\u8bfb\u5931\u8d25\uff01";
        } else if(errCode.equals("21")) {
            return "flash\u5199\u5931\u8d25\uff01";
        } else if(errCode.equals("23")) {
            return "\u8bbe\u7f6e\u84dd\u7259\u5931\u8d25\uff01";
        } else if(errCode.equals("41")) {
            return "\u5bf9\u6bd4\u5931\u8d25\uff01";
        } else if(errCode.equals("42")) {
            return "\u62c9\u5361\u62c9SN\u5361\u5bf9\u6bd4\u5931\u8d25\uff01";
        } else {
            return errCode.equals("43") ? "IMSI\u5bf9\u6bd4\u5931\u8d25\uff01" : null;
        }
    }

    /**
     * Looks up the EMV_LEVEL2 extension module and calls initEmvModule with the context each time
     * before returning it.
     */
    private EmvModule getEmvModule()
    {
        this.ensureDevice();
        EmvModule emvModule = (EmvModule)this.deviceManager.getDevice().getExModule("EMV_LEVEL2");
        emvModule.initEmvModule(this.context);
        return emvModule;

    }

    private ICCardModule getIccModule()
    {
        this.ensureDevice();
        return (ICCardModule)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ICCARD);

    }



    /**
     * Checks the shared manager and its device, but never throws and returns nothing. A null
     * manager is only logged, a null device posts a message through showErrorTask, and the
     * caller's following device call runs regardless.
     */
    private void ensureDevice()
    {
        try {
            if (this.deviceManager == null){
                this.logger.error("deviceManager is null...");
            }
            else {
                if (this.deviceManager.getDevice() == null) {
                    this.errorMessage = "设备未连接！";
                    this.handler.post(this.showErrorTask);
                }
            }

        } catch (Exception e) {
            this.logger.error("here is null"+e.getMessage());
        }
    }

    /**
     * Interrupts and forgets the worker threads first, then marks the controller idle and not
     * running. A live device has its current command cancelled before it is destroyed; a dead or
     * missing device is left alone, and failures are only logged.
     */
    private void stopReader() {
        this.logger.debug("============stopCSwiper=============to destroy");

        if(this.pollingThread != null) {
            this.pollingThread.interrupt();
            this.pollingThread = null;
        }

        if(this.commandThread != null) {
            this.commandThread.interrupt();
            this.commandThread = null;
        }

        if(this.issuanceThread != null) {
            this.issuanceThread.interrupt();
            this.issuanceThread = null;
        }

        this.state = CSwiperControllerState.STATE_IDLE;
        this.running = false;
        Device device = this.deviceManager.getDevice();

        if(device != null && device.isAlive()) {
            try {
                device.cancelCurrentExecute();
                device.destroy();
            }
            catch(Exception e) {
                this.logger.debug("reset command is unuseful!");
            }
        }

    }

    /*****
     *
     * 读文件
     *
     *
     * **/
    public final ProFileResult readFile(FileType fileType)
    {
        ProFileResult result = null;
        this.ensureDevice();
        DeviceManager manager = (DeviceManager)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_DEVICEMANAGER);

            FileOperateType operateType = FileOperateType.READ;
            this.logger.debug("fileOperateType==========" + operateType);
            // A READ with no data returns the file type's contents. When data is present it is
            // unpacked into the entry list; otherwise the result is returned as is, possibly null.
            result = manager.operateFile(operateType, fileType, null);
            new ArrayList();
            if(result == null || result.getData() == null) {
                this.logger.debug("文件操作返回data=====null");
            }
            else {
                result.setFileDataEntryList(result.unpackFileData(result.getData()));
                this.logger.debug("OperateFileResult=====" + result.getFileDataEntryList());
            }


        return result;
    }

    public final String getDeviceName()
    {
        return this.deviceName;
    }

    /**
     * Accepts only tags 57121 to 57151 (0xDF21 to 0xDF3F, as the message states) and writes the
     * single zero byte to that tag in one TLV set request. Example: 57121 is sent with value 00,
     * while 57120 throws before the device is contacted.
     */
    public final void setTagFlag(int tagFlag)
    {
        if (tagFlag < 57121  || tagFlag > 57151)
        {
            throw new DeviceInvokeException("Unsupport tag...tags range from 0xDF21 to 0xDF3F");
        }
        this.tagValues.clear();
        this.tagValues.put(tagFlag, ZERO_BYTE_ARRAY);
        this.tlvMessage(CSwiperController.encodeTlvMap(tagValues),0);

    }

    /**
     * Writes any tag with the given value, without the range check that setTagFlag applies.
     */
    public final void setTagValue(int tag_id, byte[] tagValue)
    {
        this.tagValues.clear();
        this.tagValues.put(tag_id, tagValue);
        this.tlvMessage(CSwiperController.encodeTlvMap(tagValues),0);
    }

    /**
     * Initialises the shared manager with the driver class name, the stored address and a close
     * listener that only resets the state to idle, then connects. On success the callback moves to
     * TRANSING and informs both listeners. On failure it posts a message carrying the status code
     * before informing the caller. Exceptions from init or connect are printed and not rethrown.
     */
    public final void connect(BluetoothConnectListener connectListener)
    {
        this.connectListener = connectListener;
        if(this.bluetoothAddress == null) {
            this.errorMessage = "请先设置蓝牙地址";
            this.handler.post(this.showErrorTask);
        }

        try {

            deviceManager.init(context, "com.newland.me.MESeriesDriver",
                    new BlueToothBLEConnParams(this.bluetoothAddress), new DeviceEventListener<ConnectionCloseEvent>()
                    {
                        @Override
                        public void onEvent(ConnectionCloseEvent event, Handler uiHandler)
                        {
                            state = CSwiperControllerState.STATE_IDLE;
                            logger.debug("device connection closed");
                        }

                        @Override
                        public Handler getUIHandler()
                        {
                            return handler;
                        }
                    });
            deviceManager.connect(new BluetoothConnectListener()
            {
                @Override
                public void isConnected(boolean isConnected, int status)
                {
                    if (isConnected)
                    {
                        state = CSwiperControllerState.STATE_TRANSING;
                        stateListener.onMessage("设备连接已成功，正在刷卡中...");
                        connectListener.isConnected(true, status);
                        return;
                    }
                    errorMessage = "蓝牙连接异常：" + status;
                    handler.post(showErrorTask);

                    // The caller's listener is checked for null here but not on success.
                    if (null != connectListener)
                    {
                        connectListener.isConnected(false, status);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands the issuer response to the running EMV transaction on a new SecondIssuanceThread. The
     * handle is kept so stopReader can interrupt it, and a previous handle is replaced without
     * being stopped.
     */
    public final void startSecondIssuance(SecondIssuanceRequest ir)
    {
        this.issuanceThread = new SecondIssuanceThread(this, ir);
        this.issuanceThread.start();

    }

    /**
     * Sends the set parameters together in one TLV write under tags 57089, 57090 and 57091. Height
     * and weight go in only when above zero, encoded with ISOUtils.intToBytes(value, true). Sex is
     * sent as one byte only for 0 or 1. Example: height 0, weight 70 and sex 1 send only the
     * weight and sex tags.
     */
    public final void setPersonalParams(PersonalParams params)
    {


            this.tagValues.clear();
            if(params.getHeight() > 0) {
                this.tagValues.put(57089, ISOUtils.intToBytes(params.getHeight(), true));
            }

            if(params.getWeight() > 0) {
                this.tagValues.put(57090, ISOUtils.intToBytes(params.getWeight(), true));
            }

            if(params.getSex() == 0) {
                this.tagValues.put(57091, new byte[]{0});
            }
            else if(params.getSex() == 1) {
                this.tagValues.put(57091, new byte[]{1});
            }

            this.tlvMessage(encodeTlvMap(this.tagValues),0);

    }


    /**
     * Writes either a SCRIPT profile or a TURNON file to the device in pieces of at most 256
     * bytes, each call carrying the total length and its offset; any other file type does nothing.
     */
    public final void writeFile2(InputStream stream, FileType fileType, String profileName)
            throws IOException
    {
        if (fileType == FileType.SCRIPT)
        {

            // Existing scripts are deleted only after the profile has parsed, so a malformed
            // profile leaves the device scripts in place.
            List items = this.parseProfile(stream, profileName);
            this.deleteFile(FileType.SCRIPT);
            if (items.size() != 0)
            {
                for(Object element : items) {
                    ProfileItem item = (ProfileItem) element;
                    this.ensureDevice();
                    DeviceManager manager =  (DeviceManager)this.deviceManager.getDevice().getStandardModule(ModuleType
                            .COMMON_DEVICEMANAGER);

                    String name = item.getName() != null ? item.getName() : "";
                    byte[] bytes = item.getInfo().getBytes("gbk");
                    this.logger.debug("子profileName=====" + name);
                    this.logger.debug("文件大小：" + bytes.length);
                    int length = bytes.length;
                    this.logger.debug("int fileLength文件大小：" + length);
                    byte[] chunk;
                    this.logger.debug("开始写文件...");
                    int offset = 0;
                    int remaining = length;
                    // Chunking example: 600 bytes are sent as 256 at offset 0, 256 at offset 256
                    // and 88 at offset 512. Exactly 512 bytes give two 256-byte pieces, because
                    // the loop only runs while more than 256 bytes remain.
                    while (remaining > 256) {
                        this.logger.debug("**********************:" + remaining);
                        chunk = new byte[256];
                        System.arraycopy(bytes, offset, chunk, 0, 256);
                        manager.writeFile(name, fileType, length, offset, chunk);
                        offset += 256;
                        this.logger.debug("offset====" + offset);
                        this.logger.debug("fileTotalLen=========" + length);
                        this.logger.debug("=========写文件中============");
                        remaining -= 256;
                    }

                    this.logger.debug("**********************:" + remaining);
                    chunk = new byte[remaining];
                    System.arraycopy(bytes, offset, chunk, 0, remaining);
                    this.logger.debug("fileTotalLen=========" + length);
                    manager.writeFile(name, fileType, length, offset, chunk);
                    this.logger.debug("写文件完成=====================");
                }

                this.ensureDevice();
                DeviceManager versionManager = (DeviceManager)this.deviceManager.getDevice().getStandardModule(ModuleType
                        .COMMON_DEVICEMANAGER);
                // Once every item is written, the profile name is recorded as a FILEVERSION entry
                // with no data.
                versionManager.writeFile(profileName, FileType.FILEVERSION, 0, 0, null);
            }
            else {
                this.logger.debug("该配置文件没有内容");
            }
        }
        else if (fileType == FileType.TURNON)
        {
            this.ensureDevice();
            DeviceManager manager = (DeviceManager)this.deviceManager.getDevice().getStandardModule(ModuleType
                    .COMMON_DEVICEMANAGER);
            this.logger.debug("fileName=====" + profileName);
            this.logger.debug("文件大小：" + stream.available());
            // available() is taken as the full file size, so the stream must report its whole
            // remaining length at this point.
            int available = stream.available();
            byte[] chunk;
            this.logger.debug("开始写开机文件...");
            int offset = 0;
            int remaining = available;
            while (remaining > 256) {
                this.logger.debug("**********************:" + remaining);
                chunk = new byte[256];
                // Each chunk is read in full before it is sent.
                new DataInputStream(stream).readFully(chunk);
                manager.writeFile(profileName, fileType, available, offset, chunk);
                offset += 256;
                this.logger.debug("offset====" + offset);
                this.logger.debug("fileTotalLen=========" + available);
                this.logger.debug("=========写开机文件中============");
                remaining -= 256;
            }

            this.logger.debug("**********************:" + remaining);
            chunk = new byte[remaining];
            // DataInputStream does not buffer, so wrapping the shared stream anew for each piece
            // loses no bytes between pieces; a stream shorter than reported throws EOFException.
            new DataInputStream(stream).readFully(chunk);
            this.logger.debug("fileTotalLen=========" + available);
            manager.writeFile(profileName, fileType, available, offset, chunk);
            this.logger.debug("写开机文件完成=====================");
            // Only this branch closes the stream itself; in the SCRIPT branch parseProfile closes
            // it on success.
            stream.close();
        }

    }
    public final void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }
    
    /**
     * Stores the listener, registers dfuReceiver with the local broadcast manager and only then
     * starts the update, so early broadcasts are not missed. releaseOta undoes the registration. A
     * null context throws after the listener has already been stored.
     */
    public final void startOta(String deviceAddress, String firmwarePath, UpdateInOTAListener listener) {

        this.otaListener = listener;
        if(this.context == null) {
            throw new DeviceInvokeException("context should not be null...");
        }
        else {
            LocalBroadcastManager.getInstance(this.context).registerReceiver(dfuReceiver, CSwiperController.createDfuIntentFilter());
            this.linker.startOta(this.context, deviceAddress, firmwarePath);
        }

    }
    public final void startEmv(BigDecimal amount)
    {
        synchronized (transLock)
        {
            transLock = true;
        }
        this.ensureDevice();
        // The new controller is bound to emvListener and replaces the field's earlier value, which
        // is what cancelEmv later acts on.
        emvTransController = getEmvModule().getEmvTransController(emvListener);
        EmvLevel2Controller.of(emvTransController).setCardReaderType(ModuleType.COMMON_ICCARD);
        emvTransController.startEmv(0, 34, amount, true);
    }


    public final void setDeviceDate2(Date date)
    {
        this.ensureDevice();
        ((DeviceManager) this.deviceManager.getDevice().getStandardModule(
                ModuleType.COMMON_DEVICEMANAGER)).setDeviceDate(date);
    }


    /**
     * Packs each BalanceAidEntry as a two-byte length prefix followed by aidLen bytes of the
     * hex-decoded AID, joins all entries and flushes them in one call; an empty list flushes null.
     * Example: an AID with aidLen 7 becomes a 9-byte entry, and two such entries give 18 bytes.
     */
    public final void setBalanceAids(List aidList)
    {
        this.ensureDevice();
        SecurityModule securityModule = (SecurityModule)(this.deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_SECURITY));
            List entries = new ArrayList();
            if (aidList.size() != 0) {
                Iterator aidIterator = aidList.iterator();

                while (aidIterator.hasNext()) {
                    BalanceAidEntry entry = (BalanceAidEntry) aidIterator.next();
                    int aidLen = entry.getAidLen();
                    byte[] lenBytes = new byte[2];
                    // The prefix is the first two bytes of ISOUtils.intToBCD(aidLen, 4, true).
                    System.arraycopy(ISOUtils.intToBCD(aidLen, 4, true), 0, lenBytes, 0,
                            2);
                    this.logger.debug("aidLen==" + aidLen);
                    this.logger.debug("aidLenth==" + ISOUtils.hexString(lenBytes));
                    String aid = entry.getAid();
                    byte[] aidBytes = new byte[aidLen];
                    // Only the first aidLen decoded bytes are kept; a hex string that decodes to
                    // fewer bytes makes arraycopy throw.
                    System.arraycopy(ISOUtils.hex2byte(aid), 0, aidBytes, 0, aidLen);
                    this.logger.debug("aid==" + aid);
                    this.logger.debug("aid byte==" + ISOUtils.hexString(ISOUtils.hex2byte(aid)));
                    byte[] echData = new byte[aidLen + 2];
                    System.arraycopy(lenBytes, 0, echData, 0, 2);
                    System.arraycopy(aidBytes, 0, echData, 2, aidLen);
                    this.logger.debug("echData byte==" + ISOUtils.hexString(echData));
                    entries.add(echData);
                }

                int totalLen = 0;
                Iterator entryIterator = entries.iterator();

                while (entryIterator.hasNext()) {
                    totalLen += ((byte[]) entryIterator.next()).length;
                }

                byte[] newDatas = new byte[totalLen];
                int offset = 0;
                int index = 0;
                while (index < entries.size()) {
                    System.arraycopy(entries.get(index), 0, newDatas, offset, ((byte[]) entries.get(index)).length);
                    offset += ((byte[]) entries.get(index)).length;
                    ++index;
                }

                this.logger.debug("totalLen================" + totalLen);
                this.logger.debug("newDatas================" + ISOUtils.hexString(newDatas));
                securityModule.flushBalance(newDatas);
            }
            else {
                securityModule.flushBalance(null);
            }

    }


    /**
     * Cancels the controller last stored by startEmv or cancelTask, passing the flag through
     * unchanged.
     */
    public final void cancelEmv(boolean convertOnlie)
    {
        this.ensureDevice();
        // A null controller is reported and nothing is cancelled.
        if (this.emvTransController == null){
            this.errorMessage = "EmvTransController is null!";
            this.handler.post(this.showErrorTask);
            return;
        }
        this.emvTransController.cancelEmv(convertOnlie);

    }

    /**
     * Forwards all requested restore types to the device manager module in a single call.
     */
    public final void restoreFactory2(RestoreType[] restoreType)
    {
        this.ensureDevice();

            ((DeviceManager) this.deviceManager.getDevice().getStandardModule(
                    ModuleType.COMMON_DEVICEMANAGER)).restoreFactory
                    (restoreType);

    }

    /**
     * Sends the binding data and waits up to bindTimeout (20) seconds for the device's answer,
     * returning its result.
     */
    public final boolean bindDevice(byte[] bytes)
    {
        boolean device = false;
        this.ensureDevice();

            DeviceManager manager = (DeviceManager) this.deviceManager.getDevice().getStandardModule(
                    ModuleType.COMMON_DEVICEMANAGER);
            device = manager.deviceBinding(bytes, this.bindTimeout, TimeUnit.SECONDS);

        return device;
    }

    /**
     * Requires exactly one argument of the form "btaddr:<address>", and drops the first seven
     * characters of a matching string; e.g. "btaddr:00:11:22:33:44:55" yields 00:11:22:33:44:55.
     * The manager is initialised with that address but not connected. A non-matching string is
     * logged and false is returned.
     */
    public final boolean initBluetooth(String[] btaddr)
    {
        boolean result = false;
        if(btaddr.length != 1) {
            throw new IllegalArgumentException("params length should be 1!");
        }
        else {
            Matcher matcher = CSwiperController.BT_ADDR_PATTERN.matcher(btaddr[0]);
            if(!matcher.find()) {
                this.logger.error("illegal format:" + btaddr[0]);
            }
            else {
                this.bluetoothAddress = btaddr[0].substring(7);
                BlueToothBLEConnParams params = new BlueToothBLEConnParams(this.bluetoothAddress);
                this.deviceManager.init(this.context, this.deviceDriver, params, new ConnectionCloseListener(this, ((byte) 0)));
                result = true;
            }

            return result;
        }
    }


    /**
     * Powers on a CPU card in the given slot and returns the device's reply bytes.
     */
    public final byte[] powerOnCard(ICCardSlot slot)
    {
        this.ensureDevice();
        return ((ICCardModule) (this.deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_ICCARD))).powerOn(slot, ICCardType.CPUCARD);

    }

    /**
     * Sends one APDU to the CPU card in the slot and waits up to 3 seconds for the response.
     */
    public final byte[] callCard(ICCardSlot slot, byte[] apdu)
    {
        this.ensureDevice();
        return ((ICCardModule) (this.deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_ICCARD))).call(slot, ICCardType.CPUCARD, apdu, 3L, TimeUnit
                .SECONDS);
    }

    /**
     * Builds a TerminalConfig carrying only the merchant name and applies it through the EMV
     * module, returning that module's result.
     */
    public final Boolean setMerchantName(String merchantName)
    {
            TerminalConfig config = new TerminalConfig();
            config.setMerchantName(merchantName);
            return this.getEmvModule().setTrmnlParams(config);

    }

    /**
     * stopReader runs first, so threads and the device are wound down; the finally block
     * disconnects the manager even when stopping fails.
     */
    public final void disconnect()
    {
        try {
            this.stopReader();
        } catch (Exception e) {
            this.logger.info("stopCSwiper failed", e);
        }finally {
            this.deviceManager.disconnect();
        }

        if (this.linker != null)
        {

        }
    }


    public final void powerOffCard(ICCardSlot slot)
    {
        this.ensureDevice();
        ((ICCardModule) (this.deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_ICCARD))).powerOff(slot, ICCardType.CPUCARD);

    }



    /**
     * Writes the value to tag 57094 in one TLV set request; getTagDf26 reads the same tag back.
     */
    public final void setTagDf26(byte[] value) {

            this.tagValues.clear();
            this.tagValues.put(57094, value);
            this.tlvMessage(CSwiperController.encodeTlvMap(this.tagValues), 0);

    }

    /**
     * Uses the same range as setTagFlag, requests that one tag and returns its value from the
     * reply.
     */
    public final byte[] getTagFlag(int tagFlag)
    {
        if (tagFlag < 57121  || tagFlag > 57151)
        {
            throw new DeviceInvokeException("Unsupport tag...tags range from 0xDF21 to 0xDF3F");
        }
        Set tateSet = new HashSet();
        tateSet.add(tagFlag);

        return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tateSet), 1),
                tagFlag);
    }

    /**
     * Same as disconnect, with one extra log line.
     */
    public final void destroy()
    {
        this.logger.debug("=======deleteCSwiper to destroy");
        this.disconnect();
    }

    /**
     * The upper-range counterpart of setTagFlag: it accepts 57153 to 57183 (0xDF41 to 0xDF5F per
     * the message) and writes the single zero byte.
     */
    public final void setTagFlagHigh(int tagFlag)
    {
        if (tagFlag < 57153  || tagFlag > 57183)
        {
            throw new DeviceInvokeException("Unsupport tag...tags range from 0xDF41 to 0xDF5F");
        }
        this.tagValues.clear();
        this.tagValues.put(tagFlag, ZERO_BYTE_ARRAY);
        this.tlvMessage(CSwiperController.encodeTlvMap(tagValues),0);
    }




    /**
     * Writes tag 57098, which getTagDf2a reads back.
     */
    public final void setTagDf2a(byte[] value)
    {
        this.tagValues.clear();
        this.tagValues.put(57098, value);
        this.tlvMessage(CSwiperController.encodeTlvMap(this.tagValues),0);
    }


    /**
     * Fetches the EMV module's transaction logs and converts each one into a TradeDetail; a null
     * or empty log list gives an empty result.
     */
    public final List readTradeDetails() throws UnsupportedEncodingException
    {

        List logs = this.getEmvModule().fetchPbocLog(emvListener);
        List details = new ArrayList();
        if(logs == null || logs.size() == 0) {
            return details;
        }
        else {
            Iterator iterator = logs.iterator();

            while(iterator.hasNext()) {
                PbocTransLog log = (PbocTransLog)iterator.next();
                TradeDetail detail = new TradeDetail();
                // Byte fields are turned into hex text, and the amounts parse that text as a
                // decimal number, so the bytes 00 00 00 01 23 45 become 12345.
                detail.setCardNumber(ISOUtils.hexString(log.getTradeDate()));
                detail.setTradeTime(ISOUtils.hexString(log.getTradeTime()));
                detail.setAmount(new BigDecimal(ISOUtils.hexString(log.getTradeAmount())));
                detail.setBalance(new BigDecimal(ISOUtils.hexString(log.getOtherAmount())));
                detail.setCountryCode(ISOUtils.zeroUnPad(ISOUtils.hexString(log.getCountryCode())));
                detail.setTradeType(ISOUtils.zeroUnPad(ISOUtils.hexString(log.getCurrencyCode())));
                byte[] merchantName = log.getMerchantName();
                byte[] nameBytes = null;
                int index = 0;
                // 截取商户名中第一个0字节之前的部分
                while(true) {
                    if(index >= merchantName.length) {
                        break;
                    }

                    if(merchantName[index] != 0) {
                        ++index;
                        continue;
                    }

                    if(index != 0) {
                        nameBytes = new byte[index];
                        break;
                    }

                    break;
                }

                // When the first byte is already zero, nameBytes stays null and the whole array is
                // used. Example: 41 42 00 00 keeps two bytes, while 00 41 keeps both.
                if(nameBytes == null) {
                    nameBytes = merchantName;
                }
                else {
                    System.arraycopy(merchantName, 0, nameBytes, 0, nameBytes.length);
                }

                detail.setReferenceNo(new String(nameBytes, "GBK").trim());
                // The trade type bytes are read back as a base-16 number, e.g. 0x30 gives status
                // 48.
                detail.setStatus(Integer.valueOf(Integer.parseInt(ISOUtils.hexString(log.getTradeType()), 16)));
                details.add(detail);
            }

            return details;
        }
    }


    /**
     * Writes tag 57204, which lies outside both flag ranges, so no range check applies.
     */
    public final void setTagDf74(byte[] value)
    {
        this.tagValues.clear();
        this.tagValues.put(57204, value);
        this.tlvMessage(CSwiperController.encodeTlvMap(this.tagValues), 0);
    }

    /**
     * Reads one tag in the 57153 to 57183 range; anything outside throws before the device is
     * contacted.
     */
    public final byte[] getTagFlagHigh(int tagFlag) {
        if(tagFlag >= 57153 && tagFlag <= 57183) {
            Set tagSet = new HashSet();
            tagSet.add(Integer.valueOf(tagFlag));
            return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), tagFlag);
        }

        throw new DeviceInvokeException("Unsupport tag...tags range from 0xDF41 to 0xDF5F");
    }

    /**
     * Asks the IC card module to unbind. A device error is shown as the errorText of its native
     * code, and any other exception as its localized message.
     */
    public final void unbundle()
    {
        this.ensureDevice();
        try {
            getIccModule().unbundling();
        }
        catch (DeviceInvokeException e) {
            String nativeCode = e.getNativeCode();
            this.stateListener.onMessage(errorText(nativeCode));
        }
        catch (Exception e) {
            e.printStackTrace();
            this.stateListener.onMessage(e.getLocalizedMessage());
        }
    }


    /**
     * Writes tag 57106, which getTagDf32 reads back.
     */
    public final void setTagDf32(byte[] value)
    {
        this.tagValues.clear();
        this.tagValues.put(57106, value);
        this.tlvMessage(CSwiperController.encodeTlvMap(this.tagValues), 0);
    }

    /**
     * Reads any single tag without a range check.
     */
    public final byte[] getTagRaw(int t)
    {
        Set tagSet = new HashSet();
        tagSet.add(t);
        return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), t);
    }

    /**
     * Fetches device information from the security module; getFirmwareVersion2 takes the firmware
     * version from it.
     */
    public final GetDeviceInfo getDeviceInfo2()
    {
        this.ensureDevice();
        return ((SecurityModule) this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SECURITY))
                .getDeviceInfo();
    }

    /**
     * Writes tag 57215, which getTagDf7f reads back.
     */
    public final void setTagDf7f(byte[] value)
    {
        this.tagValues.clear();
        this.tagValues.put(57215, value);
        this.tlvMessage(CSwiperController.encodeTlvMap(this.tagValues), 0);
    }

    /**
     * The battery reply is read as text: "A0" means 100, and anything else is parsed as a decimal
     * integer, e.g. "85" gives 85. Non-numeric text throws NumberFormatException.
     */
    public final Integer getBatteryLevel()
    {
        this.ensureDevice();
        byte[] batteryInfo = ((DeviceManager) this.deviceManager.getDevice().getStandardModule(ModuleType
                .COMMON_DEVICEMANAGER)).getBatteryInfo();
        String level = new String(batteryInfo);
        return "A0".equals(level) ? Integer.valueOf(100) : Integer.valueOf(level);
    }

    /**
     * Passes the data to the security module's writeSEL78 and returns its reply.
     */
    public final byte[] writeSel78(byte[] data)
    {
        this.ensureDevice();
        return ((SecurityModule) (this.deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_SECURITY))).writeSEL78(data);
    }

    /**
     * Reads the three personal tags in one request and takes the first byte of each as an unsigned
     * value, e.g. byte 0xB4 gives 180. A null reply returns a PersonalParams left at its defaults.
     */
    public final PersonalParams getPersonalParams()
    {
        Set hashSet = new HashSet();
        hashSet.add(57089);
        hashSet.add(57090);
        hashSet.add(57091);
        byte[] data = this.tlvMessage(CSwiperController.encodeTagSet(hashSet), 1);
        PersonalParams params = new PersonalParams();
        if (data != null) {
            TLVPackage tlvPackage = ISOUtils.newTlvPackage();
            tlvPackage.unpack(data);
            params.setHeight(tlvPackage.getValue(57089)[0] & 255);
            params.setWeight(tlvPackage.getValue(57090)[0] & 255);
            params.setSex(tlvPackage.getValue(57091)[0] & 255);
        }

        return params;
    }

    /**
     * Reads through the security module's readSEL78, passing the data and 16.
     */
    public final byte[] readSel78(byte[] data) {
        this.ensureDevice();
        return ((SecurityModule)(this.deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_SECURITY)))
                .readSEL78(data, 16);
    }

    /**
     * This getter and the ones after it each request one fixed tag and return its value from the
     * reply.
     */
    public final byte[] getTagDf26()
    {
        Set tagSet = new HashSet();
        tagSet.add(57094);
        return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), 57094);
    }

    public final byte[] getTagDf2a()
    {
        Set tagSet = new HashSet();
        tagSet.add(57098);
        return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), 57098);
    }

    public final byte[] getTagDf40()
    {
        Set tagSet = new HashSet();
        tagSet.add(57120);
        return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), 57120);
    }


    public final byte[] getTagDf60()
    {
        Set tagSet = new HashSet();
        tagSet.add(57152);
        return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), 57152);
    }

    /**
     * Sends tag 57105 with a null value as a set request; readConsumeRecords reads records from
     * the same tag.
     */
    public final void clearConsumeRecords() {
        this.tagValues.clear();
        this.tagValues.put(57105, null);
        this.tlvMessage(CSwiperController.encodeTlvMap(this.tagValues), 0);

    }

    /**
     * First writes tag 57108 with a null value. Then it keeps requesting tag 57105 and unpacks
     * each returned value into a LocalConsumeRecords, until the reply has no value for that tag.
     * The loop ends only when the device answers without the tag.
     */
    public final List readConsumeRecords() {
        this.tagValues.clear();
        this.tagValues.put(57108, null);
        this.tlvMessage(CSwiperController.encodeTlvMap(this.tagValues), 0);
        List result = new ArrayList();
        Set tagSet = new HashSet();
        tagSet.add(57105);
        while (true) {
            byte[] data = CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), 57105);
            if(data == null) {
                break;
            }

            this.logger.info("消费记录consumeRecords====" + ISOUtils.hexString(data));
            LocalConsumeRecords records = new LocalConsumeRecords();
            records.unPack(data);
            result.add(records);
        }

        this.logger.info("消费记录consumeRecords====null");
        return result;
    }


    public final byte[] getTagDf32()
    {
        Set tagSet = new HashSet();
        tagSet.add(57106);
        return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), 57106);
    }

    public final byte[] getTagDf5f()
    {
        Set tagSet = new HashSet();
        tagSet.add(57151);
        return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), 57151);
    }

    public final byte[] getTagDf7e() {
        Set tagSet = new HashSet();
        tagSet.add(57183);
        return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), 57183);
    }

    public final byte[] getTagDf7f() {
        Set tagSet = new HashSet();
        tagSet.add(57215);
        return CSwiperController.decodeTlvValue(this.tlvMessage(CSwiperController.encodeTagSet(tagSet), 1), 57215);
    }

    /**
     * Prepares the linker and then switches the device into OTA mode through the security module.
     */
    public final void enterOtaMode() {
        this.linker.prepareOta();
        ((SecurityModule) this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SECURITY))
                .changeOTAMode((byte) 0);
    }

    /**
     * Releases the linker's OTA resources and unregisters dfuReceiver; handleErrorCode calls it
     * for the codes that end an update.
     */
    public final void releaseOta() {
        this.linker.releaseOta(this.context);
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.dfuReceiver);
    }

    public final String getFirmwareVersion2()
    {
        return this.getDeviceInfo2().getFirmwareVersion();
    }

    /**
     * Same device call as setBalanceAids with an empty list: flushBalance(null).
     */
    public final void clearBalance()
    {
        this.ensureDevice();
        ((SecurityModule) this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SECURITY)).flushBalance(null);

    }

    /* 在不声明受检异常的情况下重新抛出 */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves unchanged and a checked
        // exception needs no throws clause. The RuntimeException return type only lets callers
        // write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /** 刷卡器控制器的状态 */
    public enum CSwiperControllerState
    {
        /**
         * Connecting successfully and the sync tasks set STATE_TRANSING; stopReader and both
         * connection-close listeners set STATE_IDLE.
         */
        STATE_IDLE, STATE_CONNECTING, STATE_WAITING, STATE_RESETING, STATE_TRANSING, STATE_SEND_UPDATE
    }

    /** 解码结果 */
    public enum DecodeResult
    {
        DECODE_SUCCESS, DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_UNKNOWN_ERROR
    }

    /** 刷卡得到的卡片数据 */
    public static class CardData
    {
        public enum CardType
        {
            IC, MAG, NFC
        }

        private CardType type;

        public CardData(CardType type)
        {
            this.type = type;
        }

        public final CardType getType()
        {
            return type;
        }
    }

    /** 同步给设备的刷卡事件 */
    public static class SyncData
    {
        /**
         * Plain bytes passed on to the reader's sync call; syncTask uses type 3 and event 1, 2, 7
         * or 8.
         */
        private byte type;
        private byte event;

        public final void setType(byte type)
        {
            this.type = type;
        }

        public final byte getType()
        {
            return type;
        }

        public final void setEvent(byte event)
        {
            this.event = event;
        }

        public final byte getEvent()
        {
            return event;
        }
    }

    /** 磁条/IC/非接读卡模块 */
    public interface GainMSRAndIC extends DeviceModule
    {
        /**
         * finishTask calls this with null, which carries no event.
         */
        void sync(SyncData syncData);
    }

    /** 刷卡器状态监听 */
    public interface CSwiperStateChangedListener
    {
        void onDeviceInfo(String deviceName, String address, int rssi);

        void onDecodeResult(DecodeResult decodeResult);

        void onPowerOn();

        void onPowerOff();

        void onSwipeStart();

        void onDeviceReady();

        void onDeviceBusy();

        void onDeviceIdle();

        void onMessage(String message);

        void onSwipeEnd();

        void onDeviceClosed();

        void onTransactionResult(String PAN, String serialNo, String mac, int IcType, int IsSetAid,
                                 int icCase, String tractData, String cardInfo, String cardSequence, String AppMode);
    }

    /** emv交易过程监听 */
    public interface EmvControllerListener extends com.newland.mtype.module.common.emv.EmvControllerListener
    {
    }

    /** OTA升级监听 */
    public interface UpdateInOTAListener
    {
        void onUpdateProgress(int percent, int currentPart, int partTotal);

        void onUpdateStatus(int status);

        void onUpdateFinished();
    }

    /** 设备连接关闭时回到空闲状态 */
    static final class ConnectionCloseListener implements DeviceEventListener<ConnectionCloseEvent>
    {
        private final CSwiperController controller;

        ConnectionCloseListener(CSwiperController controller, byte unused)
        {
            this.controller = controller;
        }

        @Override
        public void onEvent(ConnectionCloseEvent event, Handler uiHandler)
        {
            // Resets the controller to idle and tells its state listener the device closed;
            // getUIHandler hands back the controller's main-looper handler.
            controller.state = CSwiperControllerState.STATE_IDLE;
            controller.stateListener.onDeviceClosed();
        }

        @Override
        public Handler getUIHandler()
        {
            return controller.handler;
        }
    }

    /** 在后台线程中把发卡行应答交给当前emv交易 */
    static final class SecondIssuanceThread extends Thread
    {
        private final CSwiperController controller;
        private final SecondIssuanceRequest request;

        SecondIssuanceThread(CSwiperController controller, SecondIssuanceRequest request)
        {
            this.controller = controller;
            this.request = request;
        }

        @Override
        public void run()
        {
            try {
                // Looks up the current controller when the thread runs, so it acts on whatever
                // transaction is active at that moment. Failures are logged and shown to the
                // listener, not rethrown.
                EmvTransController transController = controller.getEmvModule().getCurrentEmvTransController();
                transController.secondIssuance(request);
            } catch (Exception e) {
                controller.logger.info("second issuance failed:" + e.getMessage());
                controller.stateListener.onMessage(e.getLocalizedMessage());
            }
        }
    }
}
