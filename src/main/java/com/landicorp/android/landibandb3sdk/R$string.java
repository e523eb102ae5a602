/*
 * Integer resource IDs for two string resources.
 */
package com.landicorp.android.landibandb3sdk;

public final class R$string
{
    public static final int accessibility_service_description = 2131165262;
    public static final int app_name = 2131165280;
}
