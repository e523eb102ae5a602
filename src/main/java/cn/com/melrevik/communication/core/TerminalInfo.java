package cn.com.melrevik.communication.core;

/**
 * What the terminal sends when it opens a session with the platform (see CardBusinessBasic and
 * TerminalCommunicationHandler.select): the platform key it chose from the configuration (its id,
 * its two-byte header and its RSA modulus), the configuration's data (the RSA exponent), the
 * session header, the host id and the 32-byte key material.
 */
public class TerminalInfo {
    private byte keyId;
    private byte[] keyHeader;
    private byte[] keyModulus;
    private byte[] data;
    private byte[] hostId;
    private byte[] header;
    private byte[] sessionKey;

    public byte getKeyId() {
        return keyId;
    }

    public void setKeyId(byte keyId) {
        this.keyId = keyId;
    }

    public byte[] getKeyHeader() {
        return keyHeader;
    }

    public void setKeyHeader(byte[] keyHeader) {
        this.keyHeader = keyHeader;
    }

    public byte[] getKeyModulus() {
        return keyModulus;
    }

    public void setKeyModulus(byte[] keyModulus) {
        this.keyModulus = keyModulus;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getHostId() {
        return hostId;
    }

    public void setHostId(byte[] hostId) {
        this.hostId = hostId;
    }

    public byte[] getHeader() {
        return header;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }
}
