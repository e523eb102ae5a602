package com.landicorp.bluetooth.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.robert.comm.api.CommunicationCallBack;

/**
 * Runs app callbacks on one thread in posting order. The codes are 1 sendOK, 2 progress, 3
 * receive, 4 timeout and 5 error.
 */
public class CallbackHandler extends Handler {
	final BleCommunicationManager outer;

	public void postSendOk(CommunicationCallBack cb) {
		obtainMessage(1, new CallbackMessage(this, cb))
				.sendToTarget();
	}

	public void postProgress(byte[] data, CommunicationCallBack cb) {
		CallbackMessage cm = new CallbackMessage(this, cb);
		cm.data = data;
		obtainMessage(2, cm).sendToTarget();
	}

	public void postReceive(byte[] data, CommunicationCallBack cb) {
		CallbackMessage cm = new CallbackMessage(this, cb);
		cm.data = data;
		obtainMessage(3, cm).sendToTarget();
	}

	public void postError(int errorCode, String errorMessage,
						  CommunicationCallBack cb) {
		CallbackMessage cm = new CallbackMessage(this, cb);
		cm.errorCode = errorCode;
		cm.errorMessage = errorMessage;
		obtainMessage(5, cm).sendToTarget();
	}

	public void postTimeout(CommunicationCallBack cb) {
		obtainMessage(4, new CallbackMessage(this, cb)).sendToTarget();
	}

	public CallbackHandler(BleCommunicationManager bleCommunicationManager, Looper looper) {
		super(looper);
		outer = bleCommunicationManager;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		new StringBuilder("handleMessage:").append(msg.what);
		CallbackMessage cm = (CallbackMessage) msg.obj;
		// A callback already cleared by the weak reference is dropped silently.
		if ((cm == null) || (cm.callback == null)) {
			return;
		}
		switch (msg.what) {
			case 1:
				cm.callback.onSendOK();
				break;
			case 2:
				cm.callback.onProgress(cm.data);
				break;
			case 3:
				cm.callback.onReceive(cm.data);
				break;
			case 5:
				cm.callback.onError(cm.errorCode, cm.errorMessage);
				break;
			case 4:
				cm.callback.onTimeout();
				break;
		}
	}
}
