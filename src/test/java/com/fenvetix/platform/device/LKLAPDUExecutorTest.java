package com.fenvetix.platform.device;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.HttpResponseHandler;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.stubserver.StubServerRule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A TSM job on the linked band: the executor runs the commands of each reply on the watch and
 * sends their answers back until the TSM says the job is done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class LKLAPDUExecutorTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    @After
    public void unlinkWatch() {
        DeviceDao.getInstance().clearDefault();
    }

    @Test
    public void aServiceReplyHalfWayRunsItsCommandsAndGoesOnToSuccess() throws Exception {
        final ApplicationEx app = HeartRateScreensTest.linkBand("u-apdu");
        LKLAPDUExecutor executor = new LKLAPDUExecutor();
        executor.setCommandInfo("A000000632010105", "TSM00003", "1", "");
        // the TSM's service reply: half way, not finished, with commands (here none) to run
        final JSONObject reply = new JSONObject().put("rspSession", "s1").put("progress", 50).put("isFinish", 0)
                .put("", new JSONArray());
        executor.new TsmIHttpEvents(0).onSuccess(new HttpRequest(new HttpResponseHandler() {
            {
                resultData = reply;
            }
        }, app));
        waitFor(() -> {
            for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                if ("com.fenvetix.cardwath.apduexecutor.action.success".equals(intent.getAction())) {
                    return true;
                }
            }
            return false;
        });
    }
}
