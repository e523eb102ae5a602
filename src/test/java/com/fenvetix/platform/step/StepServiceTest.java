package com.fenvetix.platform.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.HealthSportDao;
import com.fenvetix.platform.step.sensor.StepMode;
import com.fenvetix.platform.step.service.StepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class StepServiceTest {

    @Test
    public void stepsCountedByTheServiceAreStoredForTheCurrentHour() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ApplicationEx.getInstance().getSession().getUser().setUserId("u1");

        StepService service = Robolectric.buildService(StepService.class).create().get();
        assertTrue(StepServiceFlagController.isStepSupported(app));
        // as the detector does on each step: count it, then tell the listener
        for (int i = 0; i < 3; i++) {
            StepMode.stepCount++;
            service.onStepCounted();
        }
        shadowOf(Looper.getMainLooper()).idle();

        String[] columns = {"userId", "terminalId", "date"};
        String[] values = {"u1", DeviceUtil.getDeviceId(app), DateUtil.formatDate(new Date(), "yyyy-MM-dd")};
        Sport day = HealthSportDao.getInstance().querySummarySport("lkl_sport_day", columns, values, "date");
        assertEquals(3, day.getWalkCount());
    }
}
