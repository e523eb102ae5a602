package com.landicorp.tlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;

/** The firmware update frames: a header frame is packed from TLVs and read back; answers are checked by status. */
public class FrameBuilderTest {

    @Test
    public void headerFramePacksLengthAndCrcAsTlvs() {
        byte[] image = {1, 2, 3, 4, 5};
        FrameBuilder builder = new FrameBuilder(image);
        int crc = builder.computeCrc(image, 0, image.length);
        byte[] frame = builder.buildHeaderPacket(image.length, crc);

        int valueLength = ((frame[4] & 0xff) << 8) | (frame[5] & 0xff);
        assertEquals(frame.length - 7, valueLength);
        TlvContainer tlvs = new TlvContainer();
        assertEquals(2, tlvs.parseAll(frame, 6, valueLength));
        assertEquals(image.length, ByteBuffer.wrap(tlvs.get((short) 0xdf40).value).getInt());
        assertEquals(crc, ByteBuffer.wrap(tlvs.get((short) 0xdf41).value).getInt());
    }

    @Test
    public void answerStatusIsReadFromItsLastTwoBytes() {
        FrameBuilder builder = new FrameBuilder();
        assertTrue(builder.verifyPacket(new byte[]{(byte) 0x90, 0x00}, 0, 2));
        assertTrue(builder.isExpectedCode());
        assertTrue(builder.verifyPacket(new byte[]{0x6A, (byte) 0x82}, 0, 2));
        assertFalse(builder.isExpectedCode());
    }
}
