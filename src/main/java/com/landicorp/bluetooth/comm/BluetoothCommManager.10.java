package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.ConditionVariable;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.utils.Util;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter bluetoothAdapter;
	byte[] receiveBuffer;
	private List downloadQueue;
	
	boolean opened = false;
	boolean setupSucceeded = false;
	ConditionVariable downloadCondition;
	boolean downloading;
	boolean downloadAborted;
	CommCallback activeCallback;
	CommCallback downloadCallBack;
	int frameIndex;
	int totalFrames;
	private boolean downloadSuspended;
	private boolean downloadIdle = true;
	private boolean clearBufferFirst;
	int downloadIndex;
	private byte[] endFrame;
	private int fileType;
	DownloadState downloadState;

	/**
	 * Downloads a LANDI-UNS file to the device: handshake with CRC and size,
	 * then 4K frames sent in 1K chunks, then the end frame.
	 */
	private void downloadUnsFile(String filePath, CommCallback callback) {
		FileInputStream is = null;
		byte[] fileBuffer = null;

		downloadCallBack = callback;
		// Every exit, success or failure, resets the download flags and reports through a separate
		// callback thread so that the callback does not run on this thread.
		if (opened) {
			activeCallback = callback;
			downloading = true;
			downloadState = DownloadState.DOWNLOAD_START;
			downloadIdle = false;
			downloadAborted = false;
			downloadIndex = 0;
			
			// Stale bytes in receiveBuffer from a previous exchange would be read as this
			// download's replies.
			for(int i=0; i<receiveBuffer.length;i++){
				receiveBuffer[i] = 0;
			}
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"filePath="+filePath);
			try {
				is = new FileInputStream(filePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad FileNotFoundException--1");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				// Each failure point starts its own callback thread, so the caller can tell which
				// step failed.
				new CallbackThread16(this).start();
				return;
			}
			
			int size = 0;
			try {
				// available() is used as the file size and then checked against the bytes one
				// read() returns. Any short read aborts rather than retrying.
				size = is.available();
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad IOException--1");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				new CallbackThread17(this).start();
				return;
			}
			
			// The whole file is held in memory, so the array size bounds the largest file that can
			// be sent.
			fileBuffer = new byte[size];
			int len = 0;
			try {
				len = is.read(fileBuffer);
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"is.read failed--IOException--");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				new CallbackThread18(this).start();
				return;
			}
			
			// A single read may return fewer bytes than requested; this treats that as a failure
			// instead of looping.
			if (len != size) {
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"file size!=readLen,size="+size+",readLen="+len);
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				new CallbackThread19(this).start();
				return;
			}
			// At least 16 bytes are needed for the header copy below, which would otherwise index
			// past the end of fileBuffer.
			if (len < 16) {
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"fileLen<16, no surport this file");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				new CallbackThread20(this).start();
				return;
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"is.close() failed--IOException--11--");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread21(this).start();
				return;
			}
			
			byte[] tmp = new byte[16];
			for(int i=0;i<16;i++){
				tmp[i] = fileBuffer[i];
			}
			String fileTypeString;
			try {
				fileTypeString = new String(tmp,new String("UTF-8"));
				
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"fileTypeString="+fileTypeString);
				// Only the first 16 bytes are checked for the LANDI-UNS tag. If UTF-8 decoding
				// throws, the check is skipped and the download goes on.
				if(!fileTypeString.contains("LANDI-UNS")){
					LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"no surport type");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					new CallbackThread22(this).start();
					return;
				}else{
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"file is UNS file");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"UnsupportedEncodingException");
			}
			
			int cac_uns_fileLen = len;
			// When clearBufferFirst is set, 0x30 0x43 is sent first and the device must answer
			// 0x30 0x05 before the handshake. The flag is reset only on the failure paths of this
			// step.
			if (clearBufferFirst) {
				LogUtil2.debug("BluetoothCommManager", Util.getMethodLine()+"clear device buffer");

				downloadQueue.clear();
				downloadQueue.add((byte)0x30);
				downloadQueue.add((byte)0x43);
				downloadIndex = 0;
				for(int i=0; i<receiveBuffer.length;i++){
					receiveBuffer[i] = 0;
				}
				downloadAborted = false;
				downloadIdle = true;
				if (startExchange(downloadQueue, 10000) < 0) {
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					clearBufferFirst = false;
					new CallbackThread24(this).start();
					return;
				}
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
				// Each step blocks until the receive side opens downloadCondition or 10 seconds
				// pass. Closing it right after stops the next step from passing through on a stale
				// open.
				downloadCondition.block(10000);
				// Closing resets the condition so the next block call waits again.
				downloadCondition.close();
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
				// After the wait, downloadState must have been moved to DOWNLOAD_RECEIVE by the
				// receive side. Any other state, including a state unchanged from before the wait,
				// ends the download.
				if(downloadState != DownloadState.DOWNLOAD_RECEIVE){
					switch(downloadState){
						case DOWNLOAD_TIMEOUT:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							clearBufferFirst = false;
							new CallbackThread25(this).start();
							return;
						case DOWNLOAD_ERROR:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							clearBufferFirst = false;
							new CallbackThread26(this).start();
							return;
						default:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							clearBufferFirst = false;
							new CallbackThread27(this).start();
							return;
					}
				}
				if(receiveBuffer[0] != 0x30 || receiveBuffer[1] != 0x05){
					LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"clear device buf failed");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					clearBufferFirst = false;
					new CallbackThread28(this).start();
					return;
				}else{
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"clear device buf successful");
				}
			}
			
			Crc16 cac_uns_crc16 = new Crc16();
			short cal_crc16 = cac_uns_crc16.calculate(fileBuffer);
			// The CRC is split into bytes so it can be sent and compared against the device's echo
			// in bytes 1 and 2 of its reply.
			byte cac_uns_CRC16_low = (byte) (cal_crc16 & 0xFF);
			byte cac_uns_CRC16_hi = (byte) ((cal_crc16 >> 8) & 0xFF);				
			
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"cac_uns_CRC16_hi="+(cac_uns_CRC16_hi&0xFF)+",cac_uns_CRC16_low="+(cac_uns_CRC16_low & 0xFF)
					+",cac_uns_CRC16="+(cal_crc16 & 0xFFFF));
			
			// Rounds up to whole 4K frames: 4097 bytes gives 2 frames.
			int download_total_file = (cac_uns_fileLen + 4096 - 1) / 4096;
			
			// Only the first 7 of the 20 bytes are queued: the 0x70 command, CRC high and low,
			// then the file length big-endian. A length of 70000 (0x00011170) gives bytes 0x00
			// 0x01 0x11 0x70.
			byte[] handshake_cmd = new byte[20];
			handshake_cmd[0] = 0x70;
			handshake_cmd[1] = cac_uns_CRC16_hi;
			handshake_cmd[2] = cac_uns_CRC16_low;
			handshake_cmd[3] = (byte) ((cac_uns_fileLen >> 24) & 0xFF);
			handshake_cmd[4] = (byte) ((cac_uns_fileLen >> 16) & 0xFF);
			handshake_cmd[5] = (byte) ((cac_uns_fileLen >> 8) & 0xFF);
			handshake_cmd[6] = (byte) (cac_uns_fileLen & 0xFF);
			
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"size="+cac_uns_fileLen+",data[3]="+(handshake_cmd[3] & 0xFF)+",data[4]="+(handshake_cmd[4] & 0xFF)+
					",data[5]="+(handshake_cmd[5] & 0xFF)+",data[6]="+(handshake_cmd[6] & 0xFF));
			
			//发送握手01.
			downloadQueue.clear();
			for(int i=0;i<7;i++){
				downloadQueue.add((byte)handshake_cmd[i]);
			}
			// downloadIndex and receiveBuffer are cleared before every exchange. The reply checks
			// read fixed positions from index 0, so leftover bytes from the previous reply would
			// be misread.
			downloadIndex = 0;
			for(int i=0; i<receiveBuffer.length;i++){
				receiveBuffer[i] = 0;
			}
			downloadAborted = false;
			downloadIdle = true;
			if (startExchange(downloadQueue, 10000) < 0) {
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread29(this).start();
				return;
			}
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
			downloadCondition.block(10000);
			downloadCondition.close();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
			if(downloadState != DownloadState.DOWNLOAD_RECEIVE){
				switch(downloadState){
					case DOWNLOAD_TIMEOUT:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread30(this).start();
						return;
					case DOWNLOAD_ERROR:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread31(this).start();
						return;
					default:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread32(this).start();
						return;
				}
			}
			if(receiveBuffer[0] != 0x70){
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"hand shake failed,tmprcv!=0x70");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread33(this).start();
				return;
			}
			byte rcv_CRC16_hi = receiveBuffer[1];
			byte rcv_CRC16_low = receiveBuffer[2];
			
			// The device reports its next frame number big-endian in bytes 3 and 4. 0xFFFF is
			// treated as "nothing stored yet" and maps to frame 0.
			int rcvFrameno =( (receiveBuffer[3] * 256)&0xFF00) + (receiveBuffer[4]&0xFF);
			if (rcvFrameno == 0xFFFF) {
				rcvFrameno = 0;
			}
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"rcv_CRC16_hi = "+rcv_CRC16_hi+",rcv_CRC16_low="+rcv_CRC16_low+",rcvFrameno="+rcvFrameno);
			boolean receivecrc_flag = false;//true--recrc==sendcrc,false--recrc!=sendcrc
			
			// Frames can be skipped only when the device already holds a file with this same CRC.
			// With any mismatch every frame is sent from frame 0.
			if(cac_uns_CRC16_hi != rcv_CRC16_hi || cac_uns_CRC16_low != rcv_CRC16_low){
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"receive crc!=send crc");
				receivecrc_flag = false;
			}else{
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"receive crc==send crc");
				receivecrc_flag = true;
			}
			
			
			//文件开始下载，发送ACK(0x06,0x42)
			downloadQueue.clear();
			downloadQueue.add((byte)0x06);
			downloadQueue.add((byte)0x42);
			downloadIndex = 0;
			for(int i=0; i<receiveBuffer.length;i++){
				receiveBuffer[i] = 0;
			}
			downloadAborted = false;
			downloadIdle = true;
			if (startExchange(downloadQueue, 10000) < 0) {
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread35(this).start();
				return;
			}
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
			downloadCondition.block(10000);
			downloadCondition.close();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
			if(downloadState != DownloadState.DOWNLOAD_RECEIVE){
				switch(downloadState){
					case DOWNLOAD_TIMEOUT:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread36(this).start();
						return;
					case DOWNLOAD_ERROR:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread37(this).start();
						return;
					default:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread38(this).start();
						return;
				}
			}
			if(receiveBuffer[0] != 0x06 || receiveBuffer[1] != 0x42){
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"hand shake failed,downloadRcvData[0]!=0x06||downloadRcvData[1]!=B");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread39(this).start();
				return;
			}		
			// There is a short pause after the 0x06 0x42 acknowledgement before data frames start.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad IOException");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread40(this).start();
				return;
			}
			
			/**
			 * 发送数据
			 */
			int cmd_frame_size = 4096;
			int datasize = 1024;
			
			int sendLen = 0;
			int sendLeft = cac_uns_fileLen;
			byte[] sendData = new byte[datasize];
			byte[] data = new byte[datasize+4];
			int i=0;
			for (i = 0; i < download_total_file; i++) {
				
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"totalFrame="+download_total_file+",rcvFrameno="+rcvFrameno+",i="+i);
				// Each 4K frame goes out as four 1K chunks. Once sendLeft reaches zero, the
				// remaining passes for the last frame send a header with zero data bytes and the
				// end flag set.
				for (int h = 0; h < cmd_frame_size; h += datasize) {
					
					// Suspension is checked before each 1K chunk. It ends this download and clears
					// the flag, so a later call starts fresh with its own handshake.
					if (downloadSuspended) {
						
						if(suspendDownload() == 0) {
							LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoadSuspend ok");
							new CallbackThread41(this).start();
						} else {
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"downLoadSuspend failed");
							new CallbackThread42(this).start();
						}
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						downloadSuspended = false;
						return;
					}
					
					// The last chunk is shorter than 1024 when the file length is not a multiple
					// of 1024. It is zero when the file ends on an earlier chunk of the same
					// frame.
					int realsize = (sendLeft > datasize)?datasize:sendLeft;
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"h=0,sendLen="+sendLen+",sendLeft="+sendLeft);
					int i1;
					for(i1=0;i1<realsize;i1++){
						sendData[i1] = fileBuffer[i1+sendLen];
					}
					sendLen+=i1;
					sendLeft = cac_uns_fileLen - sendLen;
					
					// frames the device already holds are skipped when its CRC matches
					if(!receivecrc_flag ||( i >= rcvFrameno ) ){	
						/**
						 * 组帧: 帧号, 结束标志, 数据
						 */
						data[0] = (byte) ((i/256));
						// Frame numbers wrap at 256 into two bytes, so frame index 300 is sent as
						// 0x01, 0x2C.
						data[1] = (byte) ((i%256));
						// 0x80 marks the last 1K chunk of a 4K frame, or a short chunk at end of
						// file. A 5000-byte file sends four full chunks of frame 0 (the fourth
						// flagged), then one 904-byte flagged chunk of frame 1.
						if (h == (cmd_frame_size-datasize) || realsize < 1024) {
							data[2] = (byte) 0x80;
						} else {
							data[2] = (byte) 0x00;
						}
						data[3] = 0x00;
						LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"sendData[2]="+data[2]+",sendData[3]="+data[3]+",realsize="+i1);
						System.arraycopy(sendData, 0, data, 4, i1);
						
						downloadQueue.clear();
						for(int j=0;j<(i1+4);j++){
							downloadQueue.add((byte)data[j]);
						}
						// During chunk sends the flags are the reverse of the handshake steps:
						// downloadAborted true and downloadIdle false. The state expected
						// afterwards is DOWNLOAD_SEND_OK rather than DOWNLOAD_RECEIVE, so the
						// response path depends on these flags.
						downloadAborted = true;
						downloadIdle = false;
						// Chunk sends use a 1-second exchange timeout but still wait up to 10
						// seconds on the condition.
						if (startExchange(downloadQueue, 1000) < 0) {
							LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							new CallbackThread43(this).start();
							return;
						}
						LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
						downloadCondition.block(10000);
						downloadCondition.close();
						LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
						LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
						if(downloadState != DownloadState.DOWNLOAD_SEND_OK){
							switch(downloadState){
								case DOWNLOAD_TIMEOUT:
									LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
									downloadQueue.clear();
									downloading = false;
									downloadAborted = false;
									downloadIndex = 0;
									downloadIdle = true;
									downloadState = DownloadState.DOWNLOAD_END;
									new CallbackThread44(this).start();
									return;
								case DOWNLOAD_ERROR:
									LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
									downloadQueue.clear();
									downloading = false;
									downloadAborted = false;
									downloadIndex = 0;
									downloadIdle = true;
									downloadState = DownloadState.DOWNLOAD_END;
									new CallbackThread46(this).start();
									return;
								default:
									LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
									downloadQueue.clear();
									downloading = false;
									downloadAborted = false;
									downloadIndex = 0;
									downloadIdle = true;
									downloadState = DownloadState.DOWNLOAD_END;
									new CallbackThread47(this).start();
									return;
							}
						}
						// 30 ms pause between chunks after each confirmed send.
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
							LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad IOException");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							new CallbackThread48(this).start();
							return;
						}
					}
				}
				// Progress is reported only for frames actually sent, so a resumed download starts
				// reporting at rcvFrameno.
				if(!receivecrc_flag ||( i >= rcvFrameno ) ){
					this.frameIndex = i;
					this.totalFrames = download_total_file;
					new IncrementCallbackThread49(this).start();
				}
			}
			
			// i equals the frame count only if the loop ran to completion. Every early exit inside
			// the loop returns, so the else branch is reached only if that changes.
			if(i == download_total_file){
				downloadQueue.clear();
				for(int k=0;k<endFrame.length;k++){
					downloadQueue.add((byte)endFrame[k]);
				}
				downloadIndex = 0;
				for(int k=0; k<receiveBuffer.length;k++){
					receiveBuffer[k] = 0;
				}
				downloadAborted = false;
				downloadIdle = true;
				// The end-frame timeout grows with file size: a 100000-byte file gives 6000 + 4000
				// = 10000 ms. The condition wait adds 5 ms on top.
				long timeout = 6000 + (long) (0.04 * cac_uns_fileLen);
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"size="+cac_uns_fileLen+",timeout="+timeout);
				if (startExchange(downloadQueue, timeout) < 0) {
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					new CallbackThread50(this).start();
					return;
				}
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
				// The wait must outlast the exchange timeout so that a timeout result set by the
				// exchange is seen rather than a stale state.
				downloadCondition.block(timeout+5);
				downloadCondition.close();
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
				if(downloadState != DownloadState.DOWNLOAD_RECEIVE){
					switch(downloadState){
						case DOWNLOAD_TIMEOUT:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							new CallbackThread51(this).start();
							return;
						case DOWNLOAD_ERROR:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							new CallbackThread52(this).start();
							return;
						default:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							new CallbackThread53(this).start();
							return;
					}
				}
				// Only the reply 0x60 0x05 counts as success. This is the only path that also
				// calls closeResource.
				if (receiveBuffer[0] == 0x60 && receiveBuffer[1] == 0x05) {
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"Download successful");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					new CallbackThread55(this).start();
					this.closeResource();
					return;
				}else{
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					new CallbackThread54(this).start();
					return;
				}
			}else{
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"Download failed--"+i+" files downloaded");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread57(this).start();
				return;
			}
		} else {
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"Device is not open");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new CallbackThread15(this).start();
			return;
		}
	}

	/**
	 * Reads the file and downloads its bytes; a one-byte result of the read is an error code.
	 */
	private void downloadFile(String fullFilePath, CommCallback callback) {
		
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"filePath="+fullFilePath);
		this.fileType = 0;
		this.downloadCallBack = callback;
		activeCallback = callback;
		
		// Paths ending in NLP or nlp, in either all upper or all lower case, set fileType to 1.
		// Mixed case such as ".Nlp" does not match.
		if(fullFilePath.endsWith("NLP") || fullFilePath.endsWith("nlp")){
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"newLand download--0");
			this.fileType = 1;
		}
		
		byte[] buf = readFileBytes(fullFilePath);
		int length = buf.length;
		// A one-byte result is an error code and not file data. Code 1 and code 2 each report a
		// different failure, while any other code returns with no callback at all.
		if(length == 1){
			
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad FileNotFoundException");
			switch(buf[0]){
				case 1:
					new CallbackThread58(this).start();
					break;
				case 2:
					new CallbackThread59(this).start();
						break;
				default:
						break;
			}
		}else if (length < 16) {
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"fileLen<16, no surport this file");
			new CallbackThread60(this).start();
			return;
		}else{
			downloadFileData(buf,callback);
		}
	}
	
}
