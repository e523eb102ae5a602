/*
 * Pairs a text label with an integer value, using plain getters and setters and no checks.
 */
package com.fenvetix.platform.bean;

public class HeartRateItemBean {
    private String label;
    private int value;

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
