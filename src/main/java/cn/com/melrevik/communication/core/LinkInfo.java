package cn.com.melrevik.communication.core;

/**
 * Where the platform (TSM) listens: host, port and socket timeout in milliseconds (-1: the
 * default).
 */
public class LinkInfo {
    private String host;
    private int port;
    private int timeout = -1;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
