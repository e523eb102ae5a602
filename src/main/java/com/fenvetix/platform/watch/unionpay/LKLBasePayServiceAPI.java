package com.fenvetix.platform.watch.unionpay;

import com.fenvetix.platform.watch.openmobile.LKLChannel;

/**
 * The pay-service calls LKLPayServiceManager hands to the delegate of the current watch type
 * (LKLB1PayServiceAPI or LKLB3PayServiceAPI).
 */
public abstract class LKLBasePayServiceAPI {

    public abstract int init();

    public abstract String getCplcInfo();

    public abstract LKLChannel openChannel(byte[] param);

    public abstract String getBtcInfo();

    public abstract boolean closeChannel();

    public abstract boolean isConnected();
}
