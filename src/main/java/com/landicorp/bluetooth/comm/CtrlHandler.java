/*
 * Runs on the control thread's looper and turns each result message into changes to the shared
 * manager's state and callbacks started on fresh notifier threads. The value of arg1 picks the
 * path: 0 brings a response frame in obj, 20 reports a disconnect, and any other value is an error
 * code. Each path first takes the manager's openLock. The manager's current frame number then
 * decides what the frame or error means. Cancel and shutdown retries are resent from here, with
 * the ack timeout set to 1000 ms.
 */
package com.landicorp.bluetooth.comm;

import android.os.Handler;
import android.os.Message;

class CtrlHandler
  extends Handler
{
  /**
   * Control thread whose owner field reaches the manager state that every branch below reads and
   * changes.
   */
  final CtrlThread thread;

  CtrlHandler(CtrlThread thread)
  {
    this.thread = thread;
  }
  
  public void handleMessage(Message message)
  {
    LogUtil2.error("BluetoothCommManager_noAck", "CtrlThread handleMessage result:" + message.arg1);
    // Taken before any branch; each branch releases it itself, and several release it before
    // starting a notifier.
    this.thread.owner.openLock.lock();
    LogUtil2.error("BluetoothCommManager_noAck", "CtrlThread  lock 1");
    if (message.arg1 == 0)
    {
      ResponseFrame frame = (ResponseFrame)message.obj;
      // A missing frame is only logged; the lock is released here because the switch below is
      // skipped.
      if (frame == null) {
        LogUtil2.error("BluetoothCommManager_noAck", "recvCommData==null");
        this.thread.owner.openLock.unlock();
        return;
      }
      LogUtil2.error("BluetoothCommManager_noAck", "Device state:" + this.thread.owner.getCurrentFrameNumber());
      // The frame number tells which exchange this response answers; for values 0 to 3 nothing is
      // done beyond releasing the lock.
      switch (this.thread.owner.getCurrentFrameNumber())
      {
      default: 
        break;
      case 0: 
      case 1: 
      case 2: 
      case 3: 
        this.thread.owner.openLock.unlock();
        break;
      case 4: 
        // A null frame has already released the lock and returned above.
        if (frame == null) 
          LogUtil2.warn("BluetoothCommManager_noAck", "recvCommData==null in ctrl thread");          
        // An item-less frame of kind 68 or 77 stops here, since both of those branches copy the
        // items; other kinds go on, because they read only kind and status.
        if (frame.getItems() == null) {
          LogUtil2.warn("BluetoothCommManager_noAck", "recvCommData.getData()==null in ctrl thread");
          if ((frame.getKind() == 68) || (frame.getKind() == 77)) {
            this.thread.owner.openLock.unlock();
            break;
          }
        }
        
        LogUtil2.warn("BluetoothCommManager_noAck", "SUCCESS STATE_RECVING");
        // The status value becomes the buffer size before the kind is examined, so it is stored
        // for every kind that reaches this point.
        this.thread.owner.bufferSize = frame.getStatus();
        LogUtil2.warn("BluetoothCommManager_noAck", "SUCCESS STATE_RECVING,FrameNum= " + this.thread.owner.bufferSize);
        // These three kinds end the exchange without data; abandonCommand is issued only when
        // connectFlagF was still set, and that flag is cleared at once.
        if ((frame.getKind() == 65) || (frame.getKind() == 78) || (frame.getKind() == 80))
        {
          LogUtil2.warn("BluetoothCommManager_noAck", "COMMAND/NAK/PARAMATER ABANDON");
          if (this.thread.owner.connectFlagF)
          {
            LogUtil2.warn("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--1");
            this.thread.owner.connectFlagF = false;
            BluetoothCommManager2.abandonCommand(this.thread.owner, 2);
          }
          this.thread.owner.openLock.unlock();
          break;
        }
        if (frame.getKind() == 68)
        {
          if (this.thread.owner.connectFlagF)
          {
            LogUtil2.warn("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--2");
            this.thread.owner.connectFlagF = false;
          }
          // Unboxes the item list into a plain byte array for the notifier thread.
          byte[] data = new byte[frame.getItems().size()];
          for (int index = 0; index < frame.getItems().size(); ++index)
            data[index] = (byte)(Byte.valueOf((Byte)frame.getItems().get(index)).byteValue());
          // writeBufferSize mirrors the status just read; send state and the ack timer are cleared
          // because this frame answers the pending command.
          this.thread.owner.writeBufferSize = this.thread.owner.bufferSize;
          this.thread.owner.resetSendState();
          if (this.thread.owner.ackTimer != null) {
            this.thread.owner.ackTimer.cancel();
            this.thread.owner.ackTimer = null;
          }
          this.thread.owner.openLock.unlock();
          LogUtil2.warn("BluetoothCommManager_noAck", "downloadFlag=" + this.thread.owner.downloading + ",commMode=" + this.thread.owner.commMode);
          // Outside a download the bytes are passed on. In mode 0 this happens once per search,
          // because deviceSearching is cleared before the notifier starts. In mode 1 it happens on
          // every frame.
          if (!this.thread.owner.downloading)
            if (this.thread.owner.commMode == 0)
            {
              LogUtil2.warn("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_MASTERSLAVE,isExchanging=" + this.thread.owner.deviceSearching);
              if (this.thread.owner.deviceSearching)
              {
                this.thread.owner.deviceSearching = false;
                new MasterSlaveReceiveNotifier(this, data).start();
              }
            }
            else if (this.thread.owner.commMode == 1)
            {
              LogUtil2.warn("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_DUPLEX");
              new DuplexDataNotifier(this, data).start();
            }
         
        }
        else if (frame.getKind() == 77)
        {
          // Unlike kind 68, this branch leaves send state, the ack timer and writeBufferSize
          // untouched and reports through onProgress; in mode 0 deviceSearching stays set, so
          // later frames can still report.
          if (this.thread.owner.connectFlagF)
          {
            LogUtil2.warn("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--3");
            this.thread.owner.connectFlagF = false;
          }
          byte[] data = new byte[frame.getItems().size()];
          for (int index = 0; index < frame.getItems().size(); ++index)
            data[index] = (byte)(Byte.valueOf((Byte)frame.getItems().get(index)).byteValue());
          // The lock is released before notifiers start, whether or not downloading.
          this.thread.owner.openLock.unlock();
          if (!this.thread.owner.downloading)
          {
            if (this.thread.owner.commMode == 0)
            {
              if (this.thread.owner.deviceSearching) new MasterSlaveProgressNotifier(this, data).start();
            }
            else if (this.thread.owner.commMode == 1) new DuplexProgressNotifier(this, data).start();
          }
        }
        else
        {
          // Any other kind counts as a failed exchange. The pending send and its timer are
          // dropped, and outside a download any search ends and error 11 is reported.
          if (this.thread.owner.connectFlagF)
          {
            LogUtil2.warn("BluetoothCommManager_noAck", "lastStateIsConnected=true,set it false--4");
            this.thread.owner.connectFlagF = false;
          }
          if (this.thread.owner.ackTimer != null) {
            this.thread.owner.ackTimer.cancel();
            this.thread.owner.ackTimer = null;
          }
          this.thread.owner.resetSendState();
          this.thread.owner.openLock.unlock();
          if (!this.thread.owner.downloading)
          {
            if (this.thread.owner.deviceSearching) this.thread.owner.deviceSearching = false;
            new ExchangeStateErrorNotifier(this).start();
          }
        }
        break;

      case 5:
        // In state 5 a cancel is outstanding; kind 67 confirms it, and outside a download it is
        // reported through onError with code 12.
        if (frame.getKind() == 67)
        {
          LogUtil2.error("BluetoothCommManager_noAck", "cancel success!");
          this.thread.owner.resetSendState();
          this.thread.owner.openLock.unlock();
          if (!this.thread.owner.downloading) new CancelSuccessNotifier(this).start();
          break;
        }
        LogUtil2.error("BluetoothCommManager_noAck", "cancell failed!");
        // A data frame arriving instead of the confirmation still updates both buffer sizes and,
        // in mode 1, goes to onReceive, yet it then counts as a failed cancel below.
        if (frame.getKind() == 68)
        {
          byte[] data = new byte[frame.getItems().size()];
          for (int index = 0; index < frame.getItems().size(); ++index)
            data[index] = (Byte)frame.getItems().get(index);
          this.thread.owner.bufferSize = frame.getStatus();
          this.thread.owner.writeBufferSize = this.thread.owner.bufferSize;
          LogUtil2.warn("BluetoothCommManager_noAck", "downloadFlag=" + this.thread.owner.downloading + ",commMode=" + this.thread.owner.commMode);
          if (!this.thread.owner.downloading)
            if (this.thread.owner.commMode == 0)
            {
              LogUtil2.warn("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_MASTERSLAVE");
            }
            else if (this.thread.owner.commMode == 1)
            {
              LogUtil2.warn("BluetoothCommManager_noAck", "CtrlThead:commMode=MODE_DUPLEX");
              new CancelDataNotifier(this, data).start();
            }
        }
        // Counts cancel failures. If the count starts at 0, the first two failures raise it to 1
        // and 2 and resend, and the third reaches 3 and gives up with error 13.
        this.thread.owner.retryCount2 += 1;
        if (this.thread.owner.retryCount2 > 2)
        {
          this.thread.owner.resetSendState();
          this.thread.owner.openLock.unlock();
          if (!this.thread.owner.downloading) new CancelFailedNotifier(this).start();
        }
        else
        {
          // resend the cancel command
          this.thread.owner.ackTimeout = 1000L;
          ResponseFrame cancelFrame = new ResponseFrame((byte) 'C', null);
          BluetoothCommManager2.sendCommandFrame(this.thread.owner, cancelFrame);
          this.thread.owner.openLock.unlock();
        }
        break;
         
      case 6:
        // In state 6 a shutdown is outstanding; kind 83 confirms it, and receiveCondition is
        // opened.
        if (frame.getKind() == 83)
        {
          LogUtil2.error("BluetoothCommManager_noAck", "shutdown success!");
          this.thread.owner.openLock.unlock();
          this.thread.owner.receiveCondition.open();
        }
        else
        {
          LogUtil2.error("BluetoothCommManager_noAck", "shutdown failed!");
          // stateCode counts shutdown failures with the same limit. The third failure stops
          // resending and opens receiveCondition just as success does.
          this.thread.owner.stateCode += 1;
          if (this.thread.owner.stateCode > 2)
          {
             
            this.thread.owner.openLock.unlock();
            this.thread.owner.receiveCondition.open();
          }
          else
          {
            // resend the shutdown command
            this.thread.owner.ackTimeout = 1000L;
            ResponseFrame shutdownFrame = new ResponseFrame((byte) 'S', null);
            BluetoothCommManager2.sendCommandFrame(this.thread.owner, shutdownFrame);
            this.thread.owner.openLock.unlock();
          }
        }
        break;
      }
    }
    else if (message.arg1 == 20)
    {
      // Disconnect: the lock is released first, and the download state picks which callback is
      // told. closeResource runs after the notifier thread has been started.
      LogUtil2.error("BluetoothCommManager_noAck", "ctrl thread--disconnect,deviceState=" + this.thread.owner.getCurrentFrameNumber());
      this.thread.owner.openLock.unlock();
      if (this.thread.owner.downloading)
       {
        LogUtil2.error("BluetoothCommManager_noAck", "ctrl thread--disconnect,is download");
        new DownloadDisconnectNotifier(this).start();
      } else {
        
        LogUtil2.error("BluetoothCommManager_noAck", "ctrl thread--disconnect,is not download");

        new DisconnectNotifier(this).start();
      }
      this.thread.owner.closeResource();
    }
    else
    {
      // Starts with code 8 and a generic message, then takes arg1 as its code; only state 4 hands
      // it to ErrorNotifier.
      AudioErrorInfo error = new AudioErrorInfo(8, "Unknown Error, call closeResource and open device again.");
      int errorCode = message.arg1;
      error.setErrorCode(errorCode);
      error.applyCode(message.arg1);

      // For code 7, openLock is dropped while queueLock is held. The parser is reset to STX, both
      // queues are emptied, frameBuffer is replaced and sequence is zeroed. openLock is then
      // retaken so the switch below runs with it held, as for other errors.
      if (message.arg1 == 7)
      {
        // frame format error: reset the frame parser state
        LogUtil2.error("BluetoothCommManager_noAck", "ctrlThead--FRAMEFORMAT ERROR,code=" + message.arg1);
        this.thread.owner.openLock.unlock();

        synchronized (this.thread.owner.queueLock)
        {
          this.thread.owner.state = FrameState.STX;
          this.thread.owner.sendQueue.clear();
          this.thread.owner.receiveQueue.clear();
          LogUtil2.error("BluetoothCommManager_noAck", "ctrlThead--FRAMEFORMAT ERROR,frameNum =" + this.thread.owner.frameBuffer.getSequence());
          this.thread.owner.frameBuffer = new CommandPacket();
          this.thread.owner.sequence = 0;
        }
        this.thread.owner.openLock.lock();
      }
      LogUtil2.warn("BluetoothCommManager_noAck", "DeviceState=" + this.thread.owner.getCurrentFrameNumber());
      // Each error is read against the current frame number, as for frames above.
      switch (this.thread.owner.getCurrentFrameNumber())
      {
      case 0:
          this.thread.owner.openLock.unlock();
        break;
      case 1:
        this.thread.owner.openLock.unlock();
        break;
      case 2:
        // In states 2 and 4 a code-7 error only clears pairingRequested and releases the lock;
        // send state is left alone.
        if (message.arg1 == 7)
        {
          LogUtil2.warn("BluetoothCommManager_noAck", "STATE_CONNECTED--lrcError=" + this.thread.owner.pairingRequested);
          if (this.thread.owner.pairingRequested)
          {
            LogUtil2.warn("BluetoothCommManager_noAck", "STATE_CONNECTED--LRC ERROR,send NAK");
            this.thread.owner.pairingRequested = false;
          }
          this.thread.owner.openLock.unlock();
        }
        else
        {
          this.thread.owner.openLock.unlock();
        }
        break;
      case 3:
        // In state 3, code 14 becomes onTimeout only during a mode-0 search outside a download,
        // and that ends the search; other codes just release the lock.
        if (message.arg1 == 14)
        {
          LogUtil2.warn("BluetoothCommManager_noAck", "wait data timeout--state=STATE_SENDING");
          if (!this.thread.owner.downloading)
            if ((this.thread.owner.commMode == 0) && (this.thread.owner.deviceSearching))
            {
              this.thread.owner.deviceSearching = false;
              new SendTimeoutNotifier(this).start();
            }
        }
        this.thread.owner.openLock.unlock();
        break;
      case 4:
        if (message.arg1 == 7)
        {
          LogUtil2.warn("BluetoothCommManager_noAck", "STATE_RECVING--lrcError=" + this.thread.owner.pairingRequested);
          if (this.thread.owner.pairingRequested)
          {
            LogUtil2.warn("BluetoothCommManager_noAck", "STATE_RECVING--LRC ERROR,send NAK");
            this.thread.owner.pairingRequested = false;
          }
          this.thread.owner.openLock.unlock();
        }
        else
        {
          // Any other error in state 4 drops the pending send and its ack timer. Code 14 becomes
          // onTimeout for a mode-0 search. Other codes end any search and report the error with
          // arg1 as its code.
          this.thread.owner.resetSendState();
          if (this.thread.owner.ackTimer != null)
          {
            this.thread.owner.ackTimer.cancel();
            this.thread.owner.ackTimer = null;
          }
          this.thread.owner.openLock.unlock();
          if (message.arg1 == 14)
          {
          	
            LogUtil2.warn("BluetoothCommManager_noAck", "wait data timeout--state=STATE_RECVING");
            if (!this.thread.owner.downloading)
            {
              LogUtil2.warn("BluetoothCommManager_noAck", "ctrlThead:timeout,commMode=" + this.thread.owner.commMode + ",isExchanging=" + this.thread.owner.deviceSearching);
              if ((this.thread.owner.commMode == 0) && (this.thread.owner.deviceSearching))
              {
                this.thread.owner.deviceSearching = false;
                new RecvTimeoutNotifier(this).start();
              }
            }
          }
          else if (!this.thread.owner.downloading)
          {
            if (this.thread.owner.deviceSearching) this.thread.owner.deviceSearching = false;

            new ErrorNotifier(this, error).start();
          }
        }
        break;
        
      case 6:
        // In state 6 any error counts as a failed shutdown under the same stateCode limit; when
        // giving up, the ack timer is cancelled too, and outside a download any search ends
        // without a callback.
        LogUtil2.error("BluetoothCommManager_noAck", "shutdown failed!");
        this.thread.owner.stateCode += 1;
        if (this.thread.owner.stateCode > 2)
        {
          if (this.thread.owner.ackTimer != null)
          {
            this.thread.owner.ackTimer.cancel();
            this.thread.owner.ackTimer = null;
          }
          this.thread.owner.openLock.unlock();
          this.thread.owner.receiveCondition.open();
          if ((!this.thread.owner.downloading) && 
            (this.thread.owner.deviceSearching)) this.thread.owner.deviceSearching = false;
        
        }
        else
        {
          this.thread.owner.ackTimeout = 1000L;
          ResponseFrame shutdownFrame = new ResponseFrame((byte) 'S', null);
          BluetoothCommManager2.sendCommandFrame(this.thread.owner, shutdownFrame);
          this.thread.owner.openLock.unlock();
        } 
        break;
      case 5:
        // Errors during a cancel share retryCount2 with rejected cancel frames, so both kinds of
        // failure count toward the same limit of three.
        LogUtil2.error("BluetoothCommManager_noAck", "cancel failed!");
        this.thread.owner.retryCount2 += 1;
        if (this.thread.owner.retryCount2 > 2)
        {
          this.thread.owner.resetSendState();
          if (this.thread.owner.ackTimer != null)
          {
            this.thread.owner.ackTimer.cancel();
            this.thread.owner.ackTimer = null;
          }
          this.thread.owner.openLock.unlock();
          if (!this.thread.owner.downloading)
          { 
            if (this.thread.owner.deviceSearching) 
              this.thread.owner.deviceSearching = false;
            new CancelFailedRetryNotifier(this).start();
          }
        }
        else
        {
          this.thread.owner.ackTimeout = 1000L;
          ResponseFrame cancelFrame = new ResponseFrame((byte) 'C', null);
          BluetoothCommManager2.sendCommandFrame(this.thread.owner, cancelFrame);
          this.thread.owner.openLock.unlock();
        }
        break;
       default:
        break;
      }
    }
  }
}
