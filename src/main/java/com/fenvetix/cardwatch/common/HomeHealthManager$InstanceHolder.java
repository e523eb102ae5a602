package com.fenvetix.cardwatch.common;

class HomeHealthManager$InstanceHolder {
    /**
     * The JVM creates this instance when the holder class is first loaded, so no locking is
     * needed.
     */
    public static final HomeHealthManager instance = new HomeHealthManager((byte) 0);
}
