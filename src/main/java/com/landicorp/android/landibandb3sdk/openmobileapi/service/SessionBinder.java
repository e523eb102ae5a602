package com.landicorp.android.landibandb3sdk.openmobileapi.service;

import com.landicorp.android.landibandb3sdk.openmobileapi.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * One session on the secure element: opens and closes logical channels (MANAGE CHANNEL), selects
 * applets (SELECT by AID) and sends commands with the channel number in the class byte.
 */
public class SessionBinder {
    private final SmartcardService2 service;
    private final List<Channel> channels = new ArrayList<>();
    private boolean closed;

    SessionBinder(SmartcardService2 service) {
        this.service = service;
    }

    public int openLogicalChannel(SmartcardError error) {
        byte[] response = exchange(new byte[]{0x00, 0x70, 0x00, 0x00, 0x01}, error);
        if (response == null) return -1;
        if (response.length != 3) {
            error.set("no logical channel: " + status(response));
            return -1;
        }
        return response[0];
    }

    public byte[] select(int channel, byte[] aid, SmartcardError error) {
        byte[] command = new byte[5 + aid.length + 1];
        command[0] = (byte) channel;
        command[1] = (byte) 0xA4;
        command[2] = 0x04;
        command[4] = (byte) aid.length;
        System.arraycopy(aid, 0, command, 5, aid.length);
        byte[] response = exchange(command, error);
        if (response != null && !ok(response)) {
            error.set("select failed: " + status(response));
            return null;
        }
        return response;
    }

    public byte[] transmit(int channel, byte[] command, SmartcardError error) {
        byte[] apdu = command.clone();
        if (apdu.length > 0) apdu[0] = (byte) ((apdu[0] & 0xFC) | channel);
        return exchange(apdu, error);
    }

    public void closeChannel(int channel, SmartcardError error) {
        exchange(new byte[]{(byte) channel, 0x70, (byte) 0x80, (byte) channel}, error);
    }

    public void track(Channel channel) {
        channels.add(channel);
    }

    public void closeChannels() {
        for (Channel channel : new ArrayList<>(channels)) channel.close();
        channels.clear();
    }

    public void close() {
        if (closed) return;
        closeChannels();
        closed = true;
        service.sessionClosed(this);
    }

    public boolean isClosed() {
        return closed;
    }

    private byte[] exchange(byte[] apdu, SmartcardError error) {
        byte[] response = service.transmit(apdu);
        if (response == null || response.length < 2) {
            error.set("no answer from the secure element");
            return null;
        }
        return response;
    }

    private static boolean ok(byte[] r) {
        return r[r.length - 2] == (byte) 0x90 && r[r.length - 1] == 0x00;
    }

    private static String status(byte[] r) {
        return String.format("%02X%02X", r[r.length - 2], r[r.length - 1]);
    }
}
