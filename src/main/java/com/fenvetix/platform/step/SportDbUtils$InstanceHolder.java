package com.fenvetix.platform.step;

/**
 * Class initialization creates the single instance lazily, once, on first getInstance.
 */
class SportDbUtils$InstanceHolder{
    public static final SportDbUtils instance = new SportDbUtils((byte) 0);
}
