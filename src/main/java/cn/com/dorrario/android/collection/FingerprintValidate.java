/*
 * Static checks on local fingerprint data: an expiry window, the identifier's length, a permission
 * grant and an SDK version string. The checks that take input return false on missing or malformed
 * values rather than throwing.
 */
package cn.com.dorrario.android.collection;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.com.dorrario.android.utilities.BSLog;

public class FingerprintValidate {

    /**
     * 签名校验，固定返回 true
     */
    public static boolean validateSignature() {
        return true;
    }

    public static boolean validateExpTime(String releasetime, String validiyperiod){
        boolean result = false;
        try {
            // Both strings are parsed as longs and compared with currentTimeMillis, so they act as
            // milliseconds; unparsable text falls to the catch and gives false. E.g. release 1000
            // with period 500 stays valid until the clock reaches 1500.
            long startTime = Long.parseLong(releasetime);
            long time_out = Long.parseLong(validiyperiod);
            long curTime = System.currentTimeMillis();
            // A zero or negative release time is rejected before the window is computed.
            if (startTime <= 0) {
                return false;
            }
            long endTime = startTime+time_out;
            if (endTime > curTime) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean validateDeviceFormat(String deviceIid){
        boolean result = false;
        if (deviceIid == null) {
            BSLog.w("Validate Warning(Local DFP is null)");
        } else if (deviceIid.equals("")) {
            BSLog.w("Validate Warning(Local DFP is empty)");
        } else if ((deviceIid.length() == 32) || (deviceIid.length() == 64)) {
            result = true;
        } else {
            BSLog.w("Validate Warning(Local DFP format illegal)");
        }
        return result;
    }

    static boolean validatePermission(Context context, String permission) {
        boolean permissionValidate = false;
        if (context != null) {
            if ((permission != null) && (!permission.isEmpty())) {
                // Checks the grant for this app's own package; a null context or an empty
                // permission skips the lookup and gives false.
                PackageManager pm = context.getApplicationContext()
                        .getPackageManager();
                int retval = pm.checkPermission(permission,
                        context.getPackageName());
                if (retval == PackageManager.PERMISSION_GRANTED) {
                    permissionValidate = true;
                }
            }
        }
        return permissionValidate;
    }

    public static boolean validateSDKVersion(String sv) {
        boolean llg = false;
        String llgStr = "3.3.2";
        // Removing the dots turns "3.3.2" into "332", so a caller must pass "332"; the dotted form
        // fails.
        String sdkVersion = llgStr.replace(".", "");
        if (sv != null && !sv.isEmpty() && sv.equals(sdkVersion)) {
            llg = true;
        }
        return llg;
    }

}
