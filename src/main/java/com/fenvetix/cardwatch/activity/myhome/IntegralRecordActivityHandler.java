/*
 * Handles the record-load reply, message 3, for IntegralRecordActivity on the handler's thread,
 * and ignores all other codes.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.os.Handler;
import android.os.Message;

class IntegralRecordActivityHandler extends Handler {
    final IntegralRecordActivity activity;
    IntegralRecordActivityHandler(IntegralRecordActivity activityX) {
        super();
        activity = activityX;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);
        switch (msg.what) {

            case 3:{

                // Stops the indicator that matches the load the activity last started.
                if (activity.isRefresh){

                    activity.listView.stopRefresh();
                }
                else{

                    activity.listView.stopLoadMore();
                }
                // Redraws the list from the static recordList that the adapter wraps.
                activity.adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
