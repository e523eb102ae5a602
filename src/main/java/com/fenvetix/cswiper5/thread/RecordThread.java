/*
 * Records mono 16-bit PCM from the microphone on its own thread and queues each full read as a
 * short[] chunk for readBuffer, which blocks until one arrives. The thread starts parked.
 * resumeRecording opens the recorder and wakes the loop, pause stops the recorder so the loop
 * empties the queue and parks again, and stopThread ends the loop. run holds this object's monitor
 * throughout and gives it up only inside wait(), so resumeRecording can enter its block only while
 * the loop is parked.
 */
package com.fenvetix.cswiper5.thread;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.fenvetix.cswiper5.setting.CSetting;
import com.fenvetix.cswiper5.util.SyncQueue;

import java.util.Date;

public class RecordThread extends Thread {

	private int sampleRate = 44100;
	/**
	 * Sizes the recorder's internal buffer at minBufferSize * 4, while each queued chunk holds
	 * only minBufferSize samples.
	 */
	private int bufferMultiplier = 4;

	private int minBufferSize = 0;
	private AudioRecord audioRecord = null;
	private int bufferSize = 0;

	private SyncQueue audioQueue = new SyncQueue();

	private boolean stopped = false;
	/**
	 * Starts true so run parks on its first pass until resumeRecording clears it.
	 */
	private boolean paused = true;
	// 等待开启的时间
	private long timeout = 3000;

	public RecordThread(CSetting setting) {
		this.sampleRate = setting.getSampleRate();
		this.bufferMultiplier = 4;
	}

	/**
	 * @function pause
	 *
	 * 暂停录音
	 *
	 */
	public final void pause() {
		// Not synchronized, because the recording loop holds the monitor. The loop sees paused at
		// its next pass, clears the queue and parks.
		paused = true;
		stopAudioRecord();
	}

	/**
	 * @function resumeRecording
	 *
	 * 恢复录音
	 *
	 */
	public final void resumeRecording() {
		if (!paused)
			return;
		synchronized (this) {
			// Returns false if no recorder starts within the timeout or the thread is stopped. In that
			// case notify() is skipped, paused stays true, and the loop stays parked until a later
			// resumeRecording or interrupt.
			if (waitForRecordingStart(timeout)) {
				paused = false;
				notify();
				try {
					// This sleep runs while the monitor is still held, so the woken loop can only take
					// it back once this block exits.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * @function stopThread
	 *
	 * 停止线程
	 *
	 */
	public final void stopThread() {
		paused = true;
		// Both flags are set before the release and the interrupt, so the loop sees stopped once
		// it wakes and breaks instead of retrying.
		stopped = true;
		releaseAudioRecord();
		interrupt();
	}

	/**
	 * @function readBuffer
	 *
	 * 读取一段音频数据
	 *
	 * @return short[]
	 */
	public final short[] readBuffer() {
		return (short[]) audioQueue.poll();
	}

	/**
	 * @function clearQueue
	 *
	 * 清空缓存
	 *
	 */
	public final void clearQueue() {
		if (this.audioQueue != null) {
			this.audioQueue.clear();
		}
	}

	@Override
	public synchronized void start() {
		super.start();
		stopped = false;
		paused = true;
	}

	@Override
	public void run() {
		synchronized (RecordThread.this) {
			super.run();
			try {
				// The audio priority applies to the calling thread, so it is raised here on the
				// recording thread itself.
				raisePriority();

				for (;;) {
					if (paused) {
						clearQueue();

						try {
							wait();
						} catch (InterruptedException e) {
							if (stopped) {
								break;
							}
						}
					}

					if (stopped)
						break;

					// A fresh array is made each pass, since the previous one now sits in the
					// queue for a consumer.
					int thisOffeset = 0;
					int remainingBytes = bufferSize;
					int read;

					short[] readBuffer = new short[bufferSize];
					do {
						// read returns how many shorts it filled. For example, with bufferSize
						// 4096, reads of 2048 and 2048 move the offset 0, 2048, 4096 and end with
						// remainingBytes 0.
						read = audioRecord.read(readBuffer, thisOffeset, remainingBytes);

						switch (read) {
						case AudioRecord.ERROR_BAD_VALUE:
						case AudioRecord.ERROR_INVALID_OPERATION:
							read = 0;
							break;
						default:
							break;
						}

						if (read == 0)
							break;

						remainingBytes -= read;
						thisOffeset += read;
					} while (remainingBytes > 0);

					// read is positive here only when the loop ran until the array was full. A
					// read of 0 breaks out early, and that partial chunk is dropped.
					if (read > 0) {
						// 吧读取的数据放入队列
						audioQueue.offer(readBuffer);
					} else {
						// A failed read caused by pause or stop is expected, so the loop goes back
						// to its top to park or exit.
						if (paused || stopped)
							continue;
						// try to recover...
						releaseAudioRecord();
						// The recorder was just released, so the first start attempt in
						// restartRecording fails at once and a new recorder is built.
						restartRecording();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cleanup();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * @function initAudioRecord
	 *
	 * 初始化录音设备
	 *
	 */
	private void initAudioRecord() {
		try {
			// On failure the exception is only logged. audioRecord keeps its earlier value, which
			// is null after the release every caller does first, so the next start attempt returns
			// false.
			minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			bufferSize = minBufferSize;

			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize
					* bufferMultiplier);

		} catch (Exception e) {
			Log.e("RecordThread", "RecordThread : initForAudioRecord exception...");
			e.printStackTrace();
		}
	}

	/**
	 * @function startAudioRecord
	 *
	 * 启动录音
	 *
	 * @return boolean
	 */
	private boolean startAudioRecord() {
		// True only when the recorder ends up RECORDSTATE_RECORDING, including when it already
		// was. A null recorder or a rejected startRecording gives false.
		try {
			if (audioRecord == null)
				return false;

			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)

				return true;

			try {
				audioRecord.startRecording();
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					return true;
				}
			} catch (IllegalStateException e) {
			}
		} catch (Exception e) {
			Log.e("RecordThread", "RecordThread : startForAudioRecord exception...");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @function restartRecording
	 *
	 * 重新开启录音
	 */
	private boolean restartRecording() {
		// Tries the current recorder first, then exactly one rebuild.
		boolean ret = true;

		if (!startAudioRecord()) {
			// 重试
			releaseAudioRecord();
			initAudioRecord();
			ret = startAudioRecord();
		}
		return ret;
	}

	/**
	 * @function waitForRecordingStart
	 *
	 * 等待录音设备开启
	 */
	private boolean waitForRecordingStart(long timeout) {
		boolean ret = true;

		// Each pass rebuilds the recorder and retries with no pause between attempts. With timeout
		// 3000, attempts continue until 3000 ms after the first failure or until stopThread sets
		// stopped.
		if (!startAudioRecord()) {
			releaseAudioRecord();
			Date start = new Date();

			for (;;) {

				releaseAudioRecord();
				initAudioRecord();

				if (startAudioRecord()) {
					break;
				}

				Date now = new Date();
				long elapsed = now.getTime() - start.getTime();

				if (elapsed >= timeout) {
					return false;
				}
				if (stopped)
					return false;

			}

		}

		return ret;
	}

	/**
	 * @function stopAudioRecord
	 *
	 * 停止录音
	 */
	private void stopAudioRecord() {
		try {
			if (audioRecord != null) {
				// Stop is skipped entirely unless the recorder is STATE_INITIALIZED.
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
					return;

				try {
					audioRecord.stop();
				} catch (IllegalStateException e) {
				}
			}

		} catch (Exception e) {
			Log.e("RecordThread", "RecordThread : stopAudioRecord exception...");
			e.printStackTrace();
		}
	}

	/**
	 * @function releaseAudioRecord
	 *
	 * 释放录音设备
	 */
	private void releaseAudioRecord() {
		try {
			if (audioRecord != null) {
				// Stopped before release and nulled after, so later start attempts see no recorder
				// and trigger a rebuild.
				stopAudioRecord();
				audioRecord.release();
				audioRecord = null;
			}
		} catch (Exception e) {
			Log.e("RecordThread", "RecordThread : releaseAudioRecord exception...");
			e.printStackTrace();
		}
	}

	/**
	 * @function raisePriority
	 *
	 * 更改为高优先级
	 */
	private static void raisePriority() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
	}

	/**
	 * @function cleanup
	 *
	 * 清除缓存
	 */
	private void cleanup() {
		releaseAudioRecord();
		if (audioQueue != null) {
			audioQueue.clear();
		}
	}

}
