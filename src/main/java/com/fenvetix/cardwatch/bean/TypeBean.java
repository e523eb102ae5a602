package com.fenvetix.cardwatch.bean;

/**
 * One choice of a picker: its code and the text shown.
 */
public class TypeBean {

    private int id;
    private String name;

    public TypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /** The text a picker wheel shows for this choice. */
    @Override
    public String toString() {
        return name;
    }
}
