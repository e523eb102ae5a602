/*
 * Holds one message, a numeric id plus an ordered list of tags, and converts between that form and
 * bytes. A message is either created empty by the handler and filled with addTag, or filled by a
 * load method, which locks it and turns TLV bytes into tags through TLVParse and the handler's
 * createTag. toBytes first checks the tags against the message definition the handler read from
 * configuration, then writes the id as BCD followed by each tag's bytes. Every definition lookup
 * and every tag construction goes through the shared MessageHandler.
 */
package cn.com.melrevik.communication.message.core;

import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.TLVParse;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 消息实现
 */
public class Message implements IMessage
{
    FMLog log = LogFactory.getInstance().getLog();
    String logTag = Message.class.getName();

    private int messageId;//消息id
    private List tags;//标签序列
    private MessageHandler handler;//消息解析器
    private boolean locked = false;//是否锁定，锁定的消息不可添加标签
    /**
     * The definition for messageId, set by load or fetched lazily by validate; null means none has
     * been fetched yet.
     */
    private DefineGroup tagDefine;
    private byte[] data;

    Message(MessageHandler handler)
    {
        this.tags = new ArrayList();
        this.handler = handler;
    }

    Message(MessageHandler handler, int messageId)
    {
        this.tags = new ArrayList();
        this.handler = handler;
        this.messageId = messageId;
    }

    /**
     * Only the first tag byte and the value of each entry reach the handler; the value array
     * already has the declared length. One invalid tag clears every tag collected so far,
     * including tags present before this call, so the message is left empty rather than partly
     * filled.
     */
    private final void parseTags(byte[] bytes)throws FMCommunicationMessageException
    {
        TLVParse unity = TLVParse.getInstance();

        List entries = unity.parse(bytes);

        Iterator ite = entries.iterator();

        for(; ite.hasNext(); ) {
            TLVParse.TagEntry each = (TLVParse.TagEntry)ite.next();

            ITag tag = this.handler.createTag(each.getTag()[0], each.getValue());

            if (!tag.isValid())
            {
                this.tags.clear();

                if (this.log != null)
                {
                    this.log.warn(Message.class.getName(), BCCUtil.unscrambleBccText("", 1, 85));
                }

                throw new FMCommunicationMessageException(FM_Bytes.unscrambleBytesText("", 5, 41));
            }

            this.tags.add(tag);
        }
    }

    private boolean validate()
    {
        // The map that supplies the definition depends on data: when it is null the plain message
        // definitions are used, otherwise the sub-message ones.
        if(this.tagDefine == null)
        {
            if(this.data == null)
            {
                this.tagDefine = this.handler.getMessageDefine(this.messageId);
            }
            else
            {
                this.tagDefine = this.handler.getSubMessageDefine(this.messageId);
            }
        }

        if(this.tagDefine != null)
        {
            MessageTagDefine[] defines = this.tagDefine.getDefines();

            // Each define whose required value is 1 needs at least one tag with the same id; the
            // number of occurrences is not checked here.
            for(MessageTagDefine each : defines)
            {
                if(each.getRequired() == 1)
                {
                    boolean matched = false;
                    for(ITag tag : (List<ITag>) this.tags)
                    {
                        if(tag.getTagId() == each.getTagId())
                        {
                            matched = true;
                        }
                    }

                    if(!matched)
                    {
                        if(this.log != null)
                        {
                            this.log.warn(this.logTag, String.format(new StringBuilder(FM_Shorts.unscrambleShortsText(3, 22, "")).append(this.messageId).append(FM_Bytes.unscrambleBytesText("", 5, 96)).toString(), new Object[] { Byte.valueOf(each.getTagId()) }));
                        }

                        return false;
                    }
                }
            }

            // Every tag must also appear in the definition, so a single undeclared tag id makes
            // the whole message invalid.
            for(ITag tag : (List<ITag>) this.tags)
            {
                byte tagId = tag.getTagId();

                boolean matched = false;
                for(MessageTagDefine each : defines)
                {
                    if(tag.getTagId() == each.getTagId())
                    {
                        matched = true;
                    }
                }

                if(!matched)
                {
                    if(this.log != null)
                    {
                        this.log.warn(this.logTag, String.format(BCCUtil.unscrambleBccText("", 4, 124), new Object[] { Byte.valueOf(tagId) }));
                    }

                    return false;
                }
            }

        }
        else
        {
            if(this.log != null)
            {
                this.log.warn(this.logTag, FM_Int.unscrambleIntText(4, ""));
            }

            return false;
        }

        return true;
    }

    /**
     * The caller supplies the id, so bytes holds only TLV entries. The lock is set before anything
     * can fail, so even a failed load leaves the message closed to addTag. Returns 0 whenever no
     * exception escapes.
     */
    public final int load(int messageId, byte[] bytes)
            throws FMCommunicationMessageException
    {
        try
        {
            this.locked = true;
            this.messageId = messageId;

            this.tagDefine = this.handler.getMessageDefine(this.messageId);

            if(this.tagDefine == null)
            {
                throw new FMCommunicationMessageException(FM_Int.unscrambleIntText(2, ""));
            }

            parseTags(bytes);
        }
        catch (MessageStateException e)
        {
        }

        return 0;
    }

    /**
     * Returns -1 on a locked message, -2 for null and 0 once the tag is appended; a tag id already
     * present is appended again.
     */
    @Override
    public final int addTag(ITag tag)
    {
        try
        {
            if(this.locked)
            {
                return -1;
            }
            if(tag != null)
            {
                this.tags.add(tag);
            }
            else
            {
                return -2;
            }
        }
        catch (MessageStateException e)
        {
        }

        return 0;
    }

    public final int load(byte[] bytes)
            throws FMCommunicationMessageException
    {
        try
        {
            this.locked = true;

            if((bytes != null) && (bytes.length >= 2))
            {
                // The first two bytes carry the message id. They are decoded as BCD text and
                // parsed as an integer, and -1 marks text that did not parse.
                byte[] msgIdBytes = Arrays.copyOf(bytes, 2);

                this.messageId = Util4Java.parseIntOrDefault(FM_CN.bcdToString(msgIdBytes), -1);
                if(this.messageId == -1)
                {
                    this.tags.clear();

                    throw new InvalidParameterException(BCCUtil.unscrambleBccText("", 5, 42));
                }

                this.tagDefine = this.handler.getMessageDefine(this.messageId);

                if(this.tagDefine == null)
                {
                    throw new FMCommunicationMessageException(FM_Int.unscrambleIntText(4, ""));
                }

                // Only the bytes after the id reach TLVParse, which needs at least two, so any
                // input shorter than four bytes fails there.
                bytes = Arrays.copyOfRange(bytes, 2, bytes.length);

                parseTags(bytes);
            }
            else
            {
                throw new InvalidParameterException(FM_Long.unscrambleLongText("", 1));
            }
        }
        catch (MessageStateException e)
        {
        }

        return 0;
    }

    /**
     * Tag ids are signed bytes, so i must be the signed value. A tag configured as hex 9F is
     * stored as -97, and getTag(0x9F), which is 159, would not find it. Returns the first matching
     * tag, or null.
     */
    @Override
    public final ITag getTag(int i)
    {
        try
        {
            for(ITag tag : (List<ITag>) this.tags)
            {
                if(tag != null && i == tag.getTagId())
                {
                    return tag;
                }
            }
        }
        catch (MessageStateException e)
        {
        }
        return null;
    }

    @Override
    public final byte[] toBytes()
            throws FMCommunicationMessageException
    {
        if(!validate())
        {
            throw new FMCommunicationMessageException(FM_Int.unscrambleIntText(4, ""));
        }

        // The layout matches what load(byte[]) reads: BCD id first, then tag bytes in insertion
        // order. Tags whose toBytes returns null are left out.
        byte[] message = FM_CN.intToBcd(this.messageId);

        for(ITag tag : (List<ITag>) this.tags)
        {
            byte[] tagBytes = tag.toBytes();
            if(tagBytes != null)
            {
                message = FM_Bytes.append2(message, tagBytes);
            }
        }
        return message;
    }
}
