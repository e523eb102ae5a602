package com.fenvetix.cswiper5.decode;

import static org.junit.Assert.assertEquals;

import com.fenvetix.cswiper5.setting.CMH1601IOSetting;

import org.junit.Test;

/** The audio decoder turns a captured burst into bits and reports how its frame decoded. */
public class MH1601DecodeTest {

    @Test
    public void frameMatchingNoSymbolIsAnError() {
        // a carrier of 60 short half-waves (all 1 bits, no sync or symbol pattern), then silence
        short[] samples = new short[1 + 60 * 9 + 40];
        samples[0] = 5000;
        for (int i = 0; i < 60 * 9; i++) {
            samples[1 + i] = (short) ((i / 9) % 2 == 0 ? -5000 : 5000);
        }
        Voice voice = new Voice();
        voice.setSamples(samples);
        voice.setLimit(samples.length);
        MH1601Decode decoder = new MH1601Decode();
        decoder.configure(new CMH1601IOSetting());

        assertEquals(Decode.DecodeState.DECODE_ERROR, decoder.decode(voice));
    }

    @Test
    public void swipeFrameDecodesToItsBytes() {
        // 50 preamble bits, the sync pattern, the symbols for 1 and 2 (byte 0x21), each with a gap bit,
        // and a last half-wave that ends the one before it
        String bits = "11111111111111111111111111111111111111111111111111" + "100001" + "000011" + "000101" + "1";
        short[] samples = new short[bits.length() * 18 + 40];
        int n = 0;
        for (int i = 0; i < bits.length(); i++) {
            for (int j = bits.charAt(i) == '1' ? 9 : 18; j > 0; j--) {
                samples[n++] = (short) (i % 2 == 0 ? 5000 : -5000);
            }
        }
        Voice voice = new Voice();
        voice.setSamples(samples);
        voice.setLimit(n + 40);
        MH1601Decode decoder = new MH1601Decode();
        decoder.configure(new CMH1601IOSetting());

        assertEquals(Decode.DecodeState.DECODE_COMPLETE, decoder.decode(voice));
        assertEquals(1, voice.getPackedLength());
        assertEquals(0x21, voice.getPacked()[0]);
    }
}
