/*
 * Lists four band models, each pairing a code string with a display name.
 */
package com.fenvetix.platform.watch.adapter;

/**
 * Sport band type
 */
public enum WatchType {
    FENVETIX_B1("LAKALAB1", "示例手环B1"),
    FENVETIX_B1S("LAKALAB1S", "示例手环B1S"),
    FENVETIX_B2("LAKALAB2", "示例手环B2"),
    FENVETIX_B3("LAKALAB3", "示例手环B3");

    private String code;
    /**
     * 展示名字
     */
    private String displayName;

    private WatchType(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * Returns the code rather than the constant name, so string concatenation and logging of a
     * constant show its code.
     */
    @Override
    public final String toString() {
        return this.code;
    }
}
