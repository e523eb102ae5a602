package com.fenvetix.platform.wxapi;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Hands one share to its platform (ShareSDK), with the parameters SNS prepared and the share type
 * it chose.
 */
public class ShareCore {

    /**
     * Whether ShareSDK knows the platform, so that a share can be sent to it.
     */
    public static boolean canShare(String platform) {
        return ShareSDK.getPlatform(platform) != null;
    }

    public final void share(Platform platform, HashMap params) {
        platform.share(new Platform.ShareParams(params));
    }
}
