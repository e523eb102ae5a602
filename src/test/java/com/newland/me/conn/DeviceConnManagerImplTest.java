package com.newland.me.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.newland.me.B1Watch;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceConnManager;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.BluetoothConnectListener;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothBLEConnParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceConnManagerImplTest {

	@Test
	public void connectsToTheWatchAndTalksToItsSecureElement() throws Exception {
		String address = "C0:11:22:33:44:55";
		B1Watch.find(address).setBalance("A000000333010101", 2550);
		DeviceConnManager manager = ConnUtils.getDeviceManager();
		manager.init(RuntimeEnvironment.getApplication(), "com.newland.me.MESeriesDriver",
				new BlueToothBLEConnParams(address), null);
		final boolean[] reported = new boolean[1];
		final CountDownLatch latch = new CountDownLatch(1);
		manager.connect(new BluetoothConnectListener() {
			public void isConnected(boolean isConnected, int status) {
				reported[0] = isConnected;
				latch.countDown();
			}
		});
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		assertTrue(reported[0]);
		assertEquals(DeviceConnManager.DeviceConnState.CONNECTED, manager.getDeviceConnState());

		ICCardModule card = (ICCardModule) manager.getDevice().getStandardModule(ModuleType.COMMON_ICCARD);
		assertNotNull(card.powerOn(ICCardSlot.SE, ICCardType.CPUCARD));
		assertEquals(ICCardSlotState.CARD_POWERED, card.checkSlotsState().get(ICCardSlot.SE));

		byte[] select = card.call(ICCardSlot.SE, ICCardType.CPUCARD,
				ISOUtils.hex2byte("00A4040008A000000333010101"), 5, TimeUnit.SECONDS);
		assertEquals("9000", ISOUtils.hexString(select).substring(select.length * 2 - 4));
		byte[] balance = card.call(ICCardSlot.SE, ICCardType.CPUCARD, ISOUtils.hex2byte("805C000204"), 5,
				TimeUnit.SECONDS);
		assertArrayEquals(ISOUtils.hex2byte("000009F69000"), balance);

		card.powerOff(ICCardSlot.SE, ICCardType.CPUCARD);
		assertFalse(B1Watch.find(address).isPowered(6));
		manager.destroy();
		assertEquals(DeviceConnManager.DeviceConnState.NOT_INIT, manager.getDeviceConnState());
	}
}
