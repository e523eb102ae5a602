/*
 * Gathers local signals about the device: whether it looks like an emulator, whether root files
 * are present, and whether one specific package is installed or running. Six emulator probes and
 * two root probes read Build fields, file paths, the line number and the CPU ABI. The public
 * methods either OR the probes into one result or write one "0"/"1" digit per probe in a fixed
 * order. The constructor fills the number and file lists that two probes read, so it must run
 * before any check.
 */
package cn.com.dorrario.android.collection;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.com.dorrario.android.utilities.BSLog;

import java.io.File;
import java.util.List;

@SuppressWarnings("deprecation")
public class EnvValidate {
    /**
     * Compared, ignoring case, against the device's own line number in isEmulator3.
     */
    private String[] known_numbers;
    /**
     * Paths whose existence alone counts as an emulator sign in isEmulator5.
     */
    private String[] known_files;

    private Context context;

    private static final int MAX_COUNT = 898;
    private static final int EXTRA_COUNT = 101;
    private static final String packageName = "com.cyjh.mobileanjian";

    public EnvValidate(Context paramContext) {
        this.context = paramContext;
        known_numbers = new String[]{"15555215554", "15555215556", "15555215558", "15555215560",
                "15555215562", "15555215564", "15555215566", "15555215568", "15555215570",
                "15555215572", "15555215574", "15555215576", "15555215578", "15555215580",
                "15555215582", "15555215584"};

        known_files = new String[]{"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace",
                "/system/bin/qemu-props"};
    }

    //判断设备模拟器每项信息值
    @SuppressLint("NewApi")
    public String isSimulatorDetail()
    {
        String result = "000000";
        try {
            // The default is cleared before the first probe, so an exception partway returns only
            // the digits appended so far, e.g. "10" if the third probe throws.
            result = "";
            // Digits follow a fixed order: isEmulator0, then isEmulator2 through isEmulator6; a
            // device whose only hit is the CPU ABI check yields "000001".
            if(isEmulator0(this.context) == true) {
                result += "1";
            } else {
                result += "0";
            }
            if(isEmulator2() == true) {
                result += "1";
            } else {
                result += "0";
            }
            if(isEmulator3(this.context) == true) {
                result += "1";
            } else {
                result += "0";
            }
            if(isEmulator4() == true) {
                result += "1";
            } else {
                result += "0";
            }
            if(isEmulator5() == true) {
                result += "1";
            } else {
                result += "0";
            }
            if(isEmulator6() == true) {
                result += "1";
            } else {
                result += "0";
            }
        } catch (Exception e) {
            BSLog.e("EnvValidate Machine Number1");
        }
        return result;
    }
    //判断设备root每项信息值
    @SuppressLint("NewApi")
    public String isRootedDetail()
    {
        String result = "00";
        try {
            result = "";
            // First digit is the su binary check, second the Superuser package file check, so "10"
            // means only su was found.
            if(isRooted0() == true) {
                result += "1";
            } else {
                result += "0";
            }
            if(isRooted1() == true) {
                result += "1";
            } else {
                result += "0";
            }
        } catch (Exception e) {
            BSLog.e("EnvValidate Machine Number2");
        }
        return result;
    }

    //判断设备是否是模拟器
    public boolean isSimulator() {
        boolean bool = false;
        try {
            // Stops at the first positive probe, unlike isSimulatorDetail, which runs all six; any
            // exception yields false.
            if (isEmulator0(this.context) || isEmulator2()
                    || isEmulator3(this.context) || isEmulator4() || isEmulator5() || isEmulator6()) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (Exception e) {
        }
        return bool;
    }

    //判断设备是否已经ROOT
    public boolean isRooted() {
        boolean bool = false;
        try {
            // An exception from either probe is swallowed and reported as not rooted.
            if(isRooted0() || isRooted1()) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (Exception e) {
        }
        return bool;
    }

    /**
     * 判断是否运行或安装安鉴
     */
    public String isRunningOrInstallHarmful() {
        // Returns the text "true" or "false" rather than a boolean; the running-task check goes
        // first and evaluation stops at the first hit.
        return isRunningAnjian0(this.context) || isInstallAnjian0(this.context) || isInstallAnjian1(this.context) ? "true" : "false";
    }
    /**
     * 通过目录判断设备是否已经ROOT
     */
    private boolean isRooted0() {
        // Only these two directories are checked, and existence alone is enough; the file is never
        // run.
        return new File("/system/bin/" + "su").exists() || new File("/system/xbin/" + "su").exists();

    }
    private boolean isRooted1() {
        return new File("/system/app/" + "Superuser.apk").exists();

    }

    /**
     * 判断是否安装安鉴类的方法
     */
    private boolean isInstallAnjian0(Context context) {
        boolean bool = false;
        PackageInfo localPackageInfo = null;
        try
        {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false.
            localPackageInfo = context.getPackageManager().getPackageInfo("com.cyjh.mobileanjian", 0);
            if (localPackageInfo != null)
                bool = true;
        }
        catch (Exception localException) {

        }
        return bool;
    }

    private boolean isInstallAnjian1(Context paramContext) {
        // Scans the full installed list comparing names without regard to case; an empty list
        // gives false.
        List<PackageInfo> l = paramContext.getPackageManager().getInstalledPackages(0);
        for (int i=0;i<l.size();i++) {
            if (l.get(i).packageName.equalsIgnoreCase("com.cyjh.mobileanjian"))
                return true;
        }
        return false;
    }



    private boolean isRunningAnjian0(Context paramContext) {
        boolean bool = false;
        try {
            // Looks at up to 100 running tasks; a match on either the top or the base activity's
            // package counts, and the loop keeps going after a hit.
            List<ActivityManager.RunningTaskInfo> localList = ((ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo localRunningTaskInfo: localList) {
                if ((localRunningTaskInfo.topActivity.getPackageName().equals("com.cyjh.mobileanjian")) || (localRunningTaskInfo.baseActivity.getPackageName().equals("com.cyjh.mobileanjian"))) {
                    bool = true;
                }
            }
        } catch (Exception localException) {
        }
        return bool;
    }

    /**
     * 通过 Build 类获取的设备信息来检测模拟器
     */
    private boolean isEmulator0(Context context) {
        boolean result = false;
        try {
            // Only these exact model strings match; isEmulator4 repeats the "sdk" model test
            // within its wider set.
            if ((Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"))) {
                result = true;
            }
        } catch (Exception localException) {
            BSLog.w("Build model check failed");
        }
        return result;
    }

    private boolean isEmulator1()
    {
        boolean result = false;
        return result;
    }
    /**
     * 检测是否存在模拟器文件 /dev/qemu_pipe
     */
    private boolean isEmulator2() {
        return new File("/dev/qemu_pipe").exists();
    }

    /**
     * 检测模拟器默认的电话字符串
     */
    private boolean isEmulator3(Context context) {
        String str = null;
        try {
            // If the service call throws, str stays null; equalsIgnoreCase(null) is false for
            // every item, so the check then reports no match.
            str = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception localException) {
            BSLog.w("Line number check failed");
        }
        boolean bool = false;
        String[] known_numbersOfDevice = this.known_numbers;
        int i = 0;
        int len = known_numbersOfDevice.length;
        while (i < len) {
            String item = known_numbersOfDevice[i];
            if (item.equalsIgnoreCase(str)) {
                bool = true;
                break;
            }
            i++;
        }
        return bool;
    }


    /**
     * 通过设备信息特征来检测模拟器
     */
    private boolean isEmulator4() {
        String BOARD = Build.BOARD;
        String BRAND = Build.BRAND;
        String DEVICE = Build.DEVICE;
        String HARDWARE = Build.HARDWARE;
        String MODEL = Build.MODEL;
        String PRODUCT = Build.PRODUCT;

        // Any single match decides; the last three comparisons lowercase the value first and so
        // ignore case, while the others are exact.
        return "generic".equals(BRAND) || "generic".equals(DEVICE) || "sdk".equals(MODEL) || "sdk".equals(PRODUCT) || "goldfish".equals(HARDWARE) || BOARD.toLowerCase().equals("nox") || PRODUCT.toLowerCase().equals("nox") || DEVICE.toLowerCase().equals("nox");
    }

    /**
     * 通过各种模拟器的文件格式来检测
     */
    private boolean isEmulator5() {
        boolean bool = false;
        // Does not stop at the first hit; any one existing path makes the result true.
        for (int i = 0; i < this.known_files.length; i++) {
            String file = this.known_files[i];
            if (new File(file).exists())
                bool = true;
        }
        return bool;
    }

    /**
     * 通过cpu的型号判断
     */
    private boolean isEmulator6() {
        // Substring match on the primary ABI, so values such as "x86_64" also count.
        if((Build.CPU_ABI.contains("x86")) || (Build.CPU_ABI.contains("i386"))) {
            return true;
        }
        return false;
    }
}
