package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.ConditionVariable;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.utils.Util;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase{
	static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter bluetoothAdapter;
	boolean setupSucceeded = false;
	private boolean downloadIdle = true;
	private int fileType;
	private List downloadQueue;
	ConditionVariable downloadCondition;
	byte[] receiveBuffer;
	int downloadIndex;
	boolean downloading;
	boolean downloadAborted;
	CommCallback activeCallback;
	CommCallback downloadCallBack;
	private int frameCount;
	private boolean escapeNext;
	int progressFrameNo;
	int progressTotalFrame;
	DownloadState downloadState;

	/**
	 * 下载配置文件 
	 * @param filePath 文件名（含路径）
	 * @param callBack 回调提示信息
	 * @param hardCfg 硬件配置
	 */
	private void downloadFile(String filePath, CommCallback callBack,String hardCfg){
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"filePath="+filePath+",hardcfg="+hardCfg);
		fileType = 0;
		downloadCallBack = callBack;
		activeCallback = callBack;
		// Only the exact suffixes "NLP" and "nlp" set fileType to 1. A mixed-case suffix keeps 0.
		if(filePath.endsWith("NLP")||filePath.endsWith("nlp")){
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"newLand download--0");
			fileType = 1;
		}
		int ret = 0;
		// readFileBytes signals failure with a one-byte array: 1 means the file could not be
		// opened, 2 means it could not be sized, read fully or closed. A real one-byte file
		// therefore takes this branch as well.
		byte[] sendData = readFileBytes(filePath);
		
		ret = sendData.length;
		// Any length of 1 is treated as an error code. A value other than 1 or 2 falls to default,
		// and no callback is made.
		if(ret == 1){ //出现异常
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad FileNotFoundException");
		switch (sendData[0]) {
		case 1:
			// Failure callbacks run on a fresh thread after a 50 ms sleep, so the caller returns
			// from downloadFile before onFailed fires.
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
					activeCallback.onFailed(EBpResultType.NOT_FIND_FILE);	
				}
			}.start();
			break;
		case 2:
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
					activeCallback.onFailed(EBpResultType.FILE_ERROR);	
				}
			}.start();
			break;
		default:
			break;
		}
	    }
		else if(ret<16){
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"fileLen<16, no surport this file");
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
					activeCallback.onFailed(EBpResultType.UP_DATE_NO_SURPORT_FILE);
				}
			}.start();
		}
		else {
			byte[] ret2Byte=buildConfigFile(sendData,hardCfg);		
			// A single byte equal to 1 from buildConfigFile means no entry matched hardCfg. Any
			// other result is sent as the payload.
			if(ret2Byte.length==1&&ret2Byte[0]==1){
				LogUtil2.error("BluetoothCommManager",  Util.getMethodLine()+"NOT_FIND_MATCH_FILE");
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
						activeCallback.onFailed(EBpResultType.NOT_FIND_MATCH_FILE);
					}
				}.start();
			}else{
			downloadBytes(ret2Byte, callBack);
			}			
		}
	}
	/**
	 * 下载文件的提示信息返回值
	 */
	private int downloadData(byte[] mCmdData, int type, int dataLen){
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"begin,type="+type);
	    int ret = -1;
	    byte[] sendBuffer = new byte[20];
	    int sendLeft = dataLen;
	    int i=0,j=0,crc_result=0,totalFrame = 0,sendLen = 0,frameNo = 0;
	    byte rcv_CRC16_hi=0,rcv_CRC16_low=0,data_CRC16_hi=0,data_CRC16_low=0;
	    downloadState = DownloadState.DOWNLOAD_START;
	    downloadIdle=false;
		downloadAborted = false;
		downloadIndex = 0;
		// Clears stale bytes so that the checks of receiveBuffer[0] below only see this exchange's
		// reply.
		for(i=0;i<receiveBuffer.length;i++) receiveBuffer[i]=0;
		downloadQueue.clear();
		// The first command is 'P' followed by one letter for the type. Types 50 and 51 both map
		// to 'N'. Type 3 and any other value are rejected.
		downloadQueue.add((byte) 'P');	
		if(type == 0){
			downloadQueue.add((byte) 'C');
		}else if(type == 1){
			downloadQueue.add((byte) 'U');
		}else if(type == 2){
			downloadQueue.add((byte) 'P');
		}else if(type == 4){
			downloadQueue.add((byte) 'D');
		}else if(type == 5){
			downloadQueue.add((byte) 'G');
		}else if(type == 6){
			downloadQueue.add((byte) 'H');
		}else if(type == 7){
			downloadQueue.add((byte) 'O');
		}else if(type == 8){
			downloadQueue.add((byte) 'Q');
		}else if(type == 9){
			downloadQueue.add((byte) 'I');
		}else if(type ==50){
			downloadQueue.add((byte) 'N');
		}else if(type ==51){
			downloadQueue.add((byte) 'N');
		}else{
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"no surport type");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
					activeCallback.onFailed(EBpResultType.NO_SURPORT_TYPE);
				}
			}.start();
			// ret is still -1 here.
			return ret;
		}
		downloadIdle=true;
		ret = startExchange(downloadQueue, 5000);
		if(ret < 0){
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
	                activeCallback.onFailed(EBpResultType.DATA_SEND_FAILED);
				}
			}.start();
			return -1;
		}else{
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
			// block returns either when it is opened or after 10 s. close then re-arms it for the
			// next wait, so each exchange must reopen it.
			downloadCondition.block(10000);
			downloadCondition.close();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
			switch (downloadState) {
			case DOWNLOAD_RECEIVE:
				break;
			case DOWNLOAD_TIMEOUT:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
		                activeCallback.onFailed(EBpResultType.DOWNLOAD_TIMEOUT);
					}
				}.start();
				return -1;
			case DOWNLOAD_ERROR:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
		                activeCallback.onFailed(EBpResultType.DOWNLOAD_ERROR);
					}
				}.start();
				return -1;
			default:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
		                activeCallback.onFailed(EBpResultType.DOWNLOAD_ERROR);
					}
				}.start();
				return -1;
			}
		}
		// A handshake reply is 0x50, then the device's CRC high and low bytes, then a big-endian
		// frame number.
		int tmprcv = receiveBuffer[0];
		if(tmprcv != 0x50){
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"hand shake failed,tmprcv!=0x50");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
	                activeCallback.onFailed(EBpResultType.HAND_SHAKE_FAILED);
				}
			}.start();
			return -1;
		}
		rcv_CRC16_hi = receiveBuffer[1];
		rcv_CRC16_low = receiveBuffer[2];
		// Example: bytes 0x01 0x02 give 258. 0xFFFF is read as "nothing received yet" and maps to
		// frame 0.
		frameNo =(receiveBuffer[3]*256 & 0xFF00)+(receiveBuffer[4] &0xFF);
		if(frameNo==0xffff) frameNo=0;
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()
				+"rcv_CRC16_hi = "+rcv_CRC16_hi+",rcv_CRC16_low="+rcv_CRC16_low
				+",rcvFrameno="+frameNo);
		j = 0;
	    downloadQueue.clear();
	    // The second message is 0x06, then the data CRC in two bytes, then dataLen as four
	    // big-endian bytes, 7 bytes in all.
	    sendBuffer[j++] = 0x06;
	    Crc16 crc16 = new Crc16();
		short crc16Result = crc16.calculate(mCmdData);
		byte crclow;
		byte crchi;
		crclow = (byte) (crc16Result & 0xFF);
		crchi = (byte) ((crc16Result >> 8) & 0xFF);	    
		data_CRC16_hi = crchi;
		data_CRC16_low= crclow;
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()
				+"data_CRC16 = "+(crc16Result&0xFFFF)+",data_CRC16_hi="+(data_CRC16_hi&0xFF)+",data_CRC16_low="+(data_CRC16_low&0xFF));
		// crc_result is 0 only when the device's CRC matches this data's CRC. Any mismatch forces
		// every frame to be resent.
		if(data_CRC16_hi==rcv_CRC16_hi && data_CRC16_low==rcv_CRC16_low) crc_result = 0;
		else crc_result = 1;	
	    
	    sendBuffer[j++] = data_CRC16_hi;
	    sendBuffer[j++] = data_CRC16_low;
	    // Example: dataLen 5000 gives (5000+4095)/4096 = 2 frames.
	    totalFrame = (dataLen + 4096 -1)/4096;		//按4K分帧，向上取整
	    LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"size = "+dataLen+",totalframe="+totalFrame+",rcvFrameno="+frameNo);
		sendBuffer[j++] = (byte)((dataLen >> 24) & 0xFF);
		sendBuffer[j++] = (byte)((dataLen >> 16) & 0xFF);
		sendBuffer[j++] = (byte)((dataLen >> 8) & 0xFF);
		sendBuffer[j++] = (byte)(dataLen & 0xFF);
	    
	    for(i=0;i<j;i++){
		    downloadQueue.add(sendBuffer[i]);
	    }
		downloadIdle=true;
		ret = startExchange(downloadQueue, 5000);
		if(ret < 0){
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
	                activeCallback.onFailed(EBpResultType.DATA_SEND_FAILED);
				}
			}.start();
			return -1;
		}else{
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
			downloadCondition.block(10000);
			downloadCondition.close();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
			switch (downloadState) {
			case DOWNLOAD_RECEIVE:
				break;
			case DOWNLOAD_TIMEOUT:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
		                activeCallback.onFailed(EBpResultType.DOWNLOAD_TIMEOUT);
					}
				}.start();
				return -1;
			case DOWNLOAD_ERROR:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
		                activeCallback.onFailed(EBpResultType.DOWNLOAD_ERROR);
					}
				}.start();
				return -1;
			default:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
	                    activeCallback.onFailed(EBpResultType.DOWNLOAD_ERROR);
					}
				}.start();
				return -1;
			}
		}
		tmprcv = receiveBuffer[0];
		// The device must echo 0x06 to accept the header before data frames are sent.
		if(tmprcv != 0x06){
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"hand shake failed,tmprcv!=0x06");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
	                activeCallback.onFailed(EBpResultType.HAND_SHAKE_FAILED);
				}
			}.start();
			return -1;
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad IOException");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
	                activeCallback.onFailed(EBpResultType.DOWNLOAD_READ_FILE_FAILED);
				}
			}.start();
			return -1;
		}
		byte[] tmpsdata = new byte[1024];
	    // Each packet is a 4-byte header plus at most 1024 data bytes. The header holds the frame
	    // number as two bytes, a last-packet flag and a zero byte.
	    byte[] sdata = new byte[1028];
		int sentTotal = 0;
		sendLeft = dataLen;
		for(i = 0;i < totalFrame;i++){														
		    LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"totalFrame="+totalFrame+",rcvFrameno="+frameNo+",i="+i);
			// Each 4096-byte frame goes out as up to four 1024-byte packets. sentTotal advances
			// even for frames that are skipped on resume, so offsets into mCmdData stay correct.
			for(int offset = 0;offset < 4096;offset += 1024){
				downloadAborted = true;
				sendLen = (sendLeft > 1024) ? 1024 : sendLeft;
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"h=0,sendLen="+sentTotal+",sendLeft="+sendLeft);
				for(j=0;j<sendLen;j++){
					tmpsdata[j] = mCmdData[j+sentTotal];
				}
				sentTotal += j;
				sendLeft = dataLen - sentTotal;
				// 校验不一致时全部重发，否则从设备已收到的帧号续传
				if((crc_result != 0 || i >= frameNo) && j > 0){
					sdata[0] = (byte) (i/256);      //帧号 
					sdata[1] = (byte) (i%256);      
					// Flag 0 means more packets follow in this frame. Flag 1 marks the frame's
					// fourth packet, a short packet, or the final data. Example: with dataLen
					// 5000, frame 1 sends one 904-byte packet with flag 1.
					if(offset != 3072 && j >= 1024 && sendLeft > 0){
						sdata[2] = 0x00;
					}else{
						sdata[2] = 0x01;
					}
					sdata[3] = 0;
					System.arraycopy(tmpsdata, 0, sdata, 4, j);
					
				    downloadQueue.clear();
				    for(int k=0;k<j+4;k++){
				    	downloadQueue.add(sdata[k]);
					}
				    downloadIdle = false;
				    ret = startExchange(downloadQueue, 1000);
					if(ret < 0){
						LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
								Util.sleep(50);
				                activeCallback.onFailed(EBpResultType.DATA_SEND_FAILED);
							}
						}.start();
						return -1;
					}
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
					downloadCondition.block(10000);
					downloadCondition.close();
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
					// Data packets expect DOWNLOAD_SEND_OK, not DOWNLOAD_RECEIVE. These failure
					// paths return without calling onFailed.
					switch (downloadState) {
					case DOWNLOAD_SEND_OK:
						break;
					case DOWNLOAD_TIMEOUT:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						return -1;
					case DOWNLOAD_ERROR:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						return -1;
					default:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						return -1;
					}
				}
			}
			// Progress is reported only for frames actually sent. The total comes from frameCount
			// when escapeNext is set, otherwise from totalFrame.
			if(crc_result != 0 || i >= frameNo){
			if(escapeNext){
				// The fields are copied before the thread starts because the thread reads them
				// later. A later frame may overwrite them before an earlier callback runs.
				progressFrameNo = i;
				progressTotalFrame = frameCount;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
						activeCallback.onProgress(progressTotalFrame, progressFrameNo);
					}
				}.start();
			}else{
				progressFrameNo = i;
				progressTotalFrame = totalFrame;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
						activeCallback.onProgress(progressTotalFrame, progressFrameNo);
					}
				}.start();
			}
			}
		}
		// The loop completes only when every frame has passed, so i equals totalFrame here on
		// every path that reaches this line.
		return i == totalFrame ? 0 : -1;
	}
	
	/**
	 * 取消或暂停下载文件
	 * @return
	 */
	private int suspendDownload(){
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"download suspend");
	    byte[] sendBuffer = new byte[20];
	    sendBuffer[0] = (byte) 0xFF;
	    sendBuffer[1] = (byte) 0xFF;
	    sendBuffer[2] = (byte) 0xFF;
	    sendBuffer[3] = (byte) 0xFF;
	    sendBuffer[4] = (byte) 'S';
	    downloadQueue.clear();
	    for(int i=0;i<5;i++) downloadQueue.add(sendBuffer[i]);

	    downloadIndex = 0;	
	    for(int i=0;i<receiveBuffer.length;i++) receiveBuffer[i]=0;	
		downloadAborted = false;
	    downloadIdle = true;
	    int ret = 0;
	    ret = startExchange(downloadQueue, 10000);
			if(ret < 0){
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				return -1;
			}else{
			    LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
				downloadCondition.block(10000);
				downloadCondition.close();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
				switch (downloadState) {
				case DOWNLOAD_RECEIVE:
					break;
				case DOWNLOAD_TIMEOUT:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					return -1;
				case DOWNLOAD_ERROR:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					return -1;
				default:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					return -1;
				}
			}
	    // The reply check runs only after the state was DOWNLOAD_RECEIVE. A mismatch returns -1
	    // without resetting the state fields.
	    if(receiveBuffer[0] != (byte) 0x06 || receiveBuffer[1] != (byte) 'S'){
		LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
	    	return -1;
	    }
	    return 0;

	}
	
	/**
	 * 读取文件内容
	 * @param downloadFile 要下载的文件名
	 * @return byte[]
	 */
	private  byte[] readFileBytes(String downloadFile){
		FileInputStream st = null;
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"filePath="+downloadFile);
		try {
			st = new FileInputStream(downloadFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad FileNotFoundException--1");
			return new byte[]{1}; //找不到文件
		}
		int filesize;
		try {
			// available() is used as the file size. The single read below must fill the buffer, or
			// the file is reported as an error.
			filesize = st.available();
		} catch (IOException e1) {
			e1.printStackTrace();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad IOException--1");
			try {
				st.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new byte[]{2}; //文件错误
		}
		byte[] sendData = new byte[filesize];
		try {
			int readLen = st.read(sendData);
			// A short read is treated as an error rather than retried.
			if(readLen != filesize){
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"file size!=readLen,size="+filesize+",readLen="+readLen);
				try {
					st.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return new byte[]{2}; //文件错误
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"is.read failed--IOException--");
			try {
				st.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new  byte[]{2};
		}
		try {
			st.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"is.close() failed--IOException--");
			return new  byte[]{2};
		}
		return sendData;
	}
	
}
