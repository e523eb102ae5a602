package cn.com.melrevik.communication.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.TLVParse;
import cn.com.melrevik.communication.message.core.MessageHandler;
import cn.com.melrevik.communication.message.core.SubTagDefine;
import cn.com.melrevik.communication.message.enumerate.ETagType;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.socket.ReceiveHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** A platform message head encodes and decodes back, a packet comes back off the stream after its length head, and a cut message body is refused. */
public class MessageHeadTest {

    @Test
    public void headAndPacketDecodeBack() throws Exception {
        ControlWord word = new ControlWord();
        word.setDirection(ControlWord.Direction.RESPONSE);
        word.setMessageType(ControlWord.MessageType.SESSION);
        word.setCommandType(ControlWord.CommandType.CLOSE_SESSION);
        MessageHead head = new MessageHead();
        head.setControlWord(word);
        head.setSessionId(new byte[] { 1, 2, 3, 4 });
        head.setSequence(0xFFFFFFFEL);
        head.setPduField(new byte[] { (byte) MessageHead.SecurityLevel.ENCRYPTED.getValue(),
                (byte) MessageHead.CheckType.MAC.getValue() });
        byte[] bytes = head.toBytes();
        assertEquals(12, bytes.length);

        MessageHead back = new MessageHead();
        back.parse(bytes);
        assertEquals(ControlWord.Direction.RESPONSE, back.getControlWord().getDirection());
        assertEquals(ControlWord.CommandType.CLOSE_SESSION, back.getControlWord().getCommandType());
        assertEquals(0, back.getControlWord().getResponseCode());
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, back.getSessionId());
        assertEquals(0xFFFFFFFEL, back.getSequence());
        assertArrayEquals(head.getPduField(), back.getPduField());

        NFCosDataLengthHandler lengths = new NFCosDataLengthHandler();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        wire.write(new byte[] { 0x33 });
        wire.write(lengths.encodeLength(bytes.length));
        wire.write(bytes);
        byte[] received = ReceiveHandler.getInstance().receive(lengths, 100,
                new DataInputStream(new ByteArrayInputStream(wire.toByteArray())));
        assertArrayEquals(bytes, received);
        assertTrue(received != bytes);
    }

    @Test
    public void bodyWhoseLastTagIsCutShortIsRefused() {
        assertEquals(2, TLVParse.getInstance().parse(new byte[] { 0x0F, 2, 1, 2, 0x28, 1, 5 }).size());
        assertThrows(FMCommunicationMessageException.class,
                () -> TLVParse.getInstance().parse(new byte[] { 0x0F, 2, 1, 2, 0x28, 3, 5 }));
        assertThrows(FMCommunicationMessageException.class,
                () -> TLVParse.getInstance().parse(new byte[] { 0x0F, 2, 1, 2, 0x28, (byte) 0xFF, 0 }));
    }

    @Test
    public void oddDigitsTakeALeadingZeroInBcd() {
        assertArrayEquals(new byte[] { 0x05 }, FM_CN.stringToBcd("5"));
        assertArrayEquals(new byte[] { 0x01, 0x23 }, FM_CN.stringToBcd("123"));
    }

    @Test
    public void frameCrcIsCrc16Ccitt() {
        assertArrayEquals(new byte[] { 0x31, (byte) 0xC3 }, CRCUtil.crc16("123456789".getBytes()));
        assertArrayEquals(new byte[] { 0, 0 }, CRCUtil.crc16(new byte[] { 0, 0 }));
    }

    @Test
    public void twoByteLengthReadsUnsigned() {
        assertEquals(0x8001, FM_Bytes.bytesToInt(new byte[] { (byte) 0x80, 1 }));
    }

    @Test
    public void hexByteAboveSevenFParses() {
        assertEquals((byte) 0x80, Util4Java.parseHexByte("80"));
    }

    @Test
    public void blockShorterThanEightWithoutMarkerReadsAsUnpadded() {
        byte[] data = { 1, 2, 3 };
        assertFalse(FM_Bytes.hasPadding(data));
        assertArrayEquals(data, FM_Bytes.trimPadding(data));
    }

    @Test
    public void compositeTagBuiltFromChildrenSerializes() throws Exception {
        MessageHandler handler = new MessageHandler();
        SubTagDefine item = new SubTagDefine();
        item.setTagId((byte) 0x02);
        defineTag(handler, (byte) 0xA3, ETagType.C, 100, item);
        defineTag(handler, (byte) 0x02, ETagType.B, 4);
        ITag child = handler.newTag((byte) 0x02);
        child.setBytesValue(new byte[] { 5, 6 });
        ITag list = handler.newTag((byte) 0xA3);
        list.addChild(child);
        assertArrayEquals(new byte[] { (byte) 0xA3, 4, 2, 2, 5, 6 }, list.toBytes());
    }

    /** The handler reads tag definitions only from its definitions file; the test puts them in place. */
    @SuppressWarnings("unchecked")
    private static void defineTag(MessageHandler handler, byte id, ETagType type, int maxLength, SubTagDefine... items)
            throws Exception {
        Constructor<?> make = Class.forName("cn.com.melrevik.communication.message.core.TagSpec").getDeclaredConstructor();
        make.setAccessible(true);
        Object spec = make.newInstance();
        field(spec, "tagId").set(spec, id);
        field(spec, "type").set(spec, type);
        field(spec, "maxLength").set(spec, maxLength);
        for (SubTagDefine each : items)
            ((List<Object>) field(spec, "children").get(spec)).add(each);
        ((Map<Object, Object>) field(handler, "tagTemplates").get(handler)).put(id, spec);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
