/*
 * Wraps one named reader of an SEService and opens or closes sessions through a SmartcardService2.
 * Every method except getName and getSEService first checks that the service is connected, and
 * throws IllegalStateException if it is not. A remote failure becomes an IOException when opening
 * a session and an IllegalStateException elsewhere. Opening and closing sessions are serialized on
 * a private lock.
 */
package com.landicorp.android.landibandb3sdk.openmobileapi;

import android.os.RemoteException;

import com.landicorp.android.landibandb3sdk.openmobileapi.service.SessionBinder;
import com.landicorp.android.landibandb3sdk.openmobileapi.service.SmartcardError;
import com.landicorp.android.landibandb3sdk.openmobileapi.service.SmartcardService2;

import java.io.IOException;

public class Reader {
	private final SEService seService;

	private SmartcardService2 smartcardService;
	private final String name;

	/**
	 * Guards session opening and closing so the two never run at the same time on one reader.
	 */
	private final Object lock = new Object();

	Reader(SEService service, SmartcardService2 smartcardService2, String name) {
		this.name = name;
		this.seService = service;
		this.smartcardService = smartcardService2;
	}

	public String getName() {
		return name;
	}

	public Session openSession() throws IOException {
		if (seService == null || !seService.isConnected()) {
			throw new IllegalStateException("service is not connected");
		}
		synchronized (lock) {
			try {
				final SmartcardError error = new SmartcardError();
				// The service reports failures through the error holder rather than by throwing,
				// so it must be checked before the binder is wrapped.
				final SessionBinder binder = smartcardService.openSession(error);
				if (error.isSet())
					error.throwException();
				return new Session(binder, this);
			} catch (RemoteException e) {
				throw new IOException(e.getMessage());
			}
		}
	}

	public boolean isSecureElementPresent() {
		if (seService == null || !seService.isConnected()) {
			throw new IllegalStateException("service is not connected");
		}
		try {
			return smartcardService.isSecureElementPresent();
		} catch (RemoteException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public SEService getSEService() {
		return seService;
	}

	public void closeSessions() {
		if (seService == null || !seService.isConnected()) {
			throw new IllegalStateException("service is not connected");
		}
		synchronized (lock) {
			final SmartcardError error = new SmartcardError();
			try {
				smartcardService.closeSessions(error);
			} catch (RemoteException e) {
				throw new IllegalStateException(e.getMessage());
			}
		}
	}
}
