/*
 * Drives the Bluetooth link protocol on the control thread. Each message carries a result code in
 * arg1 and, for a received frame, the parsed ResponseFrame in obj; handleMessage reacts according
 * to the manager's current device state. It acknowledges and de-duplicates incoming data, matches
 * ACKs against the outgoing frame counter, and resends on NAK, wrong ACK or timeout. It also
 * retries cancel and shutdown requests and reconnects after a link loss during an exchange. All of
 * this reads and writes fields shared on owner.manager under openLock, and hands results to the
 * CtrlThreadTask classes or to waiters on the manager's condition objects.
 */
package com.landicorp.bluetooth.comm;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;

/**
 * handleMessage runs on the Looper that was current when the constructor ran, so messages for this
 * handler are processed one after another on that thread.
 */
class CtrlThreadHandler extends Handler {
    /**
     * The control thread whose manager holds all the state this handler reads and changes; every
     * access goes through owner.manager.
     */
    final CtrlThread owner;

    /**
     * Must be created on a thread with a prepared Looper, because the no-argument Handler
     * constructor binds to the caller's Looper. The disconnect branch later quits that same Looper
     * through getLooper().
     */
    CtrlThreadHandler(CtrlThread ctrlThread) {
        super();
        this.owner = ctrlThread;
    }

    /*
     * message.arg1: 0 = frame received, 20 = disconnected, 7 = frame format error, 14 = wait data timeout.
     * Frame kinds: 65 ACK, 67 cancel, 68 data, 77 message, 78 NAK, 80 parameter, 83 shutdown.
     * Device states: 0 disconnected, 2 connected, 3 sending, 4 receiving, 5 canceling, 6 shutting down.
     */
    @Override
    public void handleMessage(Message message) {
        LogUtil2.error("BluetoothCommManager", "CtrlThread handleMessage result:" + message.arg1);
        // openLock is taken before any branch and each state case below releases it itself. Some
        // cases release it early, so that the notifications and CtrlThreadTask starts that follow
        // run without the lock held.
        owner.manager.openLock.lock();
        LogUtil2.error("BluetoothCommManager", "CtrlThread  lock 1");
        // arg1 0 means obj holds a parsed frame. Handling depends first on the device state and
        // then on the frame kind.
        if (message.arg1 == 0) {
            ResponseFrame frame = (ResponseFrame) message.obj;
            // A null frame is logged and dropped after releasing openLock, because every state
            // from 3 to 6 calls frame.getKind() without checking.
            if (frame == null) {
                LogUtil2.error("BluetoothCommManager", "recvCommData==null");
                owner.manager.openLock.unlock();
                return;
            }
            LogUtil2.error("BluetoothCommManager", "Device state:" + owner.manager.getStateCode());
            switch (owner.manager.getStateCode()) {
                // States 0 to 2 drop any frame that arrives and only release the lock.
                case 0:
                    owner.manager.openLock.unlock();
                    break;
                case 1:
                    owner.manager.openLock.unlock();
                    break;
                case 2:
                    owner.manager.openLock.unlock();
                    break;
                case 3:
                    // In duplex mode (commMode 1) the peer may send its own data frame while our
                    // frame still waits for its ACK. That frame is acknowledged and delivered here
                    // without leaving the sending state.
                    if (owner.manager.commMode == 1 && frame.getKind() == 68) {
                        LogUtil2.warn("BluetoothCommManager", "in state_sending--MODE_DUPLEX--receive data");
                        // The frame's status field is its frame number. It is kept in
                        // maxBufferSize, which numbers the ACK below and is later copied into
                        // maxReadSize to detect repeats.
                        owner.manager.maxBufferSize = frame.getStatus();
                        LogUtil2.warn("BluetoothCommManager", "recvData framNum=" + owner.manager.maxBufferSize);
                        byte[] data = new byte[frame.getItems().size()];
                        for (int i = 0; i < frame.getItems().size(); i++) {
                            data[i] = ((Byte) frame.getItems().get(i)).byteValue();
                        }
                        // The ACK is numbered from the received frame, not from the outgoing
                        // sequence. The counter is saved, set to the received number plus one for
                        // this single send, then restored, so the pending data frame's numbering
                        // is untouched. Example: a data frame with status 40 is answered with an
                        // ACK numbered 41.
                        ResponseFrame ack = new ResponseFrame((byte) 65, null);
                        int sendFrameNumber = FrameUtil.getSendFrameNumber();
                        FrameUtil.setSendFrameNumber((short) (owner.manager.maxBufferSize + 1));
                        owner.manager.send(ack);
                        FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                        // maxReadSize holds the number of the last frame passed on. A repeat with
                        // the same number is still ACKed above, so a resending peer gets an
                        // answer, but it is not delivered a second time. Only a new number starts
                        // CtrlThreadTask1 with the copied bytes.
                        if (owner.manager.maxBufferSize == owner.manager.maxReadSize) {
                            LogUtil2.warn("BluetoothCommManager",
                                    "in state_sending--MODE_DUPLEX-received same fram,but we have received it last time,abandon it now");
                        } else {
                            owner.manager.maxReadSize = owner.manager.maxBufferSize;
                            new CtrlThreadTask1(this, data).start();
                        }
                        owner.manager.openLock.unlock();
                        break;
                    }
                    // An ACK is accepted only if its number is one past the last data frame sent.
                    // The code takes that last number as the send counter minus 8, as the log text
                    // prints it. Example: a counter of 100 gives a last frame of 92, so only an
                    // ACK with status 93 matches.
                    if (frame.getKind() == 65) {
                        LogUtil2.warn("BluetoothCommManager", "received ACK:FrameNum=" + frame.getStatus()
                                + ",last send data framNUM=" + (FrameUtil.getSendFrameNumber() - 8));
                        boolean ackMatches;
                        // Counter values 0 to 7 put the last frame number just below 65536.
                        // Example: counter 5 gives 65536 + 5 - 8 = 65533, and the expected ACK is
                        // 65534. Counter 7 gives 65535, for which an ACK of 0 is accepted as the
                        // wrapped successor.
                        if (FrameUtil.getSendFrameNumber() >= 0 && FrameUtil.getSendFrameNumber() <= 7) {
                            // the last sent frame number wrapped around 65536
                            int lastFrameNumber = 65536 + FrameUtil.getSendFrameNumber() - 8;
                            if (frame.getStatus() == 0 && lastFrameNumber == 65535) {
                                ackMatches = true;
                            } else if (frame.getStatus() == ++lastFrameNumber) {
                                ackMatches = true;
                            } else {
                                ackMatches = false;
                            }
                        } else if (frame.getStatus() == FrameUtil.getSendFrameNumber() - 8 + 1) {
                            ackMatches = true;
                        } else {
                            ackMatches = false;
                        }
                        // A matching ACK ends the send phase. Both retry counters, errorCount and
                        // the reconnected and dataReady flags are cleared, and the state moves to
                        // receiving (4) to wait for the reply. The ACK timer is cancelled and
                        // btOpenCondition is opened to release anything blocked on it.
                        if (ackMatches) {
                            owner.manager.retryCount = 0;
                            owner.manager.readIndex = 0;
                            owner.manager.reconnected = false;
                            owner.manager.nextDeviceState(4);
                            LogUtil2.warn("BluetoothCommManager", "time of from send to received ack ="
                                    + (System.currentTimeMillis() - owner.manager.exchangeStartTime));
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            LogUtil2.warn("BluetoothCommManager", "send open 2");
                            owner.manager.btOpenCondition.open();
                            owner.manager.dataReady = false;
                            owner.manager.retryCount = 0;
                            owner.manager.errorCount = 0;
                            // During a download the result goes to downloadState as
                            // DOWNLOAD_SEND_OK, and downloadCondition is opened here only if
                            // downloadAborted is set. Outside a download CtrlThreadTask12 is
                            // started instead.
                            if (owner.manager.downloading) {
                                owner.manager.downloadState = DownloadStatus.DOWNLOAD_SEND_OK;
                                if (owner.manager.downloadAborted) {
                                    owner.manager.downloadCondition.open();
                                    LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--0");
                                }
                            } else {
                                new CtrlThreadTask12(this).start();
                            }
                        } else if (owner.manager.readIndex >= 3) {
                            owner.manager.readIndex = 0;
                            owner.manager.resetExchangeState();
                            LogUtil2.warn("BluetoothCommManager",
                                    "STATE_SEND - Recv wrong ACK SendData Times too many!- stopResolve");
                            LogUtil2.warn("BluetoothCommManager", "send open 9");
                            owner.manager.btOpenCondition.open();
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            if (owner.manager.downloading) {
                                owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                                owner.manager.downloadCondition.open();
                                LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--1");
                                new CtrlThreadTask23(this).start();
                            } else {
                                if (owner.manager.discoveryActive) {
                                    owner.manager.discoveryActive = false;
                                }
                                new CtrlThreadTask32(this).start();
                            }
                        } else {
                            // Resend: the counter is rewound by 8 for the resend of frameHelper
                            // and restored right after, so the outgoing sequence ends where it
                            // was. The old ACK timer is cancelled first, which discards its
                            // pending task, so only one WaitAckTimeoutTask waits per exchange. The
                            // new timer is scheduled before sending, so a lost reply still
                            // produces a timeout.
                            LogUtil2.error("BluetoothCommManager", "received wrong ACK, resend data");
                            int sendFrameNumber = FrameUtil.getSendFrameNumber();
                            FrameUtil.setSendFrameNumber((short) (sendFrameNumber - 8));
                            LogUtil2.error("BluetoothCommManager", "resend data framNumber=" + FrameUtil.getSendFrameNumber());
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            owner.manager.ackTimer = new Timer();
                            owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                            owner.manager.send(owner.manager.frameHelper);
                            FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                            owner.manager.readIndex += 1;
                        }
                    } else if (frame.getKind() == 78) {
                        // A NAK causes the same resend as a wrong ACK, counted in retryCount:
                        // three resends, then the fourth NAK gives up and also stops
                        // exchangeTimer. retryCount is shared with the timeout resends in the
                        // error branch, so NAKs and timeouts count toward the same limit.
                        if (owner.manager.retryCount >= 3) {
                            owner.manager.retryCount = 0;
                            owner.manager.resetExchangeState();
                            LogUtil2.warn("BluetoothCommManager", "STATE_SEND - Recv NAK SendData Times too many!- stopResolve");
                            LogUtil2.warn("BluetoothCommManager", "send open 3");
                            owner.manager.btOpenCondition.open();
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            if (owner.manager.exchangeTimer != null) {
                                owner.manager.exchangeTimer.cancel();
                                owner.manager.exchangeTimer = null;
                            }
                            if (owner.manager.downloading) {
                                owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                                owner.manager.downloadCondition.open();
                                LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--2");
                                new CtrlThreadTask33(this).start();
                            } else {
                                if (owner.manager.discoveryActive) {
                                    owner.manager.discoveryActive = false;
                                }
                                new CtrlThreadTask34(this).start();
                            }
                        } else {
                            LogUtil2.error("BluetoothCommManager", "received NAK, resend data");
                            int sendFrameNumber = FrameUtil.getSendFrameNumber();
                            FrameUtil.setSendFrameNumber((short) (sendFrameNumber - 8));
                            LogUtil2.error("BluetoothCommManager", "resend data framNumber=" + FrameUtil.getSendFrameNumber());
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            owner.manager.ackTimer = new Timer();
                            owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                            owner.manager.send(owner.manager.frameHelper);
                            FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                            owner.manager.retryCount += 1;
                        }
                    } else if (frame.getKind() != 68 && frame.getKind() != 77) {
                        if (frame.getKind() == 80) {
                            LogUtil2.warn("BluetoothCommManager", "receive paramater fram in sending state,abandon");
                        } else {
                            LogUtil2.warn("BluetoothCommManager", "unknoe commond,abandon...");
                        }
                    } else {
                        LogUtil2.warn("BluetoothCommManager", "received data or message in sending state");
                        if (frame.getKind() == 68 && owner.manager.maxReadSize == frame.getStatus()) {
                            ResponseFrame ack = new ResponseFrame((byte) 65, null);
                            int sendFrameNumber = FrameUtil.getSendFrameNumber();
                            FrameUtil.setSendFrameNumber((short) (owner.manager.maxBufferSize + 1));
                            owner.manager.send(ack);
                            FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                        }
                    }
                    // This single release covers every sending-state branch after the duplex data
                    // case, which releases and leaves on its own.
                    owner.manager.openLock.unlock();
                    break;
                case 4:
                    // A null frame never reaches this point. A data or message frame with a null
                    // items list is dropped here, releasing the lock.
                    if (frame == null) {
                        LogUtil2.warn("BluetoothCommManager", "recvCommData==null in ctrl thread");
                    }
                    if (frame.getItems() == null) {
                        LogUtil2.warn("BluetoothCommManager", "recvCommData.getData()==null in ctrl thread");
                        if (frame.getKind() == 68 || frame.getKind() == 77) {
                            owner.manager.openLock.unlock();
                            break;
                        }
                    }
                    // Every frame that gets this far has its number recorded before its kind is
                    // examined, so ACK, NAK and parameter frames also overwrite maxBufferSize.
                    LogUtil2.warn("BluetoothCommManager", "SUCCESS STATE_RECVING");
                    owner.manager.maxBufferSize = frame.getStatus();
                    LogUtil2.warn("BluetoothCommManager", "SUCCESS STATE_RECVING,FrameNum= " + owner.manager.maxBufferSize);
                    // ACK, NAK and parameter frames are not a reply and are dropped. If aborted is
                    // set, it is cleared and the state returns to connected (2).
                    if (frame.getKind() == 65 || frame.getKind() == 78 || frame.getKind() == 80) {
                        LogUtil2.warn("BluetoothCommManager", "COMMAND/NAK/PARAMATER ABANDON");
                        if (owner.manager.aborted) {
                            LogUtil2.warn("BluetoothCommManager", "lastStateIsConnected=true,set it false--1");
                            owner.manager.aborted = false;
                            owner.manager.nextDeviceState(2);
                        }
                        owner.manager.openLock.unlock();
                        break;
                    }
                    // A data frame is the reply. It is copied, ACKed as its frame number plus one,
                    // checked for a repeat, and then handed over after the lock is released.
                    if (frame.getKind() == 68) {
                        if (owner.manager.aborted) {
                            LogUtil2.warn("BluetoothCommManager", "lastStateIsConnected=true,set it false--2");
                            owner.manager.aborted = false;
                        }
                        byte[] data = new byte[frame.getItems().size()];
                        for (int i = 0; i < frame.getItems().size(); i++) {
                            data[i] = ((Byte) frame.getItems().get(i)).byteValue();
                            // While downloading, the payload is also written into receiveBuffer
                            // from index 0. receiveBuffer must therefore hold at least as many
                            // bytes as the frame has items, or the copy throws
                            // ArrayIndexOutOfBoundsException.
                            if (owner.manager.downloading) {
                                owner.manager.receiveBuffer[i] = ((Byte) frame.getItems().get(i)).byteValue();
                            }
                        }
                        ResponseFrame ack = new ResponseFrame((byte) 65, null);
                        int sendFrameNumber = FrameUtil.getSendFrameNumber();
                        FrameUtil.setSendFrameNumber((short) (owner.manager.maxBufferSize + 1));
                        owner.manager.send(ack);
                        FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                        // A repeat of the last delivered frame ends the exchange through
                        // resetExchangeState without a second delivery; the ACK above has already
                        // gone out.
                        if (owner.manager.maxBufferSize == owner.manager.maxReadSize) {
                            LogUtil2.warn("BluetoothCommManager",
                                    "received same fram,but we have received it last time,abandon it now");
                            owner.manager.resetExchangeState();
                            owner.manager.openLock.unlock();
                            break;
                        }
                        // Only a new frame number updates maxReadSize, which the duplicate checks
                        // in both the sending and receiving states compare against.
                        owner.manager.maxReadSize = owner.manager.maxBufferSize;
                        owner.manager.resetExchangeState();
                        if (owner.manager.exchangeTimer != null) {
                            owner.manager.exchangeTimer.cancel();
                            owner.manager.exchangeTimer = null;
                        }
                        // The lock is released here, so the waiter notifications and task starts
                        // below run without openLock held.
                        owner.manager.openLock.unlock();
                        LogUtil2.warn("BluetoothCommManager",
                                "downloadFlag=" + owner.manager.downloading + ",commMode=" + owner.manager.commMode);
                        // downloadIndex is set to the payload length, matching the bytes copied
                        // into receiveBuffer above, before DOWNLOAD_RECEIVE is reported and
                        // downloadCondition is opened.
                        if (owner.manager.downloading) {
                            owner.manager.downloadIndex = data.length;
                            owner.manager.downloadState = DownloadStatus.DOWNLOAD_RECEIVE;
                            owner.manager.downloadCondition.open();
                            LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--3");
                            break;
                        }
                        // In master-slave mode (0) the reply is delivered only while
                        // discoveryActive is set, and the flag is cleared before CtrlThreadTask35
                        // starts. In duplex mode (1) every new data frame goes to
                        // CtrlThreadTask36.
                        if (owner.manager.commMode == 0) {
                            LogUtil2.warn("BluetoothCommManager",
                                    "CtrlThead:commMode=MODE_MASTERSLAVE,isExchanging=" + owner.manager.discoveryActive);
                            if (owner.manager.discoveryActive) {
                                owner.manager.discoveryActive = false;
                                new CtrlThreadTask35(this, data).start();
                            }
                            break;
                        }
                        if (owner.manager.commMode == 1) {
                            LogUtil2.warn("BluetoothCommManager", "CtrlThead:commMode=MODE_DUPLEX");
                            new CtrlThreadTask36(this, data).start();
                        }
                        break;
                    }
                    // A message frame gets no ACK. During a download it counts as an error: both
                    // timers stop, the exchange resets and DOWNLOAD_ERROR is reported. Otherwise
                    // it is passed on like data, but in master-slave mode discoveryActive is
                    // checked without being cleared.
                    if (frame.getKind() == 77) {
                        if (owner.manager.aborted) {
                            LogUtil2.warn("BluetoothCommManager", "lastStateIsConnected=true,set it false--3");
                            owner.manager.aborted = false;
                        }
                        byte[] data = new byte[frame.getItems().size()];
                        for (int i = 0; i < frame.getItems().size(); i++) {
                            data[i] = ((Byte) frame.getItems().get(i)).byteValue();
                        }
                        if (owner.manager.downloading) {
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            if (owner.manager.exchangeTimer != null) {
                                owner.manager.exchangeTimer.cancel();
                                owner.manager.exchangeTimer = null;
                            }
                            owner.manager.resetExchangeState();
                            owner.manager.openLock.unlock();
                            owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                            owner.manager.downloadCondition.open();
                            LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--333");
                            new CtrlThreadTask37(this).start();
                            break;
                        }
                        owner.manager.openLock.unlock();
                        if (owner.manager.commMode == 0) {
                            if (owner.manager.discoveryActive) {
                                new CtrlThreadTask2(this, data).start();
                            }
                            break;
                        }
                        if (owner.manager.commMode == 1) {
                            new CtrlThreadTask3(this, data).start();
                        }
                        break;
                    }
                    // Any other kind, such as cancel or shutdown, ends the receive with an error.
                    // aborted is cleared, both timers stop and the exchange resets. Then either
                    // the download waiter gets DOWNLOAD_ERROR and CtrlThreadTask4 starts, or
                    // discoveryActive is cleared and CtrlThreadTask5 starts.
                    if (owner.manager.aborted) {
                        LogUtil2.warn("BluetoothCommManager", "lastStateIsConnected=true,set it false--4");
                        owner.manager.aborted = false;
                    }
                    if (owner.manager.ackTimer != null) {
                        owner.manager.ackTimer.cancel();
                        owner.manager.ackTimer = null;
                    }
                    if (owner.manager.exchangeTimer != null) {
                        owner.manager.exchangeTimer.cancel();
                        owner.manager.exchangeTimer = null;
                    }
                    owner.manager.resetExchangeState();
                    owner.manager.openLock.unlock();
                    if (owner.manager.downloading) {
                        owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                        owner.manager.downloadCondition.open();
                        LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--4");
                        new CtrlThreadTask4(this).start();
                        break;
                    }
                    if (owner.manager.discoveryActive) {
                        owner.manager.discoveryActive = false;
                    }
                    new CtrlThreadTask5(this).start();
                    break;
                // Canceling state (5): only a cancel frame (67) confirms the cancel. Any other
                // kind counts as a failed attempt below.
                case 5:
                    if (frame.getKind() == 67) {
                        LogUtil2.error("BluetoothCommManager", "cancel success!");
                        owner.manager.resetExchangeState();
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        owner.manager.openLock.unlock();
                        if (owner.manager.downloading) {
                            owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                            owner.manager.downloadCondition.open();
                            LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--5");
                            new CtrlThreadTask6(this).start();
                            break;
                        }
                        new CtrlThreadTask7(this).start();
                        break;
                    }
                    // retryCount2 is incremented before the check, so the cancel is resent after
                    // the first and second failures and the third gives up (1, 2, then 3 > 2). The
                    // cancel path in the error branch shares this counter, so failures from both
                    // paths add up.
                    LogUtil2.error("BluetoothCommManager", "1--cancell failed!");
                    LogUtil2.error("BluetoothCommManager", "1--mCancelCount=" + owner.manager.retryCount2);
                    owner.manager.retryCount2 += 1;
                    if (owner.manager.retryCount2 > 2) {
                        owner.manager.resetExchangeState();
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        owner.manager.openLock.unlock();
                        LogUtil2.error("BluetoothCommManager", "1--Cancel repeat>2, return failed");
                        if (owner.manager.downloading) {
                            owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                            owner.manager.downloadCondition.open();
                            LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--6");
                            new CtrlThreadTask8(this).start();
                            break;
                        }
                        new CtrlThreadTask9(this).start();
                        break;
                    }
                    LogUtil2.error("BluetoothCommManager", "1--repeat send Cancel ");
                    // The resent cancel waits only 1000 ms for its answer. Because ackTimeout is a
                    // shared field, later schedules that read it also use 1000 ms.
                    owner.manager.ackTimeout = 1000L;
                    ResponseFrame cancelFrame = new ResponseFrame((byte) 67, null);
                    if (owner.manager.ackTimer != null) {
                        owner.manager.ackTimer.cancel();
                        owner.manager.ackTimer = null;
                    }
                    owner.manager.ackTimer = new Timer();
                    owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                    owner.manager.send(cancelFrame);
                    owner.manager.openLock.unlock();
                    break;
                // Shutting down (6): a shutdown frame (83) confirms it and opens responseSignal
                // after the lock is released. Other kinds count in failCount, with two resends and
                // a give-up on the third failure, where responseSignal is opened anyway.
                case 6:
                    if (frame.getKind() == 83) {
                        LogUtil2.error("BluetoothCommManager", "shutdown success!");
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        owner.manager.openLock.unlock();
                        owner.manager.responseSignal.open();
                    } else {
                        LogUtil2.error("BluetoothCommManager", "shutdown failed!");
                        owner.manager.failCount += 1;
                        if (owner.manager.failCount > 2) {
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            owner.manager.openLock.unlock();
                            owner.manager.responseSignal.open();
                        } else {
                            owner.manager.ackTimeout = 1000L;
                            ResponseFrame shutdownFrame = new ResponseFrame((byte) 83, null);
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            owner.manager.ackTimer = new Timer();
                            owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                            owner.manager.send(shutdownFrame);
                            owner.manager.openLock.unlock();
                        }
                    }
                    // Runs after every state-6 outcome, including a confirmed shutdown, so an
                    // active download always ends with DOWNLOAD_ERROR here.
                    if (owner.manager.downloading) {
                        owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                        owner.manager.downloadCondition.open();
                        LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--7");
                    }
                    break;
                default:
                    break;
            }
        } else if (message.arg1 == 20) {
            LogUtil2.error("BluetoothCommManager", "ctrl thread--disconnect,deviceState=" + owner.manager.getStateCode());
            synchronized (owner.manager.recvMonitor) {
                switch (owner.manager.getStateCode()) {
                    // Disconnected (0): only lastDeviceState is recorded, and the reconnect
                    // decision below reads it.
                    case 0:
                        owner.manager.lastDeviceState = 0;
                        owner.manager.openLock.unlock();
                        break;
                    // Connecting: connectSucceeded is set false before connectCondition is opened,
                    // so whoever waits on it sees the attempt as failed.
                    case 1:
                        owner.manager.connectSucceeded = false;
                        owner.manager.openLock.unlock();
                        owner.manager.connectCondition.open();
                        owner.manager.lastDeviceState = 1;
                        break;
                    case 2:
                        // If deviceOpened is false, nothing is torn down and lastDeviceState is
                        // recorded as 0, which sends both modes down the non-reconnect path below.
                        if (!owner.manager.deviceOpened) {
                            LogUtil2.error("BluetoothCommManager", "already closed device");
                            owner.manager.lastDeviceState = 0;
                            owner.manager.openLock.unlock();
                            break;
                        }
                        // Teardown order: the read and write workers are cancelled, the static
                        // socket and the device are dropped, the resolve handler is stopped, and
                        // the ACK timer is cancelled.
                        if (owner.manager.readWorker != null) {
                            owner.manager.readWorker.cancel();
                            owner.manager.readWorker = null;
                        }
                        if (owner.manager.writeWorker != null) {
                            owner.manager.writeWorker.cancel();
                            owner.manager.writeWorker = null;
                        }
                        // socket is static, so clearing it affects every BluetoothCommManager
                        // instance, not just this one.
                        BluetoothCommManager.socket = null;
                        owner.manager.device = null;
                        if (owner.manager.resolveHandler != null) {
                            owner.manager.resolveHandler.removeMessages(0);
                            // Queued messages with what 0 are removed before the resolve Looper is
                            // quit; the handler and thread references are then cleared.
                            owner.manager.resolveHandler.getLooper().quit();
                            owner.manager.resolveHandler = null;
                            owner.manager.resolveThread = null;
                        }
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        // Quitting this handler's own Looper stops further messages from reaching
                        // handleMessage. The current call still runs to the end, including the
                        // reconnect below.
                        getLooper().quit();
                        owner.manager.lastDeviceState = 2;
                        owner.manager.openLock.unlock();
                        break;
                    case 3:
                        if (!owner.manager.deviceOpened) {
                            LogUtil2.error("BluetoothCommManager", "already closed device");
                            owner.manager.lastDeviceState = 0;
                            owner.manager.openLock.unlock();
                            break;
                        }
                        if (owner.manager.readWorker != null) {
                            owner.manager.readWorker.cancel();
                            owner.manager.readWorker = null;
                        }
                        if (owner.manager.writeWorker != null) {
                            owner.manager.writeWorker.cancel();
                            owner.manager.writeWorker = null;
                        }
                        BluetoothCommManager.socket = null;
                        owner.manager.device = null;
                        if (owner.manager.resolveHandler != null) {
                            owner.manager.resolveHandler.removeMessages(0);
                            owner.manager.resolveHandler.getLooper().quit();
                            owner.manager.resolveHandler = null;
                            owner.manager.resolveThread = null;
                        }
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        LogUtil2.warn("BluetoothCommManager", "send open 7");
                        // Sending (3) also opens btOpenCondition, releasing anything blocked on it
                        // before the reconnect attempt.
                        owner.manager.btOpenCondition.open();
                        getLooper().quit();
                        owner.manager.openLock.unlock();
                        owner.manager.lastDeviceState = 3;
                        break;
                    // Receiving (4) and canceling (5) perform the same teardown as connected and
                    // record their own state for the reconnect decision.
                    case 4:
                        if (!owner.manager.deviceOpened) {
                            LogUtil2.error("BluetoothCommManager", "already closed device");
                            owner.manager.lastDeviceState = 0;
                            owner.manager.openLock.unlock();
                            break;
                        }
                        if (owner.manager.readWorker != null) {
                            owner.manager.readWorker.cancel();
                            owner.manager.readWorker = null;
                        }
                        if (owner.manager.writeWorker != null) {
                            owner.manager.writeWorker.cancel();
                            owner.manager.writeWorker = null;
                        }
                        BluetoothCommManager.socket = null;
                        owner.manager.device = null;
                        if (owner.manager.resolveHandler != null) {
                            owner.manager.resolveHandler.removeMessages(0);
                            owner.manager.resolveHandler.getLooper().quit();
                            owner.manager.resolveHandler = null;
                            owner.manager.resolveThread = null;
                        }
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        getLooper().quit();
                        owner.manager.openLock.unlock();
                        owner.manager.lastDeviceState = 4;
                        break;
                    case 5:
                        if (!owner.manager.deviceOpened) {
                            LogUtil2.error("BluetoothCommManager", "already closed device");
                            owner.manager.lastDeviceState = 0;
                            owner.manager.openLock.unlock();
                            break;
                        }
                        if (owner.manager.readWorker != null) {
                            owner.manager.readWorker.cancel();
                            owner.manager.readWorker = null;
                        }
                        if (owner.manager.writeWorker != null) {
                            owner.manager.writeWorker.cancel();
                            owner.manager.writeWorker = null;
                        }
                        BluetoothCommManager.socket = null;
                        owner.manager.device = null;
                        if (owner.manager.resolveHandler != null) {
                            owner.manager.resolveHandler.removeMessages(0);
                            owner.manager.resolveHandler.getLooper().quit();
                            owner.manager.resolveHandler = null;
                            owner.manager.resolveThread = null;
                        }
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        getLooper().quit();
                        owner.manager.openLock.unlock();
                        owner.manager.lastDeviceState = 5;
                        break;
                    // Shutting down (6): the workers are not torn down here. Only the ACK timer
                    // stops, and responseSignal is opened as it is after a confirmed shutdown.
                    case 6:
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        owner.manager.openLock.unlock();
                        owner.manager.responseSignal.open();
                        owner.manager.lastDeviceState = 6;
                        break;
                    default:
                        break;
                }
                // Master-slave mode reconnects when the link dropped while sending (3) or
                // receiving (4). Any other recorded state reports the loss through a task and
                // calls closeResource.
                if (owner.manager.commMode == 0) {
                    LogUtil2.warn("BluetoothCommManager", "MODE_MASTERSLAVE--mDeviceState_temp =" + owner.manager.lastDeviceState);
                    if (owner.manager.lastDeviceState != 3 && owner.manager.lastDeviceState != 4) {
                        if (owner.manager.commMode == 0) {
                            if (owner.manager.discoveryActive) {
                                owner.manager.discoveryActive = false;
                            }
                            new CtrlThreadTask14(this).start();
                        } else if (owner.manager.commMode == 1) {
                            new CtrlThreadTask15(this).start();
                        }
                        owner.manager.closeResource();
                    } else {
                        // The state before the loss is copied to a local before
                        // closeResourceForReconnect and doConnect run, and restored through
                        // nextDeviceState after a successful reconnect.
                        int previousState = owner.manager.lastDeviceState;
                        owner.manager.closeResourceForReconnect();
                        // A negative result from doConnect takes the failure branch: both timers
                        // stop, and the loss is reported to a download waiter as DOWNLOAD_ERROR or
                        // through the task for the current mode.
                        if (owner.manager.doConnect(owner.manager.macAddress) < 0) {
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            if (owner.manager.exchangeTimer != null) {
                                owner.manager.exchangeTimer.cancel();
                                owner.manager.exchangeTimer = null;
                            }
                            if (owner.manager.downloading) {
                                owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                                owner.manager.downloadCondition.open();
                                LogUtil2.warn("BluetoothCommManager", "MODE_MASTERSLAVE--mDownLoadCondition open--8");
                                new CtrlThreadTask10(this).start();
                            } else if (owner.manager.commMode == 0) {
                                if (owner.manager.discoveryActive) {
                                    owner.manager.discoveryActive = false;
                                }
                                new CtrlThreadTask11(this).start();
                            } else if (owner.manager.commMode == 1) {
                                new CtrlThreadTask13(this).start();
                            }
                        } else {
                            LogUtil2.warn("BluetoothCommManager", "MODE_MASTERSLAVE--reconnect successful--not send data again--");
                            LogUtil2.warn("BluetoothCommManager",
                                    "MODE_MASTERSLAVE--reconnect successful-set DeviceState to before reconnect,DeviceState="
                                    + previousState);
                            // After a successful reconnect the previous state is restored. Only a
                            // loss while sending resends frameHelper, using the same counter
                            // rewind by 8 and a fresh ACK timer, and sets dataReady. The timeout
                            // branch reads dataReady to allow just one more resend after a
                            // reconnect.
                            owner.manager.nextDeviceState(previousState);
                            if (previousState == 3) {
                                if (owner.manager.frameHelper == null) {
                                    LogUtil2.error("BluetoothCommManager",
                                            "MODE_MASTERSLAVE--reconnect successful--commdata==null--1");
                                } else {
                                    // A NullPointerException anywhere in the resend steps is
                                    // caught and logged, so the handler carries on.
                                    try {
                                        owner.manager.frameHelper.getStatus();
                                        owner.manager.nextDeviceState(3);
                                        LogUtil2.error("BluetoothCommManager",
                                                "MODE_MASTERSLAVE--reconnect successful--timeout, resend data");
                                        int sendFrameNumber = FrameUtil.getSendFrameNumber();
                                        FrameUtil.setSendFrameNumber((short) (sendFrameNumber - 8));
                                        LogUtil2.error("BluetoothCommManager",
                                                "MODE_MASTERSLAVE--reconnect successful--resend data framNumber="
                                                + FrameUtil.getSendFrameNumber());
                                        if (owner.manager.ackTimer != null) {
                                            owner.manager.ackTimer.cancel();
                                            owner.manager.ackTimer = null;
                                        }
                                        owner.manager.ackTimer = new Timer();
                                        owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                                        owner.manager.send(owner.manager.frameHelper);
                                        FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                                        owner.manager.dataReady = true;
                                    } catch (NullPointerException e) {
                                        LogUtil2.error("BluetoothCommManager",
                                                "MODE_MASTERSLAVE--reconnect successful--commdata==null--2");
                                    }
                                }
                            }
                        }
                    }
                } else if (owner.manager.commMode == 1) {
                    LogUtil2.warn("BluetoothCommManager", "MODE_DUPLEX--mDeviceState_temp=" + owner.manager.lastDeviceState);
                    if (owner.manager.lastDeviceState == 3) {
                        int previousState = owner.manager.lastDeviceState;
                        // Same reconnect sequence as master-slave mode, with the same
                        // restore-and-resend on success.
                        owner.manager.closeResourceForReconnect();
                        if (owner.manager.doConnect(owner.manager.macAddress) < 0) {
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            if (owner.manager.exchangeTimer != null) {
                                owner.manager.exchangeTimer.cancel();
                                owner.manager.exchangeTimer = null;
                            }
                            if (owner.manager.downloading) {
                                owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                                owner.manager.downloadCondition.open();
                                LogUtil2.warn("BluetoothCommManager", "MODE_DUPLEX--mDownLoadCondition open--8");
                                new CtrlThreadTask16(this).start();
                            } else if (owner.manager.commMode == 0) {
                                if (owner.manager.discoveryActive) {
                                    owner.manager.discoveryActive = false;
                                }
                                new CtrlThreadTask17(this).start();
                            } else if (owner.manager.commMode == 1) {
                                new CtrlThreadTask18(this).start();
                            }
                        } else {
                            LogUtil2.warn("BluetoothCommManager", "MODE_DUPLEX--reconnect successful--not send data again--");
                            LogUtil2.warn("BluetoothCommManager",
                                    "MODE_DUPLEX--reconnect successful-set DeviceState to before reconnect,DeviceState="
                                    + previousState);
                            owner.manager.nextDeviceState(previousState);
                            if (previousState == 3) {
                                if (owner.manager.frameHelper == null) {
                                    LogUtil2.error("BluetoothCommManager", "MODE_DUPLEX--reconnect successful--commdata==null--1");
                                } else {
                                    try {
                                        owner.manager.frameHelper.getStatus();
                                        owner.manager.nextDeviceState(3);
                                        LogUtil2.error("BluetoothCommManager",
                                                "MODE_DUPLEX--reconnect successful--timeout, resend data");
                                        int sendFrameNumber = FrameUtil.getSendFrameNumber();
                                        FrameUtil.setSendFrameNumber((short) (sendFrameNumber - 8));
                                        LogUtil2.error("BluetoothCommManager",
                                                "MODE_DUPLEX--reconnect successful--resend data framNumber="
                                                + FrameUtil.getSendFrameNumber());
                                        if (owner.manager.ackTimer != null) {
                                            owner.manager.ackTimer.cancel();
                                            owner.manager.ackTimer = null;
                                        }
                                        owner.manager.ackTimer = new Timer();
                                        owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                                        owner.manager.send(owner.manager.frameHelper);
                                        FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                                        owner.manager.dataReady = true;
                                    } catch (NullPointerException e) {
                                        LogUtil2.error("BluetoothCommManager",
                                                "MODE_DUPLEX--reconnect successful--commdata==null--2");
                                    }
                                }
                            }
                        }
                    } else {
                        if (owner.manager.commMode == 0) {
                            if (owner.manager.discoveryActive) {
                                owner.manager.discoveryActive = false;
                            }
                            new CtrlThreadTask19(this).start();
                        } else if (owner.manager.commMode == 1) {
                            new CtrlThreadTask20(this).start();
                        }
                        owner.manager.closeResource();
                    }
                }
            }
        } else {
            // Any other arg1 is an error code. errorInfo starts with code 8 and a default text,
            // then takes arg1 through setErrorCode and applyCode. It is passed on only in the
            // receiving state.
            AudioErrorInfo errorInfo = new AudioErrorInfo(8, "Unknown Error, call closeResource and open device again.");
            errorInfo.setErrorCode(message.arg1);
            errorInfo.applyCode(message.arg1);
            // frameNumber stays 0 unless a frame format error records the parser's sequence below;
            // the NAK replies are numbered from it.
            int frameNumber = 0;
            // Frame format error (7): the receive side is reset under bufferLock. The parser state
            // goes back to STX, both queues are cleared, a new CommandPacket replaces the parser
            // and sequenceNumber restarts at 0. openLock is released for this section and taken
            // again afterwards, so the state switch still runs with it held.
            if (message.arg1 == 7) {
                LogUtil2.error("BluetoothCommManager", "ctrlThead--FRAMEFORMAT ERROR,code=" + message.arg1);
                owner.manager.openLock.unlock();
                synchronized (owner.manager.bufferLock) {
                    owner.manager.frameState = FrameState.STX;
                    owner.manager.sendQueue.clear();
                    owner.manager.receiveQueue.clear();
                    // The old parser's sequence is read before the parser is replaced, so the NAK
                    // can still refer to the frame that failed.
                    frameNumber = owner.manager.frameParser.getSequence();
                    LogUtil2.error("BluetoothCommManager", "ctrlThead--FRAMEFORMAT ERROR,frameNum =" + frameNumber);
                    owner.manager.frameParser = new CommandPacket();
                    owner.manager.sequenceNumber = 0;
                }
                owner.manager.openLock.lock();
            }
            LogUtil2.warn("BluetoothCommManager", "DeviceState=" + owner.manager.getStateCode());
            switch (owner.manager.getStateCode()) {
                case 0:
                    owner.manager.openLock.unlock();
                    break;
                case 1:
                    owner.manager.openLock.unlock();
                    break;
                case 2:
                    // Connected state: a format error with frameError set is answered with a NAK
                    // numbered the discarded parser's sequence plus one. Example: sequence 12
                    // gives a NAK numbered 13. The counter is restored afterwards and frameError
                    // cleared, so one NAK goes out per flagged error.
                    if (message.arg1 == 7) {
                        LogUtil2.warn("BluetoothCommManager", "STATE_CONNECTED--lrcError=" + owner.manager.frameError);
                        if (owner.manager.frameError) {
                            LogUtil2.warn("BluetoothCommManager", "STATE_CONNECTED--LRC ERROR,send NAK");
                            ResponseFrame nak = new ResponseFrame((byte) 78, null);
                            int sendFrameNumber = FrameUtil.getSendFrameNumber();
                            frameNumber += 1;
                            FrameUtil.setSendFrameNumber((short) frameNumber);
                            owner.manager.send(nak);
                            FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                            owner.manager.frameError = false;
                        }
                        owner.manager.openLock.unlock();
                        break;
                    }
                    // Any other error while connected stops the ACK timer and, during a download,
                    // reports DOWNLOAD_ERROR after the lock is released.
                    if (owner.manager.ackTimer != null) {
                        owner.manager.ackTimer.cancel();
                        owner.manager.ackTimer = null;
                    }
                    owner.manager.openLock.unlock();
                    if (owner.manager.downloading) {
                        owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                        owner.manager.downloadCondition.open();
                        LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--9");
                    }
                    break;
                // Sending (3): every error code goes through the resend logic below, not only
                // timeout 14. Timeout 14 in master-slave mode, outside a download and with
                // discoveryActive set, first clears the flag and starts CtrlThreadTask21.
                case 3:
                    if (message.arg1 == 14) {
                        LogUtil2.warn("BluetoothCommManager", "wait data timeout--state=STATE_SENDING");
                        if (!owner.manager.downloading && owner.manager.commMode == 0 && owner.manager.discoveryActive) {
                            owner.manager.discoveryActive = false;
                            new CtrlThreadTask21(this).start();
                        }
                    }
                    // Escalation while a matching ACK is missing: three plain resends while
                    // dataReady is false (retryCount 0, 1, 2). Then a reconnect with one resend
                    // that sets dataReady, then one more resend counted in errorCount. The next
                    // error closes everything and sets state 0. A matching ACK resets retryCount,
                    // dataReady and errorCount, which restarts this sequence.
                    if (owner.manager.retryCount < 3 && !owner.manager.dataReady) {
                        LogUtil2.error("BluetoothCommManager", "timeout, resend data");
                        int sendFrameNumber = FrameUtil.getSendFrameNumber();
                        FrameUtil.setSendFrameNumber((short) (sendFrameNumber - 8));
                        LogUtil2.error("BluetoothCommManager", "resend data framNumber=" + FrameUtil.getSendFrameNumber());
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        owner.manager.ackTimer = new Timer();
                        owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                        owner.manager.send(owner.manager.frameHelper);
                        FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                        owner.manager.retryCount += 1;
                    } else if (!owner.manager.dataReady) {
                        owner.manager.retryCount = 0;
                        owner.manager.resetExchangeState();
                        LogUtil2.warn("BluetoothCommManager", "STATE_SEND - Recv timeout SendData Times too many!- stopResolve");
                        LogUtil2.warn("BluetoothCommManager", "send open 7");
                        owner.manager.btOpenCondition.open();
                        // openLock is released while closeResourceForReconnect and doConnect run
                        // under recvMonitor. It is taken again on both outcomes, so the release
                        // after this block stays balanced.
                        owner.manager.openLock.unlock();
                        int connectResult;
                        synchronized (owner.manager.recvMonitor) {
                            owner.manager.closeResourceForReconnect();
                            connectResult = owner.manager.doConnect(owner.manager.macAddress);
                        }
                        if (connectResult < 0) {
                            owner.manager.openLock.lock();
                            if (owner.manager.ackTimer != null) {
                                owner.manager.ackTimer.cancel();
                                owner.manager.ackTimer = null;
                            }
                            if (owner.manager.exchangeTimer != null) {
                                owner.manager.exchangeTimer.cancel();
                                owner.manager.exchangeTimer = null;
                            }
                            if (owner.manager.downloading) {
                                owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                                owner.manager.downloadCondition.open();
                                LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--10");
                                new CtrlThreadTask22(this).start();
                            } else {
                                if (owner.manager.discoveryActive) {
                                    owner.manager.discoveryActive = false;
                                }
                                new CtrlThreadTask24(this).start();
                            }
                        } else {
                            owner.manager.openLock.lock();
                            // The resend after a reconnect happens only while deviceOpened is
                            // still true, and it sets dataReady so the next error goes to the
                            // errorCount branches instead of reconnecting again.
                            if (owner.manager.deviceOpened) {
                                owner.manager.nextDeviceState(3);
                                LogUtil2.error("BluetoothCommManager", "reconnect successful--timeout, resend data");
                                int sendFrameNumber = FrameUtil.getSendFrameNumber();
                                FrameUtil.setSendFrameNumber((short) (sendFrameNumber - 8));
                                LogUtil2.error("BluetoothCommManager",
                                        "reconnect successful--resend data framNumber=" + FrameUtil.getSendFrameNumber());
                                if (owner.manager.ackTimer != null) {
                                    owner.manager.ackTimer.cancel();
                                    owner.manager.ackTimer = null;
                                }
                                owner.manager.ackTimer = new Timer();
                                owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                                owner.manager.send(owner.manager.frameHelper);
                                FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                                LogUtil2.warn("BluetoothCommManager", "set reconnected=true--1");
                                owner.manager.dataReady = true;
                            }
                        }
                    } else if (owner.manager.errorCount > 0) {
                        owner.manager.errorCount = 0;
                        owner.manager.resetExchangeState();
                        LogUtil2.warn("BluetoothCommManager", "STATE_SEND-reconnect--send reach max 2");
                        owner.manager.btOpenCondition.open();
                        owner.manager.nextDeviceState(0);
                        owner.manager.dataReady = false;
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        if (owner.manager.exchangeTimer != null) {
                            owner.manager.exchangeTimer.cancel();
                            owner.manager.exchangeTimer = null;
                        }
                        if (owner.manager.connectBroadcastThread != null) {
                            owner.manager.connectBroadcastThread.quit();
                            owner.manager.connectBroadcastThread = null;
                        } else {
                            LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
                        }
                        LogUtil2.warn("BluetoothCommManager",
                                "ctrlThread()--ConnectStateReceiverRegistered=" + BluetoothCommManager.connectStateReceiverRegistered);
                        // unregisterReceiver throws IllegalArgumentException for a receiver that
                        // is not registered. It and any other exception are logged, and
                        // connectStateReceiverRegistered stays true in those cases.
                        if (BluetoothCommManager.connectStateReceiverRegistered) {
                            try {
                                BluetoothCommManager.appContext.unregisterReceiver(BluetoothCommManager.connectStateReceiver);
                                BluetoothCommManager.connectStateReceiverRegistered = false;
                            } catch (IllegalArgumentException e) {
                                LogUtil2.warn("BluetoothCommManager", "Receiver not registered--14--");
                            } catch (Exception e) {
                                LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--60--");
                            }
                        }
                        LogUtil2.error("BluetoothCommManager", "reconnect--send reach max 2, set STATE_DISCONNECT");
                        if (owner.manager.downloading) {
                            owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                            owner.manager.downloadCondition.open();
                            LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--11");
                            new CtrlThreadTask25(this).start();
                        } else {
                            if (owner.manager.discoveryActive) {
                                owner.manager.discoveryActive = false;
                            }
                            new CtrlThreadTask26(this).start();
                        }
                        // closeResource runs with openLock released, and the lock is taken back
                        // afterwards so the shared release after this block matches.
                        owner.manager.openLock.unlock();
                        owner.manager.closeResource();
                        owner.manager.openLock.lock();
                    } else {
                        LogUtil2.error("BluetoothCommManager", "reconnect successful--timeout, resend data");
                        int sendFrameNumber = FrameUtil.getSendFrameNumber();
                        FrameUtil.setSendFrameNumber((short) (sendFrameNumber - 8));
                        LogUtil2.error("BluetoothCommManager",
                                "reconnect successful--resend data framNumber=" + FrameUtil.getSendFrameNumber());
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        owner.manager.ackTimer = new Timer();
                        owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                        owner.manager.send(owner.manager.frameHelper);
                        FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                        owner.manager.errorCount += 1;
                    }
                    owner.manager.openLock.unlock();
                    break;
                // Receiving (4): a format error only sends the NAK as in the connected state and
                // stays in the state. Any other error ends the exchange, with the exchange reset
                // and both timers stopped before the lock is released.
                case 4:
                    if (message.arg1 == 7) {
                        LogUtil2.warn("BluetoothCommManager", "STATE_RECVING--lrcError=" + owner.manager.frameError);
                        if (owner.manager.frameError) {
                            LogUtil2.warn("BluetoothCommManager", "STATE_RECVING--LRC ERROR,send NAK");
                            ResponseFrame nak = new ResponseFrame((byte) 78, null);
                            int sendFrameNumber = FrameUtil.getSendFrameNumber();
                            frameNumber += 1;
                            FrameUtil.setSendFrameNumber((short) frameNumber);
                            owner.manager.send(nak);
                            FrameUtil.setSendFrameNumber((short) sendFrameNumber);
                            owner.manager.frameError = false;
                        }
                        owner.manager.openLock.unlock();
                        break;
                    }
                    owner.manager.resetExchangeState();
                    if (owner.manager.ackTimer != null) {
                        owner.manager.ackTimer.cancel();
                        owner.manager.ackTimer = null;
                    }
                    if (owner.manager.exchangeTimer != null) {
                        owner.manager.exchangeTimer.cancel();
                        owner.manager.exchangeTimer = null;
                    }
                    owner.manager.openLock.unlock();
                    // Timeout 14 reports DOWNLOAD_TIMEOUT to a download. In master-slave mode with
                    // discoveryActive set it clears the flag and starts CtrlThreadTask27. The
                    // generic error task is not started for a timeout.
                    if (message.arg1 == 14) {
                        LogUtil2.warn("BluetoothCommManager", "wait data timeout--state=STATE_RECVING");
                        if (owner.manager.downloading) {
                            owner.manager.downloadState = DownloadStatus.DOWNLOAD_TIMEOUT;
                            owner.manager.downloadCondition.open();
                            LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--12");
                            break;
                        }
                        LogUtil2.warn("BluetoothCommManager",
                                "ctrlThead:timeout,commMode=" + owner.manager.commMode + ",isExchanging=" + owner.manager.discoveryActive);
                        if (owner.manager.commMode == 0 && owner.manager.discoveryActive) {
                            owner.manager.discoveryActive = false;
                            new CtrlThreadTask27(this).start();
                        }
                        break;
                    }
                    if (owner.manager.downloading) {
                        owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                        owner.manager.downloadCondition.open();
                        LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--13");
                        new CtrlThreadTask28(this).start();
                        break;
                    }
                    if (owner.manager.discoveryActive) {
                        owner.manager.discoveryActive = false;
                    }
                    // The error task receives errorInfo unless its code is 5 after setErrorCode
                    // and applyCode.
                    if (errorInfo.getErrorCode() != 5) {
                        new CtrlThreadTask29(this, errorInfo).start();
                    }
                    break;
                // Canceling (5): any error counts as a failed cancel. retryCount2 is shared with
                // the frame path above, so the give-up at a value above 2 counts failures from
                // both paths.
                case 5:
                    LogUtil2.error("BluetoothCommManager", "2--cancel failed!");
                    LogUtil2.error("BluetoothCommManager", "2--mCancelCount=" + owner.manager.retryCount2);
                    owner.manager.retryCount2 += 1;
                    if (owner.manager.retryCount2 > 2) {
                        owner.manager.resetExchangeState();
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        if (owner.manager.exchangeTimer != null) {
                            owner.manager.exchangeTimer.cancel();
                            owner.manager.exchangeTimer = null;
                        }
                        owner.manager.openLock.unlock();
                        LogUtil2.error("BluetoothCommManager", "2--Cancel repeat>2, return failed");
                        if (owner.manager.downloading) {
                            owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                            owner.manager.downloadCondition.open();
                            LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--14");
                            new CtrlThreadTask30(this).start();
                            break;
                        }
                        if (owner.manager.discoveryActive) {
                            owner.manager.discoveryActive = false;
                        }
                        new CtrlThreadTask31(this).start();
                        break;
                    }
                    LogUtil2.error("BluetoothCommManager", "2--repeat send Cancel ");
                    owner.manager.ackTimeout = 1000L;
                    ResponseFrame cancelFrame = new ResponseFrame((byte) 67, null);
                    if (owner.manager.ackTimer != null) {
                        owner.manager.ackTimer.cancel();
                        owner.manager.ackTimer = null;
                    }
                    owner.manager.ackTimer = new Timer();
                    owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                    owner.manager.send(cancelFrame);
                    owner.manager.openLock.unlock();
                    break;
                // Shutting down (6): an error counts as a failed shutdown in failCount, shared
                // with the frame path. After the limit, responseSignal is opened even though no
                // confirmation came, and an active download gets DOWNLOAD_ERROR.
                case 6:
                    LogUtil2.error("BluetoothCommManager", "shutdown failed!");
                    owner.manager.failCount += 1;
                    if (owner.manager.failCount > 2) {
                        if (owner.manager.ackTimer != null) {
                            owner.manager.ackTimer.cancel();
                            owner.manager.ackTimer = null;
                        }
                        if (owner.manager.exchangeTimer != null) {
                            owner.manager.exchangeTimer.cancel();
                            owner.manager.exchangeTimer = null;
                        }
                        owner.manager.openLock.unlock();
                        owner.manager.responseSignal.open();
                        if (owner.manager.downloading) {
                            owner.manager.downloadState = DownloadStatus.DOWNLOAD_ERROR;
                            owner.manager.downloadCondition.open();
                            LogUtil2.warn("BluetoothCommManager", "mDownLoadCondition open--15");
                            break;
                        }
                        if (owner.manager.discoveryActive) {
                            owner.manager.discoveryActive = false;
                        }
                        break;
                    }
                    // Below the limit the shutdown frame is resent with a 1000 ms ACK wait and a
                    // fresh timer, and the lock is released after sending.
                    owner.manager.ackTimeout = 1000L;
                    ResponseFrame shutdownFrame = new ResponseFrame((byte) 83, null);
                    if (owner.manager.ackTimer != null) {
                        owner.manager.ackTimer.cancel();
                        owner.manager.ackTimer = null;
                    }
                    owner.manager.ackTimer = new Timer();
                    owner.manager.ackTimer.schedule(new WaitAckTimeoutTask(owner.manager), owner.manager.ackTimeout);
                    owner.manager.send(shutdownFrame);
                    owner.manager.openLock.unlock();
                    break;
                default:
                    break;
            }
        }
    }
}
