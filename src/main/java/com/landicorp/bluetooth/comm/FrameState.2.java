package com.landicorp.bluetooth.comm;

/**
 * Parser states, listed in the order the fields of one frame are read.
 */
enum FrameState {
    STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX;
}
