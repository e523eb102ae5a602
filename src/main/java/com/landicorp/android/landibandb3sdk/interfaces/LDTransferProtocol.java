/*
 * Declares a two-way conversion between an object and its byte form for transfer.
 */
package com.landicorp.android.landibandb3sdk.interfaces;

import java.io.UnsupportedEncodingException;

public interface LDTransferProtocol {
    byte[] toLandiBytes();

    void generateFromLandiBytes(byte[] bytes) throws UnsupportedEncodingException;
}
