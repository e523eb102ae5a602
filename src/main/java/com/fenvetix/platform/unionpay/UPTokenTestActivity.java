package com.fenvetix.platform.unionpay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Test screen of the UnionPay token service: while it is open, trace events are reported from it,
 * and requestStartTime marks when its last TSM request went out (UPTsmCallback logs the time taken).
 */
public class UPTokenTestActivity extends Activity {
    /** the token type asked of the server with the watch's SE file request */
    public static final String TOKEN_TYPE = "01";
    public static UPTokenTestActivity instance;
    public static long requestStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
