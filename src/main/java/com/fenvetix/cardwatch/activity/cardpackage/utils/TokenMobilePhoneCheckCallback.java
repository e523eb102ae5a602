/*
 * Receives each elapsed second and one manufacturer-dependent timeout from TokenMobilePhoneCheck.
 */
package com.fenvetix.cardwatch.activity.cardpackage.utils;

public interface TokenMobilePhoneCheckCallback {
    void onTick(int seconds);
    void onHuaweiTimeout();
    void onXiaomiTimeout();
    void onOtherTimeout();
}
