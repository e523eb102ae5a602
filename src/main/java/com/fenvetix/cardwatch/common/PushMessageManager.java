/*
 * Turns incoming push JSON into a system notification, then routes the message once the
 * notification is tapped. onPushReceived saves the raw push and shows the notification. dispatch
 * decides whether to start the app, bring HomeActivity forward, hold the message as pending, or
 * fetch its type and parameter from the server and act through handlePushAction. A pending message
 * stays in pendingInfo until an activity calls handlePending or clearPending. Storing a new
 * pending message resets the handled flag that other code reads and sets.
 */
package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.SplashActivity;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.bean.PushMsgInfo;
import com.fenvetix.cardwatch.dao.PushDao;
import com.fenvetix.cardwatch.receiver.PushClickReceiver;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.NotificationCreator;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;

import org.json.JSONObject;

public class PushMessageManager {

    private static PushMessageManager instance;
    private PushDao pushDao;
    /**
     * Increments for each notification so every PendingIntent gets its own request code. Without
     * it, FLAG_ONE_SHOT intents would share one code and a later notification would clobber an
     * earlier one.
     */
    private int requestCode;
    
    private PushMsgInfo pendingInfo;
    private boolean handled;

    private PushMessageManager(){
        pushDao = PushDao.getInstance();
    }

    /**
     * Synchronized, so concurrent first calls still create only one manager.
     */
    public static synchronized PushMessageManager getInstance(){
        if (instance == null) {
            instance = new PushMessageManager();
        }
        return instance;
    }

    public final void onPushReceived(final Context context, final JSONObject push) {
        PushMsgInfo pushInfo = new PushMsgInfo();
        // The push "id" goes into the title field. requestPushDetail and PushDao later use that
        // field as the message ID. The push "title" becomes the content and "alert" becomes the
        // time.
        pushInfo.setMsgTitle(push.optString("id", ""));
        pushInfo.setMsgContent(push.optString("title", ""));
        pushInfo.setMsgTime(push.optString("alert", ""));

        pushDao.save(push);
        // The message content is passed as both the notification title and its text. The time
        // field goes in as the last argument.
        showNotification(context, pushInfo);
    }
    
    /**
     * 收到推送弹出通知
     */
    private void showNotification(Context context, PushMsgInfo pushInfo) {
        Intent clickIntent = new Intent(context, PushClickReceiver.class);
        clickIntent.putExtra("key_push_info", pushInfo);
        // Tapping the notification broadcasts the info to PushClickReceiver, which is expected to
        // call dispatch.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode++, clickIntent, PendingIntent.FLAG_ONE_SHOT);
        int smallIconID = R.drawable.ic_notification;
        int iconColor = 0;
        // API 21 and above get a separate icon and colour resource. Older versions pass colour 0.
        if (Build.VERSION.SDK_INT >= 21) {
            smallIconID = R.drawable.ic_notification_lollipop;
            iconColor = R.color.color_f0f3f5;
        }
        NotificationCreator.getInstance().showNotification(context,  pendingIntent,
                pushInfo.getMsgContent(), smallIconID, iconColor,
                pushInfo.getMsgContent(), pushInfo.getMsgTime());
    }

    /**
     * Routes a tapped push. If the app is not running, it stores the message and starts the splash
     * screen. If the app is in the background, it stores the message and brings HomeActivity
     * forward. If it is in the foreground, it fetches the details when logged in and only stores
     * the message otherwise.
     */
    public final void dispatch(Context context, PushMsgInfo pushInfo) {
        if (ApplicationEx.isBusinessStackEmpty()) { //未启动App
            setPending(pushInfo);
            Intent launchIntent = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed because the context here may not be an activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
        else {
            boolean isVisible = AppUtil.isAppOnForeground(context);
            if (!isVisible) { //未在前台
                setPending(pushInfo);
                Intent wakeIntent = new Intent(context, HomeActivity.class);
                wakeIntent.addCategory(Intent.CATEGORY_HOME);

                final ApplicationEx applicationEx = ApplicationEx.getInstance();
                if (!applicationEx.getSession().isLoggedIn()) {
                    wakeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // When logged in, SINGLE_TOP lets an existing HomeActivity on top be reused
                    // rather than stacked again.
                    wakeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                }
                context.startActivity(wakeIntent);
            }
            else {
                if (!ApplicationEx.getInstance().getSession().isLoggedIn()) {
                    // The message is only stored; nothing is launched until some screen handles
                    // the pending message.
                    setPending(pushInfo);
                } else {
                    requestPushDetail(context, pushInfo);
                }
            }
        }
    }

    /**
     * 收到推送后查询详细内容
     */
    private void requestPushDetail(final Context context, final PushMsgInfo pushInfo) {
        // Looks the message up by the ID kept in the title field. On success, "Type" and "Para"
        // fill the type and extra, and the action runs. On failure, the error message is recorded
        // against that ID.
        final BusinessRequest businessRequest = CommonRequestFactory.getPushNotice(context, pushInfo.getMsgTitle());
        businessRequest.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONObject json = (JSONObject) httpRequest.getResponse().getData();
                pushInfo.setMsgType(StringUtil.toInt(json.optString("Type", "")));
                pushInfo.setMsgExtra(json.optString("Para", ""));
                handlePushAction(context, pushInfo);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseException e) {
                super.onFailure(httpRequest, e);
                PushDao.getInstance().updateErrorMsg(e.getMessage(), pushInfo.getMsgTitle());
                e.getMessage();
            }
        });
        businessRequest.execute();
        // Marks the message as received as soon as the request is sent, without waiting for its
        // result.
        PushDao.getInstance().markReceived(pushInfo.getMsgTitle());
    }

    /**
     * Acts on the message type and returns it. Type 2 is stored as pending and HomeActivity is
     * brought to the front, clearing activities above it. Unknown types do nothing.
     */
    public final int handlePushAction(final Context context, PushMsgInfo pushInfo) {
        final String msgContent = pushInfo.getMsgContent();
        final String msgExtra = pushInfo.getMsgExtra();
        int type = pushInfo.getMsgType();

        switch (type) {
            case 1:
                openHtmlPage(context, msgContent, msgExtra);
                break;

            case 2: {
                setPending(pushInfo);
                Intent intent = new Intent(context, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
            break;

            case 3: {
                // Type 3 hands the extra to any app that can VIEW it as a URI.
                Intent builder = new Intent("android.intent.action.VIEW", Uri.parse(msgExtra));
                builder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(builder);
            }
            break;

            case 4:
                // Type 4 treats the extra as a URL to load; type 1 treats it as HTML markup.
                openWebPage(context, msgContent, msgExtra);
                break;

            default: break;
        }
        return pushInfo.getMsgType();
    }

    /**
     * 打开内嵌页面
     */
    private static void openWebPage(final Context context, final String msgContent, final String msgExtra) {
        Intent intent = new Intent(context, ProtocalActivity.class);
        intent.putExtra("key_web_title", msgContent);
        intent.putExtra("key_web_url", msgExtra);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private static void openHtmlPage(final Context context, final String msgContent, final String msgExtra) {
        Intent intent = new Intent(context, ProtocalActivity.class);
        intent.putExtra("key_web_title", msgContent);
        intent.putExtra("key_web_html", msgExtra);
        intent.putExtra("key_type", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Acts on a stored message of type 1, 3 or 4 and clears it, returning true. Any other type,
     * such as 2, stays pending and the result is false.
     */
    public final boolean handlePending(Activity act) {
        // This local flag shadows the handled field, which this method leaves unchanged.
        boolean handled = false;
        PushMsgInfo pushInfo = pendingInfo;
        if (pushInfo != null) {
            final String msgContent = pushInfo.getMsgContent();
            final String msgExtra = pushInfo.getMsgExtra();
            int msgType = pushInfo.getMsgType();

            switch (msgType) {
                case 1:
                    openHtmlPage(act, msgContent, msgExtra);
                    handled = true;
                    break;

                case 3:
                    Intent builder = new Intent("android.intent.action.VIEW", Uri.parse(msgExtra));
                    builder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(builder);
                    handled = true;
                    break;

                case 4:
                    openWebPage(act, msgContent, msgExtra);
                    handled = true;
                    break;

                default: break;
            }

            if (handled) {
                pendingInfo = null;
            }
        }
        return handled;
    }

    public final PushMsgInfo getPendingInfo() {
        return this.pendingInfo;
    }

    public final void clearPending() { this.pendingInfo = null; }

    public final boolean isHandled() {
        return handled;
    }

    public final void setHandled(boolean b) { this.handled = b; }

    /**
     * Each newly stored message starts as not handled.
     */
    private void setPending(PushMsgInfo info) {
        pendingInfo = info;
        this.handled = false;
    }
}
