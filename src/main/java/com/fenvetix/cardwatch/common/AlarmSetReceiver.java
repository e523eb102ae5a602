/*
 * A broadcast receiver whose onReceive returns without reading the context or the intent, so a
 * received broadcast has no effect.
 */
package com.fenvetix.cardwatch.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmSetReceiver extends BroadcastReceiver {

    private String action = "";
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
