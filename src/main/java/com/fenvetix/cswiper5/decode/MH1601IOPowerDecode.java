/*
 * A variant of the 1/0 bit reader that accepts a crossing only when the interval lies strictly
 * between minWidth and maxWidth. Any other interval ends the frame if it already has minBitCount
 * bits, and otherwise drops it. Short intervals seen before the first long one are timed but not
 * stored. A dead-band timeout behaves as in the base reader, and the pending flag is cleared on
 * each discard.
 */
package com.fenvetix.cswiper5.decode;

import com.fenvetix.cswiper5.setting.CSetting;

public class MH1601IOPowerDecode extends MH1601IODecode {

    /**
     * False until the first long interval of the current frame; while false, short intervals
     * produce no bits.
     */
    protected boolean pending;

    public MH1601IOPowerDecode() {
        super();
        this.pending = false;
    }

    @Override
    public final void applySettings(final CSetting settings) {
        super.applySettings(settings);
        this.pending = false;
    }

    @Override
    public final int decodeBits(final Voice voice) {

        int out = 1;
        int index = voice.getReadPos();
        int count = voice.getByteCount();
        int limitCount = voice.getLimit();

        short[] start = voice.getSamples();
        byte[] bits = voice.getBits();

        for (; (index < limitCount) && (1 == out); ++index) {

            short data = start[index];

            boolean isInvalidSample = (data >= lowerBound) && (data <= upperBound);
            boolean isZeroCrossing = false;

            elapsedSamples++;

            if (isInvalidSample) {
                if (++invalidRun >= maxInvalidCount) {
                    if (count >= minBitCount) {
                        out = 2;
                        break;
                    } else {
                        pending = false;
                        count = 0;
                        out = 0;
                    }
                }
            } else {
                invalidRun = 0;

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
                } else if ((elapsedSamples > minWidth) && (elapsedSamples < maxWidth)) {
                    byte bit;
                    if (elapsedSamples <= bitThreshold) {
                        bit = 1;
                    } else {
                        // bits are only emitted after the first long pulse
                        pending = true;
                        bit = 0;
                    }

                    if (pending != false) {
                        bits[count++] = bit;
                    }
                } else {
                    if (count >= minBitCount) {
                        out = 2;
                        break;
                    } else {
                        pending = false;
                        count = 0;
                        out = 0;
                    }
                }
                resetCounters();
            }
        }

        voice.setByteCount(count);
        voice.setBitCount(count);
        voice.setReadPos(index);

        return out;
    }
}
