/*
 * Runs device tasks one at a time on a single worker thread and broadcasts busy and idle changes.
 * execute broadcasts busy when no tasks are waiting, then submits the task. afterExecute
 * broadcasts idle when nothing is left queued after a task ends. Busy means tasks are waiting in
 * the queue, not merely that one is running.
 */
package com.fenvetix.platform.device;

import android.content.Intent;

import com.fenvetix.platform.common.ApplicationEx;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceExecutorQueue {

    /**
     * The queue is unbounded, so submitted tasks wait in order rather than being rejected.
     */
    private DEQThreadPoolExecutor executor
            = new DEQThreadPoolExecutor(this, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue());

    DeviceExecutorQueue(byte b) {
        this();
    }

    /**
     * 执行队列清空后广播设备空闲
     */
    static void broadcastIdleState() {
        broadcastBusyState(false);
    }

    private DeviceExecutorQueue() {
    }

    public static DeviceExecutorQueue getInstance() {

        return InstanceHolder.instance;
    }

    private static void broadcastBusyState(boolean state) {
        Intent intent = new Intent("com.fenvetix.cardwath.apduexecutor.action.device_busy_state_changed");
        intent.putExtra("isBusying", state);
        ApplicationEx.getInstance().sendBroadcast(intent);
    }

    /**
     * A task running with nothing queued behind it does not count as busy.
     */
    public synchronized final boolean isBusy() {
        return !executor.getQueue().isEmpty();
    }

    /**
     * 加入执行队列，当前无可执行队列时会立即开始执行
     * @param runnableIn 执行过程
     */
    public synchronized final void execute(Runnable runnableIn) {
        // Example: A is submitted while idle, so busy is sent and A starts; B is submitted while A
        // runs, the queue is still empty, so busy is sent again and B waits.
        if (!isBusy()) {
            broadcastBusyState(true);
        }

        executor.execute(runnableIn);
    }

    static class DEQThreadPoolExecutor extends ThreadPoolExecutor {

        final DeviceExecutorQueue owner;

        public DEQThreadPoolExecutor(DeviceExecutorQueue owner,
                                         TimeUnit timeUnit, BlockingQueue blockingQueue) {
            // One core thread and one maximum thread keep execution strictly serial.
            super(1, 1, 0L, timeUnit, blockingQueue);
            this.owner = owner;
        }

        @Override
        protected void finalize() {
            this.shutdown();
            super.finalize();
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            // Runs on the worker thread. After A finishes, B is still queued, so no idle is sent;
            // after B finishes, the queue is empty and idle is broadcast.
            if (this.getQueue().isEmpty()) {
                DeviceExecutorQueue.broadcastIdleState();
            }

        }
    }

    static class InstanceHolder {

        public static final DeviceExecutorQueue instance = new DeviceExecutorQueue((byte) 0);
    }
}
