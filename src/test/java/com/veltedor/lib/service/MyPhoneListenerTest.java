package com.veltedor.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.NoWatchRule;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import com.veltedor.lib.bluetooth.BTLinkerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyPhoneListenerTest {

	@org.junit.Rule
	public NoWatchRule noWatch = new NoWatchRule();

	@Test
	@Config(application = ApplicationEx.class)
	public void aRingReachesTheLinkedB1WatchWhoseAddressTheLinkMonitorKeeps() throws Exception {
		HeartRateScreensTest.linkWatch("u-call1", "LAKALAB1-4488", "C0:11:22:33:44:88");
		BTLinkerUtils linker = BTLinkerUtils.getInstance();
		Application app = RuntimeEnvironment.getApplication();
		// the phone's state broadcast: the receiver listens to the calls from then on
		new PhoneStatReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		int sent = linker.getWritten().size();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertEquals(sent + 1, linker.getWritten().size());
		assertEquals((byte) 0x13, linker.getWritten().get(sent)[5]);
		// the link's monitor reads back the watch it links again after a drop
		HostMonitor monitor = Robolectric.buildService(HostMonitor.class).create().get();
		assertEquals("C0:11:22:33:44:88", monitor.savedAddress);
	}

	@Test
	public void ringingSendsTheCallerAndHangUpSendsTheEndPacket() {
		Application app = RuntimeEnvironment.getApplication();
		BTLinkerUtils linker = new BTLinkerUtils(app);
		linker.connect("AA:BB:CC:DD:EE:FF");
		MyPhoneListener listener = new MyPhoneListener(app);

		listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "10086");
		listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, null);

		assertEquals(2, linker.getWritten().size());
		byte[] caller = linker.getWritten().get(0);
		// no contact: the number itself, five UTF-16 chars, goes out XORed with the packet's key
		assertEquals(9 + 10 + 2, caller.length);
		assertEquals(caller.length, caller[3]);
		assertEquals((byte) 0x13, caller[5]);
		byte key = (byte) (caller[8] ^ 0x03);
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < 10; i += 2) {
			name.append((char) (((caller[9 + i] ^ key) & 0xFF) << 8 | ((caller[10 + i] ^ key) & 0xFF)));
		}
		assertEquals("10086", name.toString());

		byte[] end = linker.getWritten().get(1);
		assertEquals(11, end.length);
		assertEquals((byte) 0x8A, end[0]);
		assertEquals((byte) 0x19, end[5]);
	}

	@Test
	public void nothingIsSentWithoutALink() {
		Application app = RuntimeEnvironment.getApplication();
		BTLinkerUtils linker = new BTLinkerUtils(app);
		new MyPhoneListener(app).onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(linker.getWritten().isEmpty());
	}
}
