package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenvetix.cardwatch.activity.SampleWebActivity;
import com.fenvetix.platform.activity.common.CashierTransitActivity;
import com.fenvetix.platform.activity.common.ThirdPartyWebActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.wxapi.SNSActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The web host: ThirdPartyWebActivity opens the address and title it is given, a page's koala://pay
 * link reaches the cashier, a share answers how it ended, and the file plugin of its pages reads
 * files of the app's web package.
 */
@RunWith(RobolectricTestRunner.class)
public class WebHostPluginsTest {

    @Test
    public void thirdPartyPageOpensTheGivenUrlUnderItsTitle() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject("{\"Mobile\":\"13800000001\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/pay/result.html")
                .putExtra("BUSINESS_TITLE_KEY", "Result");
        ThirdPartyWebActivity activity = Robolectric.buildActivity(ThirdPartyWebActivity.class, intent)
                .setup().get();
        WebBridge page = new WebBridge(activity);
        assertEquals("http://127.0.0.1/pay/result.html", shadowOf(page.appView).getLastLoadedUrl());
        assertEquals("Result", ((TextView) activity.findViewById(com.fenvetix.ui.R.id.nav_center_text))
                .getText().toString());
        // its pages reach the plugins too
        assertTrue(page.result(page.exec("Session", "getSeries")).ok);
    }

    @Test
    public void aPagesPayLinkLeavesThePageForTheCashier() {
        WebBridge page = new WebBridge();
        String link = "koala://pay?Installed=1&Service=pay&AuthToken=t1";
        assertTrue(shadowOf(page.appView).getWebViewClient().shouldOverrideUrlLoading(page.appView, link));
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(link, started.getDataString());
        assertEquals(CashierTransitActivity.class.getName(), page.activity.getPackageManager()
                .resolveActivity(started, 0).activityInfo.name);
        // the shop's own pages still open inside the host
        assertFalse(shadowOf(page.appView).getWebViewClient().shouldOverrideUrlLoading(page.appView, "http://127.0.0.1/shop"));
    }

    @Test
    public void sampleWebPageOpensItsStartPage() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject("{\"Mobile\":\"13800000001\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        SampleWebActivity activity = Robolectric.buildActivity(SampleWebActivity.class).setup().get();
        assertEquals("file:///android_asset/www/index-android.html#sample.main",
                shadowOf(new WebBridge(activity).appView).getLastLoadedUrl());
    }

    @Test
    public void aShareFromThePageAnswersItsOutcomeWhenThePageComesBack() throws Exception {
        ActivityController<WebBridge.Host> host = Robolectric.buildActivity(WebBridge.Host.class).setup();
        WebBridge page = new WebBridge(host.get());
        String share = page.exec("SNSPlugin", "share", new JSONObject().put("Wechat", new JSONObject().put("snsTitle", "steps")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent sheet = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(SNSActivity.class.getName(), sheet.getComponent().getClassName());
        host.pause();

        // WeChat is not installed here: the share fails
        SNSActivity activity = Robolectric.buildActivity(SNSActivity.class, sheet).setup().get();
        activity.onItemClick(null, null, 1, 1); // the sheet's WeChat item
        assertTrue(activity.isFinishing());

        host.resume();
        WebBridge.Result outcome = page.result(share);
        assertFalse(outcome.ok);
        JSONObject failure = new JSONObject(outcome.payload);
        assertEquals(1, failure.getInt("platform"));
        assertEquals(1, failure.getInt("status"));
    }

    @Test
    public void fileExistAnswersTheFileOfTheWebPackageAsBase64() throws Exception {
        File dir = new File(PackageFileManager.getInstance().getRootPath() + "/webapp/resources");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "a.png"));
        out.write(new byte[]{1, 2, 3});
        out.close();

        WebBridge page = new WebBridge();
        WebBridge.Result found = page.result(page.exec("FileHandlePlugin", "fileExist", "resources/a.png"));
        assertTrue(found.ok);
        assertEquals("data:image/jpeg;base64,AQID", new JSONObject(found.payload).getString("base64"));

        page.result(page.exec("FileHandlePlugin", "deleteFile", "resources/a.png"));
        assertFalse(new File(dir, "a.png").exists());
        // paths outside the package are refused
        assertEquals(0, page.results(page.exec("FileHandlePlugin", "deleteFile", "resources/../../x")).size());
    }
}
