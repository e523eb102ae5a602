/*
 * Sends a file to a device over a communication channel and reports progress, success or an error
 * code through a weakly held callback. start() saves the device, callback and context, then runs
 * doUpdate() on a new thread: it loads the whole file, opens the device in duplex mode with this
 * object as the listener, and runs transfer(). transfer() sends a start frame, reads a block size
 * from the reply, then sends the file chunk by chunk. Each send waits on sendLock until onSendOK
 * or onError wakes it, and onReceive queues incoming packets for receiveBytes.
 */
package com.landicorp.tlv;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.link.SyncQueue;
import com.landicorp.tlv.callback.UpdateCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateControl implements CommunicationCallBack {

	private static final UpdateControl instance = new UpdateControl();

	protected byte[] fileData;// 文件内容

	/**
	 * Guards the working check in start() so a second call cannot launch another thread while a
	 * transfer runs; doUpdate clears working when it ends.
	 */
	protected Object stateLock;
	protected volatile float progress;// 进度百分比[0-1]
	protected volatile int errorCode;// 错误代码

	protected DeviceInfo deviceInfo;// 设备信息
	protected String filePath;// 文件路径
	protected WeakReference callbackRef;// 进度回调函数
	protected SyncQueue receiveQueue;// 接收数据队列，发送和接收是独立的。

	protected Object sendLock;// 发送锁
	/**
	 * Set false just before a send waits and true only by onSendOK, so sendBytes reads it after
	 * waking to tell an acknowledgement from a timeout or error.
	 */
	protected boolean sendAcked;// 发送是否成功

	protected CommunicationManagerBase commManager;// 通讯接口

	protected WeakReference contextRef;// 上下文Context的弱引用

	protected boolean working;// 工作进行中
	protected Thread workThread;// 工作线程

	protected UpdateControl() {
		receiveQueue = new SyncQueue();
		sendLock = new Object();
		stateLock = new Object();
		sendAcked = false;
		commManager = null;
		contextRef = null;
		working = false;
		workThread = null;
		reset();
	}

	/**
	 * 根据不同的通道类型获取超时时间
	 *
	 * @return 超时时间(毫秒)
	 */
	protected int getTimeout() {
		// Every channel gets 20000 ms, because both branches give the same value.
		int timeout = 20000;
		if (deviceInfo.getDevChannel() == DeviceCommunicationChannel.AUDIOJACK) {
			timeout = 20000;

		}
		return timeout;
	}

	/**
	 * 发送数据
	 *
	 * @param data 待发送的数据
	 * @return 发送是否成功
	 */
	protected boolean sendBytes(byte[] data) {
		boolean success = false;
		// Drops packets left over from earlier exchanges, so the receivePacket that follows this
		// send reads a reply that arrived after this point.
		receiveQueue.clear();
		List<Byte> sendlist = new ArrayList(data.length);
		for (int i = 0; i < data.length; i++) {
			sendlist.add(data[i]);
		}

		// onSendOK and onError also lock sendLock, so an acknowledgement that arrives during
		// exchangeData blocks until wait() releases the lock and cannot be overwritten by the
		// sendAcked = false below.
		synchronized (sendLock) {

			int ret = commManager.exchangeData(sendlist, 0L);
			// A non-zero result from exchangeData skips the wait and returns false.
			if (ret == 0) {
				try {
					// 设置发送状态
					sendAcked = false;
					// 等待发送完成！得到onSendOK通知，或者超时。
					sendLock.wait(getTimeout());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 判断发送是否成功
				if (sendAcked) {
					success = true;
				} else {
					Log.e("UpdataControl_0", "UpdataControl writeTo failure...");
				}
			}

			return success;
		}
	}


	/**
	 * 接收数据
	 *
	 * @param timeout 等待通讯层接收到异步数据的超时时间(毫秒)
	 * @return 收到的数据
	 */
	protected byte[] receiveBytes(int timeout) {
		// Blocks for up to timeout ms for a queued packet; transfer treats a null result as no
		// reply.
		byte[] data = (byte[]) receiveQueue.decrease(timeout);
		return data;
	}

	/**
	 * 接收数据包
	 *
	 * @return 收到的数据包
	 */
	protected byte[] receivePacket() {
		return receiveBytes(getTimeout());
	}

	/**
	 * 编码错误代码
	 */
	protected int encodeError(int error) {
		// Sets the upper 16 bits; small negative codes already have them set, so encodeError(-7)
		// stays -7.
		return 0xffff0000 | error;
	}

	/**
	 * 解码错误代码
	 */
	protected int decodeError(int error) {
		// Keeps only the low 16 bits of a device code, e.g. 0x0012 gives 18.
		return error & 0xffff;
	}

	/**
	 * 启动执行
	 *
	 * @param filename     文件名
	 * @param deviceInfo   设备信息
	 * @param updateCallback 进度回调函数，可以为空
	 * @return 启动成功或失败
	 */
	public boolean start(Context context, String filename, DeviceInfo deviceInfo, UpdateCallback updateCallback) {
		boolean started = true;
		synchronized (stateLock) {
			if (working) {
				started = false;
			} else {
				// Clears the previous run's file data, progress and error code before the new
				// thread starts.
				reset();
				working = true;// 设置工作状态
				this.deviceInfo = deviceInfo;
				callbackRef = new WeakReference(updateCallback);
				contextRef = new WeakReference(context);
				if (filename != null) {
					filePath = new String(filename);
				}

				// 启动工作线程
				workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						doUpdate();
					}
				});
				workThread.start();
			}

			return started;
		}

	}

	/**
	 * 通知成功
	 */
	protected void notifySuccess() {
		UpdateCallback callback = (UpdateCallback) callbackRef.get();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * 通知失败
	 */
	protected void notifyFailure() {
		UpdateCallback callback = (UpdateCallback) callbackRef.get();
		if (callback != null) {
			callback.onError(errorCode);
		}
	}

	/**
	 * 通知进度
	 */
	protected void notifyProgress() {
		UpdateCallback callback = (UpdateCallback) callbackRef.get();
		if (callback != null) {
			callback.onProgress(progress);
		}
	}

	/**
	 * 执行升级
	 */
	protected void doUpdate() {
		// Reported if an exception is thrown before any step sets its own code.
		errorCode = -100;
		try {
			// 加载文件
			if (loadFile(filePath)) {
				if (openDevice(deviceInfo)) {
					if (transfer()) {
						closeDevice();
						// Cleared before notifySuccess, so the callback can call start() again
						// without being refused.
						working = false;// 设置工作状态
						notifySuccess();
						return;
					} else {
						// 传输出错
						closeDevice();
					}
				} else {
					// 打开设备出错
				}
			} else {
				// 加载文件出错
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		working = false;// 设置工作状态
		notifyFailure();
	}

	/**
	 * 加载文件
	 *
	 * @param filename 文件名
	 * @return 文件打开、读取成功或失败
	 */
	protected boolean loadFile(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				// The whole file is held in fileData for FrameBuilder; a missing file and a read
				// error both end with code -7.
				fileData = new byte[(int) file.length()];
				in.read(fileData);
				in.close();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		errorCode = encodeError(-7);
		return false;
	}

	/**
	 * 打开设备
	 *
	 * @param deviceInfo 设备信息
	 * @return 打开设备成功或失败
	 */
	protected boolean openDevice(DeviceInfo deviceInfo) {
		// The manager is chosen by the device's channel and built with the context held in
		// contextRef.
		commManager = CommunicationManagerBase.getInstance(deviceInfo.getDevChannel(), (Context) contextRef.get());
		boolean opened = false;

		// 打开设备
		int ret = commManager.openDevice(deviceInfo.getIdentifier(), this, CommunicationMode.MODE_DUPLEX);
		if (ret != 0) {
			Log.e("UpdataControl_0", "XXX openDevice failure...");
			errorCode = encodeError(-1);
		} else {
			opened = true;
		}

		return opened;
	}

	/**
	 * 关闭设备
	 */
	protected void closeDevice() {
		if (commManager != null) {
			commManager.closeDevice();
		}
	}

	/**
	 * 传输文件
	 *
	 * @return 传输成功或失败
	 */
	protected boolean transfer() {
		errorCode = 0;
		FrameBuilder builder = new FrameBuilder(fileData);
		// 发送1个包（提醒设备开始文件传输，设备返回要传输的单个数据块大小）
		builder.rewind();
		if (!sendBytes(builder.buildAll())) {
			// 发送失败
			errorCode = encodeError(-2);
			return false;
		}
		// 接收1个包（设备准备接收要传输的数据）
		byte[] data = receivePacket();
		// The first reply must be longer than 2 bytes; replies in the chunk loop only need to be
		// non-empty.
		if (data == null || data.length <= 2) {
			// 接收结果为空，或者数据错误！
			errorCode = encodeError(-3);
			return false;
		}
		if (!builder.verifyPacket(data, 0, data.length)) {
			// 验证接收到的数据
			errorCode = encodeError(-4);
			return false;
		}
		// 判断指令码是否正确
		if (!builder.isExpectedCode()) {
			// 错误代码，顺利返回，但是执行了未知命令，或者其它原因出错，对方返回的错误码。
			errorCode = decodeError(builder.getCode());
			return false;
		}

		Tlv tlv = builder.getTlv((short) -8382);
		if (tlv == null) {
			// 接收结果为空格式不正确，不包含预期TLV
			errorCode = encodeError(-5);
			// The block size must come as a 4-byte value under this tag.
			return false;
		} else if (tlv.length != 4) {
			// 接收到的值类型不正确
			errorCode = encodeError(-6);
			return false;
		} else {

			// 接收到的分块大小（最大4K=0x1000）
			short receivedSize = (short) Tlv.toInt(Tlv.toShort(tlv.value[3], tlv.value[2]), Tlv.toShort(tlv.value[1], tlv.value[0]));
			if (receivedSize > 0) {
				int chunkSize;
				// 分块大小不超过4K
				if (0x1000 <= receivedSize) {
					chunkSize = 0x1000;
				} else {
					chunkSize = receivedSize;
				}

				// 计算分块数量
				int chunkNum = (fileData.length + chunkSize - 1) / chunkSize;
				// Each chunk adds 4096 / 10000 = 0.4096 in that example; three chunks add up to
				// 1.2288, which the clamp below caps at 1.0.
				float progChunk = ((float) chunkSize) / fileData.length;
				int chunk = 0;

				while (chunk < chunkNum) {
					// 发送1个或几个连续的包（传输文件数据，默认4K=0x1000）
					if (!sendBytes(builder.nextChunk(chunkSize))) {
						// 发送失败
						errorCode = encodeError(-2);
						return false;
					}
					// 接收1个包（设备准备接收要传输的数据）
					data = receivePacket();
					if (data == null || data.length <= 0) {
						// 接收结果为空
						errorCode = encodeError(-3);
						return false;
					}
					if (!builder.verifyPacket(data, 0, data.length)) {
						// 验证接收到的数据
						errorCode = encodeError(-4);
						return false;
					}
					// 判断指令码是否正确
					if (!builder.isExpectedCode()) {
						// 错误代码，顺利返回，但是设备返回失败信息！
						errorCode = decodeError(builder.getCode());
						return false;
					}

					// 文件传输进度提示
					chunk++;
					progress += progChunk;
					if (progress > 1.0f) {
						progress = 1.0f;
					}
					// 更新进度
					notifyProgress();
				}
				// Sets progress to exactly 1.0 whatever the float sum reached.
				progress = 1.0f;
			} else {
				errorCode = encodeError(-8);
				return false;
			}
		}
		// 更新进度(传输成功后再更新一次，确保以防万一)
		notifyProgress();

		return true;
	}

	/**
	 * 重置数据
	 */
	protected void reset() {
		fileData = null;
		progress = 0.0f;
		errorCode = 0;
	}

	@Override
	public void onSendOK() {
		synchronized (sendLock) {
			sendAcked = true;
			// Wakes the sendBytes call waiting on sendLock with sendAcked set to true.
			sendLock.notify();
		}

	}

	@Override
	public void onProgress(byte[] msg) {
	}

	@Override
	public void onReceive(byte[] msg) {
		// Each message is queued whole, so one callback is one packet for receivePacket.
		receiveQueue.increase(msg);
	}

	@Override
	public void onTimeout() {

	}

	@Override
	public void onError(int code, String msg) {
		Log.e("UpdataControl_0", "onError :" + code + " | " + msg);
		// For codes 20 and 21 only, a broadcast with deviceState "close" is sent using the context
		// held in contextRef.
		if (code == 20 || code == 21){
			Intent intent = new Intent();
			intent.setAction("com.landicorp.bleBroadcast");
			intent.putExtra("deviceState","close");
			((Context) contextRef.get()).sendBroadcast(intent);
			Log.e("UpdataControl_0", "sendBroadcast");
			
		}
		synchronized (sendLock) {
			sendAcked = false;
			// Wakes a waiting sender with sendAcked false, so sendBytes returns false at once
			// instead of waiting out the timeout.
			sendLock.notify();
		}

		try {
			// Reads the field once into a local, then interrupts the work thread so a wait still
			// in progress ends.
			Thread thread = workThread;
			if (thread != null) {
				thread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
