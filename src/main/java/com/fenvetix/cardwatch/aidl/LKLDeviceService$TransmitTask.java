package com.fenvetix.cardwatch.aidl;

import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;

import java.io.IOException;

class LKLDeviceService$TransmitTask implements Runnable {

    private byte command[];
    private String channelId;
    private ILKLDeviceCallback callback;

    final LKLDeviceService service;

    private LKLDeviceService$TransmitTask(LKLDeviceService service, String channelId, byte[] commands, ILKLDeviceCallback callbacks) {
        this.service = service;
        command = commands;
        this.channelId = channelId;
        callback = callbacks;
    }

    LKLDeviceService$TransmitTask(LKLDeviceService service, String channelId, byte[] commands, ILKLDeviceCallback callbacks, byte byte0) {
        this(service, channelId, commands, callbacks);
    }


    private static void logDebug(String s) {
        if (Config.isDebug()) {
            Log.e("AIDLTransmitTask", s);
        }
    }

    private byte[] handleSelectCommand(byte adfName[]) throws IOException {
        logDebug((new StringBuilder("handleSelectCommand ")).append(StringUtil.bytesToHex(adfName)).toString());
        LKLChannel channel = LKLSimCardManager.getInstance().openChannel(adfName, true);
        service.channels.put(channelId, channel);
        return channel.getSelectResponse();
    }

    private static PowerManager.WakeLock createWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        return powerManager.newWakeLock(0x2000000a, "AIDLTransmitTask");
    }


    @Override
    public void run() {
        android.os.PowerManager.WakeLock wakeLock = createWakeLock(ApplicationEx.getInstance());
        wakeLock.acquire();
        try {
            logDebug((new StringBuilder("transmit command is ")).append(command).toString());

            byte commands[];
            try {
                LKLChannel lklchannel = (LKLChannel) service.channels.get(channelId);
                // SELECT by name: close the open channel and open a new one for the given name
                if (command[1] == (byte) 0xA4 && command[2] == 4) {
                    if (lklchannel != null && !lklchannel.isClosed()) {
                        lklchannel.close();
                    }

                    int pos = command[4];
                    commands = new byte[pos];
                    System.arraycopy(command, 5, commands, 0, pos);
                    commands = handleSelectCommand(commands);

                } else {
                    commands = lklchannel.transmit(command);
                }
                logDebug((new StringBuilder("transmit result is ")).append(StringUtil.bytesToHex(commands)).toString());
            } catch (Exception exception) {
                exception.getMessage();
                LogUtil.log();
                callback.onDataReceived(0, new byte[0]);
                return;
            }

            if (callback != null) {
                callback.onDataReceived(0, commands);
            }

        } catch (Exception exception1) {
            exception1.printStackTrace();
            if (callback != null) {
                try {
                    callback.onDataReceived(0, new byte[0]);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }


}
