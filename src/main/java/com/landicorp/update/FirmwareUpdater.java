/*
 * Runs a firmware update as a single shared instance built on UpdateControl. open takes a file
 * path and startUpdate takes an image already in memory. Under stateLock, both refuse while
 * working is set; otherwise they store the check and force flags plus the caller's callback and
 * mode, then call start. transfer sends a launch command, reads the resume frame index and packet
 * size from the reply, and sends the rest of the image in chunks, each of which must be
 * acknowledged. It then sends an end command, and at the first failure it records an error code
 * and stops. onReceive puts incoming bytes together into packets that start with "LB" and adds
 * each complete one to receiveQueue.
 */
package com.landicorp.update;

import android.content.Context;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.tlv.Tlv;
import com.landicorp.tlv.UpdateControl;
import com.landicorp.tlv.callback.UpdateCallback;

public class FirmwareUpdater extends UpdateControl {

    /**
     * The constructor is protected, so code outside the package and its subclasses reaches the
     * updater only through getInstance.
     */
    private static final FirmwareUpdater INSTANCE = new FirmwareUpdater();
    /**
     * The caller's callback and mode are kept so that closeDevice can hand the channel back to
     * them after the update.
     */
    private CommunicationCallBack callBack = null;
    private CommunicationManagerBase.CommunicationMode mode = CommunicationManagerBase.CommunicationMode.MODE_DUPLEX;
    /**
     * When true, fileData already holds the image copied by startUpdate, and loadFile must not
     * replace it from a path.
     */
    private boolean bufferedDataReady = false;    // 是否使用数据缓存
    private boolean fullCheck = false;            // 全面校验
    private boolean forceUpdate = false;        // 强制升级

    /**
     * These four fields are the state of onReceive's packet assembler, and resetRecvBuffer sets
     * them back. Packet lengths of 8192 or more are refused, so a whole packet of length plus six
     * bytes fits in the 10240-byte buffer.
     */
    protected int recvCount = 0;    // 已接收字节数
    protected int expectedLength = 0;    // 期望值
    protected byte[] recvBuffer = new byte[10240];    // 接收缓冲区
    protected long lastRecvTime = System.currentTimeMillis();    // 收取时间

    protected FirmwareUpdater() {
    }

    public static FirmwareUpdater getInstance() {
        return INSTANCE;
    }

    /**
     * Clears bufferedDataReady so that loadFile reads the image from path. Returns false without
     * changing anything while an update is already working.
     */
    public boolean open(Context context, String path, DeviceInfo deviceInfo,
                        UpdateCallback updateListener, boolean fullCheck, boolean forceUpdate,
                        CommunicationCallBack callBack, CommunicationManagerBase.CommunicationMode mode) {
        boolean result;
        synchronized (this.stateLock) {
            if (!this.working) {
                this.bufferedDataReady = false;
                this.fullCheck = fullCheck;
                this.forceUpdate = forceUpdate;
                this.callBack = callBack;
                this.mode = mode;
                result = super.start(context, path, deviceInfo, updateListener);
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void reset() {
        this.progress = 0.0F;
        this.errorCode = 0;
    }

    @Override
    protected boolean openDevice(DeviceInfo deviceInfo) {
        // Always uses the BLE vendor raw channel in duplex mode, with this object as the callback,
        // whatever mode the caller passed. A non-zero result from openDevice counts as failure and
        // is stored as encoded error -1.
        this.commManager = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW, (Context) this.contextRef.get());
        if (this.commManager.openDevice(deviceInfo.getIdentifier(), this, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX) != 0) {
            Log.e("UpdataControl_1", "XXX openDevice failure...");
            this.errorCode = super.encodeError(-1);
            return false;
        }
        return true;
    }

    @Override
    protected void closeDevice() {
        // Instead of closing, the device is reopened with the caller's callback and mode, so their
        // data flow continues after the update. If there is no manager or no callback, it only
        // logs.
        if (this.commManager != null) {
            if (this.callBack != null) {
                // 以原回调和通信模式重新打开设备
                if (this.commManager.openDevice(this.deviceInfo.getIdentifier(), this.callBack, this.mode) != 0) {
                    Log.e("UpdataControl_1", "!!! CloseDevice reset openDevice failure...");
                }
            } else {
                Log.e("UpdataControl_1", "!!! CloseDevice callback is null, so do nothing...");
            }
        } else {
            Log.e("UpdataControl_1", "!!! CloseDevice mananger is null, so do nothing...");
        }
    }

    /**
     * Copies size bytes starting at offset into a new fileData array, so the caller's buffer is
     * not used after this call. An offset plus size past the end of buffer throws from arraycopy.
     * The path is passed as null, which works because loadFile then returns true at once.
     */
    public boolean startUpdate(Context context, byte[] buffer, int offset, int size, DeviceInfo deviceInfo,
                               UpdateCallback updateListener, boolean fullCheck, boolean forceUpdate,
                               CommunicationCallBack callBack, CommunicationManagerBase.CommunicationMode mode) {
        boolean ret = false;
        synchronized (this.stateLock) {
            if (!this.working) {
                this.fullCheck = fullCheck;
                this.forceUpdate = forceUpdate;
                this.callBack = callBack;
                this.mode = mode;

                this.fileData = new byte[size];
                System.arraycopy(buffer, offset, this.fileData, 0, this.fileData.length);

                this.bufferedDataReady = true;
                ret = super.start(context, null, deviceInfo, updateListener);
            }
        }
        return ret;
    }

    @Override
    public boolean loadFile(String path) {
        // A buffered image from startUpdate bypasses file loading. Otherwise the base class loads
        // path.
        return this.bufferedDataReady ? true : super.loadFile(path);
    }

    /********************************************************************************/
    @Override
    public boolean transfer() {
        // Partial bytes left from an earlier exchange are dropped first, so they cannot join this
        // reply.
        this.resetRecvBuffer();
        this.errorCode = 0;
        UpdateCommand cmd = new UpdateCommand(this.fileData);
        byte[] buffer = cmd.buildLaunchUpdate(this.fullCheck, this.forceUpdate);
        // send command: READY_UPDATE
        if (!super.sendBytes(cmd.buildFrame(buffer, 0, buffer.length))) {
            Log.e("UpdataControl_1", "XXX CMD_LaunchUpdata failure.");
            this.errorCode = super.encodeError(-2);
            return false;
        }
        // version command receipt;
        buffer = this.receivePacket();
        // A complete packet is its length field plus six bytes, so more than six means the body is
        // not empty. A null or short reply counts as a receive timeout, error -3.
        if (buffer != null && buffer.length > 6) {
            if (cmd.isValidFrame(buffer, 0, buffer.length)) {
                if (cmd.isExpectedCode()) {
                    // Both tags must be present (error -5 if not) and exactly four bytes long
                    // (error -6 if not) before their values are read.
                    Tlv offset = cmd.getTlv((short) -8378);    // frame position
                    if (offset == null) {
                        this.errorCode = super.encodeError(-5);
                        return false;
                    }
                    if (offset.length != 4) {
                        this.errorCode = super.encodeError(-6);
                        return false;
                    }

                    Tlv mtu = cmd.getTlv((short) -8382);    // packet size
                    if (mtu == null) {
                        this.errorCode = super.encodeError(-5);
                        return false;
                    }
                    if (mtu.length != 4) {
                        this.errorCode = super.encodeError(-6);
                        return false;
                    }

                    // The four value bytes are combined through Tlv.toShort and Tlv.toInt and then
                    // cast to short, which keeps only the low 16 bits. A result whose low 16 bits
                    // are 0x8000 or higher turns negative and fails here with error -8.
                    short mtuValue = (short) Tlv.toInt(Tlv.toShort(mtu.value[3], mtu.value[2]),
                            Tlv.toShort(mtu.value[1], mtu.value[0]));
                    if (mtuValue <= 0) {
                        this.errorCode = super.encodeError(-8);
                        return false;
                    }
                    // sizes of 4K and more are rounded down to 4K or 8K
                    if (mtuValue >= 8192) {
                        mtuValue = 8192;
                    } else if (mtuValue >= 4096) {
                        mtuValue = 4096;
                    }

                    short val = (short) Tlv.toInt(Tlv.toShort(offset.value[3], offset.value[2]),
                            Tlv.toShort(offset.value[1], offset.value[0]));
                    // The resume byte offset is the frame index times the packet size. For
                    // example, with index 3, packet size 4096 and a 40960-byte image, posit is
                    // 12288, which leaves 28672 bytes. That gives 7 packets by ceiling division
                    // and a step of 1/7 of the progress per packet.
                    int posit = val * mtuValue;
                    float step = (float) mtuValue / (this.fileData.length - posit);
                    // step 2: transfer the update data
                    int packetCount = (this.fileData.length - posit + mtuValue - 1) / mtuValue;
                    new StringBuilder(">>> CMD_LaunchUpdata handle result FramePOS = ").append(val).append("| firmwarePos = ").append(posit);
                    // Passes the resume byte offset and frame index to the command object before
                    // any chunk is taken with nextChunk.
                    cmd.setProgress(posit, val);

                    // Each chunk is sent and its reply checked before the next one goes out. Local
                    // send or parse failures are stored through encodeError, and a device-reported
                    // failure code through decodeError.
                    for (int i = 0; i < packetCount; ++i) {
                        byte[] update = cmd.nextChunk(mtuValue);
                        if (!super.sendBytes(cmd.buildFrame(update, 0, update.length))) {
                            Log.e("UpdataControl_1", "XXX CMD_TransferData writeot error.");
                            this.errorCode = super.encodeError(-2);
                            return false;
                        }

                        buffer = this.receivePacket();
                        if (buffer != null && buffer.length > 6) {
                            if (!cmd.isValidFrame(buffer, 0, buffer.length)) {
                                Log.e("UpdataControl_1", "XXX CMD_TransferData parse result error.");
                                this.errorCode = super.encodeError(-4);
                                return false;
                            }

                            if (!cmd.isExpectedCode()) {
                                Log.e("UpdataControl_1", "XXX CMD_TransferData response failure.");
                                this.errorCode = super.decodeError(cmd.getCode());
                                return false;
                            }

                            // Adding the float steps together can go slightly past 1, so progress
                            // is capped.
                            this.progress += step;
                            if (this.progress > 1.0F) {
                                this.progress = 1.0F;
                            }

                            super.notifyProgress();
                        } else {
                            Log.e("UpdataControl_1", "XXX CMD_TransferData recv timeout." + i);
                            this.errorCode = super.encodeError(-3);
                            return false;
                        }
                    }

                    // The end command gets the same send, length, parse and code checks as the
                    // launch command, and only its success sets progress to 1 and returns true.
                    byte[] end = cmd.buildEndCommand();
                    if (!super.sendBytes(cmd.buildFrame(end, 0, end.length))) {
                        Log.e("UpdataControl_1", "XXX CMD_CompleteUpdate response failure.");
                        this.errorCode = super.encodeError(-2);
                        return false;
                    }

                    buffer = this.receivePacket();
                    if (buffer != null && buffer.length > 6) {
                        if (!cmd.isValidFrame(buffer, 0, buffer.length)) {
                            Log.e("UpdataControl_1", "XXX CMD_CompleteUpdate parse result error.");
                            this.errorCode = super.encodeError(-4);
                            return false;
                        }

                        if (!cmd.isExpectedCode()) {
                            Log.e("UpdataControl_1", "XXX CMD_CompleteUpdate response failure.");
                            this.errorCode = super.decodeError(cmd.getCode());
                            return false;
                        }

                        this.progress = 1.0F;
                        super.notifyProgress();
                        return true;
                    } else {
                        Log.e("UpdataControl_1", "XXX CMD_CompleteUpdate recv timeout or error.");
                        this.errorCode = super.encodeError(-3);
                        return false;
                    }
                } else {
                    Log.e("UpdataControl_1", "XXX CMD_LaunchUpdata response error.");
                    this.errorCode = super.decodeError(cmd.getCode());
                    return false;
                }
            } else {
                Log.e("UpdataControl_1", "XXX CMD_LaunchUpdata parse result error.");
                this.errorCode = super.encodeError(-4);
                return false;
            }
        } else {
            Log.e("UpdataControl_1", "XXX CMD_LaunchUpdata recv timeout or error..");
            this.errorCode = super.encodeError(-3);
            return false;
        }
    }

    /**
     * Also restarts the timeout clock, so the gap before the next chunk is measured from this
     * reset.
     */
    protected void resetRecvBuffer() {
        this.recvCount = 0;
        this.lastRecvTime = System.currentTimeMillis();
        this.expectedLength = 0;
    }

    /**
     * Returns false when more than 1000 ms have passed since the previous call or reset. It always
     * moves lastRecvTime to now, so each call measures only the gap since the last chunk.
     */
    protected boolean checkTimeout() {
        long now = System.currentTimeMillis();
        long span = now - this.lastRecvTime;
        this.lastRecvTime = System.currentTimeMillis();

        if (span > 1000L) {
            Log.w("UpdataControl_1", "time out:" + span);
            return false;
        }
        return true;
    }

    /*
     * 接收以“LB”开头的数据包
     */
    @Override
    public void onReceive(byte[] data) {
        StringBuilder stringBuilder;

        stringBuilder = new StringBuilder("onReceive = ");
        stringBuilder.append(data.length);

        // If more than a second passes between chunks, a half-built packet is dropped, and this
        // chunk is read as a fresh start.
        if (!this.checkTimeout()) {
            Log.w("UpdataControl_1", "onReceive resetRecvBufParams...");
            this.resetRecvBuffer();
        }

        for (int i = 0, length = data.length; i < length; ++i) {
            if (this.recvCount == 0) {
                if (data[i] == 'L') {
                    this.recvBuffer[this.recvCount] = data[i];
                    this.recvCount++;
                }
            } else if (this.recvCount == 1) {
                if (data[i] == 'B') {
                    this.recvBuffer[this.recvCount] = data[i];
                    this.recvCount++;
                } else {
                    // The byte that broke the match is used up here, so it is not checked again as
                    // a possible 'L'.
                    this.resetRecvBuffer();
                }
            } else if (this.recvCount == 2) {
                this.recvBuffer[this.recvCount] = data[i];
                this.recvCount++;
            } else if (this.recvCount == 3) {
                this.recvBuffer[this.recvCount] = data[i];
                this.expectedLength = UpdateCommand.fromBcd(this.recvBuffer, 2, 2);
                // one packet is limited to 8K
                if (this.expectedLength >= 8192) {
                    // Refusing lengths of 8192 or more keeps the packet within recvBuffer, and the
                    // bytes that follow are searched for a new "LB".
                    this.resetRecvBuffer();
                    Log.e("UpdataControl_1", "onReceive resetRecvBufParams...");
                } else {
                    this.recvCount++;
                }
            } else {
                this.recvBuffer[this.recvCount] = data[i];
                this.recvCount++;
                if (this.recvCount >= this.expectedLength + 6) {
                    Log.e("UpdataControl_1", "increase data..." + data.length);
                    // Exactly recvCount bytes are copied and queued. The reset then lets any later
                    // bytes in the same chunk begin the next packet.
                    byte[] temp = new byte[this.recvCount];
                    System.arraycopy(this.recvBuffer, 0, temp, 0, temp.length);
                    this.receiveQueue.increase(temp);
                    this.resetRecvBuffer();
                }
            }
        }
    }

}
