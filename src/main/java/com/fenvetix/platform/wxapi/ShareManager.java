/*
 * Process-wide entry point that turns a JSON share request into an SNS share and reports the
 * result through a ShareCallback. getInstance() returns the single instance, and init() must run
 * first to create the SNS that the share methods use. share() rewrites the image options, copies
 * the content into the SNS, and then picks a platform from "snsType". Results come back through
 * the inner CallBack, which records statistics, posts toasts to handler and calls the stored
 * callback. The SNS and the last callback live on the singleton, so content from one request stays
 * for the next unless it is overwritten.
 */
package com.fenvetix.platform.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.statistic.StatisticManager;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class ShareManager
{
  private SNS sns;
  /**
   * Replaced on each share() call that has non-null params; the inner CallBack reads it when
   * results arrive, so only the latest caller is told.
   */
  ShareCallback callback;
  private List shareEntities = new Vector();
  
  private final int wechatIndex = 1;
  private final int momentsIndex = 2;
  /**
   * Handler(Callback) binds to the looper of the thread that first calls getInstance.
   */
  Handler handler = new Handler(new Handler.Callback()
  {
    public boolean handleMessage( Message msg)
    {
      switch (msg.what)
      {

        case 2:
      }
      
      return false;
    }
  });

  private ShareManager()
  {
  }
  
  /**
   * The holder class is initialised on first use, so the instance is created lazily and exactly
   * once, under the JVM's class-initialisation locking.
   */
  public static ShareManager getInstance()
  {
    return ShareManager.InstanceHolder.instance;
  }
  
  /**
   * Each call appends both entries again and replaces sns with a new SNS, dropping the content set
   * on the previous one.
   */
  public final void init( Context context)
  {
    ShareEntity moments = new ShareEntity();
    ShareEntity wechat = new ShareEntity();
    
    wechat.title = "微信好友";
    wechat.iconResId = R.drawable.share_weixin;
    moments.title = "微信朋友圈";
    moments.iconResId = R.drawable.share_pengyouquan;
    
    this.shareEntities.add(moments);
    this.shareEntities.add(wechat);
    
    this.sns = new SNS(context);
  }
  
  public final void share( JSONObject params,  ShareCallback callback)
  {
    if (params != null)
    {
      this.callback = callback;
      // snsImageType 0 points snsImagePath at kaolaLogo.png in the external storage root, 1 turns
      // on printScreen, and other values change nothing.
      if (params.has("snsImageType"))
      {
        int i = params.optInt("snsImageType");
        try
        {
          if (i == 0)
          {
            params.put("snsImagePath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/kaolaLogo.png");

          } else if (i == 1)
          {
            params.put("printScreen", true);
          }

        }
        catch ( Exception e)
        {
          // A put() failure goes to onShareFailure, but the method still applies the content and
          // shares.
          if (this.callback != null) {
            this.callback.onShareFailure(e.getMessage());
          }
        }
      }
      // Content is copied before the platform is chosen, because each shareTo method calls share()
      // at once.
      applyShareContent(params);
      if (params.has("snsType"))
      {
        int j = params.optInt("snsType");
        // 0 is Moments, 1 is WeChat and 2 is Sina Weibo; any other value, or a missing key, shares
        // nothing.
        switch (j)
        {

          case 0:
            shareToMoments();
            break;
          case 1:
            shareToWechat();
            break;
          case 2:
            shareToWeibo();
            break;
        }
      }
    }
  }

  private void shareToWeibo() {
    // Weibo skips the canShare check and turns on SSO, and both flags stay on for the shared SNS
    // afterwards. No callback is set here; the one applyShareContent set is used.
    this.sns.setForceShare();
    this.sns.setSsoEnabled();
    this.sns.setPlatform("SinaWeibo");
    this.sns.share();
  }

  private void shareToWechat() {
    this.sns.setPlatform("Wechat");
    this.sns.setCallback(new CallBack());
    this.sns.share();
  }

  private void shareToMoments() {
    this.sns.setPlatform("WechatMoments");
    this.sns.setCallback(new CallBack());
    this.sns.share();
  }

  private void applyShareContent( JSONObject params) {
    if ((this.sns == null) || (params == null)) {
      return;
    }
    boolean printScreen = false;
    // Same order as in the activity: printScreen, then snsImagePath, then snsImageUrl.
    if (params.has("printScreen")) {
      printScreen = params.optBoolean("printScreen");
    }
    if (printScreen) {
      try {
         Intent intent = new Intent();
        byte[] array = intent.getByteArrayExtra("view");
        Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);

        if (bitmap != null)
          this.sns.setViewToShare(bitmap);
      }
      catch ( Exception e)
      {
      }
    }
    else if (params.has("snsImagePath"))
      this.sns.setImagePath(params.optString("snsImagePath"));
    else if (params.has("snsImageUrl")) {
      this.sns.setImageUrl(params.optString("snsImageUrl"));
    }
    if (params.has("snsText")) {
      this.sns.setText(params.optString("snsText"));
    }

    // Title and URL apply to every platform here, not only WeChat.
    if (params.has("snsTitle")) {
      this.sns.setTitle(params.optString("snsTitle"));
    }
    if (params.has("snsURL")) {
      this.sns.setUrl(params.optString("snsURL"));
    }
    // Every request gets a fresh CallBack, so results reach the current ShareManager.callback.
    this.sns.setCallback(new CallBack());
  }

  private class ShareEntity
  {
    String title;
    int iconResId;
  }

  private final class CallBack extends SNS.ShareCallback
  {
    private CallBack()
    {
    }
    /**
     * Cancellation is not passed on to ShareManager.callback.
     */
    public final void onCancel( Platform platform,  int action)
    {
      super.onCancel(platform, action);
    }
    public final void onComplete( Platform platform,  int action,  HashMap res) {
      super.onComplete(platform, action, res);

      String platformName = platform.getName();
      StatisticManager.getInstance();
      StatisticManager.onEvent("Sharesuccess");
      // Stays -1 when the name matches none of the three platforms; for example, "SinaWeibo"
      // yields 2.
      int snsType = -1;
      if (platformName.equalsIgnoreCase("WechatMoments"))
        snsType = 0;
      else if (platformName.equalsIgnoreCase("Wechat"))
        snsType = 1;
      else if (platformName.equalsIgnoreCase("SinaWeibo")) {
        snsType = 2;
      }
      if (ShareManager.this.callback != null)
        ShareManager.this.callback.onShareSuccess(snsType);
    }

    public final void onError( Platform platform,  int action, Throwable throwable) {
      super.onError(platform, action, throwable);

      StatisticManager.getInstance();
      StatisticManager.onEvent("Sharefail");

      String platformName = platform.getName();
      // The message is the network text for SinaWeibo, replaced by the install-WeChat text for the
      // three WeChat exceptions; otherwise it is the throwable's own message, which may be null.
      String failureMessage = "";

      if (platformName.equalsIgnoreCase("SinaWeibo"))
      {
        Message message = ShareManager.this.handler.obtainMessage(1, "分享失败!请查看您的网络~");
        ShareManager.this.handler.sendMessage(message);
        failureMessage = "分享失败!请查看您的网络~";
      }

      String errorName = throwable.getClass().getSimpleName();

      if (("WechatClientNotExistException".equals(errorName)) || ("WechatTimelineNotSupportedException".equals(errorName)) || ("WechatFavoriteNotSupportedException".equals(errorName)))
      {
        Message message = ShareManager.this.handler.obtainMessage(1, "您的手机没有安装微信，请安装微信再分享!");
        ShareManager.this.handler.sendMessage(message);
        failureMessage = "您的手机没有安装微信，请安装微信再分享!";
      }

      if (StringUtil.isEmpty(failureMessage)) {
        failureMessage = throwable.getMessage();
      }
      if (ShareManager.this.callback != null)
        ShareManager.this.callback.onShareFailure(failureMessage);
    }
  }

  private static class InstanceHolder
  {
    public static final ShareManager instance = new ShareManager();
  }

  public static abstract interface ShareCallback
  {
    /**
     * snsType is 0, 1 or 2 as in share(), or -1 for an unrecognised platform.
     */
    public  abstract void onShareSuccess( int snsType);

    public  abstract void onShareFailure( String message);
  }
}
