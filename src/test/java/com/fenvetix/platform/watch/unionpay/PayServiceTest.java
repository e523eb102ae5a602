package com.fenvetix.platform.watch.unionpay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.fenvetix.platform.common.ApplicationEx;
import com.unionpay.blepayservice.PayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The payment service answers the external payment app's binder calls; with no watch linked it is
 * ready but not connected, and connecting fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class PayServiceTest {

    static Parcel call(IBinder binder, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.unionpay.blepayservice.IBLEService");
        binder.transact(code, data, reply, 0);
        reply.readException();
        return reply;
    }

    @Test
    public void answersABindWithoutAWatch() throws Exception {
        IBinder binder = Robolectric.buildService(PayService.class).create().get().onBind(new Intent());

        assertEquals("com.unionpay.blepayservice.IBLEService", binder.getInterfaceDescriptor());
        assertEquals("0100", call(binder, 4).readString());
        assertEquals(-1, call(binder, 1).readInt());
        assertEquals("0100", call(binder, 4).readString());
    }
}
