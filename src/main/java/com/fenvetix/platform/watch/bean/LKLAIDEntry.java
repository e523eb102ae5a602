/*
 * Pairs an int index with an AID string; only the string can be read back.
 */
package com.fenvetix.platform.watch.bean;

public class LKLAIDEntry {

    private int index;
    private String aid;

    public LKLAIDEntry(int index, String aid) {
        this.index = index;
        this.aid = aid;
    }

    public final String getAid() {
        return this.aid;
    }
}
