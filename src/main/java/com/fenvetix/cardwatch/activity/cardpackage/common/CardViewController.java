/*
 * Keeps card-screen state in static fields shared across the whole process: the card, selection,
 * id and type lists, the current card number, a string-valued selected index, a counter and a hint
 * flag.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardViewController implements Serializable {
    public static  List cardList = new ArrayList();
    public static  List selectedCards = new ArrayList();
    public static  List cardIds = new ArrayList();
    public static List cardTypes = new ArrayList();
    public  static String cardNo = "";
    public static String selectedIndex = "0";
    public static int count = 0;
    public static Boolean showHint = true;
    public static CardViewController instance = null;
}
