package com.landicorp.android.landibandb3sdk.openmobileapi.service;

import android.os.RemoteException;

import com.landicorp.android.landibandb3sdk.openmobileapi.ServiceHolder;
import com.landicorp.android.landibandb3sdk.services.command.ExecApduCommand;
import com.landicorp.android.landibandb3sdk.services.command.ReadPowerSeAtr;

import java.util.ArrayList;
import java.util.List;

/**
 * The SE service's work: powers the band's secure element, opens sessions on it and sends
 * APDUs to it through the band service.
 */
public class SmartcardService2 {
    private final ServiceHolder holder;
    private final List<SessionBinder> sessions = new ArrayList<>();

    public SmartcardService2(ServiceHolder holder) {
        this.holder = holder;
    }

    public boolean isSecureElementPresent() throws RemoteException {
        ReadPowerSeAtr request = new ReadPowerSeAtr();
        holder.execute(request);
        return request.getAtr() != null;
    }

    public synchronized SessionBinder openSession(SmartcardError error) throws RemoteException {
        if (!isSecureElementPresent()) {
            error.set("secure element not present");
            return null;
        }
        SessionBinder session = new SessionBinder(this);
        sessions.add(session);
        return session;
    }

    public synchronized void closeSessions(SmartcardError error) throws RemoteException {
        for (SessionBinder session : new ArrayList<>(sessions)) session.close();
    }

    synchronized void sessionClosed(SessionBinder session) {
        sessions.remove(session);
    }

    /** Returns null when the band gives no answer. */
    byte[] transmit(byte[] apdu) {
        ExecApduCommand command = new ExecApduCommand();
        command.setExecParam(apdu);
        holder.execute(command);
        return command.getApduResult();
    }
}
