/*
 * Holds the Android resource IDs of two string resources as int constants.
 */
package com.landicorp.android.ldlklsdkcontroller;

public final class R$string {
    public static final int accessibility_service_description = 0x7f07004e;
    public static final int app_name = 0x7f070060;
}
