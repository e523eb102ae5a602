/*
 * Integer resource ID for one XML resource.
 */
package com.landicorp.android.landibandb3sdk;

public final class R$xml
{
    public static final int accessibilitymeta = 2131034112;
}
