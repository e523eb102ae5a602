/*
 * Abstract byte-to-audio encoder; implementations write samples into a caller array from an
 * offset.
 */
package com.fenvetix.cswiper5.encode;

public abstract class Encode
{
  public abstract int encodeBytes(short[] samples, int offset, byte[] data, int length);
  
  public abstract int estimateLength(byte[] data);
  
  public abstract int fillSilence(short[] samples, int offset, int count);
}
