/*
 * Drives a device over the phone's audio path. powerOn checks the sample rates, initialises the
 * native CubeDriverJni layer, optionally hands it a hex speed parameter saved in
 * SharedPreferences, and starts a RecordThread that keeps the microphone open. Each exchange
 * method needs state DevicePowerOn: it turns recording on, builds a Sender that plays the outgoing
 * samples, lets CubeDriverJni run the exchange, saves any new speed parameter, and turns recording
 * off. powerOff can first send a stop command, then marks the state off and ends the capture
 * thread.
 */
package cn.com.melrevik.cube.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.cube.base.DeviceControl;
import cn.com.melrevik.cube.enumertate.EnumControlState;
import cn.com.melrevik.cube.util.os.CubeDriverJni;
import cn.com.melrevik.cube.util.os.SpeedData;
import cn.com.melrevik.util.FM_Bytes;

import java.util.Arrays;

public class DeviceControlImpl implements DeviceControl {
	private final String tag = "cn.com.melrevik.middleware.business.DeviceControlImpl";
	private Context context = null;
	private int rate4Record = 44100;
	private int rate4Track = 44100;
	// 控制器状态
	private EnumControlState state = EnumControlState.DeviceInitial;
	private RecordThread recordThread = null;
	/**
	 * Last speed parameter known on the Java side, compared with the native value to decide
	 * whether to save it again.
	 */
	private byte[] speedParam = null;
	/**
	 * Passed to every Sender, which sleeps this many milliseconds after playing a short packet.
	 */
	private int timeout = 300;
	/**
	 * Android audio stream type used by each Sender's AudioTrack.
	 */
	private int mode = AudioManager.STREAM_MUSIC;
	/**
	 * Guards writes to state and getState; the command methods read state directly.
	 */
	private Object lock = null;
	/**
	 * Thread running recordThread; powerOff interrupts it.
	 */
	private Thread thread = null;

	public DeviceControlImpl() {
		lock = new Object();
	}

	public int getRate4Record() {
		return rate4Record;
	}

	public int getRate4Track() {
		return rate4Track;
	}

	@Override
	public EnumControlState getState() {
		synchronized (lock) {
			return state;
		}
	}

	/**
	 * 底层硬件初始化
	 */
	@Override
	public int powerOn(int rate4Record, int rate4Track, int threshold,
			int timeout, int mode, Context context, int hardwareVersion,
			String speedParam) {
		// Returns 0 on success or when already powered on, and -1 when the recorder never reaches
		// the recording state. Rates outside 4000–48000 Hz or a null context throw
		// IllegalArgumentException before anything is initialised.
		int result = 0;

		// 采样率检测
		if (rate4Record < 4000 || rate4Record > 48000) {
			throw new IllegalArgumentException(rate4Record
					+ "Hz is not a supported sample rate.");
		}
		this.rate4Record = rate4Record;

		if (rate4Track < 4000 || rate4Track > 48000) {
			throw new IllegalArgumentException(rate4Track
					+ "Hz is not a supported sample rate.");
		}
		this.rate4Track = rate4Track;

		// 环境检测
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		} else {
			this.context = context;
		}

		this.timeout = timeout;
		this.mode = mode;
		// When already on, only the rate, context, timeout and mode fields change; the native
		// layer and capture thread are not rebuilt.
		if (state != EnumControlState.DevicePowerOn) {
			CubeDriverJni.init(rate4Track, rate4Record, threshold,
					hardwareVersion);

			String deviceModel = Build.MODEL;
			String speedParamTmp = speedParam;
			// An empty string means reuse the value saved by an earlier exchange; speedParam
			// itself must not be null.
			if (speedParam.equals("")) {
				speedParamTmp = loadSpeedParam();
			} else {
				speedParamTmp = speedParam;
			}
			// With no hex value at all, setSpeedParam is skipped and the field stays null, so the
			// first answered exchange saves whatever the native side reports.
			if (!speedParamTmp.equals("")) {
				this.speedParam = FM_Bytes.hexToBytes(speedParamTmp);

				CubeDriverJni.getInstance().setSpeedParam(this.speedParam);
			}

			// The capture thread is started before the state flips to DevicePowerOn, so no command
			// can run while no recorder thread exists.
			recordThread = new RecordThread(rate4Record);
			if (!recordThread.init()) {
				// On failure the state is left unchanged and no thread is started.
				result = -1;
			} else {
				thread = new Thread(recordThread);
				thread.start();
				synchronized (lock) {
					state = EnumControlState.DevicePowerOn;
				}
			}
		}

		return result;
	}

	/**
	 * 底层硬件初始化
	 */
	public int powerOn(int rate4Record, int rate4Track, int threshold,
			int timeout, int mode, int hardwareVersion) {
		// Same steps as the Context variant but without loading a speed parameter; with no context
		// set, loadSpeedParam and saveSpeedParam do nothing.
		int result = 0;

		// 采样率检测
		if (rate4Record < 4000 || rate4Record > 48000) {
			throw new IllegalArgumentException(rate4Record
					+ "Hz is not a supported sample rate.");
		}
		this.rate4Record = rate4Record;

		if (rate4Track < 4000 || rate4Track > 48000) {
			throw new IllegalArgumentException(rate4Track
					+ "Hz is not a supported sample rate.");
		}
		this.rate4Track = rate4Track;

		this.timeout = timeout;
		this.mode = mode;
		if (state != EnumControlState.DevicePowerOn) {
			CubeDriverJni.init(rate4Track, rate4Record, threshold,
					hardwareVersion);

			recordThread = new RecordThread(rate4Record);
			if (!recordThread.init()) {
				result = -1;
			} else {
				thread = new Thread(recordThread);
				thread.start();
				synchronized (lock) {
					state = EnumControlState.DevicePowerOn;
				}
			}
		}

		return result;
	}

	/**
	 * 释放底层硬件
	 */
	@Override
	public int powerOff(boolean isStop) throws FM_Exception {

		// 停止激活后再关电
		if (isStop) {
			// deviceStop goes through sendCommand, which throws FM_Exception when the device is
			// not on, so a call with isStop true on an off device ends here without changing
			// state.
			deviceStop();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		synchronized (lock) {
			// Marking the state off first makes the command methods and Sender.sendData refuse new
			// work while the capture loop is still finishing.
			state = EnumControlState.DevicePowerOff;
		}

		if (recordThread != null) {
			// Only clears the loop flag; the thread finishes its current read and then stops and
			// releases the AudioRecord.
			recordThread.stop();
		}

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (thread != null) {
			thread.interrupt();
		}
		// Returns 0 in every case that does not throw.
		return 0;
	}

	/**
	 * 发命令
	 */
	public byte[] sendCommand(byte[] cmd) throws FM_Exception {

		// Uses the native execute call, and saves the speed parameter only when a context is
		// known.
		byte[] ans = null;
		if (state == EnumControlState.DevicePowerOn) {
			recordThread.startReocrd();
			CubeDriverJni cubeDriverJni = CubeDriverJni.getInstance();
			Sender sender = new Sender(rate4Track, timeout, mode);
			if (!sender.equals(null)) {
				ans = cubeDriverJni.execute(sender, cmd);

				// A first reported value is cached and saved as hex. A later different value is
				// saved but not cached, so it is saved again on each following exchange.
				if ((ans != null) && (context != null)) {
					byte[] temp = CubeDriverJni.getInstance().getSpeedParam();
					if (speedParam == null) {
						if (temp != null) {
							speedParam = temp;

							saveSpeedParam(FM_Bytes.toHex(speedParam));
						}
					} else if ((temp != null) && !Arrays.equals(temp, speedParam)) {
						saveSpeedParam(FM_Bytes.toHex(temp));
					}
				}
				recordThread.stopRecord();
			}
		} else {
			throw new FM_Exception(" sendCommand，state is not powerOn");
		}

		return ans;
	}

	/**
	 * 发送接口，接收模式1
	 * 
	 * @param recTimeOut
	 *            接收超时
	 */
	@Override
	public byte[] sendCommand(byte[] cmd, int recTimeOut) throws FM_Exception {
		// Same flow as the one-argument sendCommand, but uses executeExt with the caller's receive
		// timeout, and saves the speed parameter even without a context (saveSpeedParam skips that
		// case).
		byte[] ans = null;
		if (state == EnumControlState.DevicePowerOn) {
			recordThread.startReocrd();
			Sender sender = new Sender(rate4Track, timeout, mode);
			ans = CubeDriverJni.getInstance().executeExt(sender, cmd,
					recTimeOut);

			if (ans != null) {
				byte[] temp = CubeDriverJni.getInstance().getSpeedParam();
				if (speedParam == null) {
					if (temp != null) {
						speedParam = temp;

						saveSpeedParam(FM_Bytes.toHex(speedParam));
					}
				} else if ((temp != null) && !Arrays.equals(temp, speedParam)) {
					saveSpeedParam(FM_Bytes.toHex(temp));
				}
			}
			recordThread.stopRecord();

		} else {
			throw new FM_Exception(" sendCommand，state is not powerOn");
		}
		return ans;
	}

	@Override
	public byte[] sendThenRecv(byte[] payload, int rxDataLen, int sleepTime)
			throws FM_Exception {
		// Same flow again, with processCmd receiving rxDataLen bytes after waiting sleepTime.
		byte[] ans = null;
		if (state == EnumControlState.DevicePowerOn) {
			recordThread.startReocrd();
			CubeDriverJni cubeDriverJni = CubeDriverJni.getInstance();
			Sender sender = new Sender(rate4Track, timeout, mode);
			ans = cubeDriverJni.processCmd(sender, payload, rxDataLen,
					sleepTime);

			if (ans != null) {
				byte[] temp = CubeDriverJni.getInstance().getSpeedParam();
				if (speedParam == null) {
					if (temp != null) {
						speedParam = temp;

						saveSpeedParam(FM_Bytes.toHex(speedParam));
					}
				} else if ((temp != null) && !Arrays.equals(temp, speedParam)) {
					saveSpeedParam(FM_Bytes.toHex(temp));
				}
			}
			recordThread.stopRecord();

		} else {
			throw new FM_Exception(" sendThenRecv，state is not powerOn");
		}
		return ans;

	}

	/**
	 * 请求终验停止当前的操作
	 */
	public boolean deviceStop() throws FM_Exception {
		// E1 03 02 停止命令
		byte[] stopCmd = new byte[4];
		// The fourth byte keeps the 0 it got when the array was created.
		stopCmd[0] = (byte) 0xE1;
		stopCmd[1] = (byte) 0x03;
		stopCmd[2] = (byte) 0x02;

		// Goes through the one-argument sendCommand, so it fails with FM_Exception unless the
		// device is on; true just means some answer came back.
		byte[] ans = this.sendCommand(stopCmd);
		if (ans != null) {
			return true;
		}
		return false;
	}

	/**
	 * 通讯速度测试
	 */
	public SpeedData communicationTest() throws FM_Exception {
		// Records only while the native speed measurement runs; no speed parameter is saved here.
		SpeedData result = null;
		if (state == EnumControlState.DevicePowerOn) {
			recordThread.startReocrd();
			result = CubeDriverJni.getInstance().measureSpeed(
					new Sender(rate4Track, timeout, mode));
			recordThread.stopRecord();
		} else {
			throw new FM_Exception(" communicationTest，state is not powerOn");
		}

		return result;
	}

	/**
	 * 发送回音命令，如果无回音，则认为此任务失败，测试不通过。
	 */
	public boolean echo(byte[] ehcoData) throws FM_Exception {
		boolean result = false;
		if (state == EnumControlState.DevicePowerOn) {
			recordThread.startReocrd();
			result = CubeDriverJni.getInstance().echo(
					new Sender(rate4Track, timeout, mode), ehcoData);
			recordThread.stopRecord();
		} else {
			throw new FM_Exception(" echo，state is not powerOn");
		}
		return result;
	}

	/**
	 * 请求终端退出当前状态并返回主菜单
	 */
	@Override
	public boolean giveUp() {
		// Calls straight into the native layer with no power-state check.
		return CubeDriverJni.getInstance().giveUp();
	}

	/**
	 * 获取最后的错误码
	 */
	@Override
	public int getLastError() {
		return CubeDriverJni.getInstance().getLastError();
	}

	/**
	 * 加载速度参数
	 */
	private String loadSpeedParam() {
		// The empty string tells powerOn to skip setSpeedParam.
		if (context == null) {
			return "";
		}

		SharedPreferences sp = context.getSharedPreferences("cn.com.melrevik.cube",
				Context.MODE_PRIVATE);
		return sp.getString("speedParam", "");
	}

	/**
	 * 保存速度参数
	 */
	private void saveSpeedParam(String speedParam) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					"cn.com.melrevik.cube", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("speedParam", speedParam);
			// commit writes synchronously, so the value is on disk before the exchange method
			// returns.
			editor.commit();
		}
	}

}
