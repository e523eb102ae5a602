/*
 * Receives detector attach and detach notices, and returns a SwiperController through
 * getController.
 */
package com.fenvetix.core.swiper.Detector;

import com.fenvetix.core.swiper.SwiperController;

public interface SwiperDetectorListener {

    void onDetectorAttached(final SwiperDetector detector);

    void onDetectorDetached(final SwiperDetector detector);

    SwiperController getController();
}
