/*
 * Reads the SEID and account data from a secure element through the service that SEServiceFactory
 * creates in the constructor. Both fetch methods follow the same path. They check isReady, take
 * the first reader, open a session and then a logical channel through openLogicalChannel. They
 * then exchange commands, unpack the TLV replies and close the session in a finally block.
 * fetchAccountInfo runs its exchanges in a fixed order on one channel, and its signature step
 * reuses the bytes kept from the status step. The static tag list is filled once for all instances
 * and decides which fields go into the account signature.
 */
package com.fenvetix.platform.watch.openmobile;

import android.content.Context;

import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISEService$CallBack;
import com.chinamobile.bluetoothapi.ISEService;
import com.chinamobile.bluetoothapi.ISession;
import com.chinamobile.bluetoothapi.icapdu.AccountInfo;
import com.chinamobile.bluetoothapi.impl.Const;
import com.chinamobile.bluetoothapi.impl.SeServiceType;
import com.chinamobile.nfc.SEServiceFactory;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LKLB1ICManager extends LKLBaseICManager {

    /**
     * Created in the constructor. isReady and both fetch methods go through it, and getSEService
     * wraps it afresh on every call.
     */
    public ISEService seService;
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(LKLB1ICManager.class);
    private Map paramMap = null;
    /**
     * Shared by all instances and filled once in the static block; extractTags copies these tags
     * into the signature in this list's order.
     */
    private static List tagList = new ArrayList();
    private List sessionList = new ArrayList();
    private static List aidList = new ArrayList();
    private static String lastSeid;
    private static String lastAid;

    public LKLB1ICManager(SeServiceType serviceType, Map paramMap,
                          Context context, LKLSEService.CallBack callBack) {
        // Configures the library from paramMap first, then creates the service; the caller's
        // callback is held inside ServiceConnectCallback rather than passed to the factory
        // directly.
        Const.configure(paramMap);
        seService = SEServiceFactory.newInstance(serviceType, context, new ServiceConnectCallback(this, callBack));
    }

    @Override
    public WatchType getWatchType() {
        return WatchType.FENVETIX_B1;
    }

    @Override
    public boolean isReady() {
        // A null service and a disconnected one both count as not ready.
        return seService == null ? false : seService.isConnected();
    }

    /**
     * 打开逻辑通道
     *
     * @param session
     * @param aid
     * @throws IOException
     */
    private static LKLChannel openLogicalChannel(ISession session, byte aid[])
            throws IOException {
        // Stays null when there is no session; wrapChannel also returns null if the library opens
        // no channel, so callers get null in both cases.
        LKLChannel channel = null;
        if (session != null) {
            if (Config.isDebug()) {
                new StringBuilder("openLogicalChannel ").append(StringUtil.bytesToHex(aid));
                LogUtil.logMessage("DeviceController");
            }
            channel = LKLB1ICUtil.wrapChannel(StringUtil.bytesToHex(aid), session.openLogicalChannel(aid));
        }
        return channel;
    }

    /**
     * Returns null when the service has no readers. Otherwise it returns an AccountInfo whose
     * fields stay unset for any reply that yields no 0x70 template. Each step sends its own
     * command on the same channel, and the signature step depends on the bytes kept from the
     * status step, so the order of the steps matters.
     */
    @Override
    public AccountInfo fetchAccountInfo(byte[] aid) throws IOException {
        System.out.println("--------fetchAcctInfo-------------");
        if (!isReady()) {
            throw new DeviceRTException(-102, "iseService is not init!");
        } else {
            IReader[] objReader = seService.getReaders();
            if (objReader.length > 0) {
                TLVPackage tlvReqPkg, tlvRespPkg;
                AccountInfo acctInfo = new AccountInfo();
                ISession session = null;
                try {
                    // Only the first reader is used; the finally block closes this session on
                    // every exit, including an exception from any step.
                    session = objReader[0].openSession();
                    LKLChannel cltChannel = openLogicalChannel(session, aid);

                    // 获取账户信息
                    TLVMsg msg1 = sendApdu(cltChannel, new byte[]{});
                    // A null result means the reply yielded no 0x70 template, so the account id,
                    // phone, owner and type stay unset.
                    if (msg1 != null) {
                        byte[] accInfo = msg1.getValue();
                        tlvReqPkg = ISOUtils.newTlvPackage();
                        // The template's value is itself TLV data, so it is unpacked again to
                        // reach the inner tags.
                        tlvReqPkg.unpack(accInfo);

                        acctInfo.setAccountId(tlvReqPkg.getString(0x5A));
                        acctInfo.setPhone(tlvReqPkg.getString(0x9f08));
                        acctInfo.setOwnerName(tlvReqPkg.getString(0x5f28));
                        acctInfo.setAccountType(tlvReqPkg.getString(0x5f24));
                    }

                    // 读取余额
                    byte[] ret = cltChannel.transmit(new byte[]{});
                    // 去掉末尾的SW1/SW2
                    byte[] sw = new byte[2];
                    // Drops the last two bytes: a 12-byte reply leaves 10 bytes of TLV data.
                    byte[] data = new byte[ret.length - sw.length];
                    System.arraycopy(ret, 0, data, 0, data.length);
                    tlvRespPkg = ISOUtils.newTlvPackage();
                    // 整包接收
                    tlvRespPkg.unpack(data);
                    String balance = tlvRespPkg.getString(0x9f79);
                    // A missing tag leaves the balance unset; new BigDecimal throws
                    // NumberFormatException if the string is not a decimal number.
                    if (balance != null)
                        acctInfo.setBalance(new BigDecimal(balance));

                    // 读取Token
                    TLVMsg msg2 = sendApdu(cltChannel, new byte[]{});
                    if (msg2 != null) {
                        byte[] tokenMsg = msg2.getValue();
                        tlvReqPkg = ISOUtils.newTlvPackage();
                        tlvReqPkg.unpack(tokenMsg);

                        byte[] Token = tlvReqPkg.getValue(0x57);
                        acctInfo.setToken(Token);
                    }

                    // 读取用户状态
                    byte[] sendMsg = new byte[]{};
                    TLVMsg msg3 = sendApdu(cltChannel, sendMsg);
                    if (msg3 != null) {
                        sendMsg = msg3.getValue();
                        tlvReqPkg = ISOUtils.newTlvPackage();
                        tlvReqPkg.unpack(sendMsg);

                        String status = tlvReqPkg.getString(0x5f34);
                        acctInfo.setStatus(status);
                    }

                    // 读取电子签名，与上一包内容拼接
                    byte[] signtureMsg = sendMsg;
                    TLVMsg msg4 = sendApdu(cltChannel, new byte[]{});
                    if (msg4 != null) {
                        signtureMsg = msg4.getValue();
                        byte[] inputBysec = signtureMsg;//后面几包内容

                        if (sendMsg != null) {
                            // Status bytes come first and the new reply follows: 20 bytes plus 30
                            // bytes gives a 50-byte buffer that is parsed as one TLV stream.
                            byte[] inputAll = new byte[sendMsg.length + inputBysec.length];
                            System.arraycopy(sendMsg, 0, inputAll, 0, sendMsg.length);
                            System.arraycopy(inputBysec, 0, inputAll, sendMsg.length, inputBysec.length);
                            signtureMsg = inputAll;

                        }
                    }

                    // 解析签名内容
                    TLVPackage tlvPkg = ISOUtils.newTlvPackage();
                    tlvPkg.unpack(signtureMsg);

                    // Only the tags in tagList are kept, repacked in that list's order.
                    byte[] pkg = extractTags(tlvPkg, tagList);
                    acctInfo.setSignature(pkg);

                } finally {
                    if (session != null) session.close();
                }

                return acctInfo;
            }
            return null;
        }
    }

    /**
     * Sends one command and strips the two trailing status bytes without checking them. It then
     * unpacks the rest and returns the 0x70 template; callers treat a null result as no template.
     */
    private static TLVMsg sendApdu(LKLChannel cltChannel, byte[] msg) throws IOException {
        TLVPackage pkg;
        byte[] ret = cltChannel.transmit(msg);
        // 去掉末尾的SW1/SW2
        byte[] sw = new byte[2];
        byte[] data = new byte[ret.length - sw.length];
        System.arraycopy(ret, 0, data, 0, data.length);
        pkg = ISOUtils.newTlvPackage();
        // 整包接收
        pkg.unpack(data);
        return pkg.find(0x70);
    }

    /**
     * Opens a channel with an empty aid and sends one command. Unlike the account reads, it
     * requires the status word 90 00 before unpacking. Returns the value of tag 0x44, or null when
     * the service has no readers.
     */
    @Override
    public byte[] fetchSeid() throws IOException {
        byte[] Seid = null;
        System.out.println("--------fetchSeid-------------");
        if (!isReady()) {
            throw new DeviceRTException(-102, "iseService is not init!");
        } else {
            IReader[] objReader = seService.getReaders();
            if (objReader.length > 0) {
                ISession session = null;
                try {
                    session = objReader[0].openSession();
                    LKLChannel cltChannel = openLogicalChannel(session, new byte[]{});
                    byte[] ret = cltChannel.transmit(new byte[]{});
                    // SW1/SW2响应的检查

                    byte[] sw = new byte[2];
                    // Copies the last two bytes: for a 10-byte reply, bytes 8 and 9 become the
                    // status word.
                    System.arraycopy(ret, ret.length - sw.length, sw, 0, sw.length);

                    if (!Arrays.equals(sw, new byte[]{(byte) 0x90, (byte) 0x00})) {
                        // Any status other than 90 00 aborts with an empty message; the finally
                        // block still closes the session.
                        throw new DeviceInvokeException("");
                    }
                    byte[] data = new byte[ret.length - sw.length];
                    System.arraycopy(ret, 0, data, 0, data.length);

                    TLVPackage tlvRespPkg = ISOUtils.newTlvPackage();
                    // 整包接收
                    tlvRespPkg.unpack(data);

                    Seid = tlvRespPkg.getValue(0x44);

                } finally {
                    if (session != null)
                        session.close();
                }
                return Seid;
            }
            return null;
        }

    }

    /**
     * Builds a new package holding only those listed tags that are found in tlvPack, in list
     * order; a tag whose lookup returns null or throws is skipped. For example, if the source
     * holds only 0x95 and 0x9F26, the result holds 0x9F26 and then 0x95, because 0x9F26 comes
     * first in tagList.
     */
    private static byte[] extractTags(final TLVPackage tlvPack, final List<Integer> tagList) {
        TLVPackage tlvNewPkg = ISOUtils.newTlvPackage();
        for (int tag : tagList) {
            try {
                byte[] value = tlvPack.getValue(tag);
                if (value != null) {
                    tlvNewPkg.append(tag, value);
                }
            } catch (Exception e) {

            }
        }
        return tlvNewPkg.pack();
    }

    /**
     * Returns a new wrapper on each call, or null when seService is null.
     */
    @Override
    public LKLSEService getSEService() {
        return LKLB1ICUtil.wrapSEService(seService);
    }

    static {
        // Each hex string is parsed to its int tag: "9f26" gives 0x9F26, which is 40742, and "95"
        // gives 149.
        tagList.add(Integer.valueOf(Integer.parseInt("9f26", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f27", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f10", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f37", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f36", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("95", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9a", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9c", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f02", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("5f2a", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("82", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f1a", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f03", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f33", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f74", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f34", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f35", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f1e", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("84", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f09", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f41", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("91", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("71", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("72", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("df31", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("9f63", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("8a", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("df32", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("df33", 16)));
        tagList.add(Integer.valueOf(Integer.parseInt("df34", 16)));

        aidList.add("00");
        aidList.add("");
        aidList.add("");
        aidList.add("");
        aidList.add("");

        lastSeid = "";
        lastAid = "";
    }

    /**
     * Handed to the factory in the constructor; it keeps references to the manager and to the
     * caller's callback.
     */
    private static final class ServiceConnectCallback implements ISEService$CallBack {

        final LKLB1ICManager manager;
        final LKLSEService.CallBack callback;

        ServiceConnectCallback(LKLB1ICManager manager, LKLSEService.CallBack callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public final void onServiceConnected(ISEService service) {
            LKLB1ICUtil.wrapSEService(service);
        }

    }
}
