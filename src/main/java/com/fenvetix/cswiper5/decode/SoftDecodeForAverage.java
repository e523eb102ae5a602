/*
 * Reuses SoftDecode's seek, calibration and packing, but replaces the bit stage. It waits for a
 * short spacing and then a long one as a sync mark, then judges spacings two at a time by their
 * sum, writing two equal entries per pair. As packBits reads them, one long pair becomes a 0 bit
 * and two short pairs become a 1 bit. The extra pair state is cleared by resetTracking at each
 * seek.
 */
package com.fenvetix.cswiper5.decode;

public class SoftDecodeForAverage
  extends SoftDecode
{
  /**
   * Twice bitThreshold, set at sync; a pair summing above it is long.
   */
  protected int pairThreshold = 0;
  protected int pairCount = 0;
  protected int pairSum = 0;
  protected boolean syncDone = false;
  protected int sawShortPulse = 0;
  
  /**
   * seekStart calls this, so pair and sync state must be cleared here too or a new signal would
   * inherit them.
   */
  @Override
  protected final void resetTracking()
  {
    this.extremum = 0;
    this.extremumIndex = 0;
    this.periodSum = 0;
    this.pulseCount = 0;
    this.firstPulse = true;
    this.totalExtremumSum = 0L;
    this.extremumSum = 0L;
    this.sawShortPulse = 0;
    this.syncDone = false;
    this.pairCount = 0;
    this.pairSum = 0;
    this.pairThreshold = 0;
  }
  
  // After a short pulse followed by a long one, decodes pulses in pairs by their summed width.
  @Override
  public final int decodeBits(Voice voice)
  {
    int result = 2;
    byte[] bits = voice.getBits();
    short[] samples = voice.getSamples();
    int bitPos = voice.getByteCount();
    int pos = voice.getReadPos();
    for (; pos < voice.getLimit(); pos++)
    {
      if (2 != result) {
        break;
      }
      short s = samples[pos];
      int inRange = (s >= this.lowBound) && (s <= this.highBound) ? 1 : 0;
      int edge;
      this.segmentCount = ((short)(this.segmentCount + 1));
      if (inRange != 0)
      {
        this.inRangeRun += 1;
        if (this.inRangeRun >= this.runThreshold)
        {
          if (bitPos > this.minBitCount)
          {
            result = 3;
            break;
          }
          bitPos = 0;
          result = 0;
        }
        edge = 0;
      }
      else
      {
        this.inRangeRun = 0;
        if (this.polarity > 0)
        {
          if (s < this.lowBound)
          {
            edge = 1;
            this.polarity = -1;
          }
          else
          {
            if (this.extremum < s)
            {
              this.extremum = s;
              this.extremumIndex = this.segmentCount;
            }
            edge = 0;
          }
        }
        else if (s > this.highBound)
        {
          edge = 1;
          this.polarity = 1;
        }
        else
        {
          if (this.extremum > s)
          {
            this.extremum = s;
            this.extremumIndex = this.segmentCount;
          }
          edge = 0;
        }
      }
      if (edge != 0)
      {
        if (!this.syncDone)
        {
          // A long spacing seen before any short one is ignored.
          if (this.bitThreshold < this.extremumIndex)
          {
            if (this.sawShortPulse == 1)
            {
              this.syncDone = true;
              // Sync restarts entries at index 0 with four 1s, which packBits reads as one leading
              // 1 bit. The sync long pulse then counts as the first half of the next pair.
              for (bitPos = 0; bitPos < 4; bitPos++) {
                bits[bitPos] = 1;
              }
              this.pairSum += this.extremumIndex;
              this.pairCount += 1;
              // E.g. bitThreshold 13 gives pairThreshold 26.
              this.pairThreshold = (this.bitThreshold * 2);
            }
          }
          else {
            this.sawShortPulse = 1;
          }
        }
        else
        {
          this.pairSum += this.extremumIndex;
          this.pairCount += 1;
          if (this.pairCount == 2)
          {
            // E.g. spacings 18+18 = 36 > 26 give two 0 entries; 9+9 = 18 gives two 1 entries.
            if (this.pairSum > this.pairThreshold) {
              for (int n = 0; n < 2; n++) {
                bits[(bitPos++)] = 0;
              }
            } else {
              for (int n = 0; n < 2; n++) {
                bits[(bitPos++)] = 1;
              }
            }
            this.pairSum = 0;
            this.pairCount = 0;
          }
        }
        if (bitPos >= voice.getBits().length)
        {
          result = 4;
          break;
        }
        this.processedPulses += 1L;
        
        resetRunCount();
        this.segmentCount = ((short)(this.segmentCount - this.extremumIndex));
        this.extremumIndex = this.segmentCount;
      }
    }
    voice.setByteCount(bitPos);
    voice.setBitCount(bitPos);
    voice.setReadPos(pos);
    return result;
  }
}
