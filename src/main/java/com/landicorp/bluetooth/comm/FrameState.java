/*
 * Parser states naming each frame field, listed from STX through ETX.
 */
package com.landicorp.bluetooth.comm;

enum FrameState {
    STX,
    FRAMETYPE,
    FRAMENUMBER_HI,
    FRAMENUMBER_LO,
    FRAMELENGTH_HI,
    FRAMELENGTH_LO,
    FRAMEDATA,
    FRAMELRC,
    FRAMEETX;

    private FrameState() {
    }
}
