package com.fenvetix.platform.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A bank-card token through the UnionPay TSM service: refused while the service app is missing;
 * once it is installed, applied for, loaded onto the watch with progress, and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionPayTaskTest {

    static class Recorder extends ExecutingHandler<JSONObject> {
        JSONObject result;
        Exception failure;
        final List<Integer> progress = new ArrayList<Integer>();
        boolean finished;

        @Override
        public void onProgress(Object data, int i, int n) {
            progress.add(i);
        }

        @Override
        public void onSuccess(Device device, JSONObject object) {
            result = object;
        }

        @Override
        public void onFailure(Exception e) {
            failure = e;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    private static Recorder await(Recorder recorder) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.finished && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(recorder.finished);
        return recorder;
    }

    @Test
    public void tokenCardIsAppliedLoadedAndListed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        UnionPayTask task = UnionPayTask.getInstance();

        Recorder refused = new Recorder();
        task.init(activity, refused);
        await(refused);
        assertEquals("10001", ((UnionPayTask.TsmException) refused.failure).getErrorCode());

        PackageInfo service = new PackageInfo();
        service.packageName = "com.unionpay.tsmbleuniteservice";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        shadowOf(activity.getPackageManager()).installPackage(service);
        Recorder init = new Recorder();
        task.init(activity, init);
        await(init);
        assertTrue(task.isInitialized());

        Recorder badPan = new Recorder();
        task.openUniteCardApplyPage("4111111111111111", "13800000001", "Li", "110101", activity, badPan);
        assertEquals("20001", ((UnionPayTask.TsmException) await(badPan).failure).getErrorCode());

        Recorder apply = new Recorder();
        task.openUniteCardApplyPage("6222020000000002", "13800000001", "Li", "110101", activity, apply);
        String appId = await(apply).result.getString("AppId");

        Recorder download = new Recorder();
        task.downloadUniteApp(appId, download);
        await(download);
        assertEquals(4, download.progress.size());

        Recorder list = new Recorder();
        task.loadTokenList(list);
        JSONArray cards = await(list).result.getJSONArray("resultData");
        assertEquals(1, cards.length());
        assertEquals("6222020000000002", cards.getJSONObject(0).getString("MPan"));
        assertEquals("02", cards.getJSONObject(0).getString("Status"));
    }
}
