/*
 * Contract for one terminal channel: setNotify registers a listener, open takes link details,
 * select takes a terminal, transceive exchanges byte arrays, and close ends the channel; isOpen,
 * isConnected and isReady report its state.
 */
package cn.com.melrevik.communication;

import cn.com.melrevik.communication.core.LinkInfo;
import cn.com.melrevik.communication.core.TerminalInfo;
import cn.com.melrevik.communication.exception.CommunicationException;
import cn.com.melrevik.communication.exception.SocketException;
import cn.com.melrevik.exception.InvalidParameterException;

public interface TerminalCommunication {
    void setNotify(CommunicationNotify notify);

    boolean isOpen();

    boolean open(LinkInfo linkInfo) throws SocketException, InvalidParameterException;

    boolean select(TerminalInfo terminalInfo) throws CommunicationException;

    byte[] transceive(byte[] data) throws SocketException, InvalidParameterException, CommunicationException;

    boolean close() throws CommunicationException;

    boolean isConnected();

    boolean isReady();
}
