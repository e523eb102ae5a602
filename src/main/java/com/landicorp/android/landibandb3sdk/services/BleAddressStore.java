/*
 * Keeps one BLE device address in a private SharedPreferences file named after this class, under a
 * fixed key. A single lazily created instance holds the Context from the first getInstance call,
 * and each method opens the preferences again to read or edit that one key.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.Context;
import android.content.SharedPreferences;

public class BleAddressStore {
    private final String tag = getClass().getSimpleName();
    private Context context;
    private final String prefsName = tag;
    private final int prefsMode = Context.MODE_PRIVATE;
    private final String addressKey = "BLE_DEVICE_ADDRESS_KEY";

    private BleAddressStore(Context context){
        this.context = context;
    }

    private static BleAddressStore instance;
    private static Object lock = new Object();
    /**
     * Creation happens under a static lock, so concurrent first calls get the same instance; the
     * context passed to any later call is ignored.
     */
    public static BleAddressStore getInstance(Context context){
        synchronized (lock){
            if(instance != null){
                return instance;
            }
            instance = new BleAddressStore(context);
            return instance;
        }
    }

    public void saveAddress(String address){
        SharedPreferences preferences = context.getSharedPreferences(prefsName,prefsMode);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(addressKey,address);
        // apply writes to disk asynchronously, but a loadAddress right afterwards already sees the
        // new value in memory.
        editor.apply();
    }

    public String loadAddress(){
        SharedPreferences preferences = context.getSharedPreferences(prefsName,prefsMode);
        // Returns null when nothing was saved or after clearAddress.
        String address = preferences.getString(addressKey,null);
        return address;
    }

    public void clearAddress(){
        SharedPreferences preferences = context.getSharedPreferences(prefsName,prefsMode);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(addressKey);
        editor.apply();
    }
}
