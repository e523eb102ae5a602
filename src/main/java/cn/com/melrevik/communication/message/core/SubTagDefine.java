package cn.com.melrevik.communication.message.core;

/**
 * One item of a composite tag's definition: id, name, length bounds and position.
 */
public class SubTagDefine
{
  private byte tagId;
  private String name;
  private int maxLength;
  private int minLength;
  private int position;

  public final byte getTagId()
  {
    return this.tagId;
  }

  public final void setTagId(byte tagId)
  {
    this.tagId = tagId;
  }

  public final void setName(String name)
  {
    this.name = name;
  }

  public final void setMaxLength(int maxLength)
  {
    this.maxLength = maxLength;
  }

  public final void setMinLength(int minLength)
  {
    this.minLength = minLength;
  }

  public final void setPosition(int position)
  {
    this.position = position;
  }
}
