package com.landicorp.command;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.landicorp.bluetooth.comm.BleVendorRawManager;
import com.landicorp.robert.comm.api.CommunicationCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandMachineTest {

    static CommandBase command(final String name, final List<String> failed) {
        CommandBase command = new CommandBase("") {
            protected void onSuccess() {
            }
        };
        command.listener = new CommandListener() {
            public void onError(int errorCode, String errorMessage) {
                failed.add(name);
            }
        };
        return command;
    }

    @Test
    public void aCommandAddedAfterAFailedSendIsSentItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommandMachine machine = new CommandMachine(app);
        // the link reports the band connected, but no frame goes out (the link is not open)
        Field manager = CommandMachine.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(machine, new BleVendorRawManager(app) {
            public boolean isConnected() {
                return true;
            }
        });
        List<String> failed = Collections.synchronizedList(new ArrayList<String>());
        machine.addCommand(command("first", failed));
        machine.addCommand(command("second", failed));
        for (int i = 0; i < 500 && failed.size() < 2; i++) {
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList("first", "second"), failed);
    }

    @Test
    public void aCommandQueuedBehindOneThatTimesOutEndsQuietly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommandMachine machine = new CommandMachine(app);
        // the frame goes out; the link later reports that no answer came in time
        final CommunicationCallBack[] link = new CommunicationCallBack[1];
        Field manager = CommandMachine.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(machine, new BleVendorRawManager(app) {
            public boolean isConnected() {
                return true;
            }

            public int exchangeData(List data, long timeout, CommunicationCallBack cb) {
                link[0] = cb;
                return 0;
            }
        });
        final List<Throwable> crashed = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crashed.add(e);
            }
        });
        try {
            List<String> failed = Collections.synchronizedList(new ArrayList<String>());
            machine.addCommand(command("first", failed));
            for (int i = 0; i < 500 && link[0] == null; i++) {
                Thread.sleep(5);
            }
            machine.addCommand(command("second", failed));
            link[0].onTimeout();
            machine.executor.submit(new Runnable() {
                public void run() {
                }
            }).get();
            Thread.sleep(200);
            assertEquals(Arrays.asList("first"), failed);
            assertEquals(Collections.emptyList(), crashed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
