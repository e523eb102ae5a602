package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;

import com.landicorp.protocol.BluetoothDownloader;
import com.landicorp.protocol.DownloadLog;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

/**
 * Title:         蓝牙管理器 <br>
 * Description:   用于通过蓝牙操作设备<br>
 *               利用android提供的BluetoothAdapter进行了操作<br>
 */
public class BluetoothCommManager2 extends CommunicationManagerBase {




    BluetoothAdapter defaultAdapter;
    Lock openLock = null;
    private boolean opened = false;
    private boolean closing = false;
    ConditionVariable openCondition = null;
    ConditionVariable closeCondition = null;
    int currentFrameNumber = 0;


    boolean userBreak;

    /**下载数据包相关数据对象定义*/
    boolean downloading;
    BluetoothDownloader downloader;
    CommCallback downloadCallback;


    BluetoothSocket bluetoothSocket;


    static Handler connectHandler = null;

    static short defaultParamFirst = -1;


    static short defaultParamSecond = -1;


    static short defaultParamThird = -1;

    private short frameLength;





    @Override
    public void newDownload(String firmwareName, CommCallback cb){}



    /**基于连接的下载数据包的方法<br>
     * <br>
     * @param firmwareName 下载的文件<br>
     * @param cb  回调接口对象<br>
     * @param dcf   配置文件路径<br>
     */
    @Override
    public void downLoad(String firmwareName, CommCallback cb,String dcf){
        this.downloadCallback = cb;


        // Rejection is reported on a new thread so the callback never runs inside the caller's
        // stack. This overload uses codes 4 and 5, while the other downLoad uses 1 and 2.
        if(!opened)
        {
            LogUtil2.error("BluetoothCommManager_noAck","downLoad-1-: Device is not open");
            Thread t = new Thread()
            {

                @Override
                public void run()
                {
                    if(downloadCallback!=null)
                        downloadCallback.dowloadResult(-1,4);
                }

            };
            t.start();
            return;
        }

        // downloading is a plain field with no lock, so this guard does not stop two threads that
        // call at the same time.
        if(downloading)
        {
            LogUtil2.error("BluetoothCommManager_noAck","downLoad-2-: is downloading state,you cann't download again");
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    if(downloadCallback!=null)
                        downloadCallback.dowloadResult(-1,5);
                }
            };
            t.start();
            return;
        }

        downloading = true;

        // The downloader writes over the already-open socket. It runs synchronously, so downLoad
        // blocks until the transfer ends.
        downloader = new BluetoothDownloader(bluetoothSocket,firmwareName);

        int ret = downloader.downloadFileWithConfig(firmwareName, cb,dcf);
        if(ret!=0)
        {
            DownloadLog.error("BluetoothCommManager_noAck","landi_download.downLoad failed,ret="+ret);
            switch(ret)
            {
                case  -1:
                    LogUtil2.warn("BluetoothCommManager_noAck","unsurpported file error");
                    break;
                case -2:
                    LogUtil2.warn("BluetoothCommManager_noAck","handshark error");
                    break;
                case -3:
                    LogUtil2.warn("BluetoothCommManager_noAck","file path error");
                    break;
                case -4:
                    LogUtil2.warn("BluetoothCommManager_noAck","Failed to operate the file");
                    break;
                case -5:
                    LogUtil2.warn("BluetoothCommManager_noAck","file transmit error");
                    break;
                case -7:
                    LogUtil2.warn("BluetoothCommManager_noAck","it is downloading currently, it can not download now.");
                    break;
                case -8:
                    LogUtil2.warn("BluetoothCommManager_noAck","unknown error");
                    break;
                default:
                    LogUtil2.warn("BluetoothCommManager_noAck","unknown error");
                    break;
            }
        }else
        {
            LogUtil2.warn("BluetoothCommManager_noAck","tmsSend successful");
        }
        // After any outcome, success or failure, the connection is closed without waiting for the
        // ACL disconnect broadcast. Callers must reopen the device before further use.
        setCloseNoWaitAclDisconnectBroadcast(true);
        closeResource();
        // endDownload runs after closeResource, and the download flag is cleared last.
        downloader.endDownload();
        downloading = false;
        downloader = null;
    }



    @Override
    public void cancelDownload(){}


    @Override
    public void downLoad(String firmwareName, CommCallback cb){
        this.downloadCallback = cb;


        if(!opened)
        {
            LogUtil2.error("BluetoothCommManager_noAck","downLoad-1-: Device is not open");
            Thread t = new Thread()
            {

                @Override
                public void run()
                {
                    if(downloadCallback!=null)
                        downloadCallback.dowloadResult(-1,1);
                }

            };
            t.start();
            return;
        }

        if(downloading)
        {
            LogUtil2.error("BluetoothCommManager_noAck","downLoad-2-: is downloading state,you cann't download again");
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    if(downloadCallback!=null)
                        downloadCallback.dowloadResult(-1,2);
                }
            };
            t.start();
            return;
        }
        downloading = true;


        downloader = new BluetoothDownloader(bluetoothSocket,firmwareName);

        // Same flow as the overload that takes a config path, but without a dcf file.
        int ret = downloader.downloadFile(firmwareName, cb);
        if(ret!=0)
        {
            DownloadLog.error("BluetoothCommManager_noAck","landi_download.downLoad failed,ret="+ret);
            switch(ret)
            {
                case  -1:
                    LogUtil2.warn("BluetoothCommManager_noAck","unsurpported file error");
                    break;
                case -2:
                    LogUtil2.warn("BluetoothCommManager_noAck","handshark error");
                    break;
                case -3:
                    LogUtil2.warn("BluetoothCommManager_noAck","file path " +
                            "error");
                    break;
                case -4:
                    LogUtil2.warn("BluetoothCommManager_noAck","Failed to operate the file");
                    break;
                case -5:
                    LogUtil2.warn("BluetoothCommManager_noAck","file transmit error");
                    break;
                case -7:
                    LogUtil2.warn("BluetoothCommManager_noAck","it is downloading currently, it can not download now.");
                    break;
                case -8:
                    LogUtil2.warn("BluetoothCommManager_noAck","unknown error");
                    break;
                default:
                    LogUtil2.warn("BluetoothCommManager_noAck","unknown error");
                    break;
            }
        }else
        {
            LogUtil2.warn("BluetoothCommManager_noAck","tmsSend successful");
        }
        // Teardown after a download is unconditional, as in the other downLoad.
        setCloseNoWaitAclDisconnectBroadcast(true);
        closeResource();
        downloader.endDownload();
        downloading = false;
        downloader = null;
    }

    @Override
    public int getCommunicationMode() {
        return 0;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_WITH_PROTOCOL_NO_ACK;
    }

    /**
     *    
     * Title:         内部线程类    
     * Description:    校准时Identifier为空时的提醒 <br>    
     *    
     */
    static class IdentifierNullThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg ;
    	IdentifierNullThread(BluetoothCommManager2 bcm2,String msg){ 
    		this.manager = bcm2;
    		this.msg = msg; 
    	}
    	@Override
    	public void run() 
    	{
            if(null!=manager.calibrateCallback){
                manager.calibrateCallback.calibrateFailed(-3, msg);
            }
    	}
    }
    
    /**
     *    
     * Title:         内部线程类    
     * Description:    校准停止的消息<br>    
     *    
     */
    static class StopCalibrateThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg = null;
    	StopCalibrateThread(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg = msg;
    	}
    	public void run(){
    		if(null!=manager.calibrateCallback){
    			// calibrationParams is read when the thread runs, so it reflects whatever the
    			// manager holds at that moment.
    			manager.calibrateCallback.calibrateCancel(manager.calibrationParams,msg);
    		 }
    	}
    }

    /**
     *    
     * Title:         内部线程类    
     * Description:    开始校准的消息    
     *    
     */
    static class TryParamThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg = null;
    	TryParamThread(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg = msg;
    	}
    	public void run(){
    		if(null!=manager.calibrateCallback){
    			// Progress is calibrateSum/calibrateTotal, read when the thread runs. A later
    			// attempt can already have overwritten these fields by then.
    			manager.calibrateCallback.calibrateProgressChanged(manager.calibrateSum/manager.calibrateTotal,msg); 
    		 }
    	}
    }
    
    /**
     *    
     * Title:         内部线程类    
     * Description:     某一组参数失败<br>    
     *    
     */
    static class ParamFailedThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg = null;
    	ParamFailedThread(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg = msg;
    	}
    	public void run(){
    		if(null!=manager.calibrateCallback){
    			manager.calibrateCallback.calibrateProgressChanged(manager.calibrateSum/manager.calibrateTotal,msg);
    		 }
    	}
    }
    
    /**
     *    
     * Title:         内部线程类    
     * Description:    已经在校准中<br>    
     *    
     */
    static class AlreadyCalibratingThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg = null;
    	AlreadyCalibratingThread(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg  = msg; 
    	}
    	@Override
    	public void run() 
    	{  
    	    if(null!=manager.calibrateCallback){
    	    	manager.calibrateCallback.calibrateFailed(-3, msg);
    	    }
    	}
    }
    
    /**
     *    
     * Title:         内部线程类    
     * Description:     所有的参数都无效<br>    
     *    
     */
    static class AllParamFailedThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg = null;
    	AllParamFailedThread(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg  = msg; 
    	}
    	@Override
    	public void run()
    	{  
    	    if(null!=manager.calibrateCallback){
    	    	manager.calibrateCallback.calibrateProgressChanged(manager.calibrateSum/manager.calibrateTotal,msg);
    	    }
    	}
    }
    
    /**
     *    
     * Title:         内部线程类    
     * Description:      校准完成的消息<br>    
     *    
     */
    static class CompleteNotifier extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg  = null;
    	CompleteNotifier(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg  = msg;
    	}
    	@Override
    	public void run()
    	{    
    		if(null!=manager.calibrateCallback){
    			manager.calibrateCallback.calibrateSuccess(manager.calibrationParams,msg);
    		}		
    	}
    }

    ArrayList sendQueue;    //收到的原始数据
    ArrayList receiveQueue;    //逐包解出的数据
    CommandPacket frameBuffer;

    private int frameNumber;
    FrameState state;
    /** 帧的LRC校验值，逐字节异或累加 */
    byte sequence;
    boolean pairingRequested=false;
    boolean connectFlag=false;

    Object queueLock;
    int bufferSize=75536;
    double calibrateSum;
    double calibrateTotal;
    CalibrateParamCallback calibrateCallback;//调试通迅参数的回调
    private String calibrateMessage;//调试通迅参数的消息
    private boolean calibrated;//调试通迅参数中断tag<br>
    boolean calibrating;//调试通迅参数tag

    ModeConfig calibrationParams;


    /**
     * 解包并发送通知<br>
     * 			投递handler message 用于通知外部有数据从外设发送到手机<br>
     * <br>
     * @param rawData 外设发的原始数据<br>
     * @param length 数据长度<br>
     * @throws CommException 帧头、帧类型、长度、LRC或帧尾校验失败<br>
     */
    public void unpackFrame(byte[] rawData,int length) {
        // All parsing is done under queueLock. The byte buffer and the state machine are shared
        // instance state, so concurrent calls would interleave frames.
        synchronized(queueLock)
        {
            // Appends the first length bytes of rawData to sendQueue. length must not exceed
            // rawData.length.
            for(int i = 0; i < length;i++)
                sendQueue.add(rawData[i]);

            LogUtil2.warn("BluetoothCommManager_noAck","UnPackBluetoothFrame, rawDataList.size="+sendQueue.size()+",curUnpackState="+state);

            // Loops until every queued byte is consumed. A partial frame stays parked in the
            // current state until more bytes arrive.
            while(sendQueue.size() != 0)
            {
                switch (state) {
                    case STX:
                        LogUtil2.warn("BluetoothCommManager_noAck","STX");
                        // The frame must start with 0x02. If it does not, the byte stays in
                        // sendQueue, so the next call fails again on the same byte.
                        if ((Byte) sendQueue.get(0) != 2)
                        {
                            LogUtil2.warn("BluetoothCommManager_noAck","STX is wrong!");
                            CommException ce = new CommException("STX is wrong!");
                            ce.setErrorCode(-1);
                            throw ce;
                        } else {
                            frameBuffer.setCommand((Byte) sendQueue.get(0));
                            sendQueue.remove(0);
                            state = FrameState.FRAMETYPE;
                        }
                        break;
                    case FRAMETYPE:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMETYPE");
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMETYPE="+sendQueue.get(0));
                        // Only these seven frame-type bytes are accepted. Any other value throws
                        // with error code -3.
                        if (!((Byte) sendQueue.get(0) == 80 ||
                                (Byte) sendQueue.get(0) == 83 ||
                                (Byte) sendQueue.get(0) == 65 ||
                                (Byte) sendQueue.get(0) == 78 ||
                                (Byte) sendQueue.get(0) == 77 ||
                                (Byte) sendQueue.get(0) == 68 ||
                                (Byte) sendQueue.get(0) == 67))
                        {
                            LogUtil2.warn("BluetoothCommManager_noAck","FrameType is wrong!");
                            CommException ce = new CommException("FrameType is wrong!");
                            ce.setErrorCode(-3);
                            throw ce;
                        }

                        else
                        {
                            //帧类型
                            sequence ^= (Byte) sendQueue.get(0);
                            frameBuffer.setSubCommand((Byte) sendQueue.get(0));
                            sendQueue.remove(0);
                            state = FrameState.FRAMENUMBER_HI;
                        }
                        break;
                    case FRAMENUMBER_HI:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMENUMBER_HI,FRAMENUMBER_HI="+((int) (Byte) sendQueue.get(0) & 0x0FF));
                        sequence ^= (Byte) sendQueue.get(0);;
                        frameNumber=0;
                        // Keeps only the high byte: a received 0x12 gives 0x1200. A negative byte
                        // such as 0x80 sign-extends, and the 0xFF00 mask drops those upper bits.
                        frameNumber=((Byte) sendQueue.get(0)<<8)&0xFF00;
                        sendQueue.remove(0);
                        state = FrameState.FRAMENUMBER_LO;

                        break;
                    case FRAMENUMBER_LO:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMENUMBER_LO,FRAMENUMBER_LO="+((int) (Byte) sendQueue.get(0) & 0x0FF));
                        // Masking with 0xFF stops a negative low byte from sign-extending over the
                        // high byte. For example, 0x12 then 0x80 gives frame number 0x1280 (4736).
                        frameNumber |=((Byte) sendQueue.get(0))&0xFF;
                        LogUtil2.warn("BluetoothCommManager_noAck","RcvFrameNumber="+(frameNumber));
                        sequence ^= (Byte) sendQueue.get(0);;
                        sendQueue.remove(0);
                        frameBuffer.setSequence(frameNumber);
                        state = FrameState.FRAMELENGTH_HI;
                        break;
                    case FRAMELENGTH_HI:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMELENGTH_HI");
                        sequence ^= (Byte) sendQueue.get(0);
                        //帧长度
                        frameLength=0;
                        // frameLength is a short, so a high byte of 0x80 or above makes the value
                        // negative. The range check in FRAMELENGTH_LO then rejects it.
                        frameLength=(short) (((Byte) sendQueue.get(0)<<8));
                        sendQueue.remove(0);
                        state = FrameState.FRAMELENGTH_LO;
                        break;
                    case FRAMELENGTH_LO:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMELENGTH_LO");
                        // The length is assembled from the high byte and then this masked low
                        // byte. For example, 0x01 then 0x2C gives 300 payload bytes.
                        frameLength |=((Byte) sendQueue.get(0))&0xFF;
                        LogUtil2.warn("BluetoothCommManager_noAck","frameLength="+frameLength);
                        // A short can never be above 65534, so only the negative branch can
                        // trigger here. That rules out any length of 0x8000 or more.
                        if(frameLength<0||frameLength>65534)
                        {
                            LogUtil2.warn("BluetoothCommManager_noAck","FrameLength is wrong!");
                            CommException ce = new CommException("FrameLength is wrong!");
                            ce.setErrorCode(-2);
                            throw ce;
                        }else
                        {
                            sequence ^= (Byte) sendQueue.get(0);
                            sendQueue.remove(0);
                            frameBuffer.setParam( frameLength);  //长度信息
                            state = FrameState.FRAMEDATA;
                        }
                        break;
                    case FRAMEDATA:
                        //提取数据
                        if(receiveQueue.size()<frameBuffer.getParam())
                        {
                            sequence ^= (Byte) sendQueue.get(0);
                            receiveQueue.add((Byte) sendQueue.get(0));
                            sendQueue.remove(0);
                        }
                        // This is checked separately from the block above so that a zero-length
                        // frame moves straight to FRAMELRC without consuming a byte.
                        if(receiveQueue.size()==frameBuffer.getParam())
                        {
                            LogUtil2.warn("BluetoothCommManager_noAck","FRAMEDATA--read all data="+receiveQueue.size());
                            frameBuffer.setPayload(receiveQueue);
                            state = FrameState.FRAMELRC;
                            break;
                        }

                        break;
                    case FRAMELRC:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMELRC");
                        // sequence holds the XOR of frame type, both frame-number bytes, both
                        // length bytes and every payload byte. STX is not included.
                        byte calcLRC = sequence;
                        byte compareLRC = (Byte) sendQueue.get(0);
                        sendQueue.remove(0);
                        LogUtil2.warn("BluetoothCommManager_noAck"," calcLRC:"+(calcLRC&0xff)+" compareLRC:"+(compareLRC&0xff));
                        if (calcLRC != compareLRC)
                        {
                            CommException e = new CommException("FrameLRC is wrong! calcLRC:"+(calcLRC&0xff)+" compareLRC:"+(compareLRC&0xff));
                            // A bad LRC sets pairingRequested under openLock before throwing. When
                            // any check throws, state, sequence, receiveQueue and sendQueue are
                            // all left as they were, so the next call resumes from the same state.
                            openLock.lock();
                            pairingRequested=true;
                            openLock.unlock();
                            e.setErrorCode(-4);
                            throw e;
                        }
                        frameBuffer.setSum( compareLRC);
                        // The running XOR is reset only after a good LRC, so that it starts from
                        // zero for the next frame.
                        sequence = 0x00;
                        state = FrameState.FRAMEETX;
                        break;
                    case FRAMEETX:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMEETX");
                        // The frame must end with 0x03. Error code -5 is thrown before the
                        // response is built.
                        if ((Byte) sendQueue.get(0) != 3)
                        {
                            LogUtil2.warn("BluetoothCommManager_noAck","ETX is wrong!");
                            CommException ce = new CommException("ETX is wrong!");
                            ce.setErrorCode(-5);
                            throw ce;
                        }
                        else
                        {
                            frameBuffer.setTail((Byte) sendQueue.get(0));
                            sendQueue.remove(0);
                            LogUtil2.warn("BluetoothCommManager_noAck","rawDataList size="+sendQueue.size());
                        }
                        //RESPONSE实例化
                        ArrayList list = new ArrayList();
                        int listlen = receiveQueue.size();
                        for(int i = 0; i < listlen;i++)
                            list.add((Byte) receiveQueue.get(i));
                        ResponseFrame re = new ResponseFrame(frameBuffer.getSubCommand(),
                                list);
                        re.setStatus(frameBuffer.getSequence());
                        //reset receiveQueue
                        receiveQueue.clear();
                        state = FrameState.STX;
                        frameBuffer=new CommandPacket();
                        // Frame-number bookkeeping and the handler post are done under openLock.
                        // If connectHandler is null, the decoded frame is dropped.
                        openLock.lock();


                        if(connectHandler!=null)
                        {
                            // Moves the frame number from 2 to 4 and sets connectFlag the first
                            // time a complete frame arrives at that point.
                            if(getCurrentFrameNumber()==2){

                                this.setCurrentFrameNumber(4);
                                this.connectFlag=true;
                            }

                            LogUtil2.warn("BluetoothCommManager_noAck","UnPackBluetoothFrame-send data handle event");

                            Message m= connectHandler.obtainMessage();
                            m.arg1= 0;
                            m.obj = re;
                            m.sendToTarget();
                        }
                        openLock.unlock();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**停止调试通迅模式<br>
     */
    @Override
    public void stopCalibrate(){
    	LogUtil2.warn("BluetoothCommManager_noAck","stopCalibrate()");
    	// Raises the stop flag. calibrateCommParameter checks it at the start of each parameter
    	// set.
    	calibrated = true;
    }


    /**调试通迅模式<br>
     * 依次用各组通迅参数尝试打开设备，找出可用的参数<br>
     * <br>
     * @param identifier 设备的蓝牙地址<br>
     * @param cpcb 外部调试通迅模式回调接口，显示进度可用<br>
     * <br>
     * @return：<br>
     * boolean 找到可用参数为true，否则为false<br>
     * <br>
     * @notify: 会阻塞，不要在前台线程中调用<br>
     */
    @Override
    public boolean calibrateCommParameter(String identifier,CalibrateParamCallback cpcb){
    	LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter begin!!");
    	// The callback is stored on the instance because the notifier threads read it from the
    	// manager when they run, not when they are created.
    	calibrateCallback = cpcb;
    	
        // A null identifier returns false without touching the calibrating flag, except to clear
        // it.
        if(null==identifier){
            if(null!=cpcb){
            	LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--identifiers==null");
            	calibrateMessage = "identifiers==null";
            	new IdentifierNullThread(this,calibrateMessage).start();
            }
            calibrating = false;
            return false;
        }

        // This guard is a plain field check without a lock, so two threads can both pass it at the
        // same moment.
        if(calibrating){
            if( null!=cpcb){
            	LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--is Calibrating now, can't calibrate again!");
            	calibrateMessage = "is Calibrating now, can't calibrate again!";
            	new AlreadyCalibratingThread(this,calibrateMessage).start();
            }
            return false;
        }
        // Every return path below clears calibrating again. Any new exit path must also do this.
        calibrating = true;//set false at return point
        calibrated = false;
        //开始校准
        double sum = 0d;
        double total = 0d;
        // Thirteen parameter sets, indexes 0 to 12, are tried in order. Index 0 is reported as
        // DEFAULT.
        for(int i = 0;i<=12;i++){
        	total = total + i;
        }

        for(int i = 0;i<=12;i++)
        {
        	// stopCalibrate only sets calibrated. It is checked once per parameter set, so a stop
        	// takes effect before the next attempt, not during the current one.
        	if(calibrated){
        		LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--exit beacuse stopCalibrate()");
        		if( null!=cpcb){
        		  calibrateMessage = "stopCalibrate successful";
        		  new StopCalibrateThread(this,calibrateMessage).start();
                }
        		calibrating = false;
        		return false;
        	}
        	// 第i组参数
        	calibrationParams = new ModeConfig((short)(0+i));

        	LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--try use PARAMETER_NUMBER_"+calibrationParams.resolveIndex());
        		
            sum = sum+i;
	        if( null!=cpcb){
	        	    if(i==0){
	        	    	calibrateMessage = "try use PARAMETER_NUMBER_DEFAULT to open";
	            	}else{
	            	  calibrateMessage = "try use PARAMETER_NUMBER_"+calibrationParams.resolveIndex()+" to open";
	            	}
	        	    calibrateSum = sum;
                    calibrateTotal = total;
	        	    new TryParamThread(this,calibrateMessage).start();
	           }
            // Closes any earlier connection before the bond is removed and this parameter set is
            // tried.
            closeResource();
            
            //先取消配对，再用本组参数连接
            BluetoothDevice device = defaultAdapter.getRemoteDevice(identifier);
			// Removes an existing bond before each attempt. Failure or an exception is only
			// logged, and the attempt still goes ahead.
			if(device.getBondState()==BluetoothDevice.BOND_BONDED)
			{
				try
				{
					boolean b = BluetoothReflect.removeBond(device.getClass(), device);
					if(!b)
					{
						LogUtil2.warn("BluetoothCommManager_noAck","cancel pair failed");
					}else
					{
						LogUtil2.warn("BluetoothCommManager_noAck","cancel pair Success");
					}
				}catch(Exception e)
				{
					e.printStackTrace();
					LogUtil2.warn("BluetoothCommManager_noAck","cancel pair Exception");
				}
			}else
			{
				LogUtil2.warn("BluetoothCommManager_noAck","not paired");
			}
			try
			{
				// Each attempt blocks for at least 3 seconds, so a full pass over 13 sets takes 39
				// seconds or more. This method must not run on the main thread.
				Thread.sleep(3000);//刚取消配对，等待后再连接
			}catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
	           if(openDevice2( identifier, calibrationParams)==0){
	        	   
	                //该组参数可用
	        	    LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--PARAMETER_NUMBER_"+calibrationParams.resolveIndex()+" is ok");
	        	    // The device is closed even on success. Calibration only finds usable
	        	    // parameters and leaves the device disconnected.
	        	    closeResource();
	        	    if( null!=cpcb){
	        	    	if(i==0){
	        	    		// The default-set success result is rebuilt from the static defaults.
	        	    		// Note the argument order: first, third, second.
	        	    		calibrationParams = new ModeConfig(defaultParamFirst,defaultParamThird,defaultParamSecond);
	                    	calibrateMessage = "PARAMETER_NUMBER_DEFAULT is ok";
	                	}else{
	                	  calibrateMessage = "PARAMETER_NUMBER_"+calibrationParams.resolveIndex()+" is ok";
	                	}
	        	    	new CompleteNotifier(this,calibrateMessage).start();
	        	    	
	                }else{
		        	    LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--cpcb=null,return directly");
	        	    }
	        	    calibrating = false;
	        	    return true;
	        	    
	           }else{
	        	    LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--PARAMETER_NUMBER_"+calibrationParams.resolveIndex()+" is failed");
	        	    if( null!=cpcb)
	                {
		        	    if(i==0){
		        	    	calibrateMessage = "PARAMETER_NUMBER_DEFAULT is failed";
		            	}else{
		            	  calibrateMessage = "PARAMETER_NUMBER_"+calibrationParams.resolveIndex()+" is failed";
		            	}
		            	new ParamFailedThread(this,calibrateMessage).start();
	                }
	           }
           
        }//end for 调试参数
        
        LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--sorry...all para is failed,");
        if( null!=cpcb)
        {
	       calibrateMessage = "all PARAMETER_NUMBER failed";
	       new AllParamFailedThread(this,calibrateMessage).start();
	    }
        calibrating = false;
        return false;	
    }





    @Override
    public boolean isConnected() {
        // Reports only the opened flag. No live socket check is made.
        return opened;
    }


    @Override
    public void breakOpenProcess()
    {
        LogUtil2.warn("BluetoothCommManager_noAck","breakOpenProcess");
        // Only raises userBreak. The open routines are expected to poll this flag.
        userBreak= true;
    }




    @Override
    public int openDevice(String identifier, CommParameter parameter) {
        LogUtil2.warn("BluetoothCommManager_noAck","openDevice(identifier, param) begin!");

        // Delegates to openDevice2 with the Bluetooth-specific part of the parameter.
        return openDevice2(identifier, parameter.getBluetoothCommParam());
    }

	@Override
	public int openDevice(String identifier, CommParameter parameter, CommunicationCallBack baseCallBack,
			CommunicationMode communicationMode) {
	        LogUtil2.warn("BluetoothCommManager_noAck","openDevice(identifier,param, cb, mode) begin!");
	        return tryOpenDevice3( identifier, parameter.getBluetoothCommParam(), baseCallBack, communicationMode);
	}

    @Override
    public int openDevice(String identifier, CommunicationCallBack baseCallBack,
            CommunicationMode communicationMode, int connectTimeout,
            int retryTimesOfNotBondedOrEncrypt){
        // This overload does nothing and always returns 0.
        return 0;
    }





}
