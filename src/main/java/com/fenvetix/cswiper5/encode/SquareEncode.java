/*
 * Encodes bytes as square-wave samples in a frame of 50 long half-waves, 8 units per byte, then 10
 * long half-waves. Each unit is 18 samples: a 1 is a full cycle of two 9-sample half-waves and a 0
 * is one 18-sample half-wave. Each unit starts with the sign opposite to the previous sample, or
 * positive at offset 0 or after a zero. No bounds are checked, so the array must already hold
 * estimateLength samples past the offset.
 */
package com.fenvetix.cswiper5.encode;

public class SquareEncode
  extends Encode
{
  private final int preambleLength = 50;
  private final int trailerLength = 10;
  
  /**
   * Nine positive then nine negative samples, with the 20000 values easing each edge.
   */
  private short[] shortPulse = { 20000, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, 20000, -20000, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -20000 };
  
  private short[] shortPulseInverted = { -20000, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -20000, 20000, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, 20000 };
  
  /**
   * Eighteen samples of one sign; the same length as a short pulse, so every bit takes 18 samples.
   */
  private short[] longPulse = { 20000, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE, 20000 };
  
  private short[] longPulseInverted = { -20000, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -20000 };
  
  // Writes alternating long half-waves, starting opposite to the sign of the previous sample.
  private int writeCycles(short[] samples, int offset, int count)
  {
    int startPolarity = 0;
    // With a positive previous sample, startPolarity is 1, so even j take the inverted wave; e.g.
    // the sequence runs negative, positive, negative.
    if ((offset > 0) && (samples[(offset - 1)] > 0)) {
      startPolarity = 1;
    }
    for (int j = 0; j < count; j++)
    {
      short[] wave;
      if ((j & 0x1) == startPolarity) {
        wave = this.longPulse;
      } else {
        wave = this.longPulseInverted;
      }
      System.arraycopy(wave, 0, samples, offset, wave.length);
      
      offset += wave.length;
    }
    return offset;
  }
  
  private int writeBit(short[] samples, int offset, int bit)
  {
    short[] wave;
    if (bit != 0)
    {
      // The full cycle starts opposite the previous sign, so after a 1 the last sample keeps the
      // sign it had before; a 0 flips it.
      if ((offset > 0) && (samples[(offset - 1)] > 0)) {
        wave = this.shortPulseInverted;
      } else {
        wave = this.shortPulse;
      }
      System.arraycopy(wave, 0, samples, offset, wave.length);
      return offset + wave.length;
    }
    if ((offset > 0) && (samples[(offset - 1)] > 0)) {
      wave = this.longPulseInverted;
    } else {
      wave = this.longPulse;
    }
    System.arraycopy(wave, 0, samples, offset, wave.length);
    return offset + wave.length;
  }
  
  private static int writeSilence(short[] samples, int offset, int count)
  {
    // Writes count zeros and returns the offset just past them; a count of 0 or less writes
    // nothing.
    for (int remaining = count; remaining > 0; offset++)
    {
      samples[offset] = 0;remaining--;
    }
    return offset;
  }
  
  // Bits are written least significant first.
  private int writeByte(short[] samples, int offset, byte value)
  {
    if (samples == null) {
      return offset;
    }
    for (int i = 0; i < 8; i++)
    {
      int bit = value >> i & 0x1;
      offset = writeBit(samples, offset, (byte)bit);
    }
    return offset;
  }
  
  private int writeBytes(short[] samples, int offset, byte[] data, int length)
  {
    if (samples == null) {
      return offset;
    }
    for (int i = 0; i < length; i++) {
      offset = writeByte(samples, offset, data[i]);
    }
    return offset;
  }
  
  private int encodeFrame(short[] samples, int offset, byte[] data, int length)
  {
    if (samples == null) {
      return offset;
    }
    int pos = writeCycles(samples, offset, 50);
    
    pos = writeBytes(samples, pos, data, length);
    
    pos = writeCycles(samples, pos, 10);
    return pos;
  }
  
  @Override
  public final int encodeBytes(short[] samples, int offset, byte[] data, int length)
  {
    return encodeFrame(samples, offset, data, length);
  }
  
  @Override
  public final int estimateLength(byte[] data)
  {
    // Total is 18*50 + 18*8*n + 18*10 = 1080 + 144n samples; e.g. 4 bytes need 1656. It is exact
    // because both pulse kinds are 18 samples, and it excludes any silence.
    int preamble = this.longPulse.length * 50;
    int payload = this.longPulse.length * 8 * data.length;
    
    int trailer = this.longPulse.length * 10;
    
    return preamble + payload + trailer;
  }
  
  @Override
  public final int fillSilence(short[] samples, int offset, int count)
  {
    return writeSilence(samples, offset, count);
  }
}
