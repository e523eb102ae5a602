/*
 * Holds the Android resource ID of one XML resource as an int constant.
 */
package com.landicorp.android.ldlklsdkcontroller;

public final class R$xml {
    public static final int accessibilitymeta = 0x7f050000;
}
