/*
 * Turns a stream of signed 16-bit samples into packed bytes by working through a phase machine
 * that decode advances. First detectCarrier waits for a sample outside the dead band [lowerBound,
 * upperBound]. Then decodeBits times the samples between alternating excursions and records each
 * interval as highLevel (short) or lowLevel (long) in the Voice bit buffer. Finally decodeFrame
 * skips a sync run, matches variable-length bit patterns to 4-bit symbols and packs symbol pairs
 * into bytes. The fields phase, polarity, elapsedSamples and invalidRun survive between decode
 * calls, and Voice keeps the read position and counts, so samples may arrive in several pieces;
 * configure must run first.
 */
package com.fenvetix.cswiper5.decode;

import com.fenvetix.cswiper5.setting.CSetting;
import com.fenvetix.cswiper5.util.StringUtil;

public class MH1601Decode extends Decode {

    protected int baseCount;
    protected int baseline;         // carrier baseline
    protected int tolerance;        // carrier tolerance
    protected int lowerBound;       // carrier lower bound
    protected int upperBound;       // carrier upper bound
    /**
     * Set to 1 after an excursion above upperBound and to -1 after one below lowerBound;
     * decodeBits treats the initial 0 like -1.
     */
    protected int polarity;         // zero-crossing detection polarity

    protected int minBitCount;      // min bits for a complete frame
    protected int maxInvalidCount;  // max samples of consecutive invalid samples
    protected int invalidRun;       // count of consecutive invalid samples
    /**
     * An interval of at most this many samples between crossings is the short kind; applySettings
     * sets it to 1.5 times the configured samples-per-cycle ratio.
     */
    protected int bitThreshold;     // threshold number of counts to switch logic levels
    protected int elapsedSamples;   // number of elapsed samples
    private float sampleRate = 4800.0f;
    protected int lowerCycle;

    /**
     * These are the phase values and the method return codes: 0 search for carrier, 1 reading
     * bits, 2 frame ended, 3 bit buffer full, 4 frame error, 5 frame decoded.
     */
    protected final int codeNone  = 0;
    protected final int codeOne   = 1;
    protected final int codeTwo   = 2;
    protected final int codeThree = 3;
    protected final int codeFour  = 4;
    protected final int codeFive  = 5;

    /**
     * Carries the current step of decode across calls; only applySettings sets it back to
     * codeNone.
     */
    protected int phase = 0;
    protected final byte lowLevel = 48;
    protected final byte highLevel = 49;

    protected final int zeroValue = 0;

    /**
     * The row index is the 4-bit symbol value. Rows use the same two values as lowLevel and
     * highLevel, are 5, 7 or 9 entries long, and are followed by one separator entry in the bit
     * stream.
     */
    protected final byte symbolPatterns[][] = {
            {49, 48, 48, 48, 48},
            {48, 48, 48, 48, 49},
            {48, 48, 48, 49, 48},
            {49, 48, 48, 49, 49, 49, 49},
            {48, 48, 49, 48, 48},
            {49, 48, 49, 49, 48, 49, 49},
            {49, 48, 49, 49, 49, 49, 48},
            {48, 48, 49, 49, 49, 49, 49},
            {48, 49, 48, 48, 48},
            {49, 49, 49, 48, 48, 49, 49},
            {49, 49, 49, 48, 49, 49, 48},
            {48, 49, 48, 49, 49, 49, 49},
            {49, 49, 49, 49, 49, 48, 48},
            {48, 49, 49, 49, 48, 49, 49},
            {48, 49, 49, 49, 49, 49, 48},
            {49, 49, 49, 49, 49, 49, 49, 49, 49}
    };

    public MH1601Decode() {
        super();
    }

    /**
     * baseline is always 0 here, so the dead band is centred on zero and the bias becomes its
     * half-width.
     */
    private void setBaseline(final short bias) {

        this.baseCount = 0;
        this.baseline = 0;
        this.tolerance = bias;
    }

    protected final void resetCounters() {

        this.elapsedSamples = 0;
        this.invalidRun = 0;
    }

    public void applySettings(final CSetting settings) {

        this.polarity = 0;
        this.setBaseline((short)settings.getWindowSize());
        this.lowerBound = this.baseline - this.tolerance;
        this.upperBound = this.baseline + this.tolerance;

        this.sampleRate = settings.getMaxLength();
        this.minBitCount = settings.getThresholdI();
        this.maxInvalidCount = settings.getStartTolerance();

        this.phase = 0; // Initial state

        // With getSampleRate() 48000 and getMaxLength() 4800 the ratio is 10, so bitThreshold = 5
        // + 10 = 15 and lowerCycle = 10 - 5 = 5.
        final float samplePerMin = (settings.getSampleRate() / this.sampleRate);
        this.bitThreshold = (int)(samplePerMin * 1.0f / 2.0f + samplePerMin);
        this.lowerCycle = (int)(samplePerMin - samplePerMin * 1.0f / 2.0f);
    }

    /**
     * Returns 1 at the first sample outside the dead band, or 0 with readPos at limit once the
     * buffer is used up without one; on success the bit buffer is emptied and the counters
     * restart.
     */
    public int detectCarrier(final Voice voice) {

        int out = 0;
        short[] start = voice.getSamples();
        int limit = voice.getLimit();

        int index = voice.getReadPos();
        for (; index < limit; ++index) {

            short data = start[index];
            if (data < this.lowerBound || data > this.upperBound) {

                if (data > upperBound) {
                    polarity = 1;
                } else {
                    polarity = -1;
                }

                this.resetCounters();
                voice.setByteCount(zeroValue);
                voice.setBitCount(zeroValue);
                // carrier found
                out = 1;
                // Breaking before ++index leaves readPos on the triggering sample, so decodeBits
                // reads it again; polarity already matches that side, so it is not counted as a
                // crossing.
                break;
            }
        }

        voice.setReadPos(index);
        return out;
    }

    /**
     * Returns 1 when the samples run out mid-frame, 2 when a long dead-band run ends a frame
     * holding at least minBitCount bits, 0 when that run ends too few bits (they are dropped), and
     * 3 when the bit buffer is full. count resumes from the Voice byte count so a frame can span
     * calls.
     */
    public int decodeBits(final Voice voice) {

        int out = 1;
        int index = voice.getReadPos();
        int count = voice.getByteCount();
        byte[] bits = voice.getBits();
        short[] start = voice.getSamples();
        int limitCount = voice.getLimit();

        for (; (index < limitCount) && (1 == out); ++index) {

            short data = start[index];
            // A sample counts as invalid when it lies inside the dead band, bounds included.
            boolean isInvalidSample = (data >= lowerBound) && (data <= upperBound);
            boolean isZeroCrossing = false;

            ++elapsedSamples;

            if (isInvalidSample) {
                if (++invalidRun >= maxInvalidCount) {
                    if (count >= minBitCount) {
                        out = 2;
                        break;
                    } else {
                        isZeroCrossing = false;
                        count = zeroValue;
                        // out = 0 ends the loop after this sample, and decode goes back to carrier
                        // search with the bits discarded.
                        out = 0;
                    }
                }
            } else {
                invalidRun = 0;

                // A crossing is only a move from beyond one bound to beyond the other, so swings
                // that stay inside the band never produce a bit.
                if (polarity > 0) {
                    if (data < lowerBound) {
                        isZeroCrossing = true;
                        polarity = -1;
                    }
                } else {
                    if (data > upperBound) {
                        isZeroCrossing = true;
                        polarity = 1;
                    }
                }
            }

            if (isZeroCrossing) {

                if (count >= voice.getBits().length) {
                    out = 3;
                    break;
                } else {
                    // With bitThreshold 15, a crossing 12 samples after the last one stores
                    // highLevel and one after 20 samples stores lowLevel.
                    if (elapsedSamples <= bitThreshold) {
                        bits[count++] = highLevel;
                    } else {
                        bits[count++] = lowLevel;
                    }
                }
                // Restarting the counters at each crossing makes elapsedSamples measure one
                // half-cycle.
                this.resetCounters();
            }
        }

        voice.setByteCount(count);
        voice.setBitCount(count);
        voice.setReadPos(index);
        return out;
    }

    /**
     * Finds the sync pattern (row 0) at or after entry 50 and skips its repeats. It then copies up
     * to 10 bits at a time into buff and decodes them as the first matching row, advancing by the
     * row length plus one. It returns 5 with the packed length set, or 4 if a window matches no
     * row or no byte was produced.
     */
    public int decodeFrame(final Voice voice) {

        int index, count = 0, o = 0, out, symbolCount = 0;
        byte data = 0, unpacked;
        final byte[] bits = voice.getBits();
        final byte[] packedBits = voice.getPacked();
        boolean symbolFound;
        byte value, symbol = 0;

        // 10 entries are enough for the longest row, which has 9.
        final byte[] buff = new byte[symbolPatterns[0].length * 2];
        int step = symbolPatterns[0].length + 1;

        // find the first sync pattern after the preamble
        index = symbolPatterns[0].length * 10;
        while (index + symbolPatterns[0].length <= voice.getByteCount()) {

            if (!StringUtil.matchesAt(bits, index, symbolPatterns[0], symbolPatterns[0].length)) {
                index += 1;
            } else {
                break;
            }
        }

        // skip the run of consecutive sync patterns
        while ((index + symbolPatterns[0].length <= voice.getByteCount())
                && StringUtil.matchesAt(bits, index, symbolPatterns[0], symbolPatterns[0].length)) {
            // Repeats are spaced one pattern plus one separator apart, that is 6 entries.
            index += step;
        }

        do {
            if (index < voice.getByteCount()) {

                buff[count] = bits[index + count];
                ++count;

                // Keeps filling until buff is full or the bits run out, so the last window may be
                // shorter than 10.
                if ((count < buff.length) && (index + count < voice.getByteCount())) {
                    continue; // Back to loop
                }
                symbolFound = false;
                // Rows are tried in order 0 to 15 and the first match wins; the count check stops
                // a short final window from matching a longer row.
                for (value = 0; value <= 15; value++) {
                    step = symbolPatterns[value].length + 1;
                    if (count >= symbolPatterns[value].length) {
                        if (StringUtil.matchesAt(buff, 0, symbolPatterns[value], symbolPatterns[value].length)) {
                            symbolFound = true;
                            symbol = value;
                            break;
                        }
                    }
                }

                if (symbolFound == false) {
                    out = 4;
                    break;
                }
                index += step;

                symbolCount += 1;
                // Odd-numbered symbols give the low nibble and even ones the high nibble: symbols
                // 5 then 12 give 5 | (12 << 4) = 0xC5.
                if ((symbolCount & 0x0001) == 0x0001) {
                    // low nibble
                    data = symbol;
                    count = 0;
                    continue;
                }
                if (o < packedBits.length) {
                    // high nibble completes the byte
                    unpacked = data;
                    unpacked |= (byte) (symbol << 4);
                    packedBits[o] = unpacked;
                    o += 1;
                    count = 0;
                    continue;
                }
            }
            // Reached when the bits are used up or packedBits is full; a pending low nibble
            // without its high nibble is not stored.
            out = 5;
            break;
        } while (true);

        voice.setPackedLength(o);
        if (o <= 0) {
            out = 4;
        }
        return out;
    }

    @Override
    public final void configure(final CSetting settings) {

        this.state = DecodeState.DECODE_IDLE;
        this.applySettings(settings);
    }

    @Override
    public final DecodeState decode(final Voice voice) {

        // Runs carrier search and bit reading until a phase of 2 or more is reached or the samples
        // in voice run out; in the latter case it returns IDLE or DECODING and the next call
        // resumes where it stopped.
        while ((voice.getReadPos() < voice.getLimit()) && (2 > phase)) {

            switch (phase) {
                case codeNone : {

                    this.state = DecodeState.DECODE_IDLE;
                    phase = this.detectCarrier(voice);
                    continue;
                }
                case codeOne : {

                    this.state = DecodeState.DECODE_DECODING;
                    phase = this.decodeBits(voice);
                    continue;
                }
                default : {

                    continue;
                }
            }
        }

        // phase keeps the decodeFrame result, so until applySettings resets it, later calls skip
        // sample reading and run decodeFrame again on the same bits.
        if (phase >= codeTwo) {

            phase = this.decodeFrame(voice);
            if (phase >= codeFive) {
                this.state = DecodeState.DECODE_COMPLETE;
            } else {
                this.state = DecodeState.DECODE_ERROR;
            }
        }

        return this.state;
    }
}
