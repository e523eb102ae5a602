/*
 * Wraps a secure-element service made by SEServiceFactory and reads an identifier from the first
 * reader. The constructor passes the map to Const.configure before creating the service. fetchSeid
 * requires the service to be connected. It opens a session on reader 0 and a logical channel for
 * the one-byte AID 0x00, then sends the APDU 80 CA 00 44 00. It checks that the last two response
 * bytes are 90 00, unpacks the rest as TLV and returns the value under tag 0x44. The session is
 * closed in every case. Static lookup lists are filled once at class load.
 */
package com.fenvetix.platform.device;

import android.content.Context;

import com.chinamobile.bluetoothapi.IChannel;
import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISEService;
import com.chinamobile.bluetoothapi.ISEService$CallBack;
import com.chinamobile.bluetoothapi.ISession;
import com.chinamobile.bluetoothapi.impl.Const;
import com.chinamobile.bluetoothapi.impl.SeServiceType;
import com.chinamobile.nfc.SEServiceFactory;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.config.Config;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 控制器
 */
public class DeviceController {

    private static List statusCodes = null;
    private static List selectCommands = null;
    private static String seidFirstCommand;
    private static String seidSecondCommand;
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(DeviceController.class);
    /**
     * Public, and also returned by getSeService; fetchSeid checks its connection state first.
     */
    public ISEService seService;
    private Map params = null;
    private List channels = new ArrayList();

    /**
     * The map goes to Const.configure before the factory call, and callBack is handed to the
     * factory along with the service type and context.
     */
    public DeviceController(SeServiceType seType, Map map, Context context, ISEService$CallBack callBack) {
        Const.configure(map);
        seService = SEServiceFactory.newInstance(seType, context, callBack);
    }

    /**
     * Returns null when no session is given; otherwise it returns the session's channel for aid.
     * In debug builds a log entry is written first.
     */
    private static IChannel openLogicalChannel(ISession session, byte[] aid) throws IOException {
        IChannel channel;
        if (session == null) {
            channel = null;
        } else {
            if (Config.isDebug()) {
                StringBuilder builder = new StringBuilder("openLogicalChannel ");
                String aidStr = StringUtil.bytesToHex(aid);
                builder.append(aidStr);
                LogUtil.logMessage("DeviceController");
            }
            channel = session.openLogicalChannel(aid);
        }

        return channel;
    }

    static {
        // Fills statusCodes with thirty integers and selectCommands with five hex strings, in
        // insertion order, and sets the two SEID command strings.
        statusCodes = new ArrayList();
        statusCodes.add(40742);
        statusCodes.add(40743);
        statusCodes.add(40720);
        statusCodes.add(40759);
        statusCodes.add(40758);
        statusCodes.add(149);
        statusCodes.add(154);
        statusCodes.add(156);
        statusCodes.add(40706);
        statusCodes.add(24362);
        statusCodes.add(130);
        statusCodes.add(40730);
        statusCodes.add(40707);
        statusCodes.add(40755);
        statusCodes.add(40820);
        statusCodes.add(40756);
        statusCodes.add(40757);
        statusCodes.add(40734);
        statusCodes.add(132);
        statusCodes.add(40713);
        statusCodes.add(40769);
        statusCodes.add(145);
        statusCodes.add(113);
        statusCodes.add(114);
        statusCodes.add(57137);
        statusCodes.add(40803);
        statusCodes.add(138);
        statusCodes.add(57138);
        statusCodes.add(57139);
        statusCodes.add(57140);
        selectCommands = new ArrayList();
        selectCommands.add("00");
        selectCommands.add("D1560001420001600000000100000000");
        selectCommands.add("D15600010100016111000000B0004101");
        selectCommands.add("D15600010100016111000000B0004001");
        selectCommands.add("F0000000000191452F02230000000081");
        seidFirstCommand = "80CA2F0000";
        seidSecondCommand = "80CA2F0100";
    }

    /**
     * Ready only when a service exists and reports itself connected.
     */
    private boolean isSeServiceReady() {
        return seService == null ? false : seService.isConnected();
    }

    /**
     * Throws DeviceRTException with code -102 when the service is not ready, and returns null when
     * no reader is available.
     */
    public final byte[] fetchSeid() throws IOException {
        byte[] seidData = null;
        System.out.println("--------fetchSeid-------------");
        if (!isSeServiceReady()) {
            throw new DeviceRTException(-102, "iseService is not init!");
        }
        IReader[] reader = seService.getReaders();
        if (reader.length > 0) {
            ISession session = null;

            try {
                // Only the first reader is used, even when several are returned.
                session = reader[0].openSession();
                IChannel channel = openLogicalChannel(session, new byte[]{0x00});

                byte[] commandBytes = {(byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0x44, (byte) 0x00};
                byte[] responseApduBytes = channel.transmit(commandBytes);

                //判断返回数据，并解析
                byte[] statusBuffer = new byte[2];
                // The response is data followed by a two-byte status word, so it must be at least
                // two bytes long. For example, a 10-byte response gives an 8-byte TLV part and
                // status bytes at index 8 and 9.
                System.arraycopy(responseApduBytes, responseApduBytes.length - 2,
                        statusBuffer, 0, statusBuffer.length);
                byte[] rightBuffer = { (byte) 0x90, (byte) 0x00 };
                // 90 00 is the ISO 7816 success status; anything else raises DeviceInvokeException
                // before any parsing.
                if (!Arrays.equals(statusBuffer, rightBuffer)) {
                    throw new DeviceInvokeException("指令返回状态错误！");
                }
                byte[] tlvData = new byte[responseApduBytes.length - 2];
                System.arraycopy(responseApduBytes, 0, tlvData, 0, tlvData.length);

                TLVPackage tlvPack = ISOUtils.newTlvPackage();
                tlvPack.unpack(tlvData);
                // Reads tag 0x44, the same value sent as the command's fourth byte; the result is
                // whatever the TLV package returns for that tag.
                seidData = tlvPack.getValue(0x44);
            } finally {
                // Runs even when transmit, the status check or TLV parsing throws, so the session
                // is always released.
                if (session != null) {
                    session.close();
                }
            }
        }
        return seidData;
    }

    public final ISEService getSeService() {
        return seService;
    }
}
