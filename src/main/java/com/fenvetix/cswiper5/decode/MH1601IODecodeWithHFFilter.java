/*
 * Adds a glitch filter to the 1/0 bit reader by measuring runs of same-polarity samples instead of
 * single crossings. sampleBuffer holds the current run and sampleBufferTmp collects samples of the
 * opposite polarity. If the run in sampleBufferTmp stays at or below minSamples and the old
 * polarity returns, its samples are folded back into the current run. Once it grows past
 * minSamples it counts as a real transition: the length of the finished run is classified against
 * bitThreshold and sampleBufferTmp becomes the new current run. Both detectCarrier and decodeBits
 * share the two buffers, so their state carries from carrier search into bit reading.
 */
package com.fenvetix.cswiper5.decode;

import android.util.Log;

import com.fenvetix.cswiper5.setting.CSetting;

public class MH1601IODecodeWithHFFilter extends MH1601IODecode {
    /**
     * Holds the opposite-polarity samples that may still prove to be a short glitch.
     */
    protected SAMPLE_BUFFER sampleBufferTmp;
    protected SAMPLE_BUFFER sampleBuffer;
    /**
     * Bits are recorded only once a long run has been seen; runs before that are measured but
     * dropped.
     */
    protected boolean emitting = false;
    protected int filterMargin = 0;
    /**
     * lowerLimit and upperLimit form the hysteresis band for polarity in decodeBits; filterDivisor
     * is only stored.
     */
    protected int upperLimit = 0, filterDivisor = 0, lowerLimit = 0, minSamples = 0;

    public MH1601IODecodeWithHFFilter() {

        super();
        this.sampleBuffer = new SAMPLE_BUFFER();
        this.sampleBufferTmp = new SAMPLE_BUFFER();
    }

    private void resetBuffers() {

        this.resetTmpBuffer();
        this.resetMainBuffer();
    }

    private void resetTmpBuffer() {

        // Both buffers are sized to maxWidth, so any single run longer than that makes an append
        // fail.
        this.sampleBufferTmp.allocate(this.maxWidth);
        this.sampleBufferTmp.clear();
        this.sampleBufferTmp.setPolarity(0);
    }

    private void resetMainBuffer() {

        this.sampleBuffer.allocate(this.maxWidth);
        this.sampleBuffer.clear();
        this.sampleBuffer.setPolarity(0);
    }

    @Override
    public final void applySettings(final CSetting settings) {

        super.applySettings(settings);

        this.filterDivisor = settings.getOffsetG();
        // Runs longer than this many samples count as real; for example 48000 / 4000 gives 12.
        this.minSamples = settings.getSampleRate() / settings.getOffsetG();
        this.resetBuffers();

        this.filterMargin = settings.getOffsetH();
        this.lowerLimit = this.baseline - this.filterMargin;
        this.upperLimit = this.baseline + this.filterMargin;
    }

    /**
     * Sets polarity from the sign of each sample, and starts a run at the first sample outside the
     * dead band. It returns 1 when either the current run or a run of the opposite polarity
     * exceeds minSamples, leaving the longer run in sampleBuffer for decodeBits. The loop
     * increments index before testing out, so readPos ends one past the triggering sample.
     */
    @Override
    public final int detectCarrier(final Voice voice) {

        int out = 0;
        int index = voice.getReadPos();
        int limitCount = voice.getLimit();
        short[] start = voice.getSamples();

        for (; (index < limitCount) && (0 == out); ++index) {

            short data = start[index];
            if (data > this.baseline) {
                polarity = 1;
            } else {
                polarity = -1;
            }
            // Until a sample leaves the dead band the buffer polarity stays 0, so no samples are
            // collected.
            if (((data < this.lowerBound) || (data > this.upperBound)) && (sampleBuffer.getPolarity() == 0)) {
                sampleBuffer.setPolarity(polarity);
            }
            if (sampleBuffer.getPolarity() != 0) {
                if (polarity == sampleBuffer.getPolarity()) {
                    // The glitch samples are appended after the current sample; sample values are
                    // never read back, so only the counts matter.
                    if (!sampleBuffer.append(data, polarity)
                            || !sampleBuffer.appendFrom(this.sampleBufferTmp)) {
                        this.resetBuffers();
                    } else {
                        this.resetTmpBuffer();
                        if (sampleBuffer.getSampleCount() > minSamples) {
                            this.resetCounters();
                            voice.setByteCount(0);
                            voice.setBitCount(0);
                            Log.w("ACDemCheckCarrier", "");
                            emitting = false;
                            out = 1;
                        }
                    }
                } else {

                    // An append fails only when the run exceeds the capacity set from maxWidth,
                    // and the search then restarts from empty buffers.
                    this.sampleBufferTmp.setPolarity(polarity);
                    if (!this.sampleBufferTmp.append(data, polarity)) {
                        this.resetBuffers();
                    } else {

                        if (this.sampleBufferTmp.getSampleCount() > minSamples) {
                            this.resetCounters();
                            voice.setByteCount(0);
                            voice.setBitCount(0);
                            this.sampleBuffer.copyFrom(this.sampleBufferTmp);
                            this.sampleBuffer.setPolarity(polarity);
                            this.resetTmpBuffer();
                            Log.w("ACDemCheckCarrier", "");
                            out = 1;
                        }
                    }
                }
            }
        }
        voice.setReadPos(index);
        return out;
    }

    /**
     * Polarity only changes beyond the hysteresis limits, so each sample either extends the
     * current run or goes to sampleBufferTmp. A transition stores 1 for a finished run of at most
     * bitThreshold samples and 0 for a longer one. A dead-band timeout or an overfull buffer ends
     * the frame, with the same return codes as the base reader.
     */
    @Override
    public final int decodeBits(final Voice voice) {

        int out = 1;
        byte failed = 0;
        int index = voice.getReadPos();
        int limitCount = voice.getLimit();
        int count = voice.getByteCount();
        short data;
        boolean isInvalidSample;
        byte[] bits = voice.getBits();
        short[] start = voice.getSamples();
        int fount = count;
        for (; (index < limitCount) && (1 == out); ++index) {

            data = start[index];
            isInvalidSample = (data >= lowerBound) && (data <= upperBound);
            if (isInvalidSample) {
                ++invalidRun;
                if (invalidRun >= maxInvalidCount) {
                    Log.w("", "isInvalidSample >= uInvalidCycleCountMax:" + this.maxInvalidCount);
                    failed = 1;
                }
            } else {
                invalidRun = 0;
            }
            // Between lowerLimit and upperLimit polarity keeps its previous value, which keeps
            // small ripples from starting a new run.
            if (data >= this.upperLimit) {
                polarity = 1;
            } else if (data <= this.lowerLimit) {
                polarity = -1;
            }
            if (polarity == sampleBuffer.getPolarity()) {
                if (!sampleBuffer.append(data, polarity) || !sampleBuffer.appendFrom(sampleBufferTmp)) {
                    Log.w("", "sampleBuffer append fail " + sampleBuffer.getSampleCount() + " "
                            + sampleBufferTmp.getSampleCount());
                    failed = 1;
                } else {
                    this.resetTmpBuffer();
                }
            } else {
                this.sampleBufferTmp.setPolarity(polarity);
                if (!this.sampleBufferTmp.append(data, polarity)) {
                    Log.w("", "sampleBufferTmp append fail " + sampleBuffer.getSampleCount() + " "
                            + sampleBufferTmp.getSampleCount());
                    failed = 1;
                } else {
                    if (this.sampleBufferTmp.getSampleCount() > minSamples) {
                        boolean b = false;
                        // With bitThreshold 15 and runs of 8, 9, 20 and 8 samples, the two first
                        // runs are dropped, then 0 and 1 are stored.
                        if (this.sampleBuffer.getSampleCount() <= bitThreshold) {
                            b = true;
                            Log.w("", "");
                        } else {
                            emitting = true;
                            Log.w("", "");
                        }

                        if (emitting != false) {
                            if (fount >= bits.length) {
                                out = 3;
                                break;
                            }
                            bits[fount++] = b ? (byte) 1 : (byte) 0;
                        }
                        this.sampleBuffer.copyFrom(this.sampleBufferTmp);
                        this.resetTmpBuffer();
                    }
                }
            }
            // Any failure resets both buffers and either ends the frame (2) or discards its bits
            // (0), and emitting must be earned again.
            if (failed != 0) {
                this.resetBuffers();
                if (fount >= minBitCount) {
                    out = 2;
                } else {
                    fount = 0;
                    out = 0;
                }
                emitting = false;
            }
        }

        voice.setByteCount(fount);
        voice.setBitCount(fount);
        voice.setReadPos(index);

        return out;
    }

    /**
     * A fixed-capacity run of samples that counts how many were appended as positive or negative
     * and takes its polarity from the majority.
     */
    public class SAMPLE_BUFFER {

        private short[] samples;

        private int sampleCount;

        private int capacity;

        private int polarity;

        private int positiveCount;
        private int negativeCount;

        protected SAMPLE_BUFFER() {

            this.samples = null;
            this.sampleCount = 0;
            this.capacity = 0;
            this.polarity = 0;
            this.positiveCount = 0;
            this.negativeCount = 0;
        }

        /**
         * A tie leaves the polarity unchanged, so a value set with setPolarity survives until one
         * side leads.
         */
        private int updatePolarity() {

            if (this.positiveCount > this.negativeCount) {
                this.polarity = 1;
            } else if (this.positiveCount < this.negativeCount) {
                this.polarity = -1;
            }

            return this.polarity;
        }

        private int getPositiveCount() {

            return this.positiveCount;
        }

        private int getNegativeCount() {

            return this.negativeCount;
        }

        /**
         * Returns false and changes nothing if the source holds more samples than this capacity.
         */
        public final boolean copyFrom(final SAMPLE_BUFFER source) {

            boolean out = false;

            if (source.getSampleCount() <= this.capacity) {

                this.sampleCount = source.getSampleCount();
                this.negativeCount = source.getNegativeCount();
                this.positiveCount = source.getPositiveCount();
                this.polarity = source.getPolarity();

                System.arraycopy(source.getSamples(), 0, this.samples, 0, this.sampleCount);

                out = true;
            }

            return out;
        }

        /**
         * Succeeds only if both runs fit together; the counts are summed and the majority polarity
         * is recomputed.
         */
        public final boolean appendFrom(final SAMPLE_BUFFER source) {

            boolean out = false;

            if (this.sampleCount + source.getSampleCount() <= this.capacity) {

                System.arraycopy(source.getSamples(), 0, this.samples, this.sampleCount,
                        source.getSampleCount());
                this.sampleCount = this.sampleCount + source.getSampleCount();
                this.positiveCount = this.positiveCount + source.getPositiveCount();
                this.negativeCount = this.negativeCount + source.getNegativeCount();

                this.updatePolarity();

                out = true;
            }

            return out;
        }

        public final int getPolarity() {

            return this.polarity;
        }

        public final void setPolarity(final int polarity) {

            this.polarity = polarity;
        }

        /**
         * Only grows the array; a smaller request keeps the earlier, larger capacity. Counts are
         * zeroed but polarity is left for the caller to set.
         */
        public final int allocate(final int capacity) {

            if (samples == null) {
                samples = new short[capacity];
                this.capacity = capacity;
            } else if (this.samples.length < capacity) {
                this.samples = new short[capacity];
                this.capacity = capacity;
            }

            this.sampleCount = 0;
            this.positiveCount = 0;
            this.negativeCount = 0;

            return this.capacity;
        }

        /**
         * Returns false when full; a polarity of 0 or less counts as negative.
         */
        public final boolean append(final short data, final int polarity) {
            boolean out = true;
            if (sampleCount >= capacity) {
                out = false;
            } else {

                samples[sampleCount] = data;
                ++sampleCount;

                if (polarity > 0) {
                    ++this.positiveCount;
                } else {
                    ++this.negativeCount;
                }

                this.updatePolarity();
            }

            return out;
        }

        private short[] getSamples() {

            return this.samples;
        }

        public final int getSampleCount() {

            return this.sampleCount;
        }

        /**
         * Only the sample count is reset; the polarity counts are zeroed by allocate, which
         * callers run first.
         */
        public final void clear() {

            this.sampleCount = 0;
        }
    }
}
