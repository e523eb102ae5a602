// Stand-in for ShareSDK's platform (cn.sharesdk.framework), which no registry serves: a social
// platform (Wechat, WechatMoments, SinaWeibo...). No client of any platform is available here, so
// a share is answered with onError (for the WeChat platforms with WechatClientNotExistException,
// as when WeChat is not installed).
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_MUSIC = 5;
    public static final int SHARE_EMOJI = 9;
    public static final int ACTION_SHARE = 9;

    /** The content of one share, by the keys the app puts (title, text, imagePath, url...). */
    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = new HashMap<String, Object>(params);
        }

        public Object get(String key) {
            return params.get(key);
        }
    }

    private final String name;
    private boolean ssoDisabled;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public static class WechatClientNotExistException extends Exception {
    }

    public void share(ShareParams params) {
        if (listener != null) {
            Throwable error = name.startsWith("Wechat") ? new WechatClientNotExistException()
                    : new IllegalStateException(name + " client is not available");
            listener.onError(this, ACTION_SHARE, error);
        }
    }
}
