/*
 * Base for detectors that watch one kind of reader port as broadcast receivers. create picks the
 * subclass by port type, and callers then set a listener and call start.
 */
package com.fenvetix.core.swiper.Detector;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.fenvetix.core.swiper.SwiperDefine.SwiperPortType;

/**
 * 刷卡器检测器
 */
public abstract class SwiperDetector extends BroadcastReceiver {

    /**
     * Returns null for any port type without a case; the LKLMobile detector is the only one built
     * without the context.
     */
    public static SwiperDetector create(SwiperPortType portType, Context context) {
        SwiperDetector detector = null;
        switch (portType) {
            case TYPE_AUDIO:
                detector = new SwiperDetectorAudio(context);
                break;
            case TYPE_WIFI:
                detector = new SwiperDetectorWIFI(context);
                break;
            case TYPE_BLUETOOTH:
                detector = new SwiperDetectorBluetooth(context);
                break;
            case TYPE_LKLMOBILE:
                detector = new SwiperDetectorLKLMobile();
                break;
        }
        return detector;
    }

    public abstract SwiperPortType getPortType();

    public abstract void setListener(SwiperDetectorListener listener);

    public abstract void start();
}
