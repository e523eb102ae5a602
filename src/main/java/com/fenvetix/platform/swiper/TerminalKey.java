/*
 * Caches three kinds of key string per terminal serial number in static maps: a work key, a PIN
 * key kept as the session key, and a MAC key. Each getter fills the maps lazily from the session
 * user when its own map is null or empty. The put methods ignore an empty id or value. clearAll
 * empties the maps but keeps them, so the next lookup reloads from the session user.
 */
package com.fenvetix.platform.swiper;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;

import java.util.HashMap;
import java.util.Map;

public class TerminalKey {

    /**
     * Each map stays null until its first accepted put, then lives for the life of the class and
     * is seen by every caller.
     */
    private static Map terminalKeys;
    private static Map sessionKeys;
    private static Map macKeys;

    /**
     * Returns "" only when the map is still null after loading, meaning the user had no terminal
     * id or no work key; a loaded map without this serial number gives null instead.
     */
    public static String getTerminalKey(String seriaNumber) {
        if (terminalKeys == null || terminalKeys.size() == 0) {
            loadFromUser();
        }

        if (terminalKeys == null) {
            return "";
        }

        return (String) terminalKeys.get(seriaNumber);
    }

    public static String getSessionKey(String seriaNumber) {
        if (sessionKeys == null || sessionKeys.size() == 0) {
            loadFromUser();
        }

        if (sessionKeys == null) {
            return "";
        }

        return (String) sessionKeys.get(seriaNumber);
    }

    public static String getMacKey(String seriaNumber) {
        if (macKeys == null || macKeys.size() == 0) {
            loadFromUser();
        }

        if (macKeys == null) {
            return "";
        }

        return (String) macKeys.get(seriaNumber);
    }

    /**
     * Refills all three maps at once, whichever getter triggered it, and overwrites any entries
     * already stored under the user's terminal id.
     */
    private static void loadFromUser() {
        User user = ApplicationEx.getInstance().getSession().getUser();

        putMacKey(user.getTerminalId(), user.getMacKey());
        putSessionKey(user.getTerminalId(), user.getPinKey());
        putTerminalKey(user.getTerminalId(), user.getWorkKey());

    }

    public static void putTerminalKey(String seriaNumber, String WORKKEY) {
        if (StringUtil.isEmpty(seriaNumber) || StringUtil.isEmpty(WORKKEY)) {
            return;
        }

        if (terminalKeys == null) {
            terminalKeys = new HashMap();
        }

        terminalKeys.put(seriaNumber, WORKKEY);
    }

    public static void putSessionKey(String seriaNumber, String value) {
        if (StringUtil.isEmpty(seriaNumber) || StringUtil.isEmpty(value)) {
            return;
        }

        if (sessionKeys == null) {
            sessionKeys = new HashMap();
        }

        sessionKeys.put(seriaNumber, value);
    }

    public static void putMacKey(String seriaNumber, String macKey) {
        if (StringUtil.isEmpty(seriaNumber) || StringUtil.isEmpty(macKey)) {
            return;
        }

        if (macKeys == null) {
            macKeys = new HashMap();
        }

        macKeys.put(seriaNumber, macKey);
    }

    /**
     * An emptied map has size 0, which makes the next getter call reload from the session user.
     */
    public static void clearAll() {
        if (terminalKeys != null && !terminalKeys.isEmpty()) {
            terminalKeys.clear();
        }

        if (sessionKeys != null && !sessionKeys.isEmpty()) {
            sessionKeys.clear();
        }

        if (macKeys != null && !macKeys.isEmpty()) {
            macKeys.clear();
        }
    }
}
