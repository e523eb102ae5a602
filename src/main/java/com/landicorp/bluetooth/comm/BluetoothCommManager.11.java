package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.ConditionVariable;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.utils.Util;
import java.io.UnsupportedEncodingException;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase
{
	private BluetoothAdapter bluetoothAdapter;
	boolean opened = false;
	boolean setupSucceeded = false;

	private int fileType;

	long ackTimeout = 1000;
	
	private boolean downloadIdle = true;
	private List downloadQueue;
	ConditionVariable downloadCondition;
	byte[] receiveBuffer;
	int downloadIndex;
	boolean downloading;
	boolean downloadAborted;
	CommCallback activeCallback;
	CommCallback downloadCallBack;
	int dropCount;
	private int frameCount;
	private boolean escapeNext;
	int frameIndex;
	private byte[] endFrame;
	DownloadState downloadState;
	
	/**
	 * Downloads one file to the connected device. A file whose first 16 bytes name "LANDI-UNS" is
	 * a bundle; its directory is checked and every entry is sent in turn. Any other file is sent
	 * whole. Every exit resets the download fields to the idle state: queue empty, not
	 * downloading, index 0, state DOWNLOAD_END. Some failures report through a callback thread and
	 * some return without one.
	 */
	private void downloadFile(byte[] rawFileData, CommCallback cb)
	{
		// This is stored before the open check, so the not-open callback thread can reach the
		// caller's callback.
		downloadCallBack = cb;

		if (!opened)
		{
			LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append(" Device is not open").toString());
			
			// This is the same idle reset used on every exit path. Keep the set of fields in step
			// with the other exits, or a later download may start from stale state.
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			
			// The callback runs on its own thread, so the caller is not re-entered while inside
			// this method.
			NotOpenCallbackThread callThread = new NotOpenCallbackThread(this);
			callThread.start();
			return ;
		}
		else
		{
			activeCallback = cb;
			downloading = true;
			downloadState = DownloadState.DOWNLOAD_START;
			downloadIdle = false;
			downloadAborted = false;
			downloadIndex = 0;
			// The receive buffer is zeroed so bytes left over from an earlier exchange cannot be
			// read as part of this one.
			for (int k = 0; k < receiveBuffer.length; ++k) {
				receiveBuffer[k] = 0;
			}
			int size = rawFileData.length;
			int i=0, j=0;
			
			// The type tag is always 16 bytes. Files shorter than 16 bytes leave the tail at zero,
			// so the contains() checks below see only the real bytes.
			byte[] fileTypeByte = new byte[16];	
			
			String fileTypeString = null;
			int fileTypeInt = -1; 
			
			//uns
			byte uns_CRC16_low=0, uns_CRC16_hi=0;
			byte cac_uns_CRC16_low=0,cac_uns_CRC16_hi=0;
			int fileNum=0,fileOffSet=0,fileLen=0;
			
			byte data_CRC16_low=0, data_CRC16_hi=0;
			
			// When fileType is 0, the type is sniffed from the file header. When it is 1, the
			// fixed code 0x32 is used. Any other value gives -1, and the file goes down the plain
			// path with that code.
			if(fileType==0)
			{
				for(i=0;i<16 && i<size;i++){
					fileTypeByte[i] = rawFileData[i];
				}
				
				try {
					fileTypeString = new String(fileTypeByte,new String("UTF-8"));
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("fileTypeString=").append(fileTypeString).toString());
					
					// The order of these checks matters because contains() matches substrings. A
					// tag holding both "USER" and "PAR" is taken as USER. "LANDI-UNS" is checked
					// only after CTRL, USER and PAR.
					if((fileTypeString.contains("CTRL")))
					{
						fileTypeInt = 0;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is CTRL file").toString());
					} 
					else if(((fileTypeString.contains("USER"))))
					{
						fileTypeInt = 1;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is USER file").toString());
					}	
					else if(((fileTypeString.contains("PAR"))))
					{
						fileTypeInt = 2;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is PARA file").toString());
					}
					else if(((fileTypeString.contains("LANDI-UNS"))))
					{
						fileTypeInt = 3;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is UNS file").toString()); 
					}
					else if(((fileTypeString.contains("FONT"))))
					{
						fileTypeInt = 4;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is FONT file").toString());
					} 
					else if(((fileTypeString.contains("USCFG"))))
					{
						fileTypeInt = 5;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is USCFG file").toString());
					} 
					else if(((fileTypeString.contains("DBCFG"))))
					{
						fileTypeInt = 6;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is DBCFG file").toString());
					} 
					else if(((fileTypeString.contains("PMPT"))))
					{
						fileTypeInt = 7;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is PROMPT file").toString());
					} 
					else if(((fileTypeString.contains("BTFW"))))
					{
						fileTypeInt = 8;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is BTFW file").toString());
					}	
					else if(((fileTypeString.contains("GM"))))
					{
						fileTypeInt = 9;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is GM file").toString());
					}	
					else
					{
						// unknown type: sent to the device as is
						fileTypeInt = 51;
						// Unknown types are not rejected here. They take code 51 and are sent
						// whole on the plain path.
						LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("no surport type, set type=NO_SUPPORT, then download it to mPOS directly").toString());
					}
				}
				catch(UnsupportedEncodingException e){
					e.printStackTrace();	
					// On an encoding failure the type falls back to -1, so the file is treated as
					// plain, not as a bundle.
					fileTypeInt = -1;
					LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("download:UnsupportedEncodingException").toString());
				}
			} 
			else if(fileType==1)
			{
				fileTypeInt = 0x32;
			}
			else{
				fileTypeInt = -1;
			}
			
			/*=================================type=UNS===============================================*/
			if(fileTypeInt==3)
			{
				Crc16 CRC16check ;
				escapeNext = true;
				
				// The bundle header needs at least 20 bytes: a 16-byte tag, 2 CRC bytes at 16-17,
				// and a 2-byte file count at 18-19.
				if(size < 20)
				{
					LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("uns header too short, size=").append(size).toString());
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					
					CrcErrorCallbackThread callThread = new CrcErrorCallbackThread(this);
					callThread.start();
					return;
				}
				
				// The stored CRC is little-endian: the low byte is at 16 and the high byte at 17.
				uns_CRC16_low = rawFileData[16];
				
				uns_CRC16_hi = rawFileData[17];
				
				// The file count is read little-endian from bytes 18-19. For example, [18]=0x03
				// and [19]=0x01 give 0x0103 = 259. The masks stop sign extension of negative
				// bytes.
				fileNum = ((256*(int)rawFileData[19])&0xFF00) + (((int)rawFileData[18])&0xFF);
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("rawFileData[16]=").append(rawFileData[16]).append(",rawFileData[17]=").append(rawFileData[17]).append(",rawFileData[18]=").append(rawFileData[18]).append(",rawFileData[19]=").append(rawFileData[19]).toString()); 
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("((int)rawFileData[18])&0xff=").append(((int)rawFileData[18])&0xFF).toString());
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("fileNum=").append(fileNum).toString()); 
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("uns_CRC16_hi=").append(uns_CRC16_hi).append(",uns_CRC16_low=").append(uns_CRC16_low).toString());
				
				// The CRC covers everything from byte 18 to the end. It skips the 16-byte tag and
				// the stored CRC itself.
				byte[] calFileData = new byte[size-18];
				for(i=18;i<size;i++) 
				{
					calFileData[i-18] = rawFileData[i];
				}
				
				CRC16check = new Crc16();
				
				short cA = CRC16check.calculate(calFileData);
				// The 16-bit result is split into bytes. For example, cA=0x1234 gives low=0x34 and
				// hi=0x12, which are compared with bytes 16 and 17.
				cac_uns_CRC16_low = (byte)(cA&0xFF);
				cac_uns_CRC16_hi = (byte)((cA>>8)&0xFF);
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("cac_uns_CRC16_hi=").append((int)cac_uns_CRC16_hi&0xFF).append(",cac_uns_CRC16_low=").append((int)cac_uns_CRC16_low&0xFF).append(",cac_uns_CRC16=").append((int)cA&0xFFFF).toString());  
				
				if( !((cac_uns_CRC16_low==uns_CRC16_low))||!((cac_uns_CRC16_hi==uns_CRC16_hi)))
				{
					LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("uns CRC wrong").toString());
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					
					CrcErrorCallbackThread callThread = new CrcErrorCallbackThread(this);
					callThread.start();
					return;
				}
				 
				// This first pass only validates the directory and counts frames. Nothing is sent
				// until the whole directory has passed, so a bad entry aborts before the device is
				// contacted.
				int k=0;
				frameCount = 0;
				// dropCount collects the expected frame total across all entries. frameCount
				// starts at 0 and grows as files are actually sent.
				dropCount = 0;
				// directory entries are 32 bytes each: little-endian offset at 128, length at 132
				for(k=0;k<fileNum;k++) 
				{
					// An entry must have its 8 bytes of offset and length inside the file. For k=1
					// those bytes are 160..167, so size must be at least 168.
					if(16+112+k*32+8 > size)
					{
						LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",uns directory entry out of range").toString());
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						UnsupportedEntryCallbackThread callThread = new UnsupportedEntryCallbackThread(this);
						callThread.start();
						return;
					}
					// The offset and length are 32-bit little-endian. With byte 131 at 0x80 the
					// offset turns negative, which the range check below rejects.
					fileOffSet = ((256*256*256*(int)rawFileData[16+115+k*32])&0xFF000000) + ((256*256*(int)rawFileData[16+114+k*32])&0x00FF0000) + ((256*(int)rawFileData[16+113+k*32])&0x0000FF00) +(((int)rawFileData[16+112+k*32])&0x000000FF);
					fileLen = ((256*256*256*(int)rawFileData[16+115+4+k*32])&0xFF000000) + ((256*256*(int)rawFileData[16+114+4+k*32])&0x00FF0000) + ((256*(int)rawFileData[16+113+4+k*32])&0x0000FF00) +(((int)rawFileData[16+112+4+k*32])&0x000000FF);
					// An entry needs at least 16 bytes because its type tag is read from its first
					// 16 bytes. Comparing with size - fileLen, rather than fileOffSet + fileLen,
					// avoids int overflow on large values.
					if(fileOffSet < 0 || fileLen < 16 || fileOffSet > size - fileLen)
					{
						LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",uns entry out of range, fileOffSet=").append(fileOffSet).append(",fileLen=").append(fileLen).toString());
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						UnsupportedEntryCallbackThread callThread = new UnsupportedEntryCallbackThread(this);
						callThread.start();
						return;
					}
					
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",fileOffSet=").append(fileOffSet).append(",fileLen=").append(fileLen).toString());  
					
					for(i=0;i<16;i++)
					{
						fileTypeByte[i] = rawFileData[i+fileOffSet];
					}
					
					try {
						fileTypeString = new String(fileTypeByte,new String("UTF-8"));
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",fileTypeString=").append(fileTypeString).toString());
						
						if((fileTypeString.contains("CTRL")))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is CTRL file").toString());
						} 
						else if(((fileTypeString.contains("USER"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is USER file").toString());
						}	
						else if(((fileTypeString.contains("PAR"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is PARA file").toString());

							// PAR entries count at most 8192 bytes, the same cap applied when they
							// are sent.
							if(fileLen>8192)
							{
								LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",PARA file--fileLen=").append(fileLen).append(",set it to 8192").toString());
								fileLen=8192;
							}
							else
							{
								LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",PARA file--fileLen=").append(fileLen).toString());
							}
						}
						else if(((fileTypeString.contains("FONT"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is FONT file").toString());
						} 
						else if(((fileTypeString.contains("USCFG"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is USCFG file").toString());
						} 
						else if(((fileTypeString.contains("DBCFG"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is DBCFG file").toString());
						} 
						else if(((fileTypeString.contains("PMPT"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is PROMPT file").toString());
						} 
						else if(((fileTypeString.contains("BTFW"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is BTFW file").toString());
						}	
						else if(((fileTypeString.contains("GM"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is GM file").toString());
						}	
						else
						{
							// An entry with an unknown tag aborts the whole bundle, unlike a plain
							// file, which is sent as type 51.
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",no surport type--0").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							UnsupportedEntryCallbackThread callThread = new UnsupportedEntryCallbackThread(this);
							callThread.start();
							return;
						}
					}
					catch(UnsupportedEncodingException e){
						e.printStackTrace();	
						LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=0,UnsupportedEncodingException--11").toString());
					}
					
					// Frames hold 4096 bytes, rounded up. For example, 10000 bytes gives
					// (10000+4095)/4096 = 3 frames.
					int singleFileTotalFrame = (fileLen + 4096 -1)/4096;
					dropCount += singleFileTotalFrame;
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",fileLen=").append(fileLen).append(",singleFileTotalFrame=").append(singleFileTotalFrame).toString()); 			
				}   
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("AllFileTotalFrame=").append(dropCount).toString()); 	
				
				downloadQueue.clear();
				// The CRC command frame is 0x70 followed by the CRC high byte, then the low byte.
				// This is the reverse of the order the bytes are stored in the bundle.
				downloadQueue.add(Byte.valueOf((byte)0x70));
				downloadQueue.add(Byte.valueOf(uns_CRC16_hi));
				downloadQueue.add(Byte.valueOf(uns_CRC16_low));
				
				// These flags stay set during the exchange. They are cleared only by the idle
				// reset.
				downloadAborted = true;
				downloadIdle = false;
				
				int sentBytes = startExchange(downloadQueue, 1000);
				if (sentBytes < 0)
				{
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("downloadSendData failed").toString()); 	
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					UnsSendFailedCallbackThread callThread64 = new UnsSendFailedCallbackThread(this);
					callThread64.start();
					return ;
				}
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition block").toString());
				// This waits up to 10 seconds. Only a state of DOWNLOAD_SEND_OK afterwards lets
				// the download go on. close() re-arms the condition so the next block() waits
				// again.
				downloadCondition.block(10000);
				downloadCondition.close();
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition close").toString()); 	
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownloadState=").append(downloadState).toString());
				if(downloadState!=DownloadState.DOWNLOAD_SEND_OK)
				{
					switch(downloadState)
					{
						// Timeout and error return without starting a callback thread.
						case DOWNLOAD_TIMEOUT:
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_TIMEOUT").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							
							return ;	
						case DOWNLOAD_ERROR:
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_ERROR").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		
							return ;	
						default:
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("default--DOWNLOAD_ERROR").toString());		 		  
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		  
							return ;
					}
				}
				
				// Offsets and lengths are decoded again here. The first pass already checked them,
				// so the copies below stay in bounds. PAR capping from the first pass does not
				// carry over, because fileLen is reread.
				for(i=0;i<fileNum;i++) 
				{
					fileOffSet = ((256*256*256*(int)rawFileData[16+115+i*32])&0xFF000000) + ((256*256*(int)rawFileData[16+114+i*32])&0x00FF0000) + ((256*(int)rawFileData[16+113+i*32])&0x0000FF00) +(((int)rawFileData[16+112+i*32])&0x000000FF);
					fileLen = ((256*256*256*(int)rawFileData[16+115+4+i*32])&0xFF000000) + ((256*256*(int)rawFileData[16+114+4+i*32])&0x00FF0000) + ((256*(int)rawFileData[16+113+4+i*32])&0x0000FF00) +(((int)rawFileData[16+112+4+i*32])&0x000000FF);
					
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",fileOffSet=").append(fileOffSet).append(",fileLen=").append(fileLen).toString());		
					
					// The whole entry is copied first. The 8192 cap for PAR is applied later,
					// after the type is known.
					byte[] fileData = new byte[fileLen];
					
					for(j=fileOffSet;j<fileOffSet+fileLen;j++) 
					{
						fileData[j-fileOffSet] = rawFileData[j];			
					}
					
					for(j=0;j<16;j++)
					{
						fileTypeByte[j] = fileData[j];
					}
					
					int type=-1;
					try {
						fileTypeString = new String(fileTypeByte,new String("UTF-8"));
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",fileTypeString=").append(fileTypeString).toString());
						
						if((fileTypeString.contains("CTRL")))
						{
							type = 0;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is CTRL file").toString());
						} 
						else if(((fileTypeString.contains("USER"))))
						{
							type = 1;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is USER file").toString());
						}	
						else if(((fileTypeString.contains("PAR"))))
						{
							type = 2;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is PARA file").toString());

							// Only the first 8192 bytes of a PAR entry are sent. The copy into
							// data below is trimmed to that length.
							if(fileLen>8192)
							{
								LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",PARA file--fileLen=").append(fileLen).append(",set it to 8192").toString());
								fileLen=8192;
							}
							else
							{
								LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",PARA file--fileLen=").append(fileLen).toString());
							}
						}
						else if(((fileTypeString.contains("FONT"))))
						{
							type = 4;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is FONT file").toString());
						} 
						else if(((fileTypeString.contains("USCFG"))))
						{
							type = 5;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is USCFG file").toString());
						} 
						else if(((fileTypeString.contains("DBCFG"))))
						{
							type = 6;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is DBCFG file").toString());
						} 
						else if(((fileTypeString.contains("PMPT"))))
						{
							type = 7;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is PROMPT file").toString());
						} 
						else if(((fileTypeString.contains("BTFW"))))
						{
							type = 8;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is BTFW file").toString());
						}	
						else if(((fileTypeString.contains("GM"))))
						{
							type = 9;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is GM file").toString());
						}	
						else
						{
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",no surport type--0").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							UnsupportedFileCallbackThread callThread65 = new UnsupportedFileCallbackThread(this);
							callThread65.start();
							return;
						}
					}
					catch(UnsupportedEncodingException e){
						e.printStackTrace();	
						// On an encoding failure the entry is still sent, with type -1.
						type = -1;
						LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",UnsupportedEncodingException--11").toString());
					}
					
					byte[] data;
					if(type==2)
					{
						data = new byte[fileLen];
						for(j=0;j<fileLen;j++)
						{
							data[j] = fileData[j];
						}
						if(downloadData(data, type, fileLen) != 0)
						{
							// A nonzero result stops the loop with i below fileNum. The end frame
							// is then skipped, and the failure path reports how many files were
							// sent.
							break;
						}
					}
					else
					{
						if(downloadData(fileData, type, fileLen) != 0)
						{
							break;
						}
					}
					
					// frameCount counts frames actually sent, with the same 4096-byte rounding
					// used for dropCount.
					frameCount += (fileLen + 4096 -1)/4096;
				}
			}
			/*=======================else=if(type==UNS)===============================*/
			else
			{
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append(" not uns file").toString());
				
				Crc16 CRC16check = new Crc16();   
				
				// For a plain file the CRC covers the entire input, tag bytes included. No CRC is
				// stored in the file.
				short cA = CRC16check.calculate(rawFileData);
				data_CRC16_low = (byte)(cA&0xFF);
				data_CRC16_hi = (byte)((cA>>8)&0xFF);
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("0x70+crc-- data_CRC16 = ").append((int)cA&0xFFFF).append(",data_CRC16_hi=").append((int)data_CRC16_hi&0xFF).append(",data_CRC16_low=").append((int)data_CRC16_low&0xFF).toString()); 	
				
				downloadQueue.clear();
				downloadQueue.add(Byte.valueOf((byte)0x70));
				downloadQueue.add(Byte.valueOf(data_CRC16_hi));
				downloadQueue.add(Byte.valueOf(data_CRC16_low));
				downloadAborted = true;
				downloadIdle = false;
				
				int sentBytes = startExchange(downloadQueue, 1000);
				if (sentBytes < 0)
				{
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("downloadSendData failed-").toString()); 	
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					CrcSendFailedCallbackThread callThread66 = new CrcSendFailedCallbackThread(this);
					callThread66.start();
					return ;	
				}
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition block").toString());
				downloadCondition.block(10000);
				downloadCondition.close();
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition close").toString()); 	
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownloadState=").append(downloadState).toString());
				if(downloadState!=DownloadState.DOWNLOAD_SEND_OK) 
				{
					switch(downloadState) 
					{
						case DOWNLOAD_TIMEOUT: {
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_TIMEOUT").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							
							return ;
						}	
						case DOWNLOAD_ERROR: {
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_ERROR").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		
							return ;	
						}		 		
						default: {
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("default--DOWNLOAD_ERROR").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		  
							return ;
						}
					}
				}

				// A plain file clears escapeNext, while a bundle sets it before its header checks.
				frameCount = 0;
				escapeNext = false;
				// a plain file is downloaded as a single file
				fileNum = 1;
				
				if(fileTypeInt==2) 
				{
					// PAR files over 8192 bytes are cut to their first 8192 bytes. For example,
					// 9000 bytes becomes 8192, which is 2 frames. The CRC already sent still
					// covers the full file.
					if(size>8192) 
					{
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("PARA file--size=").append(size).append(",set it to 8192").toString());
						size=8192;
					}
					else
					{
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("PARA file--fileLen=").append(size).toString());
					}
					
					dropCount = (size + 4096 -1)/4096;
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("AllFileTotalFrame=").append(dropCount).toString()); 	
					
					byte[] data = new byte[size];
					for(i=0;i<size;i++)
					{
						data[i] = rawFileData[i];
						
					}
					// This is a single-pass loop. On success i ends at 1, and on failure break
					// leaves it at 0.
					for(i=0;i<1;i++) 
					{
						if(downloadData(data, fileTypeInt, size) != 0)
						{
							break;	
						}
					}
				}
				else
				{
					dropCount = (size + 4096 -1)/4096;
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("AllFileTotalFrame=").append(dropCount).toString()); 	
					
					for(i=0;i<1;i++)
					{
						if(downloadData(rawFileData, fileTypeInt, size) != 0)
						{
							break;	
						}
					}
				}
			}

			LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("fileNum=").append(fileNum).append(",i=").append(i).toString());
			// Every file sent means i equals fileNum. Only then is the end frame sent and success
			// reported.
			if(i==fileNum) 
			{
				downloadQueue.clear();
				// The end frame is queued byte by byte from endFrame, which must already be set.
				for(j=0;j<endFrame.length;j++){
					downloadQueue.add(Byte.valueOf(endFrame[j]));
				}
				downloadAborted = true;
				downloadIdle = false;
				
				int sentBytes = startExchange(downloadQueue, 1000);
				if (sentBytes < 0)
				{
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("downloadSendData failed").toString()); 	
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					EndSendFailedCallbackThread callThread68 = new EndSendFailedCallbackThread(this);
					callThread68.start();
					return;
				}
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition block").toString());
				downloadCondition.block(10000);
				downloadCondition.close();
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition close").toString()); 	
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownloadState=").append(downloadState).toString());
				if(downloadState!=DownloadState.DOWNLOAD_SEND_OK) 
				{
					switch(downloadState) 
					{
						case DOWNLOAD_TIMEOUT:
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_TIMEOUT").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							
							return ;	
						case DOWNLOAD_ERROR: {
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_ERROR").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		
							return ;	
						}		 		
						default: {
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("default--DOWNLOAD_ERROR").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		  
							return ;
						}
					}
				}
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("Download successful").toString());
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				DownloadSuccessCallbackThread callThread69 = new DownloadSuccessCallbackThread(this);
				callThread69.start();
				// Resources are released only after a fully acknowledged download. Failure paths
				// leave them open.
				closeResource();
			} 
			else 
			{
				// This is a partial download. No end frame is sent and no callback thread is
				// started, so the caller is not notified from here.
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("Download failed--").append(i).append(" files downloaded").toString());
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				return ;
			}
			
			return;
		}
	}
	
}
