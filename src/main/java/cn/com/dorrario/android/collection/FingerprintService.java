/*
 * Bound service that lets other apps read a stored device identifier. Each transaction, whatever
 * its code, echoes the request's first int into the reply and then writes the "openudid" value
 * from private preferences, or null when none was saved, so callers must read an int and then a
 * string.
 */
package cn.com.dorrario.android.collection;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/* 服务，利于建立设备指纹的应用可以利用当前设备的唯一标识id */
public class FingerprintService extends Service {
    public FingerprintService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply,
                                         int flags) {
                SharedPreferences preferences = getSharedPreferences(
                        "openudid_prefs", MODE_PRIVATE);
                reply.writeInt(data.readInt());
                reply.writeString(preferences.getString(
                        "openudid", null));
                return true;
            }
        };
    }

}
