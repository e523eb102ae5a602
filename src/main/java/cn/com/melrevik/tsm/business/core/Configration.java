/*
 * Holds one configuration in memory: a name, a data and an extra byte array, a mode byte, prefix
 * and suffix strings, indexed texts, named network links, named groups of keys and an ordered list
 * of byte blocks. Callers fill it through the setters and add methods, which quietly ignore
 * incomplete input, then read it back through the getters. The constructor creates the maps and
 * the list empty, so lookups work before anything is added. Keys are grouped by name, so several
 * keys can share one name and come back together in the order they were added.
 */
package cn.com.melrevik.tsm.business.core;

import cn.com.melrevik.communication.core.LinkInfo;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.Level;
import cn.com.melrevik.util.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Configration
{
  private String name;
  private byte[] data;
  private byte[] extra;
  /**
   * Maps a key name to a list of Key entries; addKey appends to it and getKeys reads it.
   */
  private Map keys;
  /**
   * Maps a link name to its LinkInfo; a later addLink with the same name replaces the earlier
   * entry.
   */
  private Map links;
  /**
   * Byte blocks in the order addBlock received them.
   */
  private List blocks;
  /**
   * Texts keyed by integer index; putText with an index already present overwrites its text.
   */
  private Map texts;
  private FMLog log = LogFactory.getInstance().getLog();
  private final String className = Configration.class.getName();
  private byte mode = 0;
  private String prefix = "";
  private String suffix = "";
  private Level level;

  public Configration()
  {
    this.level = Level.DEFAULT;
    this.blocks = new ArrayList();
    this.links = new HashMap();
    this.keys = new HashMap();
    this.texts = new HashMap();
  }

  public final String getName()
  {
    return this.name;
  }

  /**
   * Returns null when no text was stored under the index.
   */
  public final String getText(int index)
  {
    String text = null;
    try
    {
      text = (String)this.texts.get(Integer.valueOf(index));
    }
    catch (ConfigurationException e)
    {
    }
    return text;
  }

  public final void setMode(byte mode)
  {
    try
    {
      this.mode = mode;
    }
    catch (ConfigurationException e)
    {
    }
  }

  /**
   * A null text is dropped, so an earlier text stored under the same index is kept.
   */
  public final void putText(int index, String text)
  {
    if (text != null)
    {
      this.texts.put(Integer.valueOf(index), text);
    }
  }

  public final void setName(String name)
  {
    try
    {
      this.name = name;
    }
    catch (ConfigurationException e)
    {
    }
  }

  /**
   * Stores a link only when the address and name are non-empty and the port is positive; otherwise
   * nothing is stored. The timeout is not checked, so zero or negative values are stored as given.
   */
  public final void addLink(String address, int port, int timeout, String linkName)
  {
    try
    {
      if ((address == null) || (address.length() <= 0) || (port <= 0) || (linkName == null) || (linkName.length() <= 0))
        return;
      LinkInfo linkInfo = new LinkInfo();
      linkInfo.setHost(address);
      linkInfo.setPort(port);
      linkInfo.setTimeout(timeout);
      this.links.put(linkName, linkInfo);
    }
    catch (ConfigurationException e)
    {
    }
  }

  /**
   * Logs a warning and stores nothing when the name, key data or check data is null or the index
   * is -1; other negative indexes are accepted. The arrays are kept by reference, so later changes
   * by the caller show through.
   */
  public final void addKey(String keyName, int index, byte[] keyData, byte[] checkData)
  {
    if ((keyName == null) || (keyData == null) || (checkData == null) || (index == -1))
    {
      if (this.log != null)
        this.log.warn(this.className, FM_CN.unscrambleCnText("", 2));
      return;
    }
    Key key = new Key(this);
    key.index = index;
    key.keyData = keyData;
    key.checkData = checkData;
    // Creates the per-name list on first use, so keys sharing a name accumulate instead of
    // replacing each other.
    List keyList = (List)this.keys.get(keyName);
    if (keyList == null)
    {
      keyList = new ArrayList();
      this.keys.put(keyName, keyList);
    }
    keyList.add(key);
  }

  public final void setData(byte[] data)
  {
    try
    {
      this.data = data;
    }
    catch (ConfigurationException e)
    {
    }
  }

  /**
   * Returns null for an unknown link name.
   */
  public final LinkInfo getLink(String linkName)
  {
    LinkInfo linkInfo = null;
    try
    {
      linkInfo = (LinkInfo)this.links.get(linkName);
    }
    catch (ConfigurationException e)
    {
    }
    return linkInfo;
  }

  /**
   * Null or zero-length blocks are skipped.
   */
  public final void addBlock(byte[] block)
  {
    try
    {
      if ((block != null) && (block.length > 0))
        this.blocks.add(block);
    }
    catch (ConfigurationException e)
    {
    }
  }

  public final byte[] getData()
  {
    return this.data;
  }

  public final byte[] getExtra()
  {
    return this.extra;
  }

  /**
   * Returns the keys added under the name as a new array, in the order they were added. An unknown
   * name gives null, not an empty array, and logs a warning that includes the name.
   */
  public final Key[] getKeys(String keyName)
  {
    Key[] result = null;
    try
    {
      List keyList = (List)this.keys.get(keyName);
      if (keyList != null)
        result = (Key[])keyList.toArray(new Key[0]);
      else if (this.log != null)
      {
        FMLog logger = this.log;
        String tag = this.className;
        String head = FM_Utils.unscrambleUtilsText(3, 69, "");
        String tail = CRCUtil.unscrambleCrcText(3, "");
        logger.warn(tag, head + keyName + tail);
      }
    }
    catch (ConfigurationException e)
    {
    }
    return result;
  }

  public final void setPrefix(String prefix)
  {
    try
    {
      this.prefix = prefix;
    }
    catch (ConfigurationException e)
    {
    }
  }

  /**
   * Builds a new outer array each call, but the inner arrays are the same objects that were added.
   */
  public final byte[][] getBlocks()
  {
    byte[][] result = null;
    try
    {
      result = (byte[][])this.blocks.toArray(new byte[0][]);
    }
    catch (ConfigurationException e)
    {
    }
    return result;
  }

  public final byte getMode()
  {
    return this.mode;
  }

  public final void setSuffix(String suffix)
  {
    try
    {
      this.suffix = suffix;
    }
    catch (ConfigurationException e)
    {
    }
  }

  public final String getPrefix()
  {
    return this.prefix;
  }

  public final String getSuffix()
  {
    return this.suffix;
  }

  /** One platform key of a link: its id, its two-byte header and its RSA modulus. */
  public static class Key
  {
    /**
     * addKey fills these fields directly after construction; the constructor does not use its
     * argument.
     */
    public int index;
    public byte[] keyData;
    public byte[] checkData;

    Key(Configration configration)
    {
    }
  }
}
