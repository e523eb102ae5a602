package cn.com.melrevik.communication.message.core;

import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.TLVParse;
import cn.com.melrevik.communication.message.enumerate.ETagType;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.communication.message.tagvalue.HandlerFactory;
import cn.com.melrevik.communication.message.tagvalue.StringValueHandler;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tag implements ITag
{
  private byte tagId;
  private TagSpec spec; // tagSpec
  private byte[] data; // value data
  private MessageHandler handler;
  private List children = new ArrayList(); // this value is C type then children is sub tags.
  private boolean parsed = false;
  private ETagType type; // this tag's type
  private FMLog log = LogFactory.getInstance().getLog();
  private final String logName = Message.class.getName();

  /**
   * construct function
   * 
   * @param handler
   *          message handler
   */
  /* package */Tag(MessageHandler handler)
  {
    this.handler = handler;
  }

  /**
   * construct function, user can construct a tag by use this function.<br>
   * the tag spec is looked up by tagId; if it does not exist, the spec stays null
   * 
   * @param handler
   *          message handler
   * @param tagId
   *          user defined tag id
   */
  /* package */Tag(MessageHandler handler, byte tagId)
  {
    this.handler = handler;
    this.tagId = tagId;
    this.spec = handler.getTagDefine(tagId);
  }

  /**
   * get this tag id
   */
  @Override
  public final byte getTagId()
  {
    return tagId;
  }

  /**
   * parse a value data, and set the value to this tag object member data.<br>
   * <br>
   * returns -2 if the tagId has no definition or the value exceeds the max length
   * 
   * @param tagId
   *          tagId,one byte unsigned number
   * @param value
   *          tag value
   * @return 0 : success -2: fail
   * @throws FMCommunicationMessageException
   */
  public final int parseValue(byte tagId, byte[] value) throws FMCommunicationMessageException
  {
    this.tagId = tagId;
    parsed = true;

    this.spec = handler.getTagDefine(tagId);
    if (spec == null)
    {
      // if spec is null, log it and fail
      if (log != null)
        log.warn(logName, String.format(Util4Java.xorTransform("", 1, 20), tagId));

      return -2;
    }

    type = spec.getType();
    int vlen = value.length;
    if (spec.getMaxLength() != 0 && vlen > spec.getMaxLength())
    {
      if (log != null)
        log.warn(logName, String.format(FM_Long.unscrambleLongText("", 4), tagId));

      return -2;
    }

    this.data = value;

    // if this tag's type is C, then it's value field is sub tags.
    if (ETagType.C == type)
    {
      List<TLVParse.TagEntry> parseValue = TLVParse.getInstance().parse(data);
      Tag tempTag;
      for (TLVParse.TagEntry tag : parseValue)
      {
        // construct tag
        tempTag = new Tag(handler);
        tempTag.parseValue(tag.getTag()[0], tag.getValue());
        if (tempTag.isValid())
          this.children.add(tempTag); // add sub child element
      }
    }

    return 0;
  }

  /**
   * add a tag to be a predefined sub tag,if tag is null then throw FMCommunicationMessageException<br>
   * if has parsed,cant be called this interface,or throw FMCommunicationMessageException<br>
   * <br>
   * only this tag's type is C, can called this interface,or throw a FMCommunicationMessageException<br>
   * if the tag is not a predefined sub tag of this tag, throw a FMCommunicationMessageException
   * 
   * @param tag
   *          the tag be a predefined sub tag
   * @throws FMCommunicationMessageException
   */
  @Override
  public final int addChild(ITag tag) throws FMCommunicationMessageException
  {
    /*
     * first should check preconditions:
     * tag is not null
     * tagSpec not null tagType must be C
     * tag is a predefined sub tag
     * 
     * after check passed,then add sub tag to children list
     */
    if (tag == null) // tag is null?
      throw new FMCommunicationMessageException(String.format(FM_Long.unscrambleLongText("", 2), tagId));

    if (this.parsed)
      throw new FMCommunicationMessageException(String.format(Util4Java.xorTransform("", 2, 68), tagId));

    if (spec == null)
    {
      // if spec is null,throw a fmcommunication exception
      throw new FMCommunicationMessageException(String.format(CRCUtil.unscrambleCrcText(6,""), tagId));
    }

    // check tag's type must be C ,by the type define's spec.
    type = spec.getType();
    if (type != ETagType.C)
      throw new FMCommunicationMessageException(String.format(CRCUtil.unscrambleCrcText(4,""), tagId));

    // check tag is a predefined sub tag of this tag.
    SubTagDefine[] subTagDefs = spec.getChildren();
    boolean b = false;
    for (SubTagDefine stdef : subTagDefs)
    {
      if (stdef.getTagId() == tag.getTagId())
      {
        b = true;
        break;
      }
    }

    // check result.
    if (!b)
      throw new FMCommunicationMessageException(String.format(FM_CN.unscrambleCnText("", 4), tag.getTagId()));

    // in all passed, then add to children list.
    this.children.add(tag);
    return 0;
  }

  /**
   * set string value.<br>
   * if the tag spec or the string handler not exist,throw a FMCommunicationMessageException<br>
   * if has parsed value member data or isParsed == true,then can not be called this interface,or throw FMCommunicationMessageException
   * 
   * @param val
   *          string value
   * @throws FMCommunicationMessageException
   */
  @Override
  public final int setStringValue(String val) throws FMCommunicationMessageException
  {
    if (this.parsed)
      throw new FMCommunicationMessageException(String.format(CRCUtil.unscrambleCrcText(3,""), tagId));

    if (spec == null)
    {
      // if spec is null,throw a fmcommunication exception
      throw new FMCommunicationMessageException(String.format(FM_Bytes.unscrambleBytesText("", 1, 104), tagId));
    }

    type = spec.getType();
    StringValueHandler handler = HandlerFactory.getInstance().getHandler(type);
    if (handler == null)
      throw new FMCommunicationMessageException(String.format(CRCUtil.unscrambleCrcText(3,""), tagId));

    this.data = handler.encode(val);

    return 0;
  }

  /**
   * get a sub tag by index.<br>
   * if index out of sub tags' count,throw a FMCommunicationMessageException
   * 
   * @param index
   * @return sub tag
   * @throws FMCommunicationMessageException
   */
  @Override
  public final ITag getChild(int index) throws FMCommunicationMessageException
  {
    if (index < 0 || index >= children.size())
      throw new FMCommunicationMessageException(String.format(Util4Java.xorTransform("", 6, 32), tagId));

    return (ITag) this.children.get(index);
  }

  /**
   * get int value.<br>
   * <br>
   * if the value type is not I, return -1.
   * 
   * @return tag int value
   */
  @Override
  public final int getIntValue()
  {
    try
    {
      if (ETagType.I != type)
        return -1;
      return FM_Bytes.bytesToInt(this.data);
    }
    catch (TagException e)
    {
      return 0;
    }
  }

  /**
   * get string value, or null if no string handler exists for this tag's type.
   * 
   * @return tag string value
   */
  @Override
  public final String getStringValue()
  {
    try
    {
      StringValueHandler handler = HandlerFactory.getInstance().getHandler(type);
      if (handler == null)
        return null;
      return handler.decode(this.data);
    }
    catch (TagException e)
    {
      return null;
    }
  }

  /**
   * get bytes value.<br>
   * <br>
   * if the value type is not B, return null
   * 
   * @return bytes value
   */
  @Override
  public final byte[] getBytesValue()
  {
    try
    {
      if (ETagType.B == type)
        return this.data;

      return null;
    }
    catch (TagException e)
    {
      return null;
    }
  }

  /**
   * set int value,only can value is int,otherwise exception.<br>
   * if has parsed value member data or isParsed == true,then can not be called this interface,or throw FMCommunicationMessageException
   * 
   * @param value
   *          int value
   * @throws FMCommunicationMessageException
   */
  @Override
  public final int setIntValue(int value) throws FMCommunicationMessageException
  {
    try
    {
      if (this.parsed)
        throw new FMCommunicationMessageException(String.format(FM_CN.unscrambleCnText("", 5), tagId));

      if (spec == null)
      {
        // if spec is null,throw a fmcommunication exception
        throw new FMCommunicationMessageException(String.format(FM_Shorts.unscrambleShortsText(4, 61,""), tagId));
      }

      type = spec.getType();
      if (type != ETagType.I)
        throw new FMCommunicationMessageException(String.format(FM_Utils.unscrambleUtilsText(5, 19,""), tagId));

      this.data = FM_Bytes.intToBytes(value, spec.getMaxLength());
      return 0;
    }
    catch (TagException e)
    {
      return 0;
    }
  }

  /**
   * set bytes value.
   * 
   * @param value
   *          bytes value
   * @return 0 : success
   * @throws FMCommunicationMessageException
   */
  @Override
  public final int setBytesValue(byte[] value) throws FMCommunicationMessageException
  {
    if (this.parsed)
      throw new FMCommunicationMessageException(String.format(FM_Int.unscrambleIntText(3,""), tagId));

    if (spec == null)
    {
      // if spec is null,throw a fmcommunication exception
      throw new FMCommunicationMessageException(String.format(FM_Long.unscrambleLongText("", 5), tagId));
    }

    type = spec.getType();
    if (this.type != ETagType.B)
      throw new FMCommunicationMessageException(String.format(CRCUtil.unscrambleCrcText(4,""), tagId));

    int vlen = value.length;
    if (spec.getMaxLength() != 0 && vlen > spec.getMaxLength())
    {
      throw new FMCommunicationMessageException(String.format(FM_Shorts.unscrambleShortsText(4, 53,""), tagId));
    }

    this.data = value;
    return 0;
  }

  /**
   * parse tlv of bytes value and mark this tag as parsed.<br>
   * returns -2 if the tag has no definition or the value exceeds the max length,
   * -1 if the value is null or shorter than its length field, otherwise 0.
   * 
   * @param value
   *          tlv format values
   */
  public final int parseBytes(byte[] value)
  {
    try
    {
      parsed = true;
      int alen = 2;
      if (value == null || value.length < alen)
        return -1;

      this.tagId = value[0];

      spec = handler.getTagDefine(tagId);
      if (spec == null)
      {
        // no definition for this tag id
        return -2;
      }

      type = spec.getType();
      int vlen = value[1] & 0xff;
      byte[] lb = new byte[2];
      if (vlen == 255)
      {
        // 0xFF marks a two-byte length field
        alen = 4;
        if (value.length < alen)
          return -1;
        lb[0] = value[2];
        lb[1] = value[3];
        vlen = FM_Bytes.bytesToInt(lb);
      }

      if (value.length < alen + vlen)
        return -1;

      if (spec.getMaxLength() != 0 && vlen > spec.getMaxLength())
      {
        // if maxlength is not zero, then value length great than maxlength,then return -2
        return -2;
      }

      // check end
      if (alen + vlen > value.length)
      {
        if (log != null)
          log.warn(logName, new StringBuilder(FM_Utils.unscrambleUtilsText(4, 27, "")).append(value.length).
              append(FM_Utils.unscrambleUtilsText(3, 20, "")).append(String.format(FM_Long.unscrambleLongText("", 3), vlen)).
              append(Util4Java.xorTransform("", 4, 11)).append(value.length).append(FM_Int.unscrambleIntText(5, "")).toString());

        return -3;
      }

      this.data = Arrays.copyOfRange(value, alen, vlen + alen);
      return 0;
    }
    catch (TagException e)
    {
      return 0;
    }
  }

  /**
   * tlv format to bytes. <br>
   * <br>
   * if this tag type is C, the value is built from the sub tags' bytes.<br>
   * if this tag is not valid or has no value, throw FMCommunicationMessageException.<br>
   * 
   * @return bytes value
   */
  @Override
  public final byte[] toBytes() throws FMCommunicationMessageException
  {
    try
    {
      int len = 0;
      byte[] valueBytes;

      if (ETagType.C == type)
      {
        data = new byte[0];
        for (ITag subtag : (List<ITag>) children)
          data = FM_Bytes.append2(data, subtag.toBytes());
      }

      if (!isValid())
      {
        if (log != null)
          log.warn(logName, String.format(FM_Long.unscrambleLongText("", 3), tagId));

        throw new FMCommunicationMessageException(String.format(FM_Int.unscrambleIntText(1,""), tagId));
      }

      if (data == null)
      {
        if (log != null)
          log.warn(logName, String.format(FM_Shorts.unscrambleShortsText(2, 4,""), tagId));

        throw new FMCommunicationMessageException(String.format(CRCUtil.unscrambleCrcText(2,""), tagId));
      }

      len = data.length;
      int hbyteLen = 2; // tag-value bytes len
      byte[] _tagTLVHeads = new byte[4]; // the tlv head bytes value
      // fill tag id
      _tagTLVHeads[0] = tagId;
      if (len >= 255)
      {
        // if len is 255 or more, mark with 0xFF and store the length in two following bytes.
        _tagTLVHeads[1] = (byte) 255;
        byte[] touints = FM_Bytes.intToBytes(len, 2);
        _tagTLVHeads[2] = touints[0];
        _tagTLVHeads[3] = touints[1];
        hbyteLen += 2;
      }
      else
      {
        _tagTLVHeads[1] = (byte) len;
      }

      valueBytes = new byte[len + hbyteLen];
      for (int i = 0; i < hbyteLen; i++)
        valueBytes[i] = _tagTLVHeads[i];

      for (int j = 0; j < len; j++)
        valueBytes[hbyteLen + j] = data[j];

      return valueBytes;
    }
    catch (TagException e)
    {
      return null;
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    try
    {
      if (obj == null || !(obj instanceof Tag))
      {
        return false;
      }

      return this.tagId == ((Tag) obj).tagId;
    }
    catch (TagException e)
    {
      return false;
    }
  }

  /**
   * only tag type is C, this interface will have value, otherwise always return zero
   */
  @Override
  public final int getChildCount()
  {
    try
    {
      return this.children.size();
    }
    catch (TagException e)
    {
      return 0;
    }
  }

  @Override
  public final ITag[] getChildren()
  {
    try
    {
      ITag[] _children = new ITag[0];
      return (ITag[]) this.children.toArray(_children);
    }
    catch (TagException e)
    {
      return null;
    }
  }

  /**
   * this tag is a valid tag?<br>
   * <br>
   * check logic:<br>
   * <ul>
   * tag has a definition?<br>
   * if not, then return false. <br>
   * if it has, then check value. <br>
   * Check the value whether or not to meet the definition requirements. <br>
   * if not meet, then return false;<br>
   * if meet, then return true.<br>
   * </ul>
   * 
   * @return true if this tag is valid
   */
  @Override
  public final boolean isValid()
  {
    if (spec == null)
    {
      // if spec is null, log it and report invalid
      if (log != null)
        log.warn(logName, String.format(FM_Int.unscrambleIntText(4,""), tagId));

      return false;
    }

    // without a max length, any value is accepted, even a null value.
    if (spec.getMaxLength() == 0)
      return true;

    if (data == null || data.length <= 0)
    {
      if (log != null)
        log.warn(logName, String.format(FM_CN.unscrambleCnText("", 2), tagId));

      return false;
    }

    if (data.length > spec.getMaxLength())
    {
      if (log != null)
        log.warn(logName, String.format(FM_Int.unscrambleIntText(3,""), tagId));

      return false;
    }

    return true;
  }

  /** A composite (C type) tag holds child tags instead of a value. */
  @Override
  public final boolean isComposite()
  {
    return ETagType.C == type;
  }
}
