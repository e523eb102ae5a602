/*
 * Lets any bound client read the stored openudid: each transaction echoes the request's first int,
 * then writes the openudid string from bs_finger_print preferences, or null when absent.
 */
package cn.com.dorrario.android.udid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service extends Service {

    @Override
    public IBinder onBind(Intent intent) {

        return new Binder() {

            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {

                SharedPreferences preferences = getSharedPreferences("bs_finger_print", Context.MODE_PRIVATE);

                reply.writeInt(data.readInt());
                reply.writeString(preferences.getString("openudid", null));

                return true;
            }
        };
    }
}
