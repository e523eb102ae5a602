package com.dalbelia.bankcard.lisence;

/**
 * The device fingerprint a licence is bound to; deviceId is filled from the licence when the
 * device gives none.
 */
public class DeviceFP {
    public String deviceId = null;
}
