package com.fenvetix.platform.wxapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SNSTest {

    @Test
    public void aWechatShareWithoutWechatReportsTheMissingClient() {
        final StringBuilder result = new StringBuilder();
        SNS sns = new SNS(RuntimeEnvironment.getApplication());
        sns.setTitle("steps");
        sns.setPlatform("Wechat");
        sns.setCallback(new SNS.ShareCallback() {
            @Override
            public void onComplete(Platform platform, int action, HashMap res) {
                result.append("complete");
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                result.append(platform.getName()).append(':').append(t.getClass().getSimpleName());
            }
        });
        sns.share();
        assertEquals("Wechat:WechatClientNotExistException", result.toString());
    }
}
