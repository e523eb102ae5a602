package com.fenvetix.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.util.HashMap;

/**
 * Photo for a web page (CameraPlugin): workType 1 takes it with the camera, any other value picks it
 * from the album; then it is cropped like GetPhotoNative. Also names the file a screen keeps its
 * photo in (getPath).
 */
public class CapturePhoto extends GetPhotoNative {
    private final Activity activity;
    private CordovaInterface cordova;
    private CordovaPlugin plugin;
    private int workType;

    public CapturePhoto(Activity activity, String saveName) {
        super(0, 0, 1.0f, saveName);
        this.activity = activity;
    }

    public CapturePhoto(CordovaInterface cordova, CordovaPlugin plugin, int outputX, int outputY, float scale,
                        String saveName, int workType) {
        super(outputX, outputY, scale, saveName);
        this.activity = cordova.getActivity();
        this.cordova = cordova;
        this.plugin = plugin;
        this.workType = workType;
    }

    public final String getPath() {
        return getFile(activity, saveName).getAbsolutePath();
    }

    public final void start() {
        if (workType == REQUEST_CAMERA) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile(activity, saveName + "_camera")));
            cordova.startActivityForResult(plugin, intent, REQUEST_CAMERA);
        } else {
            cordova.startActivityForResult(plugin, albumIntent(), REQUEST_ALBUM);
        }
    }

    public final HashMap<String, Object> handleResult(int requestCode, int resultCode, Intent data) {
        Intent crop = nextStep(activity, requestCode, resultCode, data);
        if (crop != null) {
            cordova.startActivityForResult(plugin, crop, REQUEST_CROP);
        }
        return new HashMap<String, Object>(result(activity, requestCode, resultCode));
    }
}
