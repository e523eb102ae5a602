package com.fenvetix.platform.step.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.step.StepServiceFlagController;
import com.fenvetix.platform.step.receiver.SensorNotSupportedReceiver;
import com.fenvetix.platform.step.receiver.StepCountReceiver;
import com.fenvetix.platform.step.sensor.StepInAcceleration;
import com.fenvetix.platform.step.sensor.StepMode;

import java.util.Calendar;
import java.util.Date;

/**
 * The phone's pedometer: counts steps on the accelerometer (StepInAcceleration) and hands the steps
 * of the current hour, as a Sport of this phone, to StepCountReceiver, which stores them. Started at
 * boot and on network changes by the receivers; a phone without an accelerometer is flagged as not
 * supported and the service stops.
 */
public class StepService extends Service implements StepMode.StepCountListener {
    private StepInAcceleration stepDetector;
    private String hourKey;
    private int hourStartCount;

    @Override
    public void onCreate() {
        super.onCreate();
        stepDetector = new StepInAcceleration(this, this);
        boolean supported = stepDetector.start();
        StepServiceFlagController.setStepSupported(this, supported);
        if (!supported) {
            sendBroadcast(new Intent(this, SensorNotSupportedReceiver.class));
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStepCounted() {
        Calendar now = Calendar.getInstance();
        String date = DateUtil.formatDate(new Date(now.getTimeInMillis()), "yyyy-MM-dd");
        int hour = now.get(Calendar.HOUR_OF_DAY);
        String key = date + " " + hour;
        if (!key.equals(hourKey)) {
            hourKey = key;
            hourStartCount = StepMode.stepCount - 1;
        }
        User user = ApplicationEx.getInstance().getSession().getUser();
        Sport sport = new Sport();
        sport.setUserId(user == null ? "" : user.getUserId());
        sport.setTerminalId(DeviceUtil.getDeviceId(this));
        sport.setDate(date);
        sport.setTime(hour);
        sport.setWalkCount(StepMode.stepCount - hourStartCount);
        Intent intent = new Intent(this, StepCountReceiver.class);
        intent.putExtra("sport", sport);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(stepDetector);
        super.onDestroy();
    }
}
