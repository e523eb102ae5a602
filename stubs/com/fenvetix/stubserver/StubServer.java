// Stand-in for the app's servers (the server, local, TSM, fund, CTS and credit URLs that
// com.fenvetix.platform.config.Config reads from res/raw/server_config.properties): one small HTTP
// server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that the tests and the README's start run.
// It reads each request as BusinessRequest sends it (query string, JSON body, form or multipart) and
// answers {"retCode","retMsg","retData"} as DefaultHttpResponseHandler reads it; every answer is
// computed from what earlier requests stored (ServerState). Sign-in and the TSM are plain stand-ins.
package com.fenvetix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /** Answer code of success, as HttpResponseHandler.isSuccess reads it. */
    public static final String SUCCESS = "SUCCESS";

    /** System property holding the credit service's public key while the server runs. */
    public static final String CREDIT_PUBLIC_KEY_PROPERTY = "fenvetix.stubserver.creditPublicKey";

    private final Properties settings;
    private final ServerState state = new ServerState();
    private final AppService app = new AppService(state);
    private final TsmService tsm = new TsmService(state);
    private final CreditService credit = new CreditService(state);
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param settings the app's server setting (server_url, local_url, tsm_url, fund_url, cts_url,
     *                 credit_url); the port and the path of each service come from it.
     */
    public StubServer(Properties settings) {
        this.settings = settings;
    }

    public ServerState getState() {
        return state;
    }

    /** The public half of the key pair the credit service decrypts _reqKey with. */
    public String getCreditPublicKey() {
        return credit.getPublicKey();
    }

    /**
     * Places a firmware image in the store for a watch model: queryFirmware.do offers it to a watch
     * of that model running another version, and the image is served under the offer's URL.
     */
    public void publishFirmware(String model, String version, byte[] image) throws JSONException {
        String path = "firmware/" + model + "/" + version + ".bin";
        synchronized (state) {
            state.putFile(path, image);
            state.records.put("firmware/" + model, new JSONObject().put("FirmwareName", version + ".bin")
                    .put("FirmwareVersion", version).put("FirmwareUrl", settings.getProperty("server_url") + path));
        }
    }

    /**
     * Publishes an app release: checkUpdate.do answers it, and its file is served under the
     * DownloadUrl it gives.
     */
    public void publishRelease(int versionCode, String description, String fileName, byte[] apk) throws JSONException {
        state.putFile("release/" + fileName, apk);
        state.release = new JSONObject().put("VersionCode", versionCode).put("Description", description)
                .put("DownloadUrl", settings.getProperty("server_url") + "release/" + fileName);
    }

    /**
     * Publishes the folder as the bundle package "main.upgrade" (the app's FileUpgradeManager main
     * entry): signed with the package key and zipped (UpgradePackage), served under fileUpgrade/,
     * its MKey the zip's SHA-256.
     */
    public void publishPackage(File folder) throws Exception {
        byte[] zip = UpgradePackage.pack(folder);
        String mKey = UpgradePackage.sha256(zip);
        String path = "fileUpgrade/main.upgrade/" + mKey + ".zip";
        synchronized (state) {
            state.putFile(path, zip);
            state.packages.put("main.upgrade", new JSONObject().put("url", settings.getProperty("server_url") + path)
                    .put("MKey", mKey));
        }
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI base = URI.create(settings.getProperty("server_url"));
        // another run on this machine may hold the port for a while: wait for it
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        // where a stand-in for the credit SDK's key (CreditNative.getPublicKey) can read it
        System.setProperty(CREDIT_PUBLIC_KEY_PROPERTY, getCreditPublicKey());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            // an uploaded file, under the path the server handed out for it
            String base = pathOf("server_url");
            byte[] file = path.startsWith(base) ? state.file(path.substring(base.length())) : null;
            if (file != null) {
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file);
                exchange.getResponseBody().close();
                return;
            }
            JSONObject params = readParams(exchange);
            answer = route(path, params);
        } catch (Exception e) {
            e.printStackTrace();
            answer = answer("SYS999", String.valueOf(e.getMessage()), null);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject route(String path, JSONObject params) throws Exception {
        String tsmPath = pathOf("tsm_url");
        String creditPath = pathOf("credit_url");
        if (path.startsWith(tsmPath)) {
            return tsm.handle(params);
        }
        if (path.startsWith(creditPath)) {
            return credit.handle(path.substring(creditPath.length()), params);
        }
        // server, local, fund and cts paths all name the service by their last part
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (String key : new String[]{"local_url", "fund_url", "cts_url", "server_url"}) {
            String prefix = pathOf(key);
            if (path.startsWith(prefix)) {
                name = path.substring(prefix.length());
                break;
            }
        }
        return app.handle(name, params);
    }

    private String pathOf(String key) {
        String path = URI.create(settings.getProperty(key, "/")).getPath();
        return path.isEmpty() ? "/" : path;
    }

    static JSONObject answer(String code, String message, Object data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("retCode", code);
            answer.put("retMsg", message == null ? "" : message);
            answer.put("retData", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    static JSONObject ok(Object data) {
        return answer(SUCCESS, "", data);
    }

    // ---- reading the request: query string, then a JSON, form or multipart body ----

    private static JSONObject readParams(HttpExchange exchange) throws Exception {
        JSONObject params = new JSONObject();
        putForm(params, exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length == 0) {
            return params;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            Multipart.read(type, body, params);
        } else if (type.contains("json") || body[0] == '{') {
            JSONObject json = new JSONObject(new String(body, "UTF-8"));
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                params.put(key, json.get(key));
            }
        } else {
            putForm(params, new String(body, "UTF-8"));
        }
        return params;
    }

    private static void putForm(JSONObject params, String form) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!key.isEmpty()) {
                params.put(key, value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Reads the server setting the app ships (res/raw/server_config.properties) from a stream.
     */
    public static Properties loadSettings(InputStream in) throws IOException {
        Properties settings = new Properties();
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        return settings;
    }
}
