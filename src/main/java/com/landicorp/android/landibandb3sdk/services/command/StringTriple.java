/*
 * Holds three strings in a Serializable object with plain getters and setters. All three fields
 * are null until they are set.
 */
package com.landicorp.android.landibandb3sdk.services.command;

import java.io.Serializable;

public class StringTriple implements Serializable
{
    private String first;
    private String second;
    private String third;

    public String getThird(){return third;}

    public void setThird(String third){this.third = third;}

    public String getSecond(){return second;}

    public void setSecond(String second){this.second = second;}

    public String getFirst(){return first;}

    public void setFirst(String first){this.first = first;}
}
