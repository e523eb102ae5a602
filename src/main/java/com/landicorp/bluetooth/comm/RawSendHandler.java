/*
 * Runs on the raw manager's send thread, turning a queued message into one writeData call and
 * reporting the result back to the manager. Only what 68 (ASCII 'D') is acted on, and every
 * message is ignored once stopped is set.
 */
package com.landicorp.bluetooth.comm;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.robert.comm.util.StringUtil;

public class RawSendHandler extends SendHandler {
	final RawBleManager manager;

	public RawSendHandler(RawBleManager manager, Looper looper) {
		super(manager, looper);

		this.manager = manager;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		if (!stopped) {
			byte[] rawData = (byte[]) paramMessage.obj;
			int ret = 0;
			switch (paramMessage.what) {
			case 68: // 数据帧 'D'
				int command = paramMessage.what;
				// Clearing ackQueue before the write discards any notification that was queued
				// before this frame was sent.
				manager.ackQueue.clear();

				new StringBuilder("SendHandler - send frame data :")
						.append(StringUtil.byte2HexStr(rawData, true));
				ret = manager.writeData(rawData);
				// A result of 0 reports completion, and each of -1 to -8 logs and calls
				// handleError with code 9; any other result is ignored. The codes follow the
				// reliable and vendor writeData methods: -1 null data, -2 no GATT or
				// characteristic, -3 write refused, -4 wait interrupted, -5 no acknowledgement, -6
				// and -7 failure to begin or execute the reliable write, and -8 no send credit.
				if (ret == 0) {
					manager.handleSendComplete();
				} else if (ret == -1) {
					Log.e("LEBluetoothManager_Raw",
							"WriteData to Characteristics failure. Param error!");
					manager.handleError(9,
							"Write Data error. Param error!");
				} else if (ret == -2) {
					Log.e("LEBluetoothManager_Raw",
							"WriteData to Characteristics failure. BluetoothGattWriteCharacteristic error!");
					manager.handleError(9,
							"Write Data error. BluetoothGattWriteCharacteristic error!");
				} else if (ret == -3) {
					Log.e("LEBluetoothManager_Raw",
							"WriteData to Characteristics failure. WriteCharacteristic method error!");
					manager.handleError(9,
							"Write Data error. WriteCharacteristic method error!");
				} else if (ret == -4) {
					Log.e("LEBluetoothManager_Raw",
							"WriteData to Characteristics failure. WriteCharacteristic exception!");
					manager.handleError(9,
							"Write Data error. WriteCharacteristic exception!");
				} else if (ret == -5) {
					Log.e("LEBluetoothManager_Raw",
							"WriteData to Characteristics failure.");
					manager.handleError(9, "Write Data error.");
				} else if (ret == -6) {
					Log.e("LEBluetoothManager_Raw",
							"WriteData to Characteristics failure. BeginReliableWrite error!");
					manager.handleError(9,
							"Write Data error. BeginReliableWrite error!");
					
				} else if (ret == -7) {
					Log.e("LEBluetoothManager_Raw",
							"WriteData to Characteristics failure. ExecuteReliableWrite error!");
					manager.handleError(9,
							"Write Data error. ExecuteReliableWrite error!");
					
				} else if (ret == -8) {
					Log.e("LEBluetoothManager_Raw",
							"WriteData to Characteristics failure. Creadit zero timeout!");
					manager.handleError(9,
							"Write Data error. Creadit zero timeout!");
					
				}
				break;
			default:
				break;
			}
		}
	}

}
