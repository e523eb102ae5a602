/*
 * Turns a buffer of audio samples into bytes in four stages driven by decode. A seek stage waits
 * for a sample outside the silence band around a centre level. A calibration stage measures
 * peak-to-peak spacing and mean level over a run of half-waves. A bit stage then classifies each
 * later spacing as a 1 or 0 entry in the Voice bit array, and a packing stage folds those entries
 * into bytes. The stage number lives in state2 and the read position lives in Voice, so decode can
 * be called again with more samples and resumes where it stopped.
 */
package com.fenvetix.cswiper5.decode;

import com.fenvetix.cswiper5.setting.CSetting;

public class SoftDecode
  extends Decode
{
  protected int boostDenominator;
  protected int averagePeriod;
  protected int bitThreshold;
  protected int center;
  protected final byte bitOne = 1;
  protected final byte bitZero = 0;
  protected final int bitsPerByte = 8;
  protected final int calibrationPulses = 50;
  /**
   * Peak position of the current half-wave, counted in samples from the previous peak; at an edge
   * it is the peak-to-peak spacing that calibration measures and decodeBits classifies.
   */
  protected int extremumIndex = 0;
  protected int highBound;
  /**
   * Sum of all samples over the calibrated spans; divided by periodSum it gives the mean level
   * that becomes the new centre.
   */
  protected long totalExtremumSum = 0L;
  /**
   * Consecutive samples inside the band; reaching runThreshold means the signal has gone quiet.
   */
  protected int inRangeRun;
  protected final int initialCount = 0;
  protected int lowBound;
  protected int maxPulseWidth;
  protected int minBitCount;
  protected int minPulseWidth;
  protected int periodSum = 0;
  protected int polarity;
  protected int ratioDenominator;
  protected int ratioNumerator;
  protected int runThreshold;
  protected int scaledPeriod;
  /**
   * Samples since the last peak; a short, re-based at every edge by subtracting extremumIndex.
   */
  protected short segmentCount = 0;
  /**
   * Stage codes: 0 seek, 1 calibrate, 2 bit decoding, 3 signal ended, 4 bit array full, 5 nothing
   * packed, 6 packed.
   */
  protected final int stateComplete = 6;
  protected final int stateDecoding = 2;
  protected final int stateDetect = 1;
  protected final int stateFinish = 3;
  protected final int stateFull = 4;
  protected final int stateIdle = 0;
  protected final int stateNoData = 5;
  protected int state2 = 0;
  protected int tolerance;
  protected final int warmupSamples = 50;
  protected short extremum = 0;
  protected int boostNumerator;
  /**
   * runningSum captured at the current peak, i.e. the sum of samples from the previous peak up to
   * and including this one.
   */
  protected long extremumSum = 0L;
  protected boolean firstPulse = true;
  protected long processedPulses = 0L;
  protected int pulseCount = 0;
  protected long runningSum = 0L;
  
  /**
   * Centre goes back to 0, so before calibration the band is symmetric about zero.
   */
  private void setTolerance(short tolerance)
  {
    this.center = 0;
    this.tolerance = tolerance;
  }
  
  /**
   * Ratio and boost of 1/2 later make bitThreshold 0.75 times the average period. Setting state2
   * to 0 makes the next decode start from seek.
   */
  private void applySettings(CSetting setting)
  {
    setTolerance((short)setting.getWindowSize());
    this.lowBound = (this.center - this.tolerance);
    this.highBound = (this.center + this.tolerance);
    this.minBitCount = setting.getThresholdI();
    this.boostNumerator = 1;
    this.boostDenominator = 2;
    this.ratioDenominator = 2;
    this.ratioNumerator = 1;
    this.runThreshold = setting.getStartTolerance();
    this.minPulseWidth = setting.getMinPulse();
    this.maxPulseWidth = setting.getMinGap();
    this.state2 = 0;
  }
  
  @Override
  public final void configure(CSetting setting)
  {
    this.state = Decode.DecodeState.DECODE_IDLE;
    applySettings(setting);
  }
  
  /**
   * Stages run while samples remain and the stage is below 3. A stage that runs out of samples
   * returns its own number, so the next call resumes it. Stage 3 or 4 leads to packBits; state2
   * then stays at 5 or 6, so later calls pack again without reading until configure resets it.
   */
  @Override
  public final Decode.DecodeState decode(Voice voice)
  {
    while ((voice.getReadPos() < voice.getLimit()) && (3 > this.state2)) {
      switch (this.state2)
      {
      default: 
        break;
      case 0: 
        this.processedPulses = 0L;
        this.state = Decode.DecodeState.DECODE_IDLE;
        this.state2 = seekStart(voice);
        break;
      case 2: 
        this.state = Decode.DecodeState.DECODE_DECODING;
        this.state2 = decodeBits(voice);
        break;
      case 1: 
        this.state = Decode.DecodeState.DECODE_DETECT;
        this.state2 = detectPulses(voice);
      }
    }
    if (this.state2 >= 3)
    {
      this.state2 = packBits(voice);
      if (this.state2 == 6) {
        this.state = Decode.DecodeState.DECODE_COMPLETE;
      } else {
        this.state = Decode.DecodeState.DECODE_ERROR;
      }
    }
    return this.state;
  }
  
  // Skips samples inside the silence band; returns 1 once a signal starts, 0 if the buffer ran out.
  private int seekStart(Voice voice)
  {
    int result = 0;
    short[] samples = voice.getSamples();
    int pos = voice.getReadPos();
    for (; pos < voice.getLimit(); pos++)
    {
      short s = samples[pos];
      if ((s >= this.lowBound) && (s <= this.highBound)) {
        continue;
      }
      result = 1;
      // Records which side of the band the current half-wave is on, so the stage methods know
      // which crossing ends it.
      if (s > this.highBound) {
        this.polarity = 1;
      } else {
        this.polarity = -1;
      }
      resetRunCount();
      resetTracking();
      this.runningSum = 0L;
      this.segmentCount = 0;
      voice.setByteCount(0);
      voice.setBitCount(0);
      break;
    }
    // pos still points at the triggering sample, since the loop broke before incrementing, so
    // detectPulses counts it as the first sample of the segment.
    voice.setReadPos(pos);
    return result;
  }
  
  // Measures pulses 51 to 100 to derive the average period, the signal centre and the bit threshold.
  private int detectPulses(Voice voice)
  {
    int result = 1;
    short[] samples = voice.getSamples();
    int pos = voice.getReadPos();
    for (; pos < voice.getLimit(); pos++)
    {
      if (1 != result) {
        break;
      }
      short s = samples[pos];
      int inRange = (s >= this.lowBound) && (s <= this.highBound) ? 1 : 0;
      int edge;
      this.segmentCount = ((short)(this.segmentCount + 1));
      // Raw values are summed from the segment start so the mean level can be derived later.
      this.runningSum += s;
      if (inRange != 0)
      {
        this.inRangeRun += 1;
        if (this.inRangeRun >= this.runThreshold)
        {
          // The signal stopped before calibration finished; 0 sends decode back to seek.
          result = 0;
        }
        edge = 0;
      }
      else
      {
        this.inRangeRun = 0;
        // extremum is not cleared at an edge; it holds the previous half's peak, which lies on the
        // other side of the band, so samples of the new half overtake it.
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
              this.extremumSum = this.runningSum;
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
            this.extremumSum = this.runningSum;
          }
          edge = 0;
        }
      }
      if (edge != 0) {
        // The first spacing is measured from where seek started, not from a peak, so it is
        // dropped.
        if (this.firstPulse)
        {
          this.firstPulse = false;
        }
        else if ((this.extremumIndex >= this.minPulseWidth) && (this.extremumIndex <= this.maxPulseWidth))
        {
          this.pulseCount += 1;
          // The first 50 accepted pulses are counted but not summed; pulses 51 to 100 feed the
          // averages.
          if (this.pulseCount > 50)
          {
            this.periodSum += this.extremumIndex;
            this.totalExtremumSum += this.extremumSum;
            if (this.pulseCount >= 100)
            {
              result = 2;
              
              // pulseCount is 100 here, so the divisor is 50; e.g. periodSum 900 gives
              // averagePeriod 18.
              this.averagePeriod = (this.periodSum / (this.pulseCount - 50));
              
              this.scaledPeriod = (this.averagePeriod * this.ratioNumerator / this.ratioDenominator);
              
              // Mean sample level over those spans; e.g. 45000 over 900 samples gives centre 50
              // and a band of 50 minus to 50 plus tolerance.
              this.center = ((int)(this.totalExtremumSum / this.periodSum));
              
              this.lowBound = (this.center - this.tolerance);
              this.highBound = (this.center + this.tolerance);
              
              this.runThreshold = (this.averagePeriod * 2);
              
              // E.g. averagePeriod 18 gives 18 * 0.5 * 1.5 = 13.5, truncated to 13; runThreshold
              // becomes 36.
              this.bitThreshold = ((int)(this.averagePeriod * ((float)this.ratioNumerator / this.ratioDenominator) * (1.0F + (float)this.boostNumerator / this.boostDenominator)));
              resetRunCount();
            }
          }
        }
        else
        {
          // A spacing outside minPulseWidth..maxPulseWidth ends calibration and returns to seek.
          result = 0;
        }
        // Re-bases the segment at the peak: samples after it carry into the next segment and
        // runningSum keeps only their sum. extremumIndex starts at that carried count.
        this.segmentCount = ((short)(this.segmentCount - this.extremumIndex));
        this.runningSum -= this.extremumSum;
        this.processedPulses += 1L;
        this.extremumIndex = this.segmentCount;
      }
    }
    voice.setReadPos(pos);
    return result;
  }
  
  /**
   * Called by seekStart before each new calibration.
   */
  protected void resetTracking()
  {
    this.extremum = 0;
    this.extremumIndex = 0;
    this.periodSum = 0;
    this.pulseCount = 0;
    this.firstPulse = true;
    this.totalExtremumSum = 0L;
    this.extremumSum = 0L;
  }
  
  protected final void resetRunCount()
  {
    this.inRangeRun = 0;
  }
  
  /**
   * A spacing above bitThreshold gives a 0 entry, otherwise a 1; e.g. with bitThreshold 13,
   * spacing 18 gives 0 and spacing 9 gives 1. Writing resumes at the Voice byteCount, so entries
   * accumulate across calls.
   */
  public int decodeBits(Voice voice)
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
          // With more than minBitCount entries the signal is finished (3), and the break keeps
          // readPos on this sample. Fewer entries are discarded and seek starts over.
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
        if (this.bitThreshold < this.extremumIndex) {
          bits[(bitPos++)] = 0;
        } else {
          bits[(bitPos++)] = 1;
        }
        if (bitPos >= voice.getBits().length)
        {
          result = 4;
          break;
        }
        resetRunCount();
        this.segmentCount = ((short)(this.segmentCount - this.extremumIndex));
        this.extremumIndex = this.segmentCount;
      }
    }
    // byteCount and bitCount both end up holding the number of entries.
    voice.setByteCount(bitPos);
    voice.setBitCount(bitPos);
    voice.setReadPos(pos);
    return result;
  }
  
  // Skips to the first 1 bit, then packs the bit stream MSB first (a 1 spans 4 entries, a 0 spans 2).
  private static int packBits(Voice voice)
  {
    byte[] bits = voice.getBits();
    byte[] packed = voice.getPacked();
    int i = 0;
    int packedPos = 0;
    int bitsLeft = 8;
    
    byte b = 0;
    while (i < voice.getByteCount()) {
      if (bits[i] == 1) {
        break;
      }
      i += 1;
    }
    while (i < voice.getByteCount())
    {
      if (bits[i] == 1)
      {
        bitsLeft--;
        // bitsLeft counts down from 8, so the first bit lands in 0x80; e.g. entries 1,1,1,1,0,0
        // give bits 1 then 0.
        b = (byte)(b | (byte)(1 << bitsLeft));i += 4;
      }
      else
      {
        bitsLeft--;i += 2;
      }
      if (bitsLeft <= 0)
      {
        // Only complete bytes are stored; a partial byte left when entries run out is not written.
        packed[(packedPos++)] = b;
        if (packedPos >= packed.length) {
          break;
        }
        b = 0;
        bitsLeft = 8;
      }
      if (i >= voice.getByteCount()) {
        break;
      }
    }
    voice.setPackedLength(packedPos);
    // decode maps 6 to DECODE_COMPLETE and 5 to DECODE_ERROR.
    return packedPos > 0 ? 6 : 5;
  }
}
