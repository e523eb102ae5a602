/*
 * Reads the SEID from a secure element through the service that LDSEServiceFactory creates in the
 * constructor. fetchSeid checks isReady, opens a session on the first reader and a logical channel
 * on it, and sends one command. It requires the status word 90 00 and returns tag 0x44 from the
 * unpacked reply, closing the session in a finally block. Any failure, checked or not, is rethrown
 * unchanged through sneakyThrow, so the method declares no exceptions.
 */
package com.fenvetix.platform.watch.openmobile;

import android.content.Context;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.landicorp.android.landibandb3sdk.openmobileapi.LDSEServiceFactory;
import com.landicorp.android.landibandb3sdk.openmobileapi.Reader;
import com.landicorp.android.landibandb3sdk.openmobileapi.SEService;
import com.landicorp.android.landibandb3sdk.openmobileapi.SEServiceCreateCallBack;
import com.landicorp.android.landibandb3sdk.openmobileapi.Session;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LKLB3ICManager extends LKLBaseICManager {

    public SEService seService;
    private Map paramMap = null;
    private List sessionList = new ArrayList();
    private static List channelCache = new ArrayList();
    private static String lastSeid = "";
    private static String lastAid = "";

    public LKLB3ICManager(Context context, LKLSEService.CallBack callBack) {
        seService = LDSEServiceFactory.newInstance(context, new ServiceConnectCallback(this, callBack));
    }

    @Override
    public WatchType getWatchType() {
        return WatchType.FENVETIX_B3;
    }

    @Override
    public boolean isReady() {
        // A null service and a disconnected one both count as not ready.
        return seService == null ? false : seService.isConnected();
    }

    private static LKLChannel openLogicalChannel(Session session, byte aid[])
            throws IOException {
        LKLChannel channel = null;
        if (session != null) {
            if (Config.isDebug()) {
                new StringBuilder("openLogicalChannel ").append(StringUtil.bytesToHex(aid));
                LogUtil.logMessage("DeviceController");
            }
            channel = LKLB3ICUtil.wrapChannel(StringUtil.bytesToHex(aid), session.openLogicalChannel(aid));
        }
        return channel;
    }

    @Override
    public byte[] fetchSeid() {
        try {
            System.out.println("--------fetchSeid-------------");
            if (!isReady()) {
                // Thrown as a plain Exception and caught below, so it reaches the caller unchanged
                // through sneakyThrow.
                throw new Exception("iseService is not init!");
            } else {
                Reader[] objReader = seService.getReaders();
                if (objReader.length > 0) {
                    Session session = null;
                    try {
                        session = objReader[0].openSession();
                        // The aid here is a single zero byte, not an empty array.
                        LKLChannel cltChannel = openLogicalChannel(session, new byte[]{0});
                        byte[] ret = cltChannel.transmit(new byte[]{});
                        // SW1/SW2响应的检查

                        byte[] sw = new byte[2];
                        // Takes the last two bytes as the status word; a reply ending in 90 00
                        // passes, and any other pair throws.
                        System.arraycopy(ret, ret.length - sw.length, sw, 0, sw.length);

                        if (!Arrays.equals(sw, new byte[]{(byte) 0x90, (byte) 0x00})) {
                            throw new Exception("");
                        }
                        byte[] data = new byte[ret.length - sw.length];
                        System.arraycopy(ret, 0, data, 0, data.length);

                        TLVPackage tlvRespPkg = ISOUtils.newTlvPackage();
                        // 整包接收
                        tlvRespPkg.unpack(data);

                        byte[] Seid = tlvRespPkg.getValue(0x44);
                        return Seid;

                    } finally {
                        if (session != null)
                            session.close();
                    }
                }
                return null;
            }
        } catch (Throwable thrown) {
            // 受检异常不经声明原样抛出
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a new wrapper on each call, or null when seService is null.
     */
    @Override
    public LKLSEService getSEService() {
        return LKLB3ICUtil.wrapSEService(seService);
    }

    /**
     * The unchecked cast is erased, so the original throwable is thrown as it is. T is inferred as
     * RuntimeException at the call site, so the compiler asks for no throws clause. The return
     * type lets callers write throw sneakyThrow(e), which marks that path as ending; the method
     * never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Handed to the factory in the constructor; it holds the manager and the caller's callback.
     */
    private static final class ServiceConnectCallback implements SEServiceCreateCallBack {

        final LKLB3ICManager manager;
        final LKLSEService.CallBack callback;

        ServiceConnectCallback(LKLB3ICManager manager, LKLSEService.CallBack callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void serviceConnected(SEService service) {
            LKLB3ICUtil.wrapSEService(service);
        }
    }
}
