package cn.com.melrevik.util.socket;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The length head that goes before each packet on the platform socket: encodes it for a request
 * and reads it off the stream before an answer (see NFCosDataLengthHandler).
 */
public interface DataLengthHandle {
    /** Reads a length head from the stream and answers the length of the packet after it (-1: none). */
    int readLength(DataInputStream data) throws IOException;

    /** The length head of a packet of the given length. */
    byte[] encodeLength(int length);
}
