package com.fenvetix.platform.activity.protocal;

/**
 * The agreements ProtocalActivity shows (extra "protocalKey"), each a page of the app's server.
 */
public enum EProtocalType {
    SERVICE_PROTOCAL("serviceProtocal.html");

    private final String page;

    EProtocalType(String page) {
        this.page = page;
    }

    public final String getPage() {
        return page;
    }
}
