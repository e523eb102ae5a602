/*
 * Holds process-wide card state in static fields: source, index, type code, number, status, flags,
 * count and five raw lists. Any code in the process sees the last values written, and reset puts
 * back the same values the declarations start with.
 */
package com.fenvetix.cardwatch.activity.cardpackage;

import java.util.ArrayList;
import java.util.List;

public class CardConfig {
    public static String cardSource = "";
    public static int cardIndex = 0;
    public static String cardTypeCode = "FF1603";
    public static String cardNumber = "";
    public static int cardStatus = 0;
    public static int cardFlags = 0;
    public static int cardCount = 0;
    public static List cardItems = new ArrayList();
    public static List cardIds = new ArrayList();
    public static List cardNames = new ArrayList();
    public static List cardTypes = new ArrayList();
    public static List cardOrders = new ArrayList();

    public static void reset() {
        cardSource = "";
        cardIndex = 0;
        cardTypeCode = "FF1603";
        cardNumber = "";
        cardStatus = 0;
        cardFlags = 0;
        cardCount = 0;
        // The lists are emptied in place rather than replaced, so any code holding a reference to
        // one sees it empty.
        cardItems.clear();
        cardIds.clear();
        cardNames.clear();
        cardTypes.clear();
        cardOrders.clear();
    }
}
