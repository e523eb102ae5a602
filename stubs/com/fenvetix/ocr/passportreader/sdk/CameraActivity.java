package com.fenvetix.ocr.passportreader.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ID-card/passport OCR SDK's camera screen (outside code that can't be had): its
 * recognition engine needs the maker's licence (the "devcode" extra), so it refuses and ends at
 * once with the SDK's failure code, 1012.
 */
public class CameraActivity extends Activity {
    /** The result code of a failed recognition. */
    static final int RESULT_FAILED = 1012;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_FAILED);
        finish();
    }
}
