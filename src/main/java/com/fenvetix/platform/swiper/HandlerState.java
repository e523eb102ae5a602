package com.fenvetix.platform.swiper;

/**
 * Steps of a PBOC transfer driven by PBOCHandler.
 */
public enum HandlerState {
    StepNone,
    RequestOnLine,
    SecondInssuance,
    StepFinish,
}
