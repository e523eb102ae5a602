// Part of the server stand-in (see StubServer): what earlier requests stored. Users (registered by
// the SMS code this stand-in handed out, with their sessions and devices), uploaded sport, health
// and heart-rate data, ranking members and praises, circles with members, comments and replies,
// messages, points and merchant payment tokens. Records are JSON objects under the field names the
// app sends and reads.
package com.fenvetix.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class ServerState {

    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Set<String> verifiedMobiles = new HashSet<String>();
    final List<JSONObject> sports = new ArrayList<JSONObject>();
    final List<JSONObject> health = new ArrayList<JSONObject>();
    final List<JSONObject> heartRates = new ArrayList<JSONObject>();
    final Set<String> rankMembers = new HashSet<String>();
    final List<JSONObject> praises = new ArrayList<JSONObject>();
    final Map<String, JSONObject> circles = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> comments = new ArrayList<JSONObject>();
    final List<JSONObject> approvals = new ArrayList<JSONObject>();
    final List<JSONObject> messages = new ArrayList<JSONObject>();
    final List<JSONObject> pointsLog = new ArrayList<JSONObject>();
    final Map<String, JSONObject> merchantTokens = new HashMap<String, JSONObject>();
    final List<JSONObject> transactions = new ArrayList<JSONObject>();
    final Map<String, JSONObject> records = new LinkedHashMap<String, JSONObject>();
    /** The app release published last (StubServer.publishRelease), or null. */
    volatile JSONObject release;
    /** Published bundle packages: entry name -> {"url", "MKey"}, as fileUpgrade/init answers them. */
    final Map<String, JSONObject> packages = new LinkedHashMap<String, JSONObject>();
    /**
     * Uploaded files and published releases by the path the server hands them out under (a cover's
     * CoverUrl).
     */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private final Random random = new Random();
    private long lastId;
    private long lastStamp;

    synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** A time stamp (ms) that grows with each upload, so queries can page by it. */
    synchronized long newStamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return lastStamp;
    }

    synchronized String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    synchronized String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /**
     * The SMS code last handed out for the mobile: the stand-in's SMS channel, which the tests and
     * the start read as a user reads the message.
     */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized JSONObject userById(String userId) {
        for (JSONObject user : users.values()) {
            if (user.optString("UserId").equals(userId)) {
                return user;
            }
        }
        return null;
    }
}
