/*
 * Splits a byte array into a list of TagEntry records, each made of a one-byte tag, a length field
 * and the value bytes. parse reads the array once through a ByteArrayInputStream, taking tag,
 * length and value in that order for each entry until the stream runs out. The length field is one
 * byte, or two more bytes when that byte is 0xFF, and TagEntry keeps the length bytes in the form
 * they were read.
 */
package cn.com.melrevik.communication.message;

import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_Long;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  用来解析TLV数据
 */
public class TLVParse
{
    /**
     * Builds a new parser on every call rather than sharing one; null comes back only if
     * construction throws InstantiationFailure.
     */
    public static TLVParse getInstance()
    {
        TLVParse parse = null;

        try
        {
            parse = new TLVParse();
        }
        catch (InstantiationFailure e)
        {
        }

        return parse;
    }

    /**
     *  解析TLV格式的byte[]，标签占1字节，长度占1字节（长度为0xFF时后跟2字节的实际长度）
     *
     * @param source 待解析的数据
     * @return TagEntry列表
     */
    public final List parse(byte[] source) throws FMCommunicationMessageException
    {
        List list = new ArrayList();

        // Fewer than two bytes cannot hold even one tag byte and one length byte, so such input is
        // rejected before any reading.
        if (source == null || source.length < 2)
        {
            throw new FMCommunicationMessageException(FM_Long.unscrambleLongText("", 1));
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(source);//将字节数组转换为ByteArrayInputStream
        byte[] lengthBuf = new byte[2];

        for(;;)
        {
            byte[] b1 = new byte[1];//存放tag的byte数组
            try
            {

                int iLength1 = bais.read(b1);//读取tag信息，存放到b1中，长度足够的话iLength1=1

                if(iLength1 != -1)
                {
                    iLength1 = bais.read();//iLength1中存放length信息，使用read()方法读取

                    // If the stream ends right after a tag byte, the loop stops and that tag is
                    // dropped without an error.
                    if(iLength1 < 0)
                    {
                        break;
                    }

                    // A zero length produces no entry at all, and the next byte is read as a new
                    // tag. Example: {0x01,0x00,0x02,0x01,0x7F} gives one entry, tag 0x02 with
                    // value {0x7F}.
                    if(iLength1 == 0)
                    {
                        continue;
                    }
                    byte[] b2 = null;//存放长度的byte数组

                    // In the long form the two following bytes get a zero byte in front and the
                    // three bytes are converted by FM_Bytes.bytesToInt; b2 then holds those three
                    // bytes instead of the single length byte.
                    if(iLength1 == 255)
                    {
                        b2 = new byte[3];

                        int readlength2 = bais.read(lengthBuf);

                        b2[0] = ((byte) 0);
                        b2[1] = lengthBuf[0];
                        b2[2] = lengthBuf[1];

                        iLength1 = FM_Bytes.bytesToInt(b2);

                        if(readlength2 != 2)
                        {
                            throw new FMCommunicationMessageException(FM_Long.unscrambleLongText("", 1));
                        }
                    }
                    else
                    {
                        b2 = new byte[] { (byte)iLength1 };
                    }

                    byte[] value = new byte[iLength1];//值数组

                    // A short read means the length asks for more bytes than remain, and this is
                    // treated as malformed input. Example: {0x01,0x03,0xAA} declares 3 value bytes
                    // but only 1 is left.
                    if(bais.read(value) < iLength1 && iLength1 > 0)
                    {
                        throw new FMCommunicationMessageException(FM_Long.unscrambleLongText("", 1));
                    }

                    TagEntry each = new TagEntry(b1, b2, value);//将tag,length,value添加到每个对象中

                    list.add(each);//将每个对象添加到list中
                }
                else
                {
                    break;
                }
            }
            catch (IOException ex)
            {
                break;
            }
        }

        return list;
    }

    /**
     * A non-static inner class, so entries can only be created through a TLVParse instance.
     */
    public class TagEntry//封装一个TLV条目
    {
        private byte[] tag;//byte[]类型的tag

        private byte[] length;//byte[]类型的length

        private byte[] value;//byte[]类型的value

        public TagEntry(byte[] tag, byte[] length, byte[] value)//在构造函数中声明所有属性
        {
            this.tag =tag;
            this.length=length;
            this.value=value;
        }

        public byte[] getTag()
        {
            return tag;
        }

        public byte[] getValue()
        {
            return value;
        }
    }
}
