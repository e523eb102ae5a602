/*
 * Runs one device command on a worker thread and posts the outcome to a Handler as a Message whose
 * what equals the command code. Each run waits until the shared isOpened flag is set, advances the
 * shared CorresponseUtil package counter, calls the matching CorresponseUtil operation and copies
 * its static cBuffer into the reply. Commands 0x05 and 0x82 first post what=10 carrying the
 * running thread.
 */
package com.fenvetix.lphone.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.lphone.CSwiperController;
import com.fenvetix.lphone.util.CorresponseUtil;

public class ITask implements Runnable {
    /**
     * Shared by all tasks; while it is false every task stays in the polling loop in run and sends
     * nothing.
     */
    public static boolean isOpened = false;
    /**
     * Only command 0x81 reads it, and only its first byte.
     */
    private byte[] param;
    private Handler handler;
    private int cmd;

    public ITask(int cmdKey, byte[] parameter, Handler mHandler) {
        this.cmd = cmdKey;
        this.param = parameter;
        this.handler = mHandler;
    }

    @Override
    public void run() {

        synchronized (this) {
            while (!isOpened) {
                try {
                    // Releases this task's own monitor and wakes every 20 ms to recheck isOpened,
                    // so no notify is needed.
                    wait(20);
                } catch (InterruptedException e) {
                    // An interrupt, such as one from shutdownNow, is only printed and the loop
                    // keeps waiting.
                    e.printStackTrace();
                }
            }
        }

        byte[] dataBuffer;
        // Keeps the counter in 1..255: at 255 the increment gives 256, which is reset to 1.
        if (++CorresponseUtil.packageId > 0xff)
            CorresponseUtil.packageId = 1;

        boolean boolValue;
        Message msg = new Message();
        Bundle bundle = new Bundle();
        String resultData;
        switch (this.cmd) {

            case 0x02:
                // 检测设备是否存在
                if (++CorresponseUtil.packageId > 0xff)
                    CorresponseUtil.packageId = 1;
                boolValue = CorresponseUtil.isPresent(CorresponseUtil.packageId);
                msg.what = 0x02;
                msg.obj = boolValue;
                handler.sendMessage(msg);
                break;
            case 0x04:
                // 开始CSwiper刷卡操作
                boolValue = CorresponseUtil.startCSwiper(CorresponseUtil.packageId);
                dataBuffer = CorresponseUtil.cBuffer;
                bundle.putBoolean("booValue", boolValue);
                bundle.putByteArray("bArrayValue", dataBuffer);
                msg.what = 0x04;
                msg.obj = bundle;
                handler.sendMessage(msg);
                break;
            case 0x05:
                // 先把当前线程交给处理器，再等待刷卡结果
                msg.what = 10;
                // Hands the worker thread to the handler before the call below waits for the swipe
                // result.
                msg.obj = Thread.currentThread();
                handler.sendMessage(msg);

                boolValue = CorresponseUtil.getCSwiperResult(CorresponseUtil.packageId);

                dataBuffer = CorresponseUtil.cBuffer;
                // The result is posted only while CSwiperController.result_thread is set;
                // otherwise no 0x05 reply is sent.
                if (CSwiperController.result_thread != null) {
                    bundle.putBoolean("booValue", boolValue);
                    bundle.putByteArray("bArrayValue", dataBuffer);
                    // The first message now belongs to the handler, so a new one carries the
                    // result.
                    msg = new Message();
                    msg.what = 0x05;
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                }
                break;
            case 0x06:
                // 刷卡操作结果获取
                resultData = CorresponseUtil.getResultData(CorresponseUtil.packageId);
                dataBuffer = CorresponseUtil.cBuffer;
                bundle.putString("strValue", resultData);
                bundle.putByteArray("bArrayValue", dataBuffer);
                msg.what = 0x06;
                msg.obj = bundle;
                handler.sendMessage(msg);
                break;
            case 0x07:
                // 停止刷卡操作
                CorresponseUtil.stopCSwiper(CorresponseUtil.packageId);
                handler.sendEmptyMessage(0x07);
                break;
            case 0x81:
                // 开始检测CSwiper系列音频设备功能
                if (param != null) {
                    boolValue = CorresponseUtil.startCSwiperTest(param[0],
                            CorresponseUtil.packageId);
                    dataBuffer = CorresponseUtil.cBuffer;
                    bundle.putBoolean("booValue", boolValue);
                    bundle.putByteArray("bArrayValue", dataBuffer);
                    msg.what = 0x81;
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                }
                break;
            case 0x82:
                // 读取测试结果
                Message threadMsg = new Message();
                threadMsg.what = 10;
                threadMsg.obj = Thread.currentThread();
                handler.sendMessage(threadMsg);

                resultData = CorresponseUtil.getTestResult(CorresponseUtil.packageId);
                dataBuffer = CorresponseUtil.cBuffer;
                bundle.putString("strValue", resultData);
                bundle.putByteArray("bArrayValue", dataBuffer);
                msg.what = 0x82;
                msg.obj = bundle;
                handler.sendMessage(msg);
                break;
            default:
                // Unknown codes post nothing, but the counter has still advanced.
                break;
        }
    }

}
