/*
 * Persists the fingerprint from a server response in a private SharedPreferences file and key,
 * both named FINGERPRINT, as one string deviceId#expiration#sdkVersion#storedAtMillis. load
 * returns that raw string, or an empty string when nothing is stored, and remove deletes it.
 */
package cn.com.dorrario.android.store;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.dorrario.android.obj.BSResponse;
import cn.com.dorrario.android.utilities.BSLog;

public class FingerprintStoreManager {

    /**
     * Cache of the preferences last opened by store or remove; load does not use it.
     */
    private static SharedPreferences sharedPreferences = null;

    public static String load(Context context) {

        return context.getApplicationContext().getSharedPreferences("FINGERPRINT", Context.MODE_PRIVATE).getString("FINGERPRINT", "");
    }

    public static void store(Context context, BSResponse bsResponse){

        if (context == null) {

            BSLog.w("Fingerprint Store Failed -> context is empty");
            return;
        }

        // Assigned before the response check, so the cache is refreshed even when nothing is
        // written.
        sharedPreferences = context.getSharedPreferences("FINGERPRINT", Context.MODE_PRIVATE);

        if (bsResponse == null) {
            BSLog.w("Fingerprint Store Failed -> response is empty");
            return;
        }

        String deviceID = bsResponse.getDeviceId();
        long expTime = bsResponse.getExpiration();
        long deviceOn = System.currentTimeMillis();
        // Strips the dots, so "3.3.2" becomes "332".
        String sdkVersion = "3.3.2".replace(".", "");

        if ((deviceID == null) || deviceID.isEmpty()) {

            BSLog.w("Fingerprint Store Failed -> deviceID is empty");

        } else {

            // Only positive expirations are written; for example, deviceId d1 with expiration
            // 86400 stores d1#86400#332# followed by the current millis.
            if (expTime > 0) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("FINGERPRINT", deviceID + "#" + expTime + "#" + sdkVersion + "#" + deviceOn);
                editor.apply();

            } else {

                BSLog.w("Fingerprint Store Failed -> expTime is Illegal");
            }
        }
    }

    public static void remove(Context context){

        if (context == null) {


            BSLog.w("Fingerprint Remove Failed -> context is empty");
            return;
        }

        // Uses the application context, as load does.
        sharedPreferences = context.getApplicationContext().getSharedPreferences("FINGERPRINT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("FINGERPRINT");
        editor.apply();
    }
}
