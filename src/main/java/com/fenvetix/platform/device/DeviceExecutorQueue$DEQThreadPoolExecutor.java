package com.fenvetix.platform.device;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class DeviceExecutorQueue$DEQThreadPoolExecutor extends ThreadPoolExecutor {

    final DeviceExecutorQueue owner;

    public DeviceExecutorQueue$DEQThreadPoolExecutor(DeviceExecutorQueue owner,
                                     TimeUnit timeUnit, BlockingQueue blockingQueue) {
        // Core and max size are 1 with zero keep-alive, so the lone thread is kept.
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
        // Idle is broadcast once nothing is waiting, after every task that leaves the queue empty.
        if (this.getQueue().isEmpty()) {
            DeviceExecutorQueue.broadcastIdleState();
        }

    }
}
