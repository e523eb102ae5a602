package com.landicorp.command;

/**
 * The wearer's body data as the band stores it: sex 0 for male, 1 for female; birthday as text;
 * the nick name the band shows.
 */
public class PersonalParams2 {
    public int height;
    public int weight;
    public int sex;
    public String birthday;
    public String nickName;
}
