// Stand-in for the B3 band itself (com.landicorp.lklB3.LakalaBand of the band's device SDK, which no
// registry serves). The watch is a device: this plain stand-in answers as the band would, from the
// state it keeps (link, device info, settings, sport/sleep/heart records, files, secure element).
// The methods marked "device input" are what wearing the band does (steps, sleep, pulse); tests and
// the start command use them to give the band something to report.
package com.landicorp.lklB3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.fenvetix.stubwatch.SecureElement;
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
    /** The secure element, with the cards it holds; made with the band's id once it is first reached. */
    private SecureElement se;
    private boolean sePowered;
    private byte[] balanceAids;

    private LakalaBand() {
        factorySettings();
    }

    /**
     * What a new band holds: its eight remind switches, all off, and its sedentary reminder
     * (9:00 to 18:00, off, every 60 minutes).
     */
    private void factorySettings() {
        settings.put("remind", new byte[8]);
        settings.put("sitting", new byte[]{0x09, 0, 0x12, 0, 0, 60});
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
        secureElement().install(aidHex, fci);
    }

    /** The band's secure element, holding the cards the band came with. */
    public synchronized SecureElement secureElement() {
        if (se == null) se = new SecureElement("B3" + (address == null ? "" : address.replace(":", "")));
        return se;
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
    /** Sets the remind switches, one a byte: 0 off, 1 on, 3 leaves that switch as it is. */
    public synchronized void setRemind(byte[] switches) {
        byte[] now = settings.get("remind");
        for (int i = 0; i < switches.length && i < now.length; i++) {
            if (switches[i] != 3) now[i] = switches[i];
        }
    }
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
        secureElement().reset();
        return new byte[]{0x3B, 0x00};
    }

    public synchronized void poweroff(ICCardSlot slot) {
        sePowered = false;
        secureElement().reset();
    }

    /** The secure element answers the command, from the cards it holds. */
    public synchronized byte[] communication(ICCardSlot slot, byte[] apdu) {
        if (!connected || apdu == null || apdu.length < 4) return null;
        return secureElement().apdu(apdu);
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
