/*
 * Carries state between a caller and a decoder. The caller supplies the sample array and the limit
 * of valid samples. The decoder advances readPos and fills the bit-entry array (one byte per
 * entry) and the packed output. The getters return the internal arrays themselves, so decoders
 * write into them directly.
 */
package com.fenvetix.cswiper5.decode;

public class Voice
{
  private int bitCount = 0;
  private final int bitBufferSize = 102400;
  private byte[] bits = new byte[this.bitBufferSize];
  private int byteCount = 0;
  private int auxCount = 0;
  private int limit = 0;
  private final int packedBufferSize = 1024;
  private byte[] packed = new byte[this.packedBufferSize];
  private int packedLength = 0;
  private int pendingCount = 0;
  private int readPos = 0;
  private short[] samples;
  
  /**
   * Only positions and counts go back to zero; array contents are left in place.
   */
  public final void reset()
  {
    this.readPos = 0;
    this.limit = 0;
    this.byteCount = 0;
    this.bitCount = 0;
    this.pendingCount = 0;
    this.packedLength = 0;
  }
  
  public final byte[] getBits()
  {
    return this.bits;
  }
  
  public final int getByteCount()
  {
    return this.byteCount;
  }
  
  public final int getLimit()
  {
    return this.limit;
  }
  
  public final byte[] getPacked()
  {
    return this.packed;
  }
  
  public final int getPackedLength()
  {
    return this.packedLength;
  }
  
  public final int getReadPos()
  {
    return this.readPos;
  }
  
  public final short[] getSamples()
  {
    return this.samples;
  }
  
  public final void setBitCount(int bitCount)
  {
    this.bitCount = bitCount;
  }
  
  public final void setByteCount(int byteCount)
  {
    this.byteCount = byteCount;
  }
  
  /**
   * Decoders read indices from readPos up to but excluding limit, so limit must not exceed the
   * samples length.
   */
  public final void setLimit(int limit)
  {
    this.limit = limit;
  }
  
  public final void setPackedLength(int packedLength)
  {
    this.packedLength = packedLength;
  }
  
  public final void setReadPos(int readPos)
  {
    this.readPos = readPos;
  }
  
  public final void setSamples(short[] samples)
  {
    this.samples = samples;
  }
}
