/*
 * Reports a headset jack plug or unplug as the audio detector attaching or detaching. start
 * registers the object for headset-plug broadcasts, and onReceive sets micPlugged from the
 * intent's extras. notifyState then posts a message to a main-looper handler, whose handleMessage
 * calls the listener. Listener calls therefore run on the main thread.
 */
package com.fenvetix.core.swiper.Detector;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvetix.core.swiper.SwiperDefine.SwiperPortType;

public class SwiperDetectorAudio extends SwiperDetector implements Handler.Callback {

    /**
     * Message codes that carry the attach or detach result from notifyState to handleMessage.
     */
    private static final int MSG_SWIPER_DETECTOR_ATTACHED = 201;
    private static final int MSG_SWIPER_DETECTOR_DETACHED = 202;

    private Context context;
    private SwiperDetectorListener listener;
    /**
     * Tells start that a receiver is already registered, so a repeated start unregisters it first.
     */
    private boolean started;
    private boolean micPlugged = false;
    /**
     * While true, plug changes update micPlugged but are not reported; start resets it to false.
     */
    private boolean muted = false;
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    public SwiperDetectorAudio(Context context) {
        this.context = context;
    }

    /**
     * Registers this receiver, dropping any earlier registration first, so it stays registered once.
     */
    @Override
    public final void start() {
        if (started) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // not registered any more
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Headset-plug broadcasts are sticky, so registering can deliver the current jack state at
        // once.
        context.registerReceiver(this, filter);

        muted = false;
        started = true;
    }

    @Override
    public final SwiperPortType getPortType() {
        return SwiperPortType.TYPE_AUDIO;
    }

    @Override
    public final void setListener(SwiperDetectorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // A missing extra reads as 0, which counts as unplugged.
            int state = intent.getIntExtra("state", 0);
            int hasMicrophone = intent.getIntExtra("microphone", 0);

            // Example: headphones without a mic give state 1 and microphone 0, so micPlugged is
            // false and a detach is reported.
            if (state == 1 && hasMicrophone != 0)
                micPlugged = true;
            else
                micPlugged = false;
            notifyState();
        }
    }

    private void notifyState() {
        if (muted) {
            return;
        }
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.obj = SwiperPortType.TYPE_AUDIO;
        if (micPlugged)
            message.what = MSG_SWIPER_DETECTOR_ATTACHED;
        else
            message.what = MSG_SWIPER_DETECTOR_DETACHED;
        handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SWIPER_DETECTOR_ATTACHED:
                // The listener is not checked for null here, so setListener must come before
                // start.
                listener.onDetectorAttached(this);
                break;
            case MSG_SWIPER_DETECTOR_DETACHED:
                listener.onDetectorDetached(this);
                break;
            default:
                break;
        }
        return true;
    }

}
