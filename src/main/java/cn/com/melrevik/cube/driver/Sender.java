/*
 * Plays one packet of 16-bit samples through a fresh static-mode stereo AudioTrack per call, and
 * returns once the playback head has reached the end of the buffer. The Sender is built with the
 * controller's track rate, post-play timeout and stream type. Before doing anything it checks that
 * the shared controller from CubeDriverFactory is powered on. shortToBytes and fileHandle are
 * byte-packing and PCM-dump helpers that sendData does not use.
 */
package cn.com.melrevik.cube.driver;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;

import cn.com.melrevik.cube.base.CubeDriverFactory;
import cn.com.melrevik.cube.enumertate.EnumControlState;
import cn.com.melrevik.cube.util.IDataSender;
import cn.com.melrevik.util.FM_Bytes;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Sender implements IDataSender {
	private final String tag = Sender.class.getName();

	private int sampleRate = 44100;
	private final int encoding = AudioFormat.ENCODING_PCM_16BIT;
	private final int channelCount = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	private int timeout = 300;
	private int streamType = AudioManager.STREAM_MUSIC;

	/**
	 * 设置采样率
	 */
	public Sender(int sample_rate, int timeout, int mode) {
		super();
		if (sample_rate < 4000 || sample_rate > 48000) {
			throw new IllegalArgumentException(sample_rate
					+ "Hz is not a supported sample rate.");
		}
		this.sampleRate = sample_rate;
		this.timeout = timeout;
		this.streamType = mode;

	}

	
	public int sendData(short[] data) {
		int result = -1;
		// Returns -1 without playing when the controller is not powered on; 0 means played.
		if (CubeDriverFactory.getInstance().getDeviceControl().getState() == EnumControlState.DevicePowerOn) {
			result = 0;

			int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
					channelCount, encoding);
			int realBufferSize = data.length * 2;

			// Doubles the minimum buffer until the packet's bytes fit. Example: a minimum of 4096
			// bytes and 3000 samples (6000 bytes) give 8192.
			while (realBufferSize > bufferSize) {
				bufferSize *= 2;
			}
			AudioTrack audioTrack = new AudioTrack(streamType, sampleRate,
					channelCount, encoding, bufferSize, AudioTrack.MODE_STATIC);

			audioTrack.write(data, 0, data.length);

			// 通过查询播放头位置(帧数)判断播放是否结束；
			// 缓冲区大小以字节为单位，需除以帧的大小才能与播放头位置比较。
			audioTrack.flush();
			audioTrack.play();
			try {
				// Packets under 12800 samples (length/64 < 200) sleep for half their duration
				// first. Example: 4410 samples at 44100 Hz sleep 50 ms.
				if (data.length / 64 < 200) {
					Thread.sleep(data.length * 500 / sampleRate);
				}
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			int threadSleep = 5;
			// A stereo 16-bit frame is 4 bytes, so the head position is compared against
			// bufferSize/4 frames; 8192 bytes means waiting for frame 2048.
			while (audioTrack.getPlaybackHeadPosition() != bufferSize / 4) {
				try {
					Thread.sleep(threadSleep);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					// An interrupt marks the result failed, but the wait continues until the head
					// arrives.
					result = -1;
				}
			}
			
			try {
				if (data.length / 64 < 200) {
					// Short packets also pause for the configured timeout before the track is torn
					// down.
					Thread.sleep(timeout);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 每发送一包数据都停掉Track
			audioTrack.stop();
			audioTrack.release();
		}
		return result;
	}

	/**
	 * short转byte[]
	 * 
	 * @param highbyteseprior
	 *            为true时高字节在前
	 */
	public byte[] shortToBytes(final short s, final int length,
			final boolean highbyteseprior) {
		// The short is widened to int with its sign, so with length over 2 a negative value fills
		// the upper bytes with 0xFF.
		int tmps = s;
		byte[] ret = null;
		if (length <= 0) {
			ret = null;
		} else {
			ret = new byte[length];
			if (highbyteseprior) {
				// Example: 0x1234 with length 2 gives {0x12, 0x34} when the high byte comes first,
				// and {0x34, 0x12} otherwise; a length of 0 or less returns null.
				for (int i = length - 1; i >= 0; i--) {
					ret[i] = (byte) (tmps & 0xFF);
					tmps >>= 8;
				}
			} else {
				for (int i = 0; i < length; i++) {
					ret[i] = (byte) (tmps & 0xFF);
					tmps >>= 8;
				}
			}
		}
		return ret;
	}
	
	public void fileHandle(short[] shorttremp) {
		
		String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The millisecond timestamp gives each dump its own file under external storage.
		String fileName = SDCardPath + "/" + "output_" + System.currentTimeMillis() + ".pcm";

		
		File file = new File(fileName);
		FileOutputStream out = null;
		BufferedOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			out = new FileOutputStream(file);
			bos = new BufferedOutputStream(out);
			dos = new DataOutputStream(bos);
		} catch (FileNotFoundException e) {
			dos = null;
			e.printStackTrace();
		}

		// A null array still creates an empty file.
		if(shorttremp != null){
			for ( int i = 0; i < shorttremp.length; i++) {
				final byte[] waitToWrite = FM_Bytes.intToBytes(shorttremp[i], 2); 
				if (dos != null) {
					try {
						dos.write(waitToWrite);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (dos != null) {
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
