package com.fenvetix.platform.common;

/**
 * Holds the state of the link to the watch, which the connect task and the device manager set and
 * the home and device screens read.
 */
public class LinkStatusManager {

    public enum LINK_STATUS {
        UNKNOWN, NO_CONNECT, CONNECTING, CONNECTED, DISCONNECT
    }

    private static LinkStatusManager instance;
    private volatile LINK_STATUS status = LINK_STATUS.UNKNOWN;

    private LinkStatusManager() {
    }

    public static synchronized LinkStatusManager getInstance() {
        if (instance == null) {
            instance = new LinkStatusManager();
        }
        return instance;
    }

    public final LINK_STATUS getStatus() {
        return status;
    }

    public final void setStatus(LINK_STATUS status) {
        this.status = status;
    }
}
