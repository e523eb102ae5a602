/*
 * Connects a cswiper5 CSwiperController to the app's SwiperAdapterListener. The constructor
 * creates the controller with this object as its state listener, so each controller callback lands
 * in the matching method here. From there it is passed on unchanged to the listener given to
 * setListener, or dropped while none is set. close deletes the controller's swiper. Decode results
 * are matched against SwiperControllerDecodeResult before the listener's argument-free
 * onDecodeResult is called.
 */
package com.fenvetix.core.swiper.Adapter;

import android.content.Context;

import com.fenvetix.core.swiper.SwiperDefine.SwiperControllerDecodeResult;
import com.fenvetix.cswiper5.CSwiperController;
import com.fenvetix.cswiper5.CSwiperController.CSwiperStateChangedListener;
import com.fenvetix.cswiper5.CSwiperController.DecodeResult;

/**
 * Q206刷卡器适配器
 */
public class SwiperAdapterQ206 extends SwiperAdapter implements CSwiperStateChangedListener {

    /**
     * Set once in the constructor and never cleared, so close may run more than once and calls
     * deleteCSwiper each time.
     */
    private CSwiperController controller;
    /**
     * Null until setListener is called; every callback checks it, so events that arrive earlier
     * are lost.
     */
    private SwiperAdapterListener listener;

    public SwiperAdapterQ206(Context context) {
        // Passing this registers the adapter for controller callbacks from the moment the
        // controller exists.
        controller = new CSwiperController(context, this);
    }

    @Override
    public final void close() {
        if(controller != null) {
            controller.deleteCSwiper();
        }
    }

    @Override
    public final void setListener(SwiperAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onDeviceReady() {
        if(listener != null)
            listener.onDeviceReady();
    }

    @Override
    public final void onSwipeStart() {
        if(listener != null)
            listener.onSwipeStart();
    }

    @Override
    public final void onSwipeEnd() {
        if(listener != null)
            listener.onSwipeEnd();
    }

    @Override
    public final void onCollectionReady() {
        if(listener != null)
            listener.onCollectionReady();
    }

    @Override
    public final void onSwipeCancelled() {
        if(listener != null)
            listener.onSwipeCancelled();
    }

    @Override
    public final void onCardRead() {
        if(listener != null)
            listener.onCardRead();
    }

    @Override
    public final void onSwipeTimeout() {
        if(listener != null)
            listener.onSwipeTimeout();
    }

    @Override
    public final void onError(int id, String s) {
        if(listener != null)
            listener.onError(id, s);
    }

    @Override
    public final void onDataReceived() {
        if(listener != null)
            listener.onDataReceived();
    }

    @Override
    public final void onCardEvent() {
        if(listener != null)
            listener.onCardEvent();
    }

    /**
     * The ten card fields are passed through in the same order with no checks.
     */
    @Override
    public final void onCardData(String displayData, String session, String pinblock,
            int format, int cardtype, int cardmask,
            String name, String id, String expire, String cvalid) {
        if(listener != null)
            listener.onCardData(displayData, session, pinblock, format, cardtype, cardmask, name, id,
                    expire,
                    cvalid);
    }

    @Override
    public final void onDecodeResult(DecodeResult decodeResult) {
        // With no listener the result is not looked up, so an unknown value only throws while a
        // listener is set.
        if(listener != null) {
            // valueOf throws for a result that has no matching constant
            SwiperControllerDecodeResult.valueOf(decodeResult.toString());
            listener.onDecodeResult();
        }
    }
}
