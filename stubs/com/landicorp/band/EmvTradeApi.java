// Stand-in for the band's EMV kernel interface (com.landicorp.band.EmvTradeApi, outside EMV code that
// no registry serves). It keeps the AID and public-key tables the app loads and the kernel's trade log;
// it has no card reader, so a trade it is asked to start ends with EMV_NO_CARD.
package com.landicorp.band;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EmvTradeApi {
    public static final int EMV_OK = 0;
    public static final int EMV_NO_CARD = -2;
    public static final int EMV_NOT_INIT = -1;

    private static boolean initialised;
    private static final List<byte[]> aids = new ArrayList<>();
    private static final List<byte[]> puks = new ArrayList<>();
    private static final ByteArrayOutputStream tradeLog = new ByteArrayOutputStream();

    public static synchronized int emvInit() {
        initialised = true;
        return EMV_OK;
    }

    public static synchronized int emvGetKernelVersion(int kernelType, ByteArrayOutputStream out) {
        byte[] v = ("EMV-STANDIN-" + kernelType).getBytes();
        out.write(v, 0, v.length);
        return EMV_OK;
    }

    public static synchronized int emvGetTradeLog(ByteArrayOutputStream out) {
        byte[] log = tradeLog.toByteArray();
        out.write(log, 0, log.length);
        return EMV_OK;
    }

    public static synchronized int emvAddAidItem(byte[] aid, int index) {
        if (aid == null) return EMV_NOT_INIT;
        aids.add(Math.min(Math.max(index, 0), aids.size()), aid.clone());
        return EMV_OK;
    }

    public static synchronized int emvClearAids() {
        aids.clear();
        return EMV_OK;
    }

    public static synchronized int emvAddPuk(byte[] puk) {
        if (puk == null) return EMV_NOT_INIT;
        puks.add(puk.clone());
        return EMV_OK;
    }

    public static synchronized int emvClearPuks() {
        puks.clear();
        return EMV_OK;
    }

    public static synchronized int emvStartTrade(int tradeType, int amount, byte[] date, int forceOnline, ByteArrayOutputStream out) {
        return initialised ? EMV_NO_CARD : EMV_NOT_INIT;
    }

    public static synchronized int emvContinueTrade(int aidIndex, ByteArrayOutputStream out) {
        return initialised ? EMV_NO_CARD : EMV_NOT_INIT;
    }

    public static synchronized int emvSecondIssuance(byte[] issuerData, ByteArrayOutputStream out) {
        return initialised ? EMV_NO_CARD : EMV_NOT_INIT;
    }

    public static synchronized int emvStop() {
        return EMV_OK;
    }

    public static synchronized int emvGetDolData(byte[] tags, ByteArrayOutputStream out) {
        return initialised ? EMV_NO_CARD : EMV_NOT_INIT;
    }
}
