/*
 * Assembles an open-session request. The setters store the fields; buildPacket calls buildBody,
 * which lays them out with a trailing check byte, then encrypts the body with the RSA public key
 * from setModulus and setExponent. It then prefixes a 5-byte header holding 0x00, the two address
 * bytes, command and subCommand. Every field buildBody and buildPacket read must be set before
 * buildPacket, because sessionId, challenge, address and optional data are used without null
 * checks.
 */
package cn.com.melrevik.communication.core;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.algorithm.RSA;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

class SessionRequestBuilder {
    private byte command;
    private byte subCommand;
    private byte[] address;
    private byte[] sessionId;
    private byte[] keyMaterial;
    private byte[] terminalId;
    private byte[] challenge;
    private byte[] optionalData1;
    private byte[] optionalData2;

    private byte[] modulus;
    private byte[] exponent;

    private FMLog log;
    private final String className = SessionRequestBuilder.class.getName();

    public SessionRequestBuilder() {
        log = LogFactory.getInstance().getLog();
    }

    /**
     * 定义命令标识
     *
     * @return 命令标识
     */
    private byte getCommand() {
        return command;
    }

    /**
     * 构造会话请求报文体
     *
     * @return 报文体，数据不合法时返回null
     */
    private byte[] buildBody() {
        // 构造请求报文体
        byte[] body = null;
        int offset = 0;

        // The fixed part is 8 session id + 32 key material + 7 terminal id + 16 challenge = 63
        // bytes.
        int bodyLengrth = 63;
        // Each optional field takes one length byte plus its data; an absent or empty field still
        // takes one byte, holding 0.
        int optionalLength1 = 1;
        int optionalLength2 = 1;
        int checkSumLength = 1;

        if (optionalData1 != null && optionalData1.length > 0)
            optionalLength1 = optionalData1.length + 1;
        if (optionalData2 != null && optionalData2.length > 0)
            optionalLength2 = optionalData2.length + 1;

        // For example, 3 bytes of optionalData1 and no optionalData2 give 63 + 4 + 1 + 1 = 69
        // bytes.
        int sourceLength = bodyLengrth + optionalLength1 + optionalLength2 + checkSumLength;
        body = new byte[sourceLength];

        // sessionId needs at least 8 bytes; it is copied before keyMaterial is checked, and a null
        // sessionId throws NullPointerException.
        for (int i = 0; i < 8; i++) {
            body[i + offset] = sessionId[i];
        }
        // Key material must be exactly 32 bytes; otherwise the error is logged and null goes back
        // to buildPacket.
        if (keyMaterial == null || keyMaterial.length != 32) {
            if(log != null)
                log.error(FM_Long.unscrambleLongText("",2), BCCUtil.unscrambleBccText("",1,33));
            return null;
        }
        offset += 8;
        for (int i = 0; i < 32; i++) {
            body[i + offset] = keyMaterial[i];
        }
        offset += 32;

        // With no terminal id set, one is made from the current date and stored in the field, so
        // later builds reuse it.
        if (terminalId == null || terminalId.length <= 0)
            terminalId = FM_CN.stringToBcd(Util4Java.formatCurrentDate(FM_Shorts.unscrambleShortsText(4,79,"")));

        // Whether given or generated, the terminal id must be exactly 7 bytes.
        if (terminalId.length != 7) {
            if(log != null)
                log.error(FM_Long.unscrambleLongText("",3), FM_CN.unscrambleCnText("",4));
            return null;
        }
        for (int i = 0; i < 7; i++) {
            body[i + offset] = terminalId[i];
        }
        offset += 7;
        // challenge must hold at least 16 bytes; its length is not checked here.
        for (int i = 0; i < 16; i++) {
            body[i + offset] = challenge[i];
        }
        offset += 16;
        if (optionalLength1 > 1) {
            // The prefix holds the data length as a single byte, and the data follows directly
            // after it.
            body[offset] = (byte) (optionalLength1 - 1);
            for (int i = 1; i < optionalLength1; i++) {
                body[i + offset] = optionalData1[i - 1];
            }
        } else
            body[offset] = 0;
        offset += optionalLength1;
        if (optionalLength2 > 1) {
            body[offset] = (byte) (optionalLength2 - 1);
            for (int z = 1; z < optionalLength2; z++)
                body[offset + z] = optionalData2[z - 1];
        } else
            body[offset] = 0;
        offset += optionalLength2;
        // BCCUtil.xorChecksum is given the whole body, whose last slot is still 0 at this point.
        body[offset] = BCCUtil.xorChecksum(body);
        return body;
    }

    /**
     * 构造指令
     *
     * @param subCommand 指令
     */
    public final void setSubCommand(byte subCommand) {
        try {
            this.subCommand = subCommand;
        } catch (SetterException e) {
        }
    }

    /**
     * @param address 设备地址
     */
    public final void setAddress(byte[] address) {
        try {
            this.address = address;
        } catch (SetterException e) {
        }
    }

    /**
     * 构造数据报文
     *
     * @return 数据报文
     */
    public final byte[] buildPacket() {
        byte[] packet = null;

        // A null body from buildBody still reaches the RSA call; a packet is built only when
        // encryption returns non-null.
        byte[] body = buildBody();
        byte[] encryptBody = RSA.encryptWithPublicKey(modulus, exponent, body);

        if (encryptBody != null) {
            int bodyLength = encryptBody.length;
            int headLength = 5;
            byte[] buffer = new byte[bodyLength + headLength];

            // The address must be exactly 2 bytes, or null is returned; a null address throws
            // NullPointerException.
            if(address.length == 2) {
                // Layout: 0x00, address[0], address[1], command, subCommand, then the encrypted
                // body from offset 5.
                buffer[0] = (byte)0x00;
                buffer[1] = address[0];
                buffer[2] = address[1];
                buffer[3] = getCommand();
                buffer[4] = subCommand;

                for (int i = 0; i < bodyLength; i++)
                    buffer[i + headLength] = encryptBody[i];
                return buffer;
            }
            if(log != null)
                new StringBuilder(FM_Exception.FM_Exception(4,125,"")).append(FM_Bytes.toHex(encryptBody));
        }
        return packet;
    }

    /**
     * 构造会话标识
     *
     * @param id 会话标识
     */
    public final void setSessionId(byte[] id) {
        try {
            sessionId = id;
        } catch (SetterException e) {
        }
    }

    /**
     * 构造会话密钥
     *
     * @param material 密钥
     */
    public final void setKeyMaterial(byte[] material) {
        try {
            // The setters store the reference without copying or validating it; lengths are
            // checked only in buildBody.
            keyMaterial = material;
        } catch (SetterException e) {
        }
    }

    /**
     * 构造挑战值
     *
     * @param data 16字节挑战值
     */
    public final void setChallenge(byte[] data) {
        try {
            challenge = data;
        } catch (SetterException e) {
        }
    }

    /**
     * 构造保留域一
     *
     * @param data 保留域一
     */
    public final void setOptionalData1(byte[] data) {
        try {
            optionalData1 = data;
        } catch (SetterException e) {
        }
    }

    /**
     * 构造保留域二
     *
     * @param data 保留域二
     */
    public final void setOptionalData2(byte[] data) {
        try {
            optionalData2 = data;
        } catch (SetterException e) {
        }
    }

    /**
     * 构造模
     *
     * @param modulus 模
     */
    public final void setModulus(byte[] modulus) {
        try {
            this.modulus = modulus;
        } catch (SetterException e) {
        }
    }

    /**
     * 构造指数
     *
     * @param exponent 指数
     */
    public final void setExponent(byte[] exponent) {
        try {
            this.exponent = exponent;
        } catch (SetterException e) {
        }
    }
}
