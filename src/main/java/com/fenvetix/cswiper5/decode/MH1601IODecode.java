/*
 * Variant of the phase machine whose bit reader writes plain 1 and 0 values and drops the frame on
 * a pulse that is too short. Its frame decoder skips a fixed header and then builds bytes bit by
 * bit, most significant bit first, where each 1 also consumes the entry after it. Carrier
 * detection and the phase loop are inherited; subclasses reuse this decodeFrame and the pulse
 * limits set here.
 */
package com.fenvetix.cswiper5.decode;

import android.util.Log;

import com.fenvetix.cswiper5.setting.CSetting;

public class MH1601IODecode extends MH1601Decode {

    protected final int bitsPerByte = 8;

    /**
     * A crossing after at most this many samples is treated as noise and restarts carrier search.
     */
    protected int minWidth;         // min samples of a valid pulse
    protected int maxWidth;         // max samples of a valid pulse

    public MH1601IODecode() {
        super();

        this.minWidth = 0;
        this.maxWidth = 0;
    }

    @Override
    public void applySettings(final CSetting settings) {

        super.applySettings(settings);

        this.minWidth = settings.getMinPulse();
        // maxWidth comes from getMinGap; subclasses use it as an upper pulse limit and as a
        // sample-buffer capacity.
        this.maxWidth = settings.getMinGap();
    }

    @Override
    public int decodeBits(final Voice voice) {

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

            ++elapsedSamples;

            if (isInvalidSample) {
                if (++invalidRun >= maxInvalidCount) {
                    if (count >= minBitCount) {
                        out = 2;
                        break;
                    } else {
                        isZeroCrossing = false;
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
                    Log.e("Decode", "");
                    break;
                } else {
                    // A short pulse empties the bit buffer, and out = 0 sends decode back to
                    // carrier search.
                    if (elapsedSamples <= minWidth) {
                        count = 0;
                        out = 0;
                    } else if (elapsedSamples <= bitThreshold) {
                        bits[count++] = 1;
                    } else {
                        bits[count++] = 0;
                    }
                }
                this.resetCounters();
            }
        }

        voice.setByteCount(count);
        voice.setBitCount(count);
        voice.setReadPos(index);

        return out;
    }

    /**
     * Skips the first 20 entries and any zeros after them, then reads from the first 1. A 1 sets
     * the next bit from the top and skips the entry after it, while a 0 only moves down one bit.
     * For example 1,x,0,0,1,x,0,0,0,0 gives 0x90. A partial final byte is dropped; the method
     * returns codeFive if any byte was stored, else codeFour.
     */
    @Override
    public final int decodeFrame(final Voice voice) {

        int index;
        int outputCount = 0;
        int mask = bitsPerByte;
        byte token = 0;

        final byte[] bits = voice.getBits();
        final byte[] packedBits = voice.getPacked();

        //skip header
        for (index = 20; index < voice.getByteCount(); index++) {
            if (bits[index] == 1) {
                break;
            }
        }
        //trans data
        for (int i = index; i < voice.getByteCount(); i++) {
            if (bits[i] == 1) {
                mask--;
                token |= (byte)(1 << mask);
                i++;
            } else {

                mask--;
            }

            if (mask <= 0) {
                mask = bitsPerByte;
                // The check after the store stops writing past packedBits, and the loop ends once
                // the buffer fills.
                packedBits[outputCount++] = token;
                token = '\0';
                if (outputCount >= packedBits.length) {
                    Log.e("Decode", "");
                    break;
                }
            }

            // The skip after a 1 can move i to the byte count, so the loop stops there.
            if ((i >= voice.getByteCount())) {
                break;
            }
        }

        voice.setPackedLength(outputCount);

        if (outputCount <= 0) {
            index = codeFour;
        } else {
            index = codeFive;
        }

        return index;
    }
}
