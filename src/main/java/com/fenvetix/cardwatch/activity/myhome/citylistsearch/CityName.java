package com.fenvetix.cardwatch.activity.myhome.citylistsearch;

/**
 * A city of the city list and the initial (first pinyin letter, upper case) it is grouped under.
 */
public class CityName {

    private String name;

    private String initial;

    public CityName(String name, String initial) {
        this.name = name;
        this.initial = initial;
    }

    public final String getName() {
        return name;
    }

    public final String getInitial() {
        return initial;
    }
}
