/*
 * Reads an XML configuration into three lookup tables and creates messages and tags that use them.
 * load makes two passes over the document. In the first, each template element becomes a TagSpec
 * keyed by its tag id. In the second, each message element becomes a DefineGroup that goes into
 * the message map, or into the sub-message map when it carries a label attribute. Messages and
 * Tags built here are given this handler, and Message calls back into getMessageDefine,
 * getSubMessageDefine and createTag. So load has to run first; until then those lookups return
 * null and Message.load throws.
 */
package cn.com.melrevik.communication.message.core;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.IMessageHandler;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.enumerate.ETagType;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 消息解析
 */
public class MessageHandler implements IMessageHandler
{

    /**
     * Message definitions keyed by decimal message id; holds only message elements without a label
     * attribute.
     */
    private Map messages;
    /**
     * Definitions from message elements that carry a label attribute, keyed the same way as
     * messages.
     */
    private Map subMessages;
    /**
     * TagSpec templates keyed by tag id, parsed from hex and narrowed to byte.
     */
    private Map tagTemplates;
    /**
     * Becomes true only at the end of a load that finished without an exception.
     */
    private boolean loaded = false;

    private FMLog log = LogFactory.getInstance().getLog();
    private String logTag = MessageHandler.class.getName();

    public MessageHandler()
    {
        this.tagTemplates = new HashMap();
        this.messages = new HashMap();
        this.subMessages = new HashMap();
    }

    /**
     * For a caller-known id, where bytes holds TLV entries only. A TagCreationException gives
     * null, while an FMCommunicationMessageException from parsing reaches the caller.
     */
    private Message createMessage(int messageId, byte[] bytes)
            throws FMCommunicationMessageException
    {
        Message message = null;
        try
        {
            message = new Message(this);
            message.load(messageId, bytes);
        }
        catch (TagCreationException e)
        {
            message = null;
        }

        return message;
    }

    /**
     * Same as createMessage, but Message.load takes the id from the first two bytes of the input.
     */
    private Message createMessageFromBytes(byte[] bytes)
            throws FMCommunicationMessageException
    {
        Message message = null;
        try
        {
            message = new Message(this);
            message.load(bytes);
        }
        catch (TagCreationException e)
        {
            message = null;
        }

        return message;
    }

    /**
     * The message is unlocked and has no tags, ready to be filled with addTag.
     */
    private Message createEmptyMessage(int messageId)
    {
        Message m = null;
        try
        {
            m = new Message(this, messageId);
        }
        catch (TagCreationException e)
        {
        }
        return m;
    }

    @Override
    public final int load(InputStream input)
            throws FMCommunicationMessageException
    {
        if (input == null)
        {
            throw new FMCommunicationMessageException(FM_Long.unscrambleLongText("",3));
        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

        // 禁用外部实体，防止XXE；解析器不支持时忽略
        try
        {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e)
        {
        }

        DocumentBuilder documentBuilder = null;

        try
        {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.parse(input);

            Element elementTop = document.getDocumentElement();

            // getElementsByTagName matches descendants at any depth in document order, so nested
            // template elements are read as well.
            NodeList listTags = elementTop.getElementsByTagName(FM_Bytes.unscrambleBytesText("",4,68));

            for(int i = 0; i < listTags.getLength(); ++i)
            {
                TagSpec templateTag = new TagSpec();

                Node nodeTag = listTags.item(i);

                NamedNodeMap nodeTagAttributes = nodeTag.getAttributes();

                // Tag ids are hex and narrowed to byte, so values above 7F become negative: "9F"
                // parses to 159 and is stored as -97. A missing attribute leaves the TagSpec's own
                // default in place.
                Node vTagId = nodeTagAttributes.getNamedItem(Util4Java.xorTransform("",5,56));
                if(vTagId != null)
                {
                    String idString = vTagId.getNodeValue();

                    templateTag.setTagId((byte)Integer.parseInt(idString, 16));
                }

                Node vTagLength = nodeTagAttributes.getNamedItem(CRCUtil.unscrambleCrcText(3, ""));
                if(vTagLength != null)
                {
                    String lengthString = vTagLength.getNodeValue();

                    // Lengths are decimal. A non-numeric value throws NumberFormatException, which
                    // none of the catch blocks below handles, so it leaves load unwrapped while
                    // the templates already stored stay in the map.
                    templateTag.setMaxLength(Integer.parseInt(lengthString));
                }

                Node vTagType = nodeTagAttributes.getNamedItem(BCCUtil.unscrambleBccText("", 4, 82));
                if(vTagType != null)
                {
                    String typeString = vTagType.getNodeValue();

                    // ETagType.valueOf accepts only an exact constant name; any other value throws
                    // IllegalArgumentException, which propagates in the same way.
                    templateTag.setType(ETagType.valueOf(typeString));
                }

                Node vTagName = nodeTagAttributes.getNamedItem(CRCUtil.unscrambleCrcText(1, ""));
                if(vTagName != null)
                {
                    String name = vTagName.getNodeValue();

                    templateTag.setName(name);
                }

                NodeList children = nodeTag.getChildNodes();

                // getChildNodes also returns text and comment nodes, so only children whose node
                // name equals the sub-tag element name become SubTagDefine entries, and the rest
                // are passed over silently.
                for(int j = 0; j < children.getLength(); ++j)
                {
                    Node subNode = children.item(j);

                    if(subNode != null)
                    {
                        if(Util4Java.xorTransform("",3,7).equals(subNode.getNodeName()))
                        {
                            NamedNodeMap subAttributes = subNode.getAttributes();

                            SubTagDefine child = new SubTagDefine();

                            Node vTagItemId = subAttributes.getNamedItem(BCCUtil.unscrambleBccText("",4,63));
                            if(vTagItemId != null)
                            {
                                String tagItemIdString = vTagItemId.getNodeValue();

                                child.setTagId((byte)Integer.parseInt(tagItemIdString, 16));
                            }

                            Node vTagItemName = subAttributes.getNamedItem(FM_Bytes.unscrambleBytesText("",5,26));
                            if(vTagItemName != null)
                            {
                                child.setName(vTagItemName.getNodeValue());
                            }

                            Node vTagItemLength = subAttributes.getNamedItem(FM_Shorts.unscrambleShortsText(5,32,""));
                            if(vTagItemLength != null)
                            {
                                child.setMaxLength(Integer.parseInt(vTagItemLength.getNodeValue()));
                            }

                            // The variable is reused for a second attribute, whose value becomes
                            // the minimum length.
                            vTagItemLength = subAttributes.getNamedItem(FM_Exception.FM_Exception(3,111,""));
                            if(vTagItemLength != null)
                            {
                                child.setMinLength(Integer.parseInt(vTagItemLength.getNodeValue()));
                            }

                            Node vTagItemPosition = subAttributes.getNamedItem(FM_Bytes.unscrambleBytesText("",3,124));
                            if(vTagItemPosition != null)
                            {
                                child.setPosition(Integer.parseInt(vTagItemPosition.getNodeValue()));
                            }

                            templateTag.addChild(child);
                        }
                    }
                    else
                    {
                        if(this.log != null)
                        {
                            this.log.warn(this.logTag, FM_CN.unscrambleCnText("", 3));
                        }
                    }
                }

                // A later template with the same tag id replaces the earlier one in the map.
                this.tagTemplates.put(templateTag.getTagId(), templateTag);
            }

            // The second pass begins only after every template is stored.
            NodeList messageTags = elementTop.getElementsByTagName(Util4Java.xorTransform("",3,76));

            for(int i = 0; i < messageTags.getLength(); ++i)
            {
                Node message = messageTags.item(i);

                NamedNodeMap messageAttributes = message.getAttributes();

                // Message ids are parsed as decimal, unlike the hex tag ids.
                String idString = messageAttributes.getNamedItem(CRCUtil.unscrambleCrcText(2, "")).getNodeValue();

                Node indicatorNode = messageAttributes.getNamedItem(FM_Bytes.unscrambleBytesText("",5,115));

                DefineGroup messageEntry = new DefineGroup();
                messageEntry.setTagCode(Integer.parseInt(idString));

                if(indicatorNode != null)
                {
                    messageEntry.setLabel(indicatorNode.getNodeValue());
                }

                NodeList children = message.getChildNodes();

                for(int j = 0; j < children.getLength(); ++j)
                {
                    Node subNode = children.item(j);

                    if(subNode != null)
                    {
                        if(FM_Int.unscrambleIntText(6,"").equals(subNode.getNodeName()))
                        {
                            NamedNodeMap subAttributes = subNode.getAttributes();

                            MessageTagDefine child = new MessageTagDefine();

                            Node vMessageId = subAttributes.getNamedItem(FM_Exception.FM_Exception(5,113,""));
                            if(vMessageId != null)
                            {
                                String idItemString = vMessageId.getNodeValue();

                                child.setTagId((byte)Integer.parseInt(idItemString, 16));
                            }

                            Node vMessageIndex = subAttributes.getNamedItem(FM_Int.unscrambleIntText(2,""));
                            if(vMessageIndex != null)
                            {
                                // The value is stored as it is; Message.validate treats only 1 as
                                // required.
                                child.setRequired(Integer.parseInt(vMessageIndex.getNodeValue()));
                            }

                            Node vMessageLevel = subAttributes.getNamedItem(Util4Java.xorTransform("",3,74));
                            if(vMessageLevel != null)
                            {
                                child.setCount(Integer.parseInt(vMessageLevel.getNodeValue()));
                            }
                            else
                            {
                                // Count defaults to 1 when the attribute is absent.
                                child.setCount(1);
                            }

                            Node vMessageLength = subAttributes.getNamedItem(FM_Exception.FM_Exception(5,4,""));
                            if(vMessageLength != null)
                            {
                                child.setLength(Integer.parseInt(vMessageLength.getNodeValue()));
                            }

                            messageEntry.addDefine(child);
                        }
                    }
                    else
                    {
                        if(this.log != null)
                        {
                            this.log.warn(this.logTag, FM_Shorts.unscrambleShortsText(3, 57, ""));
                        }
                    }
                }

                // Only the presence of the label attribute chooses the map, so one id can exist in
                // both maps, and a repeated id within one map keeps the last definition.
                if(messageEntry.getLabel() == null)
                {
                    this.messages.put(messageEntry.getTagCode(), messageEntry);
                }
                else
                {
                    this.subMessages.put(messageEntry.getTagCode(), messageEntry);
                }
            }
        }
        catch (ParserConfigurationException e)
        {
            if(this.log != null)
            {
                this.log.error(this.logTag, Util4Java.stackTraceToString(e));
            }
            throw new FMCommunicationMessageException(new StringBuilder(Util4Java.xorTransform("", 2, 11)).append(Util4Java.stackTraceToString(e)).toString());
        }
        catch (IOException e)
        {
            if(this.log != null)
            {
                this.log.error(this.logTag, Util4Java.stackTraceToString(e));
            }
            throw new FMCommunicationMessageException(new StringBuilder(FM_Int.unscrambleIntText(2, "")).append(Util4Java.stackTraceToString(e)).toString());
        }
        catch (SAXException e)
        {
            if(this.log != null)
            {
                this.log.error(this.logTag, Util4Java.stackTraceToString(e));
            }
            throw new FMCommunicationMessageException(new StringBuilder(FM_CN.unscrambleCnText("", 3)).append(Util4Java.stackTraceToString(e)).toString());
        }

        // The maps are never cleared, so a second load adds to the first and replaces entries that
        // have the same keys.
        this.loaded = true;

        if(this.log != null)
        {
            FM_Shorts.unscrambleShortsText(2, 100, "");
        }

        return 0;
    }

    /**
     * Gives an empty, unlocked message for building with addTag; nothing is checked against the
     * definitions until toBytes.
     */
    @Override
    public final IMessage getMessage(int messageId)
    {
        Message message = null;
        try
        {
            message = createEmptyMessage(messageId);
        }
        catch (TagCreationException e)
        {
        }
        return message;
    }

    /**
     * bytes must hold TLV entries only, because the id is supplied separately.
     */
    @Override
    public final IMessage getMessage(int messageId, byte[] bytes)
            throws FMCommunicationMessageException
    {
        Message message = null;
        try
        {
            message = createMessage(messageId, bytes);
        }
        catch (TagCreationException e)
        {
        }
        return message;
    }

    /**
     * bytes must start with the two-byte BCD id, followed by TLV entries.
     */
    @Override
    public final IMessage getMessage(byte[] bytes)
            throws FMCommunicationMessageException
    {
        Message message = null;
        try
        {
            message = createMessageFromBytes(bytes);
        }
        catch (TagCreationException e)
        {
        }
        return message;
    }

    /**
     * A tag with the given id and no parsed value; null only if TagCreationException is thrown.
     */
    @Override
    public final ITag getTag(byte tagId)
    {
        Tag tag = null;
        try
        {
            tag = newTag(tagId);
        }
        catch (TagCreationException e)
        {
        }
        return tag;
    }

    /**
     * Called by Message.parseTags for each TLV entry. null comes back only on
     * TagCreationException, and other failures from parseValue reach the caller.
     */
    public final Tag createTag(byte tagId, byte[] bytes)
            throws FMCommunicationMessageException
    {
        Tag tag = null;
        try
        {
            tag = new Tag(this);
            tag.parseValue(tagId, bytes);
        }
        catch (TagCreationException e)
        {
            tag = null;
        }

        return tag;
    }

    public final Tag newTag(byte tagId)
    {
        Tag tag = null;
        try
        {
            tag = new Tag(this, tagId);
        }
        catch (TagCreationException e)
        {
        }

        return tag;
    }

    /**
     * Unlike createTag, no id is passed in; the whole array goes to Tag.parseBytes.
     */
    public final Tag tagFromBytes(byte[] bytes)
    {
        Tag tag = null;
        try
        {
            tag = new Tag(this);
            tag.parseBytes(bytes);
        }
        catch (TagCreationException e)
        {
            tag = null;
        }

        return tag;
    }

    /**
     * The int is boxed to an Integer, the same key type load stores, so lookups match; null for an
     * unknown id or before load.
     */
    public final DefineGroup getMessageDefine(int messageId)
    {
        DefineGroup messageDefine = null;
        try
        {
            messageDefine = (DefineGroup)this.messages.get(messageId);
        }
        catch (TagCreationException e)
        {
        }

        return messageDefine;
    }

    public final DefineGroup getSubMessageDefine(int id)
    {
        DefineGroup subMessageDefine = null;
        try
        {
            subMessageDefine = (DefineGroup)this.subMessages.get(id);
        }
        catch (TagCreationException e)
        {
        }

        return subMessageDefine;
    }

    /**
     * Lookup by the byte tag id; a tag configured above hex 7F must be passed as its negative byte
     * value.
     */
    public final TagSpec getTagDefine(byte tagId)
    {
        TagSpec tagDefine = null;
        try
        {
            tagDefine = (TagSpec)this.tagTemplates.get(tagId);
        }
        catch (TagCreationException e)
        {
        }

        return tagDefine;
    }
}
