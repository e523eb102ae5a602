package cn.com.dorrario.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import cn.com.dorrario.android.collection.FingerprintService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fingerprint service starts and answers the stored open UDID to a bound caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintServiceTest {

    @Test
    public void boundServiceAnswersStoredUdid() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE)
                .edit().putString("openudid", "udid-42").commit();
        FingerprintService service = Robolectric.setupService(FingerprintService.class);
        IBinder binder = service.onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(7);
        data.setDataPosition(0);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        assertEquals(7, reply.readInt());
        assertEquals("udid-42", reply.readString());
    }
}
