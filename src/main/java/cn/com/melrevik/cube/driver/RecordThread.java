/*
 * Owns the microphone AudioRecord (mono, 16-bit PCM). init creates it and confirms that it can
 * start recording. run then reads 200-sample blocks for as long as running is set, and forwards a
 * block to CubeDriverJni only while startReocrd has turned recording on. Blocks read while
 * recording is off are thrown away, which keeps the microphone running between exchanges. stop
 * ends the loop, and run then stops and releases the recorder.
 */
package cn.com.melrevik.cube.driver;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.com.melrevik.cube.util.os.CubeDriverJni;

public class RecordThread implements Runnable {
	private final String tag = "cn.com.melrevik.middleware.business.RecordThread";

	private final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int sampleRate = 44100;

	private AudioRecord audioRecord;
	private boolean running = true;
	/**
	 * Guards recording, which is toggled from the controller's thread and read by run.
	 */
	private Object lock = new Object();
	private boolean recording = false;

	public RecordThread(int sample_rate) {
		super();

		if (sample_rate < 4000 || sample_rate > 48000) {
			throw new IllegalArgumentException(sample_rate
					+ "Hz is not a supported sample rate.");
		}
		this.sampleRate = sample_rate;

	}

	public RecordThread(HandlerThread handler, int sample_rate) {
		if (sample_rate < 4000 || sample_rate > 48000) {
			throw new IllegalArgumentException(sample_rate
					+ "Hz is not a supported sample rate.");
		}
		this.sampleRate = sample_rate;
	}

	public boolean init() {
		boolean result = false;
		createAudioRecord();
		int times = 0;
		// verifyRecorder is called before the counter test, so there are at most three attempts 10
		// ms apart: one first try and two retries, each on a fresh AudioRecord.
		while (!(result = verifyRecorder()) && times < 2) {
			times++;

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Success means an AudioRecord object exists and reached the recording state.
		result = result && (audioRecord != null);

		return result;
	}

	@Override
	public void run() {
		CubeDriverJni javaInstance = CubeDriverJni.getInstance();
		
		while (running) {
			short[] bytes = new short[200];
			// Blocks until the 200 samples are read; the recording flag is checked only
			// afterwards, so a block can straddle a start or stop.
			audioRecord.read(bytes, 0, bytes.length);
			boolean canPriseData = false;
			synchronized (lock) {
				canPriseData = recording;
			}
			if (canPriseData) {
				javaInstance.pushData(bytes);
			}
		}

		// Reached only after stop; the recorder is released on this thread, not the caller's.
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * 检测设备以确认语音存在
	 * 
	 * @return boolean
	 */
	private boolean verifyRecorder() {
		boolean bok = false;
		try {
			// A null audioRecord, left by a failed constructor, throws here and counts as a failed
			// check.
			audioRecord.startRecording();
			// 此处也会抛出异常
			Thread.sleep(10);
			if (AudioRecord.RECORDSTATE_STOPPED != audioRecord
					.getRecordingState()) {
				bok = true;
			} else {
				bok = false;
			}
		} catch (Exception e) {
			bok = false;
		}
		if (!bok) {
			// Replaces the recorder after a failure so the next attempt starts clean.
			createAudioRecord();
		}
		return bok;
	}

	private int createAudioRecord() {
		int result = -1;
		int minBafferSize = AudioRecord.getMinBufferSize(sampleRate,
				channelConfig, audioFormat);
		audioRecord = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,

			sampleRate, channelConfig, audioFormat, minBafferSize * 4);
			result = 0;
		} catch (IllegalArgumentException e) {
			audioRecord = null;
			result = -1;
		}
		return result;
	}

	public void startReocrd() {
		synchronized (lock) {
			recording = true;
		}
	}

	public void stopRecord() {
		synchronized (lock) {
			recording = false;
		}
	}

	/**
	 * 退出服务开关
	 */
	public void stop() {
		running = false;
	}

}
