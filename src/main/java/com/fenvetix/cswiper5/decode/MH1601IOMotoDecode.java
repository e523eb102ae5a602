/*
 * A variant of the 1/0 bit reader that times the gaps between steep falls instead of dead-band
 * crossings. A sample at or above upperBound, reached at least startCount samples after the last
 * edge, arms a pending peak. A later sample more than 15000 below that peak marks an edge.
 * Intervals between edges inside (minWidth, maxWidth) become bits, and anything else, or a gap
 * longer than maxInvalidCount, ends or drops the frame.
 */
package com.fenvetix.cswiper5.decode;

import com.fenvetix.cswiper5.setting.CSetting;

public class MH1601IOMotoDecode extends MH1601IODecode {
    protected boolean pending = false;
    /**
     * Only reset in applySettings, so only the first edge after configuration is skipped as a
     * timing start.
     */
    protected boolean firstEdge = true;
    protected int lastPeak = 0;
    protected int startCount = 0;

    public MH1601IOMotoDecode() {
        super();
    }

    @Override
    public final void applySettings(final CSetting settings) {
        super.applySettings(settings);

        // Uses the same setting as minWidth, so no peak is armed before the shortest allowed
        // pulse.
        this.startCount = settings.getMinPulse();

        this.pending = false;
        this.firstEdge = true;
        this.lastPeak = 0x0000;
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

            // a steep fall after a peak marks an edge
            if (this.pending && ((this.lastPeak - data) > 15000)) {

                if (false == this.firstEdge) {
                    if (count >= voice.getBits().length) {
                        out = 3;
                        break;
                    } else if ((this.elapsedSamples > this.minWidth) && (this.elapsedSamples < this.maxWidth)) {
                        if (this.elapsedSamples <= this.bitThreshold) {
                            bits[count++] = 1;
                        } else {
                            bits[count++] = 0;
                        }
                    } else {
                        if (count >= this.minBitCount) {
                            out = 2;
                            break;
                        } else {
                            count = 0;
                            out = 0;
                        }
                    }
                } else {
                    this.firstEdge = false;
                }
                this.pending = false;
                this.resetCounters();
            }

            if ((this.elapsedSamples >= this.startCount) && (data >= this.upperBound)) {
                this.pending = true;
                this.lastPeak = data;
            }

            // The count goes up after the edge check, so right after an edge it restarts from 1.
            this.elapsedSamples++;

            // A long silence ends the frame like a bad interval: 2 with enough bits, otherwise the
            // bits are dropped and decode returns to carrier search.
            if (this.elapsedSamples > this.maxInvalidCount) {
                if (count >= this.minBitCount) {
                    out = 2;
                    break;
                } else {
                    count = 0;
                    out = 0;
                }
            }
        }
        voice.setByteCount(count);
        voice.setBitCount(count);
        voice.setReadPos(index);
        return out;
    }
}
