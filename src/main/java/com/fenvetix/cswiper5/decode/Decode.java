package com.fenvetix.cswiper5.decode;

import com.fenvetix.cswiper5.setting.CSetting;

public abstract class Decode {

    protected DecodeState state;

    public abstract void configure(final CSetting settings);

    public abstract DecodeState decode(final Voice voice);

    public enum DecodeState {

        DECODE_IDLE,            // processor is idle
        DECODE_DETECT,
        DECODE_DECODING,        // reading bits
        DECODE_COMPLETE,        // successfully decoded packet
        DECODE_ERROR,           // current packet has an error
        DECODE_MAX
    }
}
