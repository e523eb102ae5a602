package com.chinamobile.bluetoothapi.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.chinamobile.bluetoothapi.IChannel;
import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISEService;
import com.chinamobile.bluetoothapi.ISEService$CallBack;
import com.chinamobile.bluetoothapi.ISession;
import com.chinamobile.nfc.SEServiceFactory;
import com.newland.me.B1Watch;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceConnManager;
import com.newland.mtype.conn.BluetoothConnectListener;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothBLEConnParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionImplTest {
	private final DeviceConnManager manager = ConnUtils.getDeviceManager();

	@After
	public void tearDown() {
		manager.destroy();
	}

	private ISEService connect(String address) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		manager.init(app, "com.newland.me.MESeriesDriver", new BlueToothBLEConnParams(address), null);
		final CountDownLatch latch = new CountDownLatch(1);
		manager.connect(new BluetoothConnectListener() {
			public void isConnected(boolean isConnected, int status) {
				latch.countDown();
			}
		});
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		final ISEService[] connected = new ISEService[1];
		ISEService service = SEServiceFactory.newInstance(SeServiceType.BLUETOOTH, app, new ISEService$CallBack() {
			public void onServiceConnected(ISEService s) {
				connected[0] = s;
			}
		});
		assertEquals(service, connected[0]);
		return service;
	}

	@Test
	public void readsTheBalanceOfAnApplicationOverALogicalChannel() throws Exception {
		B1Watch.find("C0:11:22:33:44:66").setBalance("A000000333010102", 1234);
		ISEService service = connect("C0:11:22:33:44:66");
		assertTrue(service.isConnected());

		IReader reader = service.getReaders()[0];
		ISession session = reader.openSession();
		IChannel channel = session.openChannelByAid(ISOUtils.hex2byte("A000000333010102"));
		assertTrue(ISOUtils.hexString(channel.receive()).endsWith("9000"));
		assertArrayEquals(ISOUtils.hex2byte("000004D29000"), channel.transmit(ISOUtils.hex2byte("805C000204")));

		session.close();
		assertTrue(channel.isClosed());
		assertTrue(session.isClosed());
	}

	@Test
	public void anUnknownApplicationIsNotFound() throws Exception {
		ISession session = connect("C0:11:22:33:44:77").getReaders()[0].openSession();
		try {
			session.openChannelByAid(ISOUtils.hex2byte("A0000003339999"));
			fail();
		} catch (NoSuchElementException expected) {
		}
	}

	@Test(expected = IOException.class)
	public void noSessionWithoutTheWatch() throws Exception {
		new SeServiceImpl(RuntimeEnvironment.getApplication()).getReaders()[0].openSession();
	}
}
