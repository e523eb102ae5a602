/*
 * Declares a codec that decodes a frame from a byte buffer, encodes it back into a buffer or at an
 * offset, and writes integers, blocks and raw bytes to a ByteArrayOutputStream. Each operation
 * returns an int, and implementations define what that int means.
 */
package com.landicorp.android.landibandb3sdk.services;

import java.io.ByteArrayOutputStream;

public interface FrameCodec {
     int getVersion();
     int getLength();
     int decodeBytes(byte[] srcBuffer);
     int encodeBytes(byte[] desBuffer);
     int encodeBytesAt(byte[] byteShouldBeInseted, int offSetInDstBuffer);
     int getType();
     int getCount();
     int writeInt(int intEmbedded, ByteArrayOutputStream out);
     int writeValue(int value, ByteArrayOutputStream  out);
     int writeBlock(int value, int size, byte[] frame, int index, ByteArrayOutputStream out);
     int writeAll(ByteArrayOutputStream out);
     int writeBytes(byte[] bytes, ByteArrayOutputStream out);
     int readBytes(byte[] buffer, ByteArrayOutputStream out);
}
