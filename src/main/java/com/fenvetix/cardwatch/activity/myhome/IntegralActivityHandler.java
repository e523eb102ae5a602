/*
 * Applies IntegralManager's replies to IntegralActivity on the handler's thread, switching on
 * msg.what. Code 1 delivers the balance with a list reload, code 2 delivers only the balance, and
 * code 5 says whether an exchange is allowed.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.os.Handler;
import android.os.Message;

import com.fenvetix.cardwatch.R;

class IntegralActivityHandler extends Handler {
    /**
     * Holds the activity strongly and writes directly into its package-private fields.
     */
    final IntegralActivity activity;
    IntegralActivityHandler(IntegralActivity activityX) {
        super();
        activity = activityX;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);
        switch (msg.what) {

            case 1:{//积分查询

                // Stops the pull-to-refresh or load-more indicator before the new data is shown.
                activity.finishLoading(activity.isRefresh);
                // msg.obj must be a String holding the balance, or this cast throws.
                final String integral = (String)msg.obj;
                activity.integralText.setText(integral);
                activity.adapter.notifyDataSetChanged();
                break;
            }

            // Updates only the balance text; the list and its indicators are left untouched.
            case 2:{

                final String integral = (String)msg.obj;
                activity.integralText.setText(integral);
                break;
            }

            case 5:{

                // msg.obj must be a non-null Boolean; unboxing null would throw.
                if ((Boolean)msg.obj){

                    activity.showAlert("",activity.context.getResources().getString(R.string.common_allow_integral_change_yes));
                }
                else{
                    activity.showAlert("",activity.context.getResources().getString(R.string.common_allow_integral_change_no));
                }
                break;
            }
        }
    }
}
