/*
 * Reads raw notification chunks from rawDataQueue, rebuilds frames and unpacks them with
 * PackageTool. A frame starts with byte 2, carries its payload length in bytes 4 and 5, and is
 * packSize + 8 bytes long. Unpacked ACK, NAK and cancel frames go to ackQueue for SendHandler, and
 * type 77 frames go to handleIncomingFrame. Type 68 frames are acknowledged with an ACK numbered
 * one above theirs, written directly with writeData rather than through SendHandler, and then go
 * to handleReceivedData. When shutdown ends the loop, an exit notification is queued.
 */
package com.landicorp.bluetooth.comm;

import android.util.Log;

import com.landicorp.robert.comm.link.CommPackage;
import com.landicorp.robert.comm.link.IToolPack;
import com.landicorp.robert.comm.link.IToolPackContext;
import com.landicorp.robert.comm.link.IToolUnPack;
import com.landicorp.robert.comm.link.PackageTool;

import java.util.Date;

public class RecvThread extends Thread {
	final BleCommunicationManager outer;

	/**
	 * The loop runs while this is false; shutdown sets it true.
	 */
	protected boolean running = false;
	/**
	 * Until the first frame unpacks, each frame first sets the unpack context's number to one
	 * below the last frame number read, which is -1 at the start.
	 */
	protected boolean firstFrame = true;
	protected PackageTool recvPackTool = new PackageTool();
	protected PackageTool sendPackTool = new PackageTool();
	protected IToolUnPack unpacker = this.recvPackTool;
	protected IToolPackContext unpackContext = this.recvPackTool;
	protected IToolPack packer = this.sendPackTool;
	protected IToolPackContext packContext = this.sendPackTool;

	protected RecvThread(BleCommunicationManager bleCommunicationManager)
	{
		outer = bleCommunicationManager;
		// A gap of more than 2000 ms between chunks discards a partly built frame.
		timeoutMs = 2000;
	}

	private int bufferSize = 8192;
	/**
	 * A frame that would grow past 8192 bytes is discarded, and parsing looks for a new start
	 * byte.
	 */
	private byte[] buffer = new byte[bufferSize];
	private int bufferLength = 0;
	private int packSize = 0;
	private Date lastFrameTime = new Date();
	private final int timeoutMs;

	public void shutdown() {
		// The interrupt targets a thread blocked waiting for data; closeResource joins for at most
		// 6 s after this.
		running = true;
		interrupt();
	}

	/**
	 * Packs one frame with the given type and number and writes its first pack without waiting for
	 * any reply; a failed write is only logged. Used for ACK and NAK answers.
	 */
	protected void sendFrameWithoutAck(byte packType, short packNum, byte[] data)
	{
		new StringBuilder("RecvThread SendDataWithoutACK [").append(packType).append("][").append(packNum).append("]");

		this.packContext.ResetContext();
		this.packContext.SetPackSize(32767);
		this.packContext.SetPackNum(packNum);
		this.packer.PackData(packType, data);

		if (0 != outer.writeData(this.packer.GetPackByIndex(0).getPackData()))
			Log.e("LEBluetoothManager", "[XXX]SendDataWithoutACK WriteData Failure.");
	}

	protected boolean isTimedOut()
	{
		long now = new Date().getTime();
		long last = this.lastFrameTime.getTime();
		long delta = now - last;
		// The timestamp moves on every call, so the check measures the gap since the previous
		// chunk, not since the frame began. Example: chunks at 0 ms and 2500 ms give delta 2500 >
		// 2000, so the partial frame is dropped before the second chunk is parsed.
		this.lastFrameTime = new Date();

		if (delta > this.timeoutMs) {
			return true;
		}
		return false;
	}

	protected void resetBuffer()
	{
		this.packSize = 0;
		this.bufferLength = 0;
	}

	/**
	 * Adds dataIn to the frame being built and returns a copy once the frame is complete, else
	 * null. It stops at the first completed frame, so later bytes in the same chunk are not
	 * parsed.
	 */
	protected byte[] parseFrame(byte[] dataIn)
	{
		byte[] frame = null;
		/* clear buffer when timeout */
		if (isTimedOut()) {
			resetBuffer();
		}

		int i = 0;
		if ((dataIn == null) || (dataIn.length == 0))
			return frame;
		int dLen = dataIn.length;

		/* receive not begin, check first byte */
		while (i < dLen)
		{
			if (this.bufferLength == 0)
			{
				// Bytes before a start byte 2 are skipped.
				if (2 == dataIn[(i++)]) {
					this.buffer[(this.bufferLength++)] = 2;
				}
			}
			else
			{
				if (this.bufferLength >= this.buffer.length) {
					Log.e("LEBluetoothManager", "data parse error??? data is too long.");
					resetBuffer();
					continue;
				}

				byte curB = dataIn[(i++)];

				if (this.bufferLength == 5)
				{
					this.buffer[(this.bufferLength++)] = curB;
					// Shift binds tighter than &, so this is (buffer[4] << 8) & 0xFF00 | buffer[5]
					// & 0xFF. Bytes 0x01 and 0x04 give 260, and the frame is then complete at 268
					// bytes.
					this.packSize = (0xFF00 & this.buffer[4] << 8 | 0xFF & this.buffer[5]);
					new StringBuilder("Pack size:").append(this.packSize);
				}
				else
				{
					this.buffer[(this.bufferLength++)] = curB;
				}

			    /* a frame is the payload plus 8 bytes of framing, ending with 3 */
				if (this.packSize + 8 == this.bufferLength)
				{
					// A frame whose last byte is not 3 is dropped, but the buffer is reset either
					// way.
					if (this.buffer[(this.bufferLength - 1)] == 3) {
						frame = new byte[this.bufferLength];
						System.arraycopy( this.buffer, 0, frame, 0, frame.length );
					}

					resetBuffer();
					break;
				}
			}
		}

		return frame;
	}

	@Override
	public void run()
	{
		short fnoRecv = 0;
		super.run();
		FrameNotification rn = null;

		do
		{
			byte[] data = (byte[]) outer.rawDataQueue.decrease();

			//split pack
			data = parseFrame(data);
			if(data == null) {
				continue;
			}
			CommPackage msgPack = new CommPackage(data);

			if (this.firstFrame)
			{
				this.unpackContext.SetPackNum((short)(fnoRecv - 1));
			}
			int result = this.unpacker.AddPack(msgPack);
			byte type = msgPack.getFrameType();
			fnoRecv = msgPack.getFrameNumber();
			msgPack.getFrameData();
			msgPack.getFrameLength();

			if (0 == result)
			{
				this.firstFrame = false;
				byte[] unpackData = this.unpacker.UnPackData();

				// ACK, NAK and cancel frames go to SendHandler, which matches type and number
				// against the frame it sent.
				if ((type == 65) || (type == 78)
						|| (type == 67))
				{
					rn = new FrameNotification(outer, 0, type, fnoRecv, unpackData);

					outer.ackQueue.increase(rn);
				}

				if (type == 77)
				{
					outer.handleIncomingFrame(unpackData);
				}
				else if (type == 68)
				{
					// The ACK carries the received number plus 1, the same rule SendHandler
					// applies to ACKs for its own data frames.
					sendFrameWithoutAck((byte) 65, (short)(fnoRecv + 1), null);
					outer.handleReceivedData(unpackData);
				}

			}
			else if ((-10 == result) ||
					(-11 == result))
			{
				// Results -10 and -11 deliver nothing but still acknowledge a data frame.
				if (msgPack.getFrameType() == 68)
				{
					sendFrameWithoutAck((byte) 65, (short)(fnoRecv + 1), null);
				}
			}
			else
			{
				new StringBuilder("RecvThread - FRAME_FAIL ").append(result).append(" and SEND NAK ").append(fnoRecv + 1);
				// Any other failure answers a data frame with a NAK, numbered as an ACK would be.
				if (msgPack.getFrameType() == 68) {
					sendFrameWithoutAck((byte) 78, (short)(fnoRecv + 1), null);
				}
			}
		} while (!running);

		// Lets a SendHandler waiting on ackQueue return instead of waiting out its 3 s.
		FrameNotification msg = new FrameNotification(outer, 3, -1, -1, null);
		outer.ackQueue.increase(msg);
		return;
	}
}
