/*
 * Connects a cswiper6 CSwiperController to a SwiperAdapterListener in the same way for swipe, card
 * and error events, and also relays collection start, data and end events. The controller is
 * created in the constructor with this object as its listener and deleted by close. Basic events
 * reach any listener set by setListener. Collection events reach it only when it also implements
 * SwiperCollectionAdapterListener, and are dropped otherwise.
 */
package com.fenvetix.core.swiper.Adapter;

import android.content.Context;

import com.fenvetix.core.swiper.SwiperDefine.SwiperControllerDecodeResult;
import com.fenvetix.cswiper6.CSwiperController;
import com.fenvetix.cswiper6.CSwiperController.CSwiperStateChangedListener;
import com.fenvetix.cswiper6.CSwiperController.DecodeResult;

/**
 * QV30E刷卡器适配器
 */
public class SwiperAdapterQV30E extends SwiperCollectionAdapter
        implements CSwiperStateChangedListener {

    /**
     * Created once and never cleared; close calls deleteCSwiper on every call.
     */
    private CSwiperController controller;
    /**
     * Kept as the base listener type; collection callbacks test it with instanceof before casting.
     */
    private SwiperAdapterListener listener;

    public SwiperAdapterQV30E(Context context) {
        // The controller is given this adapter as its state listener, so callbacks can arrive as
        // soon as it exists.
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

    /**
     * Each controller callback below is forwarded to the listener method of the same name.
     */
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

    /**
     * Card fields pass through unchanged and in order.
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

    /**
     * The two strings and the int reach onCollectionData as card number, validity date and card
     * serial number, in that order.
     */
    @Override
    public final void onCollectionData(String s, String s2, int i) {
        // A plain SwiperAdapterListener fails the instanceof test, so the event is dropped without
        // error.
        if(listener != null && listener instanceof SwiperCollectionAdapterListener)
            ((SwiperCollectionAdapterListener)listener).onCollectionData(s, s2, i);
    }

    @Override
    public final void onDecodeResult(DecodeResult decodeResult) {
        // The decode result is only looked up when a listener is set, and the listener call
        // carries no result.
        if(listener != null) {
            // valueOf throws for a result that has no matching constant
            SwiperControllerDecodeResult.valueOf(decodeResult.toString());
            listener.onDecodeResult();
        }
    }

    @Override
    public final void onCardEvent() {
        if(listener != null)
            listener.onCardEvent();
    }

    /**
     * Start and end follow the same rule as onCollectionData: only collection listeners hear them.
     */
    @Override
    public final void onCollectionStart() {
        if(listener != null && listener instanceof SwiperCollectionAdapterListener )
            ((SwiperCollectionAdapterListener)listener).onCollectionStart();
    }

    @Override
    public final void onCollectionEnd() {
        if(listener != null && listener instanceof SwiperCollectionAdapterListener)
            ((SwiperCollectionAdapterListener)listener).onCollectionEnd();
    }
}
