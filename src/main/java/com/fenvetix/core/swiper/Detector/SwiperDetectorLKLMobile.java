/*
 * Detector for the LKLMobile port type that handles no broadcasts: start only sets a flag, and
 * nothing here ever calls the listener.
 */
package com.fenvetix.core.swiper.Detector;

import android.content.Context;
import android.content.Intent;

import com.fenvetix.core.swiper.SwiperDefine.SwiperPortType;

public class SwiperDetectorLKLMobile extends SwiperDetector {

    private boolean started;
    private SwiperDetectorListener listener;

    @Override
    public final void start() {
        started = true;
    }

    @Override
    public final SwiperPortType getPortType() {
        return SwiperPortType.TYPE_LKLMOBILE;
    }

    @Override
    public final void setListener(SwiperDetectorListener listener) {
        this.listener = listener;
    }

    /**
     * No intent is acted on.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
