/*
 * Holds three named int constants; debug_preference, set in the static block, is not a
 * compile-time constant.
 */
package com.fenvetix.platform;

public final class R$xml {
    public static final int accessibilitymeta = 2131034112;
    public static final int config = 2131034113;
    public static final int debug_preference;

    static {
        debug_preference = 2131034114;
    }

    public R$xml() {
    }
}
