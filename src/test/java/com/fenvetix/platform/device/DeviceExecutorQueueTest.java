package com.fenvetix.platform.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device jobs run one at a time in the order queued, and each task's outcome reaches its handler
 * on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class DeviceExecutorQueueTest {

    @Test
    public void tasksRunInOrderAndReportToTheirHandlers() throws Exception {
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        final List<Object> answers = new ArrayList<Object>();
        final Thread main = Thread.currentThread();
        ExecutingHandler handler = new ExecutingHandler() {
            @Override
            public void onSuccess(Device device, Object object) {
                assertTrue(Thread.currentThread() == main);
                answers.add(object);
            }

            @Override
            public void onFailure(Exception e) {
                answers.add(e.getMessage());
            }
        };
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {
            @Override
            public void run() {
                ran.add("first");
                postResult(null, 1);
            }
        });
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {
            @Override
            public void run() {
                ran.add("second");
                postError(new IllegalStateException("watch busy"));
            }
        });

        for (int i = 0; i < 400 && answers.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertEquals("first", ran.get(0));
        assertEquals("second", ran.get(1));
        assertEquals(1, answers.get(0));
        assertEquals("watch busy", answers.get(1));
        boolean busySent = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            busySent |= "com.fenvetix.cardwath.apduexecutor.action.device_busy_state_changed".equals(intent.getAction())
                    && intent.getBooleanExtra("isBusying", false);
        }
        assertTrue(busySent);
    }
}
