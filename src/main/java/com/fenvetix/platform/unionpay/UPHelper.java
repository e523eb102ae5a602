package com.fenvetix.platform.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvetix.platform.common.ApplicationEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The UnionPay TSM service app that the token cards need: whether it is installed, and its
 * installer, shipped in the app's assets and copied out before it is handed to the system.
 */
public class UPHelper {
    private static UPHelper instance;

    public static synchronized UPHelper getInstance() {
        if (instance == null) {
            instance = new UPHelper();
        }
        return instance;
    }

    public final boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** whether the app inside the shipped installer is installed */
    public final boolean isApkInstalled(Context context, String apkName) {
        File apk = prepareApkFile(apkName);
        if (apk == null) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        return info != null && isAppInstalled(context, info.packageName);
    }

    public final File getApkFile(String apkName) {
        return new File(ApplicationEx.getInstance().getFilesDir(), apkName);
    }

    /** copies the installer out of the assets once; null when the app ships none */
    public final File prepareApkFile(String apkName) {
        File apk = getApkFile(apkName);
        if (apk.exists() && apk.length() > 0) {
            return apk;
        }
        try {
            InputStream in = ApplicationEx.getInstance().getAssets().open(apkName);
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return apk;
        } catch (Exception e) {
            apk.delete();
            return null;
        }
    }

    public final void installApk(String apkName) {
        File apk = prepareApkFile(apkName);
        if (apk != null) {
            Intent intent = installIntent(apk);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationEx.getInstance().startActivity(intent);
        }
    }

    public final void installApk(Activity activity, File apk) {
        if (apk != null && apk.exists()) {
            activity.startActivity(installIntent(apk));
        }
    }

    private static Intent installIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        return intent;
    }
}
