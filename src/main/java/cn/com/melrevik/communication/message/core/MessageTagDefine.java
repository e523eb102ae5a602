package cn.com.melrevik.communication.message.core;

/**
 * One tag of a message definition: its id, whether it is required (1) and how many times and how
 * long it may stand.
 */
public class MessageTagDefine
{
  private byte tagId;
  private int required;
  private int count = 1;
  private int length;

  public final byte getTagId()
  {
    return this.tagId;
  }

  public final void setTagId(byte tagId)
  {
    this.tagId = tagId;
  }

  public final int getRequired()
  {
    return this.required;
  }

  public final void setRequired(int required)
  {
    this.required = required;
  }

  public final void setCount(int count)
  {
    this.count = count;
  }

  public final void setLength(int length)
  {
    this.length = length;
  }
}
