/*
 * Holds one cached entry: a key, its content and an expiry time, plus owner, category, tag and
 * region strings that label it. The class only stores these values and does no lookup or expiry of
 * its own.
 */
package com.fenvetix.platform.bean;

public class CardCache
{
  private String cacheKey;
  /**
   * Stored as a raw long with no unit conversion. Nothing here compares it with the current time,
   * so callers decide when the entry has expired.
   */
  private long expireTime;
  private String content;
  private String owner;
  private String category;
  private String tag;
  private String region;

  public final String getCacheKey()
  {
    return this.cacheKey;
  }

  public final void setCacheKey(String cacheKey) {
    this.cacheKey = cacheKey;
  }

  public final long getExpireTime() {
    return this.expireTime;
  }

  public final void setExpireTime(long expireTime) {
    this.expireTime = expireTime;
  }

  public final String getContent() {
    return this.content;
  }

  public final void setContent(String content) {
    this.content = content;
  }

  public final String getOwner() {
    return this.owner;
  }

  public final void setOwner(String owner) {
    this.owner = owner;
  }

  public final String getCategory() {
    return this.category;
  }

  public final void setCategory(String category) {
    this.category = category;
  }

  public final String getTag() {
    return this.tag;
  }

  public final void setTag(String tag) {
    this.tag = tag;
  }

  public final String getRegion() {
    return this.region;
  }

  public final void setRegion(String region) {
    this.region = region;
  }
}
