/*
 * Listens for headset-plug and audio-becoming-noisy broadcasts and also polls the wired-headset
 * state, turning both into card-reader events for a CSwiperStateChangedListener. Events go through
 * postEvent, which stores one pending ControllerEvent under eventLock and sends a Handler message.
 * dispatchEvent then reads and clears that event and calls the matching listener method. The
 * constructor applies per-model audio settings from the BrandString tables, registers the receiver
 * and starts polling. release unregisters the receiver and cancels the timers, and the headset
 * flag shared by these threads is guarded by plugLock.
 */
package com.fenvetix.cswiper2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/********************************************************************
刷卡控制器
*********************************************************************/
public class CSwiperController  extends BroadcastReceiver {

	/*刷卡处理结果状态代码*/
	public static int STATUS_NONE = -1;
	public static int STATUS_FAILED = -2;
    public static int STATUS_ABORTED = -3;
    static public int STATUS_IDLE = 0;
    public static int STATUS_ACTIVE = 1;

	/**
	 * Within this class it is only assigned, to STATE_IDLE, in the constructor.
	 */
	CSwiperControllerState state = null;
	private CSwiperStateChangedListener listener = null;
	CReadCard cardReader = null;
	/**
	 * Holds at most one event: postEvent overwrites it and dispatchEvent replaces it with
	 * EVENT_NULL after reading it.
	 */
	private ControllerEvent pendingEvent = null;	
    static long lastEventTime = 0;
	static long lastPollTime = 0;
    Context context = null;
    /**
     * Guards headsetPlugged, which is written from the broadcast receiver and the poll timer
     * thread and read during dispatch.
     */
    private Object plugLock = null;
    private Object eventLock = null;

    private boolean headsetPlugged = false;
    /**
     * Plug and unplug events are posted by onHeadsetState only while this is true; it starts
     * false.
     */
    private boolean listening = false;
    
    private String errorMessage = "";
    int errorCode = 0;
    
    /*解码结果数据*/
    int  resultCode = -1;
    /**
     * These decode fields are passed, in this order, to onDecodeCompleted when
     * EVENT_DecodeCompleted is dispatched.
     */
    String cardNumber = "";
    public String swipeData = "";
    String track2Data = "";
    int counterA = 0;
    int counterB = 0;
    int counterC = 0;
    String dataB = "";
    String dataC = "";
    String dataD = "";
    private String dataE = "";
    
    /*音频配置数据*/
    int playSampleRate = 48000;
    int recordSampleRate = 48000;
    byte commandByte = -122;
    byte flagByte = 1;
    int startOffset = 0;
    int timeoutMillis = 30000;
    private Double timeoutSeconds =30.000;
    boolean swiping = false;
    boolean readingCard = false;
    /**
     * Set when this controller muted the stream after losing the headset; the poll task unmutes
     * and clears it once neither readingCard nor swiping is set.
     */
    boolean muted = false;
    boolean flagN = false;
    /*轮询数据*/
    private TimerTask pollTask = null;
    /**
     * Created once by startPolling and cancelled and nulled by release.
     */
    private Timer pollTimer = null;
    /*刷卡状态采样时间间隔*/
    private TimerTask counterTask = null;
    /**
     * Runs only between startCounter and stopCounter, adding one to counterTicks every 500 ms.
     */
    private Timer counterTimer = null;

    /**
     * Handles the "event" messages from postEvent, so listener callbacks run on that handler's
     * Looper thread.
     */
    Handler eventHandler = null;
    private Looper looper = null;
    
    /**
     * These defaults are replaced by applyConfig only when the model entry gives a value from 1 to
     * 999 ms.
     */
    int sleepA = 200;
    int sleepB = 250;
    int brandVolume = 0;
    String brandInfo = "";

    /**
     * This stream is muted when the headset goes away during a read or swipe, and unmuted by the
     * poll task afterwards.
     */
    int streamType = AudioManager.STREAM_MUSIC;
    /**
     * At 500 ms per tick, 6 ticks is about three seconds; stopCounter resets it to 0.
     */
    int counterTicks = 0;
    boolean flagAa = false;
    boolean flagAb = false;
    boolean flagAc = false;

    /**
     * onReceive and the poll task use cardReader and the locks, so these are created before
     * registerReceiver and startPolling run.
     */
    public CSwiperController(Context con, CSwiperStateChangedListener list)
	{
		context = con;
        state = CSwiperControllerState.STATE_IDLE;
		listener = list;
		plugLock = new Object();
		eventLock = new Object();
		cardReader = new CReadCard(this);
		looper = Looper.myLooper();
		// With no Looper on the calling thread, the handler is not created here; a SubThreadLooper
		// is started with this controller instead.
		if (this.looper == null)
		{
			SubThreadLooper looper = new SubThreadLooper(this);
			looper.start();
		}
		else
		{
			createHandler();
		}
		String phone_model = Build.MODEL;
		applyBrandConfig(phone_model);
        applyBrandVolume(phone_model);

		// The same receiver is registered twice, once per action; release removes it with a single
		// unregisterReceiver call.
		context.registerReceiver(this, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        context.registerReceiver(this, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
		startPolling();
	}
	
	/**
	 * A noisy broadcast during a read or swipe mutes the stream once, since muted guards repeats,
	 * clears the plug flag and stops the reader. A plug broadcast with "state" 0 or 1 maps to
	 * onHeadsetState(false) or onHeadsetState(true), and any other value is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ((android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) && 
				(this.readingCard || this.swiping) && !this.muted)
		{
			this.muted = true;
			clearHeadsetPlugged();
            this.cardReader.audioManager.setStreamMute(this.streamType, true);
            startSwipe();
		}
		if ((intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) && 
				(intent.hasExtra("state"))) {
			if (intent.getIntExtra("state", 0) == 0)
				onHeadsetState(false);
			if (intent.getIntExtra("state", 0) == 1)
				onHeadsetState(true);
		}
	}

    /**
     * Sets flagAa and stops the card reader; both headset-loss paths call it to end the current
     * read.
     */
    public final void startSwipe() {
        flagAa = true;
        cardReader.stop();
    }

    /**
     * pollTimer is nulled after cancelling, so a later startPolling would build a new one.
     */
    public final void release() {
		this.context.unregisterReceiver(this);
		this.cardReader.stop();
		if (this.pollTimer != null) {
			this.pollTimer.cancel();
			this.pollTimer = null;
		}
		stopCounter();
	}

	public final void clearHeadsetPlugged()
	{
		if (this.plugLock == null)
			return;
		synchronized (this.plugLock) {
			this.headsetPlugged = false;
		}
	}

	public final boolean isHeadsetPlugged()
	{
		synchronized (this.plugLock) {
			return this.headsetPlugged;
		}
	}

    /**
     * The no-argument Handler binds to the current thread's Looper; messages with a null obj are
     * ignored, and postEvent always sets one.
     */
    private void createHandler() {
		this.eventHandler = new Handler() {
			public void handleMessage(Message message) {
				if ((message.obj != null) && (CSwiperController.this.cardReader != null)) {
					CSwiperController.this.dispatchEvent();
				}
			}
		};
	}
      /*********************************************
      在创建控制器的情况下轮询耳机插入状态以及刷卡情况
       *********************************************/

    private void startPolling()
    {
        // Repeated calls do nothing while pollTimer exists; the task first runs after 1000 ms and
        // then every 5 ms.
        if (this.pollTimer == null)
        {
            this.pollTask = new TimerTask() {
                public void run() {
                    if (CSwiperController.this.cardReader == null)
                        return;
                    // When the headset is lost mid-read, this mirrors the noisy branch in
                    // onReceive: it mutes once, clears the plug flag and stops the reader.
                    if ((!CSwiperController.this.cardReader.audioManager.isWiredHeadsetOn())
                            && (CSwiperController.this.readingCard || CSwiperController.this.swiping)
                            && (!CSwiperController.this.muted)) {
                        CSwiperController.this.muted = true;
                        CSwiperController.this.clearHeadsetPlugged();
                        CSwiperController.this.cardReader.audioManager.setStreamMute(CSwiperController.this.streamType, true);
                        CSwiperController.this.startSwipe();
                    }
                    // Unmutes once both readingCard and swiping are false, so audio returns after
                    // the interrupted read ends.
                    if ((CSwiperController.this.muted) && (!CSwiperController.this.readingCard) && (!CSwiperController.this.swiping)) {
                        CSwiperController.this.cardReader.audioManager.setStreamMute(CSwiperController.this.streamType, false);
                        CSwiperController.this.muted = false;
                    }
                }
            };
            this.pollTimer = new Timer();
            this.pollTimer.schedule(this.pollTask, 1000L, 5L);
        }
    }

    /**
     * Column 0 must equal the model exactly, and column 1 holds play rate, record rate, offset,
     * two sleeps and a trailing info string, separated by commas. For example,
     * "44100,44100,0,200,250,x" yields 44100, 44100, 0, 200, 250 and "x". A missing comma or a bad
     * number throws, is swallowed, and leaves the defaults.
     */
    private void applyBrandConfig(String model)
    {
        try {
            int i = 0;
            if (!model.equals("")) {
                i = 0;
                int j = BrandString.models.length;
                while ((i < j) &&
                        (!BrandString.models[i][0].equals(model))) {
                    ++i;
                }
                if (i < j) {
                    String t = BrandString.models[i][1];
                    int playRate = Integer.parseInt(t.substring(0, t.indexOf(",")));
                    t = t.substring(t.indexOf(",") + 1);
                    int recordRate = Integer.parseInt(t.substring(0, t.indexOf(",")));
                    t = t.substring(t.indexOf(",") + 1);
                    int offset = Integer.parseInt(t.substring(0, t.indexOf(",")));
                    t = t.substring(t.indexOf(",") + 1);
                    int firstSleep = Integer.parseInt(t.substring(0, t.indexOf(",")));
                    t = t.substring(t.indexOf(",") + 1);
                    int secondSleep = Integer.parseInt(t.substring(0, t.indexOf(",")));
                    t = t.substring(t.indexOf(",") + 1);
                    applyConfig(playRate, recordRate, offset, firstSleep, secondSleep, t);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Uses the same exact-match lookup in BrandString.brandCodes; if no row matches or parsing
     * fails, brandVolume stays 0.
     */
    private void applyBrandVolume(String model)
    {
        try {
            int i = 0;
            if (!model.equals("")) {
                i = 0;
                int j = BrandString.brandCodes.length;
                while ((i < j) &&
                        (!BrandString.brandCodes[i][0].equals(model)))
                    ++i;
                if (i < j)
                    this.brandVolume = Integer.parseInt(BrandString.brandCodes[i][1]);
            }
        } catch (Exception e) {
        }
    }

    private void applyConfig(int playRate, int recordRate, int offset, int firstSleep, int secondSleep, String info)
    {
        if ((playRate >= '\u1f40') && (playRate <= 48000))
            this.playSampleRate = playRate;
        if ((recordRate >= '\u1f40') && (recordRate <= 48000))
            this.recordSampleRate = recordRate;
        if (offset >= 0)
            this.startOffset = offset;
        if ((firstSleep > 0) && (firstSleep < 1000))
            this.sleepA = firstSleep;
        if ((secondSleep > 0) && (secondSleep < 1000))
            this.sleepB = secondSleep;
        this.brandInfo = info;
    }

    /**
     * Stores the flag under lock, then posts Plugged or Unplugged only if listening is set and a
     * reader exists.
     */
    private void onHeadsetState(boolean plugged)
    {
        if (this.plugLock == null)
            return;
        synchronized (this.plugLock) {
            this.headsetPlugged = plugged;
        }
        if ((this.listening) && (this.cardReader != null))
            if (this.headsetPlugged)
                postEvent(ControllerEvent.EVENT_Plugged);
            else
                postEvent(ControllerEvent.EVENT_Unplugged);
    }

    /**
     * eventHandler must already exist. A second call before dispatch replaces the pending event,
     * while each call still sends its own message; the later message then reads EVENT_NULL and
     * matches no branch.
     */
    private void postEvent(ControllerEvent event)
    {
        if (this.eventLock == null)
            return;
        synchronized (this.eventLock) {
            this.pendingEvent = event;
            Message message = Message.obtain();
            message.obj = "event";
            this.eventHandler.sendMessage(message);
            return;
        }
    }

    /**
     * The event is taken and reset under the lock, and listener callbacks run after the lock is
     * released.
     */
    protected final void dispatchEvent() {
        ControllerEvent event = null;
        if (this.eventLock == null)
            return;
        synchronized (this.eventLock)
        {
            event = this.pendingEvent;
            this.pendingEvent = ControllerEvent.EVENT_NULL;
        }
        // Sleeps 500 ms on the handler thread and reports only if the headset is still flagged as
        // plugged, so a plug quickly followed by an unplug reaches the listener only as the
        // unplug.
        if (event == ControllerEvent.EVENT_Plugged) {
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException  e) {
                e.printStackTrace();
            }
            if (isHeadsetPlugged())
                this.listener.onDevicePlugged();
            return;
        }
        // Clears swipeData and notifies the listener; if a read or swipe was active, it also posts
        // Interrupted, which a later message delivers.
        if (event == ControllerEvent.EVENT_Unplugged) {
            this.swipeData = "";
            this.listener.onDeviceUnplugged();
            if ((this.swiping) || (this.readingCard))
                postEvent(ControllerEvent.EVENT_Interrupted);
            return;
        }
        if (event == ControllerEvent.EVENT_DecodeCompleted)
            this.listener.onDecodeCompleted(this.cardNumber, this.swipeData, this.track2Data, this.counterA, this.counterB, this.counterC, this.dataB, this.dataC, this.dataD, this.dataE);
        else if (event == ControllerEvent.EVENT_DecodeError)
            this.listener.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
        else if (event == ControllerEvent.EVENT_NoDeviceDetected)
            this.listener.onNoDeviceDetected();
        else if (event == ControllerEvent.EVENT_DecodingStart)
            this.listener.onDecodingStart();
        else if (event == ControllerEvent.EVENT_CardSwipeDetected)
            this.listener.onCardSwipeDetected();
        else if (event == ControllerEvent.EVENT_WaitingForCardSwipe) {
            // The listener hears about waiting for a swipe only while a headset is flagged as
            // plugged.
            if (isHeadsetPlugged()) {
                this.listener.onWaitingForCardSwipe();
            }
        } else if (event == ControllerEvent.EVENT_WaitingForDevice)
            this.listener.onWaitingForDevice();
        else if (event == ControllerEvent.EVENT_Error)
            this.listener.onError(this.errorCode, this.errorMessage);
        else if (event == ControllerEvent.EVENT_Interrupted)
            this.listener.onInterrupted();
        else if (event == ControllerEvent.EVENT_Timeout)
            this.listener.onTimeout();
    }

    /**
     * Codes are matched by substring in order, so text containing both "9E0" and "9E2" counts as
     * "9E0". Only "9E2" yields DecodeError; every other case posts EVENT_Error, and unknown text
     * becomes the message itself. errorCode is left unchanged.
     */
    final void handleCardError(String error)
    {
        if (error.contains("9E0")) {
            this.errorMessage = "刷卡命令错误";
            postEvent(ControllerEvent.EVENT_Error);
        } else if (error.contains("9E2")) {
            this.errorMessage = "解码错误";
            postEvent(ControllerEvent.EVENT_DecodeError);
        } else if (error.contains("9E4")) {
            this.errorMessage = "通信失败，请重新发刷卡指令";
            postEvent(ControllerEvent.EVENT_Error);
        } else if (error.contains("9E6")) {
            this.errorMessage = "刷卡失败，请注意刷卡手势";
            postEvent(ControllerEvent.EVENT_Error);
        } else if (error.contains("9E7")) {
            this.errorMessage = "读第三磁道出错，请注意刷卡手势";
            postEvent(ControllerEvent.EVENT_Error);
        } else {
            this.errorMessage = error;
            postEvent(ControllerEvent.EVENT_Error);
        }
    }

    /**
     * Repeated calls are no-ops while the timer exists; the first tick fires at once, so
     * counterTicks becomes 1 immediately.
     */
    final void startCounter() {
        if (this.counterTimer == null) {
            this.counterTask = new TimerTask() {
                public void run() {
                    CSwiperController controller = CSwiperController.this;
                    controller.counterTicks += 1;
                }
            };
            this.counterTimer = new Timer();
            this.counterTimer.schedule(this.counterTask, 0L, 500L);
        }
    }

    /**
     * counterTicks is reset only when a timer was running.
     */
    final void stopCounter() {
        if (this.counterTimer != null) {
            this.counterTimer.cancel();
            this.counterTimer = null;
            this.counterTicks = 0;
        }
    }

    /**
     * Produces uppercase hex, high nibble first; nibbles 0 to 9 go through append(byte), which
     * writes the decimal digit. Bytes are masked, so 0x3C gives "3C" and -1 gives "FF".
     */
    private static String bytesToHex(byte[] bytes)
    {
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        char[] hexChars = { 'A', 'B', 'C', 'D', 'E', 'F' };
        for (int i = 0; i < bytes.length; ++i) {
            if ((bytes[i] & 0xF0) >> 4 <= 9)
                buffer.append((byte)((bytes[i] & 0xF0) >> 4));
            else
                buffer.append(hexChars[(((bytes[i] & 0xF0) >> 4) - 10)]);
            if ((bytes[i] & 0xF) <= 9)
                buffer.append((byte)(bytes[i] & 0xF));
            else
                buffer.append(hexChars[((bytes[i] & 0xF) - 10)]);
        }
        return buffer.toString();
    }
}
