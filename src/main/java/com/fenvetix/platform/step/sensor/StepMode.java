/*
 * Base for step detectors. It holds the step and active-time counters as static fields, so every
 * detector instance adds to the same totals, along with the context, listener and SensorManager
 * that a subclass uses. start() fetches a fresh SensorManager, calls the subclass's
 * startListening, and returns whether registration succeeded.
 */
package com.fenvetix.platform.step.sensor;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class StepMode implements SensorEventListener {
    // 计步器数量
    public static int stepCount = 0;
    // 活动时间
    public static int activeTime = 0;
    // 最近数量
    public static int recentStepCount = 0;
    // 总体运动时间
    public static int totalActiveTime = 0;
    // 是否注册
    boolean registered = false;
    // 上下文
    Context context;
    // sensor管理器
    SensorManager sensorManager;
    // 监听器
    StepCountListener listener;

    // 构造函数

    StepMode(Context context, StepCountListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // 开始监听
    public final boolean start() {
        // Must come before startListening, because the subclass registers through sensorManager.
        initSensorManager();
        startListening();
        return registered;
    }

    // 初始化sensor管理器
    private void initSensorManager() {
        // 如果已有管理器，先注销监听
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

    }

    protected abstract void startListening();

    /**
     * StepInAcceleration calls onStepCounted only for steps counted in state 2, not for those
     * committed when the warm-up window finishes.
     */
    public interface StepCountListener {
        public void onStepCounted();
    }
}
