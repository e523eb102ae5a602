package com.newland.me.module.healthmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceConnManager;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.BluetoothConnectListener;
import com.newland.mtype.module.common.healthmanage.DaysOfPerWeek;
import com.newland.mtype.module.common.healthmanage.HealthManage;
import com.newland.mtype.module.common.healthmanage.HealthParam;
import com.newland.mtype.module.common.healthmanage.SittingRemindObject;
import com.newland.mtypex.bluetooth.BlueToothBLEConnParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthManageModuleTest {
	private final DeviceConnManager manager = ConnUtils.getDeviceManager();

	@After
	public void tearDown() {
		manager.destroy();
	}

	/** Links the watch and hands back its health module. */
	private HealthManage connectedHealth() throws Exception {
		manager.init(RuntimeEnvironment.getApplication(), "com.newland.me.MESeriesDriver",
				new BlueToothBLEConnParams("C0:11:22:33:44:88"), null);
		final CountDownLatch latch = new CountDownLatch(1);
		manager.connect(new BluetoothConnectListener() {
			public void isConnected(boolean isConnected, int status) {
				latch.countDown();
			}
		});
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		return (HealthManage) manager.getDevice().getStandardModule(ModuleType.COMMON_HEALTHMANAGE);
	}

	@Test
	public void personalValuesWrittenToTheWatchReadBack() throws Exception {
		HealthManage health = connectedHealth();

		HealthParam param = new HealthParam();
		param.setHeight(170);
		param.setWeight(65);
		assertTrue(health.setPersonalHealthParam(param));

		Set<Integer> tags = new HashSet<Integer>();
		tags.add(0xDF01);
		HealthParam back = health.getPersonalHealthParam(tags);
		assertEquals(Integer.valueOf(170), back.getHeight());
		// only the asked tag comes back
		assertNull(back.getWeight());
		assertEquals(Integer.valueOf(65), health.getAllPersonalHealthParam().getWeight());
	}

	@Test
	public void sittingReminderWrittenToTheWatchReadsBack() throws Exception {
		HealthManage health = connectedHealth();

		SittingRemindObject remind = new SittingRemindObject();
		remind.setStartTime(9);
		remind.setEndTime(21);
		remind.setWhichDays(Collections.singletonList(DaysOfPerWeek.MONDAY));
		remind.setIntervalTime(30);
		HealthParam param = new HealthParam();
		param.setSittingRemind(remind);
		assertTrue(health.setPersonalHealthParam(param));

		SittingRemindObject back = health.getPersonalHealthParam(Collections.singleton(0xDF0A)).getSittingRemind();
		assertEquals(9, back.getStartTime());
		assertEquals(21, back.getEndTime());
		assertEquals(Collections.singletonList(DaysOfPerWeek.MONDAY), back.getWhichDays());
		assertEquals(30, back.getIntervalTime());
	}
}
