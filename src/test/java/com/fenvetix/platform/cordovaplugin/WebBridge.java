package com.fenvetix.platform.cordovaplugin;

import android.os.Looper;
import android.webkit.JsPromptResult;

import com.fenvetix.platform.activity.BaseCordovaWebActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of a web page: calls the plugins the way cordova.js's exec does (the prompt bridge of
 * the host's web view, whose PluginManager holds the plugins of res/xml/config.xml) and keeps the
 * results the native side sends back to the page.
 */
final class WebBridge {

    /** A web screen without login, hosting the app's plugins. */
    public static class Host extends BaseCordovaWebActivity {
        @Override
        protected boolean needLogin() {
            return false;
        }
    }

    /** One result sent to a callback: OK or not, Cordova status, keep-callback and the payload. */
    static final class Result {
        final String callbackId;
        final boolean ok;
        final int status;
        final boolean keep;
        final String payload;

        Result(String message) {
            ok = message.charAt(0) == 'S';
            keep = message.charAt(1) == '1';
            int space = message.indexOf(' ');
            status = Integer.parseInt(message.substring(2, space));
            int space2 = message.indexOf(' ', space + 1);
            callbackId = message.substring(space + 1, space2);
            payload = message.substring(space2 + 1);
        }

        /** The payload as the page gets it: strings without their 's' mark. */
        String text() {
            return payload.startsWith("s") ? payload.substring(1) : payload;
        }
    }

    final BaseCordovaWebActivity activity;
    final CordovaWebView appView;
    private final int secret;
    private int nextId;
    private final List<Result> results = new ArrayList<Result>();

    WebBridge() {
        this(Robolectric.buildActivity(Host.class).setup().get());
    }

    WebBridge(BaseCordovaWebActivity activity) {
        this.activity = activity;
        this.appView = findWebView(activity);
        secret = Integer.parseInt(prompt("", "gap_init:0"));
    }

    private static CordovaWebView findWebView(BaseCordovaWebActivity activity) {
        android.view.ViewGroup container = (android.view.ViewGroup) activity.findViewById(
                com.fenvetix.platform.R.id.base_container);
        return (CordovaWebView) container.getChildAt(0);
    }

    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(new android.webkit.JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(android.webkit.JsResult r) {
            }
        });
        appView.getWebChromeClient().onJsPrompt(appView, "file:///android_asset/www/index.html",
                message, defaultValue, result);
        return result.getStringResult();
    }

    /** cordova.exec(service, action, args); returns the callback id. */
    String exec(String service, String action, Object... args) {
        String callbackId = service + (nextId++);
        JSONArray argArray = new JSONArray();
        for (Object arg : args) {
            argArray.put(arg);
        }
        JSONArray call = new JSONArray().put(secret).put(service).put(action).put(callbackId);
        decode(prompt(argArray.toString(), "gap:" + call));
        return callbackId;
    }

    /** The results sent so far to callbackId, after letting the main looper and workers run. */
    List<Result> results(String callbackId) {
        List<Result> list = new ArrayList<Result>();
        for (int i = 0; i < 40 && list.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            decode(prompt("", "gap_poll:" + secret));
            for (Result r : results) {
                if (r.callbackId.equals(callbackId)) {
                    list.add(r);
                }
            }
            if (list.isEmpty()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return list;
    }

    /** The one result of callbackId. */
    Result result(String callbackId) {
        List<Result> list = results(callbackId);
        if (list.size() != 1) {
            throw new AssertionError(list.size() + " results for " + callbackId);
        }
        return list.get(0);
    }

    private void decode(String messages) {
        // packed as "<length> <message>" repeated; plain JS messages ('J') are skipped
        int i = 0;
        while (messages != null && i < messages.length()) {
            int space = messages.indexOf(' ', i);
            int length = Integer.parseInt(messages.substring(i, space));
            String message = messages.substring(space + 1, space + 1 + length);
            if (message.charAt(0) != 'J') {
                results.add(new Result(message));
            }
            i = space + 1 + length;
        }
    }
}
