package com.fenvetix.platform.device;

import com.fenvetix.platform.watch.WatchControllerManager;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;
import com.landicorp.lklB3.LakalaBand;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's statics from one test class to the next: a watch that an earlier
 * test linked (DeviceManger, WatchControllerManager, the secure-element service that
 * LKLSimCardManager and SHCardManager keep, the band stand-in with its binding, channels and
 * records, the B1 watch's BLE link, a Bluetooth search left running, and the device worker with
 * any task left waiting) is forgotten before and after each test.
 */
public class NoWatchRule extends ExternalResource {

    @Override
    protected void before() {
        // a request an earlier test left retrying would move the clock past a search's timeout
        com.fenvetix.stubserver.StubServerRule.awaitRequests();
        forget();
    }

    @Override
    protected void after() {
        forget();
    }

    public static void forget() {
        try {
            set(DeviceManger.class, null, "instance");
            set(WatchControllerManager.class, null, "instance");
            set(LKLSimCardManager.class, LKLSimCardManager.getInstance(), "icManager", "session");
            set(SHCardManager.class, SHCardManager.getInstance(), "nfcosClient");
            set(LakalaBand.class, null, "instance");
            set(com.veltedor.lib.bluetooth.BTLinkerUtils.class, null, "instance");
            // a search that an earlier test left running would keep the next one from starting
            BlueToothScanner scanner = BlueToothScanner.getInstance();
            set(BlueToothScanner.class, scanner, "searchListener", "context");
            scanner.stopSearch();
            // a task that an earlier test left waiting would hold the single device worker
            DeviceExecutorQueue queue = DeviceExecutorQueue.getInstance();
            Field worker = DeviceExecutorQueue.class.getDeclaredField("executor");
            worker.setAccessible(true);
            ((java.util.concurrent.ExecutorService) worker.get(queue)).shutdownNow();
            worker.set(queue, new DeviceExecutorQueue.DEQThreadPoolExecutor(queue,
                    java.util.concurrent.TimeUnit.MILLISECONDS, new java.util.concurrent.LinkedBlockingQueue()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> cls, Object owner, String... fields) throws ReflectiveOperationException {
        for (String name : fields) {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, null);
        }
    }
}
