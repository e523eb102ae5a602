package cn.com.melrevik.util.socket;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Reads one answer packet off the platform socket: its length head through the DataLengthHandle,
 * then that many bytes.
 */
public class ReceiveHandler {
    private static final ReceiveHandler INSTANCE = new ReceiveHandler();

    public static ReceiveHandler getInstance() {
        return INSTANCE;
    }

    /**
     * @param timeout milliseconds to wait for the first byte of the answer
     * @return the packet without its length head
     */
    public byte[] receive(DataLengthHandle lengthHandle, int timeout, DataInputStream in) throws IOException {
        long deadline = System.currentTimeMillis() + timeout;
        while (in.available() <= 0 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (in.available() <= 0) {
            throw new SocketTimeoutException("no answer within " + timeout + " ms");
        }
        int length = lengthHandle.readLength(in);
        if (length < 0) {
            return null;
        }
        byte[] packet = new byte[length];
        in.readFully(packet);
        return packet;
    }
}
