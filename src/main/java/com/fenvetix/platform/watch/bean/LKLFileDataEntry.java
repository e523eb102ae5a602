/*
 * Pairs an int index with a data string; only the string can be read back.
 */
package com.fenvetix.platform.watch.bean;

public class LKLFileDataEntry {

    private int index;
    private String data;

    public LKLFileDataEntry(int index, String data) {
        this.index = index;
        this.data = data;
    }

    public final String getData() {
        return this.data;
    }
}
