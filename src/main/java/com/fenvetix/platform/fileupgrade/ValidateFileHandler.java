package com.fenvetix.platform.fileupgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by BaseActionBarActivity while a screen shows: when the local bundle files are found
 * invalid ("com.fenvetix.fileupgrade.local_file_invalided") it opens HandleResultActivity, which
 * tells the user and restores them.
 */
public class ValidateFileHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent result = new Intent(context, HandleResultActivity.class);
        result.putExtra("action_key", 1);
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(result);
    }
}
