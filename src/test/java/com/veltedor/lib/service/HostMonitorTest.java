package com.veltedor.lib.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.fenvetix.platform.device.NoWatchRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostMonitorTest {

	@org.junit.Rule
	public NoWatchRule noWatch = new NoWatchRule();

	@Test
	public void aDropWhileTheReconnectTimerRunsScansUnderAWakeLock() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		app.getSharedPreferences("Address", Context.MODE_PRIVATE).edit().putString("address", "C0:11:22:33:44:88").commit();
		// a saved watch that is not linked: the monitor scans for it and its reconnect timer runs
		ServiceController<HostMonitor> service = Robolectric.buildService(HostMonitor.class).create();
		HostMonitor monitor = service.get();
		assertTrue(monitor.scanning);

		new HostBluetoothStateListener(monitor).onStateChanged(0);
		assertTrue(monitor.wakeLock != null && monitor.wakeLock.isHeld());
		service.destroy();
	}
}
