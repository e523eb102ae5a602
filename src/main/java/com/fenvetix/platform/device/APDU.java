package com.fenvetix.platform.device;

import com.fenvetix.library.util.StringUtil;

/**
 * An APDU response from the card: the data bytes followed by the two status-word bytes SW1 SW2.
 */
public class APDU {
    private final byte[] data;
    private final byte[] statusWord;

    /**
     * A response shorter than two bytes has no status word and no data.
     */
    public APDU(byte[] response) {
        if (response == null || response.length < 2) {
            data = new byte[0];
            statusWord = new byte[0];
        } else {
            data = new byte[response.length - 2];
            System.arraycopy(response, 0, data, 0, data.length);
            statusWord = new byte[]{response[response.length - 2], response[response.length - 1]};
        }
    }

    public final byte[] getData() {
        return data;
    }

    public final byte[] getStatusWord() {
        return statusWord;
    }

    /**
     * True when the status word is 9000.
     */
    public final boolean isSuccess() {
        return statusWord.length == 2 && statusWord[0] == (byte) 0x90 && statusWord[1] == 0x00;
    }

    /**
     * The data bytes as hex, without the status word.
     */
    @Override
    public String toString() {
        return StringUtil.bytesToHex(data);
    }
}
