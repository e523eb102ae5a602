// Stand-in for the B3 band itself (com.landicorp.lklB3.LakalaBand of the band's device SDK, which no
// registry serves). The watch is a device: this plain stand-in answers as the band would, from the
// state it keeps (link, device info, settings, sport/sleep/heart records, files, secure element).
// The methods marked "device input" are what wearing the band does (steps, sleep, pulse); tests and
// the start command use them to give the band something to report.
package com.landicorp.lklB3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.landicorp.command.PersonalParams2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class LakalaBand {
    /** TLV tags of the current day's sport and sleep records; history days follow each. */
    static final int TAG_SPORT = 57120, TAG_SPORT_TAGS = 57151, TAG_SLEEP = 57152, TAG_SLEEP_TAGS = 57183;
    static final byte[] SW_OK = {(byte) 0x90, 0x00};
    static final byte[] SW_NOT_FOUND = {0x6A, (byte) 0x82};
    static final byte[] SW_NO_INS = {0x6D, 0x00};

    /** The type code the band reports, which its advertised name begins with (WatchType). */
    public static final String TYPE_CODE = "LAKALAB3";

    private static LakalaBand instance;

    /** The name the band at the address advertises over Bluetooth: its type code and the address's end. */
    public static String advertisedName(String address) {
        return TYPE_CODE + "-" + address.replace(":", "").substring(8);
    }

    public static synchronized LakalaBand getInstance(Context context) {
        if (instance == null) instance = new LakalaBand();
        return instance;
    }

    private String address;
    private boolean connected;
    private byte[] boundTerminal;
    private int battery = 100;
    private Date sysTime = new Date();
    private long sysTimeSetAt = System.currentTimeMillis();
    private String firmwareVersion = "1.0.0";
    private byte[] sportTarget;
    private final Map<String, byte[]> settings = new HashMap<>();
    private final Map<String, Integer> numbers = new HashMap<>();
    private String appData, batchNum, merchantName;
    private byte displayFlag;
    private PersonalParams2 personal;
    private final int[] todaySteps = new int[288];
    private final ByteArrayOutputStream todaySleep = new ByteArrayOutputStream();
    private final TreeMap<Integer, byte[]> history = new TreeMap<>();
    private final ByteArrayOutputStream heartRecords = new ByteArrayOutputStream();
    private boolean measuring;
    private int pulse;
    private final Map<FileType, byte[]> files = new HashMap<>();
    private final Map<Byte, byte[]> sel78 = new HashMap<>();
    private final Map<String, byte[]> applets = new HashMap<>();
    private boolean sePowered;
    private final java.util.Set<Integer> openChannels = new java.util.HashSet<>();
    private final Map<Integer, String> selected = new HashMap<>();
    private byte[] balanceAids;

    private LakalaBand() {
        factorySettings();
    }

    /** The band's remind switches: 32 bits, all off when new. */
    private void factorySettings() {
        settings.put("remind", new byte[4]);
    }

    // ---- device input: what wearing the band does ----

    /** Device input: the wearer walked steps in the given five-minute slot of today (0..287). */
    public synchronized void addSteps(int slot, int steps) {
        todaySteps[slot] += steps;
    }

    /** Device input: the band saw a sleep state (0 start, 1 deep, 2 light, 3 end, 4 taken off) starting at hour:minute. */
    public synchronized void addSleep(int status, int hour, int minute) {
        todaySleep.write(status);
        todaySleep.write(hour);
        todaySleep.write(minute);
    }

    /** Device input: the pulse under the sensor, read while a real-time measurement runs. */
    public synchronized void setPulse(int bpm) {
        pulse = bpm;
        if (measuring) recordHeartRate(bpm);
    }

    /** Device input: the day ends; today's records become the first history day, older days move one tag on. */
    public synchronized void endDay() {
        pushHistory(TAG_SPORT + 1, TAG_SPORT_TAGS, sportRecord());
        pushHistory(TAG_SLEEP + 1, TAG_SLEEP_TAGS, sleepRecord());
        Arrays.fill(todaySteps, 0);
        todaySleep.reset();
    }

    /** Device input: an applet (by AID, hex) is on the secure element and answers selection with fci. */
    public synchronized void installApplet(String aidHex, byte[] fci) {
        applets.put(aidHex.toUpperCase(), fci);
    }

    // ---- link ----

    public void connectDevice(String address, int interval, int maxRetryCount, BluetoothConnectListener listener) {
        boolean ok = connectDeviceSync(address);
        if (listener != null) listener.isConnected(ok, ok ? 0 : -1);
    }

    public synchronized boolean connectDeviceSync(String address, int interval, int timeout) {
        return connectDeviceSync(address);
    }

    public synchronized boolean connectDeviceSync(String address) {
        connected = address != null && BluetoothAdapter.checkBluetoothAddress(address);
        if (connected) this.address = address;
        return connected;
    }

    public synchronized void disconnectLink() {
        connected = false;
        sePowered = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public void cancelCommand() {
    }

    // ---- device ----

    public synchronized int getBattery() {
        return connected ? battery : -1;
    }

    public synchronized GetDeviceInfo getDeviceInfo() {
        if (!connected) return null;
        GetDeviceInfo info = new GetDeviceInfo();
        String id = address.replace(":", "");
        info.sn = "B3" + id;
        info.lakalasn = "B3" + id;
        info.ksn = "KSN" + id;
        info.appVersion = firmwareVersion;
        info.firmwareVersion = firmwareVersion;
        info.prodAllocation = "B3";
        info.bandAllocation = "B3";
        info.bandType = TYPE_CODE;
        byte[] script = files.get(FileType.CARD_SCIRPT);
        info.cardScirptVer = script == null ? "0" : Integer.toString(script.length);
        GetDeviceInfo.BandCap cap = new GetDeviceInfo.BandCap();
        cap.bluetooth = cap.se = cap.lcd = cap.gsensor = cap.heart = true;
        cap.longSitRemind = cap.callInRemind = cap.msgInRemind = cap.handUpRemind = cap.lostRemind = true;
        info.bandCap = cap;
        return info;
    }

    public synchronized boolean deviceBinding(byte[] terminal) {
        if (!connected || terminal == null) return false;
        boundTerminal = terminal;
        return true;
    }

    public synchronized void setSysTime(Date date) {
        sysTime = date;
        sysTimeSetAt = System.currentTimeMillis();
    }

    public void findBracelet(byte[] playTime) {
    }

    public synchronized void restoreFactory(byte[] flags) {
        settings.clear();
        factorySettings();
        numbers.clear();
        history.clear();
        heartRecords.reset();
        Arrays.fill(todaySteps, 0);
        todaySleep.reset();
        personal = null;
        sportTarget = null;
        boundTerminal = null;
    }

    public synchronized void setBlueToothSpeed(byte speedType) {
        numbers.put("btSpeed", (int) speedType);
    }

    // ---- settings kept as the app wrote them ----

    private synchronized void put(String key, byte[] data) { settings.put(key, data); }
    private synchronized byte[] get(String key) { return connected ? settings.get(key) : null; }
    private synchronized void putInt(String key, int v) { numbers.put(key, v); }
    private synchronized int getInt(String key) { Integer v = numbers.get(key); return v == null ? 0 : v; }

    public void setCurrentSportTarget(byte[] target) { sportTarget = target; }
    public byte[] getCurrentSportTarget() { return connected ? sportTarget : null; }
    public void setSittingRemind(byte[] tlv) { put("sitting", tlv); }
    public byte[] getSittingRemind() { return get("sitting"); }
    public void setRemind(byte[] tlv) { put("remind", tlv); }
    public byte[] getRemind() { return get("remind"); }
    public void setBalanceRemind(byte[] tlv) { put("balanceRemind", tlv); }
    public byte[] getBalanceRemind() { return get("balanceRemind"); }
    public void setCallRemind(byte[] tlv) { put("callRemind", tlv); }
    public void setShortMsgRemind(byte[] tlv) { put("smsRemind", tlv); }
    public void setSocialRemind(byte[] tlv) { put("socialRemind", tlv); }
    public void setNoonBreak(byte[] data) { put("noonBreak", data); }
    public byte[] getNoonBreak() { return get("noonBreak"); }
    public void setHandUpCtrl(byte[] data) { put("handUp", data); }
    public byte[] getHandUpCtrl() { return get("handUp"); }
    public void setAlarmClock(int index, byte[] data) { put("alarm" + index, data); }
    public byte[] getAlarmClock(int index) { return get("alarm" + index); }
    public void setHandUpBackLightTime(int seconds) { putInt("handUpLight", seconds); }
    public int getHandUpBackLightTime() { return getInt("handUpLight"); }
    public void setTouchBackLightTime(int seconds) { putInt("touchLight", seconds); }
    public int getTouchBackLightTime() { return getInt("touchLight"); }
    public void setSysDormantTime(int highHour, int lowMinu, int highMinu) {
        put("dormant", new byte[]{(byte) highHour, (byte) lowMinu, (byte) highMinu});
    }
    public synchronized void setDisplayFlag(byte flag) { displayFlag = flag; }
    public synchronized byte getDisplayFlag() { return displayFlag; }
    public synchronized void setAppData(String data) { appData = data; }
    public synchronized String getAppData() { return connected ? appData : null; }
    public synchronized void setMerchantName(String name) { merchantName = name; }
    public synchronized void setBatchNum(String num) { batchNum = num; }
    public synchronized String getBatchNum() { return connected ? batchNum : null; }
    public synchronized void setPersonalParams(PersonalParams2 params) { personal = params; }

    public synchronized PersonalParams2 getPersonalParams() {
        if (personal != null) return personal;
        return new PersonalParams2();
    }

    public synchronized StepLenght getStepLenght() {
        if (!connected) return null;
        StepLenght len = new StepLenght();
        int height = personal == null || personal.height == 0 ? 170 : personal.height;
        len.walk = height * 42 / 100;
        len.run = height * 65 / 100;
        return len;
    }

    // ---- records ----

    /** Calories (kcal) for a day's steps, from the wearer's body and the step counts. */
    public static double getCalorie(boolean female, int height, int weight, int age, int runSteps, int walkSteps) {
        double walkKm = walkSteps * height * 0.42 / 100000.0;
        double runKm = runSteps * height * 0.65 / 100000.0;
        double factor = female ? 0.95 : 1.0;
        return factor * weight * (walkKm * 0.53 + runKm * 1.03) * (age > 50 ? 0.95 : 1.0);
    }

    public synchronized byte[] getTLVData(int tag) {
        if (!connected) return null;
        if (tag == TAG_SPORT) return sportRecord();
        if (tag == TAG_SLEEP) return sleepRecord();
        if (tag == TAG_SPORT_TAGS) return tagsBetween(TAG_SPORT + 1, TAG_SPORT_TAGS);
        if (tag == TAG_SLEEP_TAGS) return tagsBetween(TAG_SLEEP + 1, TAG_SLEEP_TAGS);
        return history.get(tag);
    }

    /** The newest day at the first tag; each older day one tag on, the oldest past the last tag dropped. */
    private void pushHistory(int first, int end, byte[] record) {
        for (int tag = end - 1; tag > first; tag--) {
            byte[] older = history.remove(tag - 1);
            if (older != null) history.put(tag, older);
        }
        history.put(first, record);
    }

    /** The app has read a history day: the band drops it, a sport day by the sport call, a sleep day by the sleep call. */
    public synchronized void setHistorySportRecord(int tag) { if (tag > TAG_SPORT && tag < TAG_SPORT_TAGS) history.remove(tag); }
    public synchronized void setHistorySleepRecord(int tag) { if (tag > TAG_SLEEP && tag < TAG_SLEEP_TAGS) history.remove(tag); }

    private byte[] tagsBetween(int from, int to) {
        ByteBuffer out = ByteBuffer.allocate(2 * history.subMap(from, to).size());
        for (Integer t : history.subMap(from, to).keySet()) out.putShort((short) (int) t);
        return out.array();
    }

    private byte[] sportRecord() {
        Calendar c = now();
        ByteBuffer b = ByteBuffer.allocate(588);
        b.put((byte) (c.get(Calendar.YEAR) & 0xff)).put((byte) (c.get(Calendar.YEAR) >> 8));
        b.put((byte) (c.get(Calendar.MONTH) + 1)).put((byte) c.get(Calendar.DAY_OF_MONTH));
        int total = 0;
        for (int s : todaySteps) {
            b.put((byte) (s & 0xff)).put((byte) ((s >> 8) & 0xff));
            total += s;
        }
        StepLenght len = getStepLenght();
        int distance = total * len.walk / 100;
        int weight = personal == null || personal.weight == 0 ? 60 : personal.weight;
        int calorie = (int) getCalorie(personal != null && personal.sex == 1, len.walk * 100 / 42, weight, 30, 0, total);
        putLittle(b, distance);
        putLittle(b, calorie);
        return b.array();
    }

    private static void putLittle(ByteBuffer b, int v) {
        b.put((byte) v).put((byte) (v >> 8)).put((byte) (v >> 16)).put((byte) (v >> 24));
    }

    private byte[] sleepRecord() {
        Calendar c = now();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(c.get(Calendar.YEAR) & 0xff);
        out.write(c.get(Calendar.YEAR) >> 8);
        out.write(c.get(Calendar.MONTH) + 1);
        out.write(c.get(Calendar.DAY_OF_MONTH));
        out.write(0);
        byte[] items = todaySleep.toByteArray();
        out.write(items, 0, items.length);
        return out.toByteArray();
    }

    private Calendar now() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sysTime.getTime() + System.currentTimeMillis() - sysTimeSetAt);
        return c;
    }

    public synchronized boolean startRealTimeHeartRate() {
        if (!connected) return false;
        measuring = true;
        return true;
    }

    public synchronized boolean stopRealTimeHeartRate() {
        boolean was = measuring;
        measuring = false;
        return was;
    }

    public synchronized int getHearRate() {
        return connected ? pulse : 0;
    }

    private void recordHeartRate(int bpm) {
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(now().getTime());
        String text = time + String.format("%04d", bpm);
        for (int i = 0; i < text.length(); i += 2)
            heartRecords.write(Integer.parseInt(text.substring(i, i + 2), 16));
    }

    public synchronized byte[] readFilesOrRecords(FileType type, byte[] param) {
        if (!connected) return null;
        if (type == FileType.HEART_RECORD) return heartRecords.toByteArray();
        byte[] data = files.get(type);
        return data == null ? new byte[0] : data;
    }

    public synchronized boolean delFilesOrRecords(FileType type) {
        if (!connected) return false;
        if (type == FileType.HEART_RECORD) heartRecords.reset();
        else files.remove(type);
        return true;
    }

    public synchronized void writeFile(FileType type, byte[] data) {
        if (connected && data != null) files.put(type, data.clone());
    }

    public void writeFile(FileType type, String path) {
        File f = new File(path);
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            writeFile(type, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void flushBalance(byte[] aidEntries) {
        balanceAids = aidEntries;
    }

    // ---- secure element ----

    public synchronized byte[] powerOn(ICCardSlot slot) {
        if (!connected) return null;
        sePowered = true;
        openChannels.clear();
        selected.clear();
        return new byte[]{0x3B, 0x00};
    }

    public synchronized void poweroff(ICCardSlot slot) {
        sePowered = false;
        openChannels.clear();
        selected.clear();
    }

    /**
     * Answers ISO 7816-4 MANAGE CHANNEL (channels 1..3) and SELECT by AID from the applets on the
     * element; other commands go to the selected applet, which answers none.
     */
    public synchronized byte[] communication(ICCardSlot slot, byte[] apdu) {
        if (!connected || apdu == null || apdu.length < 4) return null;
        int channel = apdu[0] & 0x03;
        if (apdu[1] == 0x70) {
            if (apdu[2] == 0x00) {
                for (int c = 1; c <= 3; c++) {
                    if (!openChannels.contains(c)) {
                        openChannels.add(c);
                        return new byte[]{(byte) c, SW_OK[0], SW_OK[1]};
                    }
                }
                return new byte[]{0x6A, (byte) 0x81};
            }
            openChannels.remove((Integer) (apdu[3] & 0xff));
            selected.remove(apdu[3] & 0xff);
            return SW_OK.clone();
        }
        if (channel != 0 && !openChannels.contains(channel)) return new byte[]{0x68, (byte) 0x81};
        if (apdu[1] == (byte) 0xA4 && apdu[2] == 0x04 && apdu.length >= 5) {
            int lc = apdu[4] & 0xff;
            StringBuilder aid = new StringBuilder();
            for (int i = 5; i < 5 + lc && i < apdu.length; i++) aid.append(String.format("%02X", apdu[i]));
            byte[] fci = applets.get(aid.toString());
            if (fci == null) return SW_NOT_FOUND.clone();
            selected.put(channel, aid.toString());
            byte[] out = Arrays.copyOf(fci, fci.length + 2);
            out[fci.length] = SW_OK[0];
            out[fci.length + 1] = SW_OK[1];
            return out;
        }
        return SW_NO_INS.clone();
    }

    public synchronized boolean sel78Write(byte fileId, byte[] data) {
        if (!connected || data == null) return false;
        sel78.put(fileId, data.clone());
        return true;
    }

    public synchronized byte[] sel78Read(byte fileId) {
        return connected ? sel78.get(fileId) : null;
    }
}
