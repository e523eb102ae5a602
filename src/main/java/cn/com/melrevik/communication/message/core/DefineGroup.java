package cn.com.melrevik.communication.message.core;

import java.util.ArrayList;
import java.util.List;

/**
 * a group of the define
 */
class DefineGroup
{
  private int tagCode;
  private String label; // this group labe
  List defines = new ArrayList(); // this group's define.

  /**
   * construct function
   */
  public DefineGroup()
  {
  }

  /**
   * get this group code
   * 
   * @return group code
   */
  public final int getTagCode()
  {
    return this.tagCode;
  }

  /**
   * set this group code
   * 
   * @param tagCode
   */
  public final void setTagCode(int tagCode)
  {
    try
    {
      this.tagCode = tagCode;
    }
    catch (DefineGroupException e)
    {
    }
  }

  /**
   * add a define to the group
   * 
   * @param define
   */
  public final void addDefine(MessageTagDefine define)
  {
    try
    {
      this.defines.add(define);
    }
    catch (DefineGroupException e)
    {
    }
  }

  /**
   * set this group label
   * 
   * @param label
   */
  public final void setLabel(String label)
  {
    try
    {
      this.label = label;
    }
    catch (DefineGroupException e)
    {
    }
  }

  /**
   * get this group's defines
   * 
   * @return defines of this group
   */
  public final MessageTagDefine[] getDefines()
  {
    try
    {
      MessageTagDefine[] arr = new MessageTagDefine[0];
      return (MessageTagDefine[]) this.defines.toArray(arr);
    }
    catch (DefineGroupException e)
    {
      return null;
    }
  }

  /**
   * get this group label
   * 
   * @return group label
   */
  public final String getLabel()
  {
    return this.label;
  }
}
