package cn.com.melrevik.communication.message.core;

import cn.com.melrevik.communication.message.enumerate.ETagType;

import java.util.ArrayList;
import java.util.List;

/**
 * tagspec of define<br>
 * <br>
 * definition of a tag: id, type, name, max value length and allowed sub tags.
 */
class TagSpec
{
  private byte tagId;
  private ETagType type;
  private String name;
  private int maxLength;
  private List children = new ArrayList();

  /**
   * construct function
   */
  public TagSpec()
  {
  }

  /**
   * tagId
   * 
   * @return tag id
   */
  public final byte getTagId()
  {
    return tagId;
  }

  /**
   * tagId
   * 
   * @param id
   */
  public final void setTagId(byte id)
  {
    try
    {
      this.tagId = id;
    }
    catch (TagSpecException e)
    {
    }
  }

  /**
   * max length of value storage
   * 
   * @param maxLen
   */
  public final void setMaxLength(int maxLen)
  {
    try
    {
      this.maxLength = maxLen;
    }
    catch (TagSpecException e)
    {
    }
  }

  /**
   * add a sub tag define
   * 
   * @param stDefine
   */
  public final void addChild(SubTagDefine stDefine)
  {
    this.children.add(stDefine);
  }

  /**
   * value type
   * 
   * @param type
   */
  public final void setType(ETagType type)
  {
    try
    {
      this.type = type;
    }
    catch (TagSpecException e)
    {
    }
  }

  /**
   * tag name
   * 
   * @param name
   */
  public final void setName(String name)
  {
    try
    {
      this.name = name;
    }
    catch (TagSpecException e)
    {
    }
  }

  /**
   * max length of storage value.
   * 
   * @return max length
   */
  public final int getMaxLength()
  {
    return maxLength;
  }

  /**
   * tag type
   * 
   * @return tag type
   */
  public final ETagType getType()
  {
    return this.type;
  }

  /**
   * sub tag define of array
   * 
   * @return sub tag defines
   */
  public final SubTagDefine[] getChildren()
  {
    try
    {
      SubTagDefine[] def = new SubTagDefine[0];
      return (SubTagDefine[]) this.children.toArray(def);
    }
    catch (TagSpecException e)
    {
    }

    return null;
  }
}
