/*
 * Runs on the send thread and handles frames queued by queueFrame, where the message's what is the
 * frame type. Types 67 and 68 are packed into one frame numbered from frameSeq and written with
 * writeData; the handler then waits up to 3 s on ackQueue for RecvThread's reply. A matching ACK
 * to a data frame calls handleSendComplete, and a returned cancel frame reports code 12. Otherwise
 * the same frame is resent, up to three writes in all, after which error 9 is reported. A failed
 * write reports error 9 at once, and other frame types are ignored.
 */
package com.landicorp.bluetooth.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.robert.comm.link.IToolPack;
import com.landicorp.robert.comm.link.IToolPackContext;
import com.landicorp.robert.comm.link.PackageTool;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Random;

public class SendHandler extends Handler {
	final BleCommunicationManager outer;

	protected boolean stopped = false;
	/**
	 * The fixed seed makes the first sequence number the same for every new handler. % keeps the
	 * sign of nextInt, so the number lies between -32766 and 32766.
	 */
	protected Random random = new Random(32767L);
	protected short frameSeq = (short) (this.random.nextInt() % 32767);
	protected PackageTool packTool = new PackageTool();
	protected IToolPack packer = this.packTool;
	protected IToolPackContext packContext = this.packTool;

	public SendHandler(BleCommunicationManager bleCommunicationManager, Looper arg1) {
		super(arg1);
		outer = bleCommunicationManager;
	}

	/**
	 * Called from closeResource. It sets stopped, interrupts the send thread and queues an exit
	 * notification so a wait on ackQueue ends at once.
	 */
	public void shutdown() {
		this.stopped = true;
		getLooper().getThread().interrupt();
		FrameNotification hrd = new FrameNotification(outer, 3, -1, -1, null);
		outer.ackQueue.increase(hrd);
		new StringBuilder("curThreadID = ").append(getLooper().getThread().getId()).append(" name:").append(getLooper().getThread().getName());
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Messages still queued after shutdown are dropped.
		if (this.stopped) return;
		byte[] data = (byte[]) msg.obj;

		switch(msg.what)
		{
			case 67:
			case 68:
				byte packType = (byte) msg.what;

				this.packContext.ResetContext();
				this.packContext.SetPackSize(32767);
				this.packContext.SetPackNum(this.frameSeq);

				this.packer.PackData(packType, data);
				// The next frame's number is 8 past the context's number after packing; for
				// example, 100 becomes 108. The short cast wraps past 32767.
				this.frameSeq = (short)(this.packContext.GetPackNum() + 8);

				for (int i = 0; i < 3; i++)
				{
					// Clears replies left from earlier frames so that only a reply to this write
					// is counted.
					outer.ackQueue.clear();

					new StringBuilder("SendHandler - send frame data :").append(
							StringUtil.byte2HexStr(this.packer.GetPackByIndex(0).getPackData(), true));
					int ret = outer.writeData(
							this.packer.GetPackByIndex(0).getPackData());
					if (ret == 0)
					{
						Log.e("LEBluetoothManager", "SendHandler - packtype: " + packType);
						Log.e("LEBluetoothManager", "SendHandler - data frame.");
						// null means no reply within 3 s; the loop then resends the same frame.
						FrameNotification hrd = (FrameNotification) outer.ackQueue.decrease(3000L);
						if (stopped)
						{
							Log.w("LEBluetoothManager", "SendHandler - mExit is true,return");
							return;
						}
						if (hrd == null)
						{
							Log.w("LEBluetoothManager", "SendHandler - hrd is null!"+
									" No:" + this.packer.GetPackByIndex(0).getFrameNumber());
							if(stopped)
								return;
						}
						else
						{
							Log.w("LEBluetoothManager", "SendHandler - hrd is not null");
							switch (hrd.getResult())
							{
								// A result-0 reply that does not match, such as a NAK or a wrong
								// number, falls through to resending.
								case 0:
									Log.w("LEBluetoothManager", "SendHandler - HanoutNotify.REQ_SUCC");
									if (packType == 68)
									{
										// Example: a data frame numbered 100 needs an ACK numbered
										// 101, and a frame numbered 32767 needs -32768 after the
										// short cast.
										if ((hrd.getFrameType() == 65) &&
												(hrd.getFrameNumber() == (short)(this.packer.GetPackByIndex(0).getFrameNumber() + 1)))
										{
											outer.handleSendComplete();
											return;
										}
									}
									else if ((packType == 67) &&
											(packType == hrd.getFrameType()))
									{
										// Cancel success travels as an error callback with code
										// 12; handleError returns the state to idle.
										outer.handleError(12, "cancel successs.");
										return;
									}
									break;
								case 3:
									Log.w("LEBluetoothManager", "SendHandler - HanoutNotify.REQ_EXIT");
									return;
								default:
									Log.e("LEBluetoothManager", "SendHandler - HanoutNotify.FAIL");
							}
						}
					}
					else
					{
						// Write failures are not retried. Each writeData code is reported as error
						// 9 with its own message, and any other code ends handling without a
						// callback.
						if (ret == -1)
						{
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. Param error!");
							outer.handleError(9, "Write Data error. Param error!");
							return;
						}
						if (ret == -2)
						{
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. BluetoothGattWriteCharacteristic error!");
							outer.handleError(9, "Write Data error. BluetoothGattWriteCharacteristic error!");
							return;
						}
						if (ret == -3)
						{
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. WriteCharacteristic method error!");
							outer.handleError(9, "Write Data error. WriteCharacteristic method error!");
							return;
						}
						if (ret == -4)
						{
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. WriteCharacteristic exception!");
							outer.handleError(9, "Write Data error. WriteCharacteristic exception!");
							return;
						}
						if (ret == -5)
						{
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure.");
							outer.handleError(9, "Write Data error.");
							return;
						}
						if (ret == -6)
						{
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. BeginReliableWrite error!");
							outer.handleError(9, "Write Data error. BeginReliableWrite error!");
							return;
						}
						if (ret == -7)
						{
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. ExecuteReliableWrite error!");
							outer.handleError(9, "Write Data error. ExecuteReliableWrite error!");
							return;
						}
						if (ret == -8)
						{
							Log.e("LEBluetoothManager", "WriteData to Characteristics failure. Creadit zero timeout!");
							outer.handleError(9, "Write Data error. Creadit zero timeout!");
							return;
						}
						return;
					}
				}

				// Reached after three writes without a matching reply.
				Log.e("LEBluetoothManager", "[XXX]write data failure...");
				outer.handleError(9, "Write Data error. No ack returns.");
				break;

			default:
				break;
		}
	}
}
