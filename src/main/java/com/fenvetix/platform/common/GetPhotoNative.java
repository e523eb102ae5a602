package com.fenvetix.platform.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;

/**
 * Picks a photo from the album (request code 2) and crops it (request code 3) to outputX * scale by
 * outputY, saved as saveName.jpg; the crop result hands back {"path": file}.
 */
public class GetPhotoNative {
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_ALBUM = 2;
    static final int REQUEST_CROP = 3;

    final int outputX;
    final int outputY;
    final float scale;
    final String saveName;

    public GetPhotoNative(int outputX, int outputY, float scale, String saveName) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.scale = scale;
        this.saveName = saveName;
    }

    public final void start(Activity activity) {
        activity.startActivityForResult(albumIntent(), REQUEST_ALBUM);
    }

    /**
     * Feeds each activity result back: a picked photo starts the crop, the crop gives the path; any
     * other code or a cancel gives an empty map.
     */
    public final HashMap<String, String> handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Intent crop = nextStep(activity, requestCode, resultCode, data);
        if (crop != null) {
            activity.startActivityForResult(crop, REQUEST_CROP);
        }
        return result(activity, requestCode, resultCode);
    }

    static Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    final Intent nextStep(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            return cropIntent(context, data.getData());
        }
        if (requestCode == REQUEST_CAMERA) {
            return cropIntent(context, Uri.fromFile(getFile(context, saveName + "_camera")));
        }
        return null;
    }

    final HashMap<String, String> result(Context context, int requestCode, int resultCode) {
        HashMap<String, String> map = new HashMap<String, String>();
        File file = getFile(context, saveName);
        if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK && file.length() > 0) {
            map.put("path", file.getAbsolutePath());
        }
        return map;
    }

    final Intent cropIntent(Context context, Uri source) {
        int width = (int) (outputX * scale);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile(context, saveName)));
        return intent;
    }

    static File getFile(Context context, String name) {
        File dir = context.getExternalFilesDir("photo");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "photo");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name + ".jpg");
    }
}
