/*
 * Builds and checks the byte frames of a chunked update exchange on top of FrameBuilder. Outgoing
 * commands are a launch payload (length, CRC-16 and SHA-256 of the inherited data as TLVs), a
 * series of chunk payloads walked by nextChunk through the shared offset and chunkIndex, and a
 * fixed end command. buildFrame wraps a payload with the 4C42 header, a BCD length, ETX and an XOR
 * checksum. Incoming frames go through isValidFrame, which strips the envelope with extractPayload
 * and hands the inner bytes to verifyPacket for the code check and TLV parsing. The tlvs and
 * extraTlvs collections are cleared before each build or parse, so one call's tags never carry
 * into the next.
 */
package com.landicorp.update;

import android.util.Log;

import com.landicorp.tlv.FrameBuilder;
import com.landicorp.tlv.Tlv;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateCommand extends FrameBuilder {

    /**
     * Index of the next chunk nextChunk will emit; it advances together with offset and returns to
     * 0 after the last chunk.
     */
    protected int chunkIndex = 0;

    public UpdateCommand() {
    }

    public UpdateCommand(byte[] data) {
        super(data);
    }

    /**
     * Repositions the chunk walk, for example to resume a transfer: the next nextChunk call starts
     * at byte _offset and labels its block _chunkIndex. Both values are taken as given.
     */
    public void setProgress(int _offset, int _chunkIndex) {
        offset = _offset;
        chunkIndex = _chunkIndex;
    }


    /**
     * 请求帧结构：
     * CMD:4C42  LEN(BCD, 2 B)  2F  FF  DATA  ETX:03  EDC(XOR)
     */
    public byte[] buildFrame(byte[] data, int offset, int len) {

        // Six header bytes, the payload, then ETX and the checksum; for len 4 the frame is 12
        // bytes long.
        byte[] ret = new byte[6 + len + 2];
        // For len 100 the value is 102, which toBcd encodes as 0x01 0x02.
        byte[] length = toBcd((short) (len + 2)); // 0x2F, 0xFF and data
        ret[0] = 0x4C; // cmd
        ret[1] = 0x42; // cmd
        ret[2] = length[0];
        ret[3] = length[1];
        ret[4] = 0x2F;
        ret[5] = (byte) 0xFF;

        // data[offset] through data[offset+len-1] land at index 6; a slice outside data makes
        // System.arraycopy throw.
        System.arraycopy(data, offset, ret, 6, len);
        ret[6 + len] = 0x03;
        // The end index ret.length - 1 is exclusive, so the XOR covers every byte before the
        // checksum, ETX included.
        ret[6 + len + 1] = xorChecksum(ret, 0, ret.length - 1);

        return ret;
    }

    @Override
    public boolean verifyPacket(byte[] bytes, int rawOffset, int rawLen) {
        // Fewer than two bytes cannot hold the two command bytes.
        if (rawLen < 2)
            return false;

        int cmdInt = bytes[0];
        int cmdExt = bytes[1];
        // The response code is assembled from bytes[1] and bytes[0], passed to Tlv.toShort in that
        // order.
        code = Tlv.toShort((byte) cmdExt, (byte) cmdInt);
        // A different code still returns true; only a matching code goes on to TLV parsing.
        if (code != expectedCode)
            return true;

        extraTlvs.clear(); // clear buffer

        // Bytes after the two command bytes are TLV data; a matching code with no data counts as
        // valid.
        int dataLen = rawLen - 2;
        if (dataLen <= 0)
            return true;

        // Valid only when parseAll returns a positive result; the parsed TLVs stay in extraTlvs
        // for the caller to read.
        return extraTlvs.parseAll(bytes, 2, dataLen) > 0;
    }

    public boolean isValidFrame(byte[] data, int offset, int len) {
        // null means the envelope failed a check, and the && keeps verifyPacket from running on
        // it.
        byte[] bytes = extractPayload(data, offset, len);
        return (null != bytes)
                && verifyPacket(bytes, 0, bytes.length);
    }

    public byte[] extractPayload(byte[] data, int offset, int len) {
        byte[] ret = null;

        // Ten bytes is the shortest envelope: four header bytes, 0x4F, three skipped bytes, ETX
        // and checksum, with no payload.
        if (len < 10)
            return ret;
        int pos = offset;
        if (data[pos++] != 0x4c)
            return ret;
        if (data[pos++] != 0x42)
            return ret;
        // calcLen counts from the 0x4F byte through the end of the payload; a value of 8 means
        // 0x4F, three skipped bytes and a 4-byte payload.
        int calcLen = fromBcd(data, pos, 2);
        pos += 2;
        if (data[pos++] != 0x4f)
            return ret;
        pos += 1 + 2; // skip the three bytes after 0x4F

        // The payload begins eight bytes after offset.
        int payloadPos = pos;

        // The checksum and ETX positions are taken from index 0, not from offset: with calcLen 8
        // the ETX sits at index 12, and the XOR of indexes 0 through 12 must equal the byte at
        // index 13.
        if (xorChecksum(data, 0, calcLen + 5) != data[calcLen + 5])
            return ret;

        if (data[calcLen + 4] != (byte) 0x03)
            return ret;

        // Subtracts the 0x4F byte and the three skipped bytes, so calcLen 8 yields 4 payload
        // bytes; a calcLen below 4 makes new byte[] throw NegativeArraySizeException.
        int retLen = calcLen - 4;
        ret = new byte[retLen];

        System.arraycopy(data, payloadPos, ret, 0, retLen);

        return ret;
    }

    /**
     * XORs data[offset] up to but not including data[len]; len is an end index, not a count, and
     * an empty range returns 0.
     */
    public byte xorChecksum(byte[] data, int offset, final int len) {
        byte xor = 0;
        int pos = offset;
        while (pos < len)
            xor ^= data[pos++];
        return xor;
    }

    /**
     * Reads exactly two bytes whatever len is beyond 2, treating each nibble as a decimal digit:
     * 0x12 0x34 gives 1234. A null buffer, a negative offset or len under 2 give 0.
     */
    public static short fromBcd(byte[] buf, int offset, int len) {
        if (buf == null || offset < 0 || len < 2)
            return 0;

        byte b0first = (byte) (buf[offset] / 0x10);
        byte b0second = (byte) (buf[offset] % 0x10);
        byte b1first = (byte) (buf[offset + 1] / 0x10);
        byte b1second = (byte) (buf[offset + 1] % 0x10);

        return (short) (b0first * 1000 + b0second * 100 + b1first * 10 + b1second);
    }

    /**
     * Reverses fromBcd for values 0 to 9999: 102 becomes 0x01 0x02. Only the lowest four decimal
     * digits are kept.
     */
    public static byte[] toBcd(short n) {
        byte[] ret = new byte[2];

        byte d1th = (byte) (n / 1000 % 10);
        byte d2th = (byte) (n / 100 % 10);
        byte d3th = (byte) (n / 10 % 10);
        byte d4th = (byte) (n % 10);

        ret[0] = (byte) (d1th * 0x10 + d2th);
        ret[1] = (byte) (d3th * 0x10 + d4th);

        return ret;
    }

    /**
     * byte[0] = 0xFD
     * byte[1] = 0x01
     * byte[2], 0x00: need reboot, 0x01: need not.
     * byte[3], 0x00: breakpoint transmission supported, 0x01: not supported.
     * byte[4...] TLV(normalFileLen), (crc16), (hash32)
     */
    public byte[] buildLaunchUpdate(
            final boolean isNeedReboot,
            final boolean isSupportBreakpointTransmission) {

        new StringBuilder(">>> CMD_LaunchUpdata IsNeedReboot = ").append(isNeedReboot)
                .append(" | IsSupportBreakpointTransmission = ").append(isSupportBreakpointTransmission);
        // The CRC and the SHA-256 digest both cover the whole inherited data array, and its length
        // is sent as the file length.
        int crc16 = crc16(data, 0, data.length);
        byte[] hash32 = new byte[32];
        try {
            MessageDigest tMessageDigest = MessageDigest.getInstance("SHA-256");
            tMessageDigest.update(data);
            hash32 = tMessageDigest.digest();
            new StringBuilder("CRC16 = ").append(crc16)
                    .append(" | Hash32 = ").append(hash32[0]).append("|").append(hash32[1])
                    .append("|").append(hash32[2]);
        } catch (NoSuchAlgorithmException e) {
            // When SHA-256 is unavailable, the error is logged and the 32-byte array allocated
            // above is sent in place of the digest.
            e.printStackTrace();
            Log.e("UpdataCommand_1", "XXX CMD_LaunchUpdata calc SHA-256 failure.");
        }

        // Delegates with the real byte count, so buildLaunchPayload can also be called directly
        // with values computed elsewhere.
        return buildLaunchPayload(data.length, crc16, hash32, isNeedReboot, isSupportBreakpointTransmission);
    }

    public byte[] buildLaunchPayload(final int normalFileLen, final int crc16, final byte[] hash,
                                     final boolean isNeedReboot,
                                     final boolean isSupportBreakpointTransmission) {
        // The flags are inverted on the wire: true is encoded as 0x00 and false as 0x01.
        int isNeedReBoot = isNeedReboot? 0x00 : 0x01;
        int isSupportBreakTransmition = isSupportBreakpointTransmission? 0x00 : 0x01;

        // Clearing first keeps tags from an earlier build out of this encoding.
        tlvs.clear();

        // The file length as four big-endian bytes: 0x00012345 becomes 00 01 23 45.
        byte bb[] = new byte[] {
                (byte) ((normalFileLen >> 24) & 0xFF),
                (byte) ((normalFileLen >> 16) & 0xFF),
                (byte) ((normalFileLen >> 8) & 0xFF),
                (byte) (normalFileLen & 0xFF)
        };
        Tlv tlv = new Tlv((short) 0xDF40, bb.length, bb);
        bb = new byte[2];
        // Only the low 16 bits of crc16 are sent, high byte first.
        bb[0] = (byte) ((crc16 >> 8) & 0xFF);
        bb[1] = (byte) (crc16 & 0xFF);
        Tlv tlv2 = new Tlv((short) 0xDF41, bb.length, bb);
        Tlv tlv3 = new Tlv((short) 0xDF45, hash.length, hash);

        tlvs.put(tlv);
        tlvs.put(tlv2);
        tlvs.put(tlv3);

        // The encoded TLVs follow the four-byte FD 01 header with the two flag bytes.
        byte[] tlvBuf = tlvs.encode();
        byte bb1[] = new byte[4 + tlvBuf.length];
        bb1[0] = (byte) 0xFD;
        bb1[1] = (byte) 0x01;
        bb1[2] = (byte) isNeedReBoot;
        bb1[3] = (byte) isSupportBreakTransmition;
        System.arraycopy(tlvBuf, 0, bb1, 4, tlvBuf.length);
        return bb1;
    }

    /**
     * byte[0] = 0xFD
     * byte[1] = 0x02
     * byte[2] = 0x00
     * byte[3] = 0x00
     * byte[4...] = TLV(chunk data, block index)
     */
    @Override
    public byte[] buildChunk(
        byte[] data, int offset, int len, int blockIndex, boolean isLastChunk) {

        // Cleared first so only this chunk's two TLVs are encoded.
        tlvs.clear();

        // Copies the slice so the TLV holds only bytes offset through offset+len-1 of data.
        byte[] buf = new byte[len];
        System.arraycopy(data, offset, buf, 0, len);
        Tlv tlv = new Tlv((short) 0xDF43, len, buf);
        // The block index as four big-endian bytes; block 2 becomes 00 00 00 02.
        byte[] bb = new byte[] {
                (byte) ((blockIndex >> 24) & 0xFF),
                (byte) ((blockIndex >> 16) & 0xFF),
                (byte) ((blockIndex >> 8) & 0xFF),
                (byte) (blockIndex & 0xFF)
        };
        Tlv tlv2 = new Tlv((short) 0xDF44, bb.length, bb);
        tlvs.put(tlv);
        tlvs.put(tlv2);

        byte[] tlvBuf = tlvs.encode();
        byte[] dd = new byte[4 + tlvBuf.length];
        dd[0] = (byte) 0xFD;
        dd[1] = (byte) 0x02;
        dd[2] = (byte) 0;
        dd[3] = (byte) 0;
        System.arraycopy(tlvBuf, 0, dd, 4, tlvBuf.length);

        return dd;
    }

    @Override
    public byte[] nextChunk(int chunkSize)
    {
        // remaining is measured from the shared offset. With 2500 bytes and chunkSize 1024, blocks
        // 0 and 1 carry 1024 bytes each, then block 2 carries 452 and is the last one, because 452
        // <= 1024.
        int remaining = data.length - offset;
        int len = remaining;
        if (len > chunkSize)
            len = chunkSize;

        // The <= makes an exact multiple end without an empty trailing chunk, so 2048 bytes finish
        // on the second call. Empty data gives one chunk with no data bytes, marked last.
        boolean isLastChunk = (remaining <= chunkSize);

        byte[] ret = buildChunk(data, offset, len, chunkIndex, isLastChunk);

        offset += len;
        ++chunkIndex;

        // Resetting after the last chunk means the next call starts the transfer over from block 0
        // at byte 0.
        if (isLastChunk) {
            offset = 0;
            chunkIndex = 0;
        }

        return ret;
    }

    /**
     * CMD_EndUpdata
     * byte[0] = 0xFD
     * byte[1] = 0x03
     * byte[2] = 0x00
     * byte[3] = 0x00
     */
    public byte[] buildEndCommand() {
        // Fixed four-byte end payload with no TLVs, in the same FD xx 00 00 shape as the chunk
        // header.
        byte[] bb1 = new byte[4];
        bb1[0] = (byte) 0xFD;
        bb1[1] = (byte) 0x03;
        bb1[2] = (byte) 0x00;
        bb1[3] = (byte) 0x00;
        return bb1;
    }

    public static int crc16(byte[] buffer, int offset, int len) {
        // The register starts at 0xFFFF; crc16Update can instead continue from an earlier result
        // to checksum data in parts.
        final int initialValue = 0xffff;
        return  crc16Update(buffer, offset, len, initialValue);
    }

    public static int crc16Update(byte[] buffer, int offset, int len, int initialValue) {
        // The 16-bit register is kept as two separate bytes; any bits of initialValue above 16 are
        // dropped.
        int crcHigh = (initialValue & 0xff00) >> 8;
        int crcLow = initialValue & 0xff;
        for (int i = 0; i < len; i++) {
            // Masking with 0xff turns the signed byte into a table index from 0 to 255.
            int index = (crcLow ^ buffer[offset + i]) & 0xff;
            // In each step the new low byte is crcHighTable[index] XOR the old high byte, and the
            // new high byte is crcLowTable[index].
            crcLow = crcHighTable[index] ^ crcHigh;
            crcHigh = crcLowTable[index];
        }
        // Rejoins the two bytes with the high byte on top, so the result always lies between 0 and
        // 0xFFFF.
        return (crcHigh & 0xff) << 8 | crcLow & 0xff;
    }

    /**
     * 256 entries indexed by the 0–255 value from crc16Update; each entry becomes the new crcHigh
     * byte.
     */
    static byte crcLowTable[] = {
            (byte) 0x00, (byte) 0xc0, (byte) 0xc1, (byte) 0x01,
            (byte) 0xc3, (byte) 0x03, (byte) 0x02, (byte) 0xc2,
            (byte) 0xc6, (byte) 0x06, (byte) 0x07, (byte) 0xc7,
            (byte) 0x05, (byte) 0xc5, (byte) 0xc4, (byte) 0x04,
            (byte) 0xcc, (byte) 0x0c, (byte) 0x0d, (byte) 0xcd,
            (byte) 0x0f, (byte) 0xcf, (byte) 0xce, (byte) 0x0e,
            (byte) 0x0a, (byte) 0xca, (byte) 0xcb, (byte) 0x0b,
            (byte) 0xc9, (byte) 0x09, (byte) 0x08, (byte) 0xc8,
            (byte) 0xd8, (byte) 0x18, (byte) 0x19, (byte) 0xd9,
            (byte) 0x1b, (byte) 0xdb, (byte) 0xda, (byte) 0x1a,
            (byte) 0x1e, (byte) 0xde, (byte) 0xdf, (byte) 0x1f,
            (byte) 0xdd, (byte) 0x1d, (byte) 0x1c, (byte) 0xdc,
            (byte) 0x14, (byte) 0xd4, (byte) 0xd5, (byte) 0x15,
            (byte) 0xd7, (byte) 0x17, (byte) 0x16, (byte) 0xd6,
            (byte) 0xd2, (byte) 0x12, (byte) 0x13, (byte) 0xd3,
            (byte) 0x11, (byte) 0xd1, (byte) 0xd0, (byte) 0x10,
            (byte) 0xf0, (byte) 0x30, (byte) 0x31, (byte) 0xf1,
            (byte) 0x33, (byte) 0xf3, (byte) 0xf2, (byte) 0x32,
            (byte) 0x36, (byte) 0xf6, (byte) 0xf7, (byte) 0x37,
            (byte) 0xf5, (byte) 0x35, (byte) 0x34, (byte) 0xf4,
            (byte) 0x3c, (byte) 0xfc, (byte) 0xfd, (byte) 0x3d,
            (byte) 0xff, (byte) 0x3f, (byte) 0x3e, (byte) 0xfe,
            (byte) 0xfa, (byte) 0x3a, (byte) 0x3b, (byte) 0xfb,
            (byte) 0x39, (byte) 0xf9, (byte) 0xf8, (byte) 0x38,
            (byte) 0x28, (byte) 0xe8, (byte) 0xe9, (byte) 0x29,
            (byte) 0xeb, (byte) 0x2b, (byte) 0x2a, (byte) 0xea,
            (byte) 0xee, (byte) 0x2e, (byte) 0x2f, (byte) 0xef,
            (byte) 0x2d, (byte) 0xed, (byte) 0xec, (byte) 0x2c,
            (byte) 0xe4, (byte) 0x24, (byte) 0x25, (byte) 0xe5,
            (byte) 0x27, (byte) 0xe7, (byte) 0xe6, (byte) 0x26,
            (byte) 0x22, (byte) 0xe2, (byte) 0xe3, (byte) 0x23,
            (byte) 0xe1, (byte) 0x21, (byte) 0x20, (byte) 0xe0,
            (byte) 0xa0, (byte) 0x60, (byte) 0x61, (byte) 0xa1,
            (byte) 0x63, (byte) 0xa3, (byte) 0xa2, (byte) 0x62,
            (byte) 0x66, (byte) 0xa6, (byte) 0xa7, (byte) 0x67,
            (byte) 0xa5, (byte) 0x65, (byte) 0x64, (byte) 0xa4,
            (byte) 0x6c, (byte) 0xac, (byte) 0xad, (byte) 0x6d,
            (byte) 0xaf, (byte) 0x6f, (byte) 0x6e, (byte) 0xae,
            (byte) 0xaa, (byte) 0x6a, (byte) 0x6b, (byte) 0xab,
            (byte) 0x69, (byte) 0xa9, (byte) 0xa8, (byte) 0x68,
            (byte) 0x78, (byte) 0xb8, (byte) 0xb9, (byte) 0x79,
            (byte) 0xbb, (byte) 0x7b, (byte) 0x7a, (byte) 0xba,
            (byte) 0xbe, (byte) 0x7e, (byte) 0x7f, (byte) 0xbf,
            (byte) 0x7d, (byte) 0xbd, (byte) 0xbc, (byte) 0x7c,
            (byte) 0xb4, (byte) 0x74, (byte) 0x75, (byte) 0xb5,
            (byte) 0x77, (byte) 0xb7, (byte) 0xb6, (byte) 0x76,
            (byte) 0x72, (byte) 0xb2, (byte) 0xb3, (byte) 0x73,
            (byte) 0xb1, (byte) 0x71, (byte) 0x70, (byte) 0xb0,
            (byte) 0x50, (byte) 0x90, (byte) 0x91, (byte) 0x51,
            (byte) 0x93, (byte) 0x53, (byte) 0x52, (byte) 0x92,
            (byte) 0x96, (byte) 0x56, (byte) 0x57, (byte) 0x97,
            (byte) 0x55, (byte) 0x95, (byte) 0x94, (byte) 0x54,
            (byte) 0x9c, (byte) 0x5c, (byte) 0x5d, (byte) 0x9d,
            (byte) 0x5f, (byte) 0x9f, (byte) 0x9e, (byte) 0x5e,
            (byte) 0x5a, (byte) 0x9a, (byte) 0x9b, (byte) 0x5b,
            (byte) 0x99, (byte) 0x59, (byte) 0x58, (byte) 0x98,
            (byte) 0x88, (byte) 0x48, (byte) 0x49, (byte) 0x89,
            (byte) 0x4b, (byte) 0x8b, (byte) 0x8a, (byte) 0x4a,
            (byte) 0x4e, (byte) 0x8e, (byte) 0x8f, (byte) 0x4f,
            (byte) 0x8d, (byte) 0x4d, (byte) 0x4c, (byte) 0x8c,
            (byte) 0x44, (byte) 0x84, (byte) 0x85, (byte) 0x45,
            (byte) 0x87, (byte) 0x47, (byte) 0x46, (byte) 0x86,
            (byte) 0x82, (byte) 0x42, (byte) 0x43, (byte) 0x83,
            (byte) 0x41, (byte) 0x81, (byte) 0x80, (byte) 0x40
    };

    /**
     * 256 entries under the same index; each entry is XORed with the old crcHigh to give the new
     * crcLow.
     */
    static byte crcHighTable[] = {
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x01, (byte) 0xc0, (byte) 0x80, (byte) 0x41,
            (byte) 0x00, (byte) 0xc1, (byte) 0x81, (byte) 0x40
    };
}
