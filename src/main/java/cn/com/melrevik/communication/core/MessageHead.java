package cn.com.melrevik.communication.core;

import cn.com.melrevik.util.FM_Bytes;

import java.util.Arrays;

/**
 * The 12-byte head of each platform message: control word (2), session id (4), sequence (4,
 * unsigned), PDU field (2: security level, check type).
 */
public class MessageHead {
    public static final int LENGTH = 12;

    private ControlWord controlWord;
    private byte[] sessionId;
    private long sequence;
    private byte[] pduField;

    public MessageHead() {
        init();
    }

    /** Back to an empty head: a new control word, zero session id and sequence. */
    public void init() {
        controlWord = new ControlWord();
        sessionId = new byte[4];
        sequence = 0L;
        pduField = new byte[2];
    }

    public ControlWord getControlWord() {
        return controlWord;
    }

    public void setControlWord(ControlWord controlWord) {
        this.controlWord = controlWord;
    }

    public byte[] getSessionId() {
        return sessionId;
    }

    public void setSessionId(byte[] sessionId) {
        this.sessionId = Arrays.copyOf(sessionId, 4);
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence & 0xffffffffL;
    }

    public byte[] getPduField() {
        return pduField;
    }

    public void setPduField(byte[] pduField) {
        this.pduField = Arrays.copyOf(pduField, 2);
    }

    public byte[] toBytes() {
        byte[] head = new byte[LENGTH];
        System.arraycopy(controlWord.toBytes(), 0, head, 0, 2);
        System.arraycopy(sessionId, 0, head, 2, 4);
        System.arraycopy(FM_Bytes.intToBytes((int) sequence, 4), 0, head, 6, 4);
        System.arraycopy(pduField, 0, head, 10, 2);
        return head;
    }

    /** Reads a head from the first 12 bytes of an answer. */
    public void parse(byte[] data) {
        if (data == null || data.length < LENGTH) {
            throw new ProtocolException("message head shorter than " + LENGTH + " bytes");
        }
        controlWord = new ControlWord();
        controlWord.parse(data[0], data[1]);
        sessionId = Arrays.copyOfRange(data, 2, 6);
        sequence = FM_Bytes.bytesToLong(Arrays.copyOfRange(data, 6, 10)) & 0xffffffffL;
        pduField = Arrays.copyOfRange(data, 10, 12);
    }

    /** First byte of the PDU field: whether the data after the head is 3DES-encrypted. */
    public enum SecurityLevel {
        PLAIN(0), ENCRYPTED(1);

        private final int value;

        SecurityLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Second byte of the PDU field: how the message is checked (CRC16 or a 4-byte MAC at its end). */
    public enum CheckType {
        CRC(0), MAC(1);

        private final int value;

        CheckType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
